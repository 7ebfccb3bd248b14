/*
 * Sends HTTP requests through an OkHttpClient and reports each outcome to an Android Handler as a
 * Message with a "success" flag and the body under "data", the format CxHttpHandler reads. The GET
 * runs synchronously on a new thread; the form and multipart POSTs are enqueued. Every response
 * updates the global session cookie Params.str_cookie from its first Set-Cookie header, and the
 * POSTs send that cookie back. When needLogin is set and the server's JSON reports one of two
 * login or permission rejections, the result is withheld. CxLoginTool then logs in with the stored
 * token and replays the request.
 */
package com.cx.love_faith.chejiang.tool.OkHttpTool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.Params;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CxHttpTool {

    /**
     * The POSTs show this activity's progressDialog, and CxLoginTool is built with it for
     * re-login. It is null after the no-arg constructor; the dialog steps then throw inside their
     * try blocks, and the exception is only printed.
     */
    private CxCommonActivity activity;
    /**
     * Public because CxLoginTool sends its own login requests through this same client.
     */
    public OkHttpClient okHttpClient;

    public CxHttpTool(){
        this.okHttpClient = CxHttpUtil.getInstance();
    }

    public CxHttpTool(CxCommonActivity activity){
        this.okHttpClient = CxHttpUtil.getInstance();

        this.activity = activity;
    }

    /**
     * Unlike the POSTs, this adds no cookie header itself and shows no dialog. call.execute()
     * blocks, so it runs on a fresh thread instead of the caller's.
     */
    public void clientAsyncGet(final String url, final Handler handler, final boolean isShowMsg,
                               final boolean needLogin) {
        final Request request = new Request.Builder()
                .url(url)
                .build();

        final Call call = okHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Response response = call.execute();
                    /**1.获取cookie**/
                    Headers headers = response.headers();
                    List<String> cookies = headers.values("Set-Cookie");
                    if (cookies.size() != 0) {
                        // Only the first Set-Cookie header is used, cut before its first ';'. For
                        // example, "sid=abc; Path=/" becomes "sid=abc".
                        String session = cookies.get(0);
                        String sessionId = session.substring(0, session.indexOf(";"));

                        if (!Params.str_cookie.equals(sessionId)) {
                            Params.str_cookie = sessionId;
                        }
                    }

                    // body().string() reads the whole body once; every later step uses this
                    // string.
                    String result = response.body().string();

                    /**2.判断是否需要再次登陆**/
                    if (needLogin) {
                        JSONObject o = JSONObject.parseObject(result);
                        boolean success = o.getBoolean("success");
                        String msg = o.getString("msg");

                        // Re-login is triggered only by success=false together with exactly one of
                        // these two server messages. Any other server-side failure is delivered as
                        // a success=true Message carrying the server's JSON.
                        if (!success && ((msg.equals("对不起，您没有该权限!")) || (msg.equals("抱歉，您没有登录，或者太长时间没有使用，网站帮您自动登出了！")))) {
                            CxLoginTool cxLoginTool = new CxLoginTool(activity);
                            // loginByToken ends in clientPost, so the GET is replayed as a POST to
                            // the same url with an empty parameter map.
                            cxLoginTool.loginByToken(url, new HashMap<String, String>(), handler, isShowMsg);
                        } else {
                            doSuccessLogic(isShowMsg, handler, result);
                        }

                    } else {
                        doSuccessLogic(isShowMsg, handler, result);
                    }
                } catch (IOException e) {
                    // On a network failure the handler receives success=false and no "data".
                    Message message = new Message();
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("success", false);

                    message.setData(bundle);

                    handler.sendMessage(message);

                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * When isShowMsg is set, the activity's dialog is shown first and created if needed;
     * CxHttpHandler.handleMessage dismisses it when the result arrives. The call is enqueued, so
     * both callbacks run on OkHttp's threads and reach the UI only through the handler.
     */
    public void clientPost(final String url, final Map<String, String> params, final Handler handler,
                           final boolean isShowMsg, final boolean needLogin) {
        try {
            if (isShowMsg) {
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog(activity);

                    activity.progressDialog.setTitle("温馨提示");
                    activity.progressDialog.setMessage("正在加载中，请稍等......");
                }

                if (!activity.progressDialog.isShowing()) {
                     activity.progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //<1>封装请求实体
        StringBuffer sb = new StringBuffer();
        // Keys and values are URL-encoded and joined with a trailing '&'. Example: {a=1, b=x&y}
        // gives "a=1&b=x%26y&", in the map's iteration order. An empty map gives an empty body.
        for (String key : params.keySet()) {
            sb.append(Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&");
        }
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //<2>封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same failure Message as the GET path; the IOException itself is not passed on.
                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", false);

                message.setData(bundle);

                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //1.获取cookie
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() != 0) {
                    String session = cookies.get(0);
                    // Same cookie extraction as the GET: text before the first ';' of the first
                    // Set-Cookie header.
                    String sessionId = session.substring(0, session.indexOf(";"));

                    if (!Params.str_cookie.equals(sessionId)) {
                        Params.str_cookie = sessionId;
                    }
                }

                String result = response.body().string();

                /**2.判断是否需要再次登陆**/
                if (needLogin) {
                    JSONObject o = JSONObject.parseObject(result);
                    boolean success = o.getBoolean("success");
                    String msg = o.getString("msg");

                    if (!success && ((msg.equals("对不起，您没有该权限!")) || (msg.equals("抱歉，您没有登录，或者太长时间没有使用，网站帮您自动登出了！")))) {
                        CxLoginTool cxLoginTool = new CxLoginTool(activity);
                        // The original params are passed on, so the replay after token login posts
                        // the same form.
                        cxLoginTool.loginByToken(url, params, handler, isShowMsg);
                    } else {
                        doSuccessLogic(isShowMsg, handler, result);
                    }

                } else {
                    doSuccessLogic(isShowMsg, handler, result);
                }

            }
        });
    }

    private final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Builds a multipart/form-data body from a JSON array of objects with name, type and value.
     * Unlike clientPost, this only shows the dialog and does not create it, so it needs one made
     * earlier, for example by a CxHttpHandler constructor. Otherwise the exception is caught and
     * printed.
     */
    public void clientPostWithForm(final String url, final JSONArray params, final Handler handler,
                                   final boolean isShowMsg, final boolean needLogin) {
        try {
            if (isShowMsg) {
                if (!activity.progressDialog.isShowing()) {
                    activity.progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*业务逻辑*/
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

        multipartBodyBuilder.setType(MultipartBody.FORM);

        for (int i = 0; i < params.size(); i++) {
            JSONObject param = params.getJSONObject(i);

            String name = param.getString("name");
            String value = param.getString("value");

            // A "file" entry treats value as a local path and sends that file with its own file
            // name and type image/jpg. For example, name photo with value /sdcard/a.png becomes
            // part photo, filename a.png. Every other entry becomes a plain text part.
            if (param.getString("type").equals("file")) {
                File file = new File(value);

                //上传文件
                multipartBodyBuilder.addFormDataPart(name, file.getName(),RequestBody.create(MEDIA_TYPE_JPG,file));
            } else {
                //封装数据
                multipartBodyBuilder.addFormDataPart(name, value);
            }
        }

        // Entries keep the array's order within the multipart body.
        RequestBody requestBody = multipartBodyBuilder.build();

        //<2>封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", false);

                message.setData(bundle);

                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //1.获取cookie
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() != 0) {
                    String session = cookies.get(0);
                    String sessionId = session.substring(0, session.indexOf(";"));

                    if (!Params.str_cookie.equals(sessionId)) {
                        Params.str_cookie = sessionId;
                    }
                }

                String result = response.body().string();

                /**2.判断是否需要再次登陆**/
                if (needLogin) {
                    JSONObject o = JSONObject.parseObject(result);
                    boolean success = o.getBoolean("success");
                    String msg = o.getString("msg");

                    if (!success && ((msg.equals("对不起，您没有该权限!")) || (msg.equals("抱歉，您没有登录，或者太长时间没有使用，网站帮您自动登出了！")))) {
                        CxLoginTool cxLoginTool = new CxLoginTool(activity);
                        // Passing the JSONArray selects the loginByToken overload whose replay
                        // goes through clientPostWithForm, which rebuilds the parts from the same
                        // paths.
                        cxLoginTool.loginByToken(url, params, handler, isShowMsg);
                    } else {
                        doSuccessLogic(isShowMsg, handler, result);
                    }

                } else {
                    doSuccessLogic(isShowMsg, handler, result);
                }

            }
        });
    }

    /**
     * Wraps the raw body as success=true plus "data". Here success means an HTTP response arrived,
     * not that the server's JSON reported success, so handlers must still check that field.
     */
    private void doSuccessLogic(boolean isShowMsg, Handler handler, String result) {
            /*业务逻辑*/
        Message message = new Message();
        Bundle bundle = new Bundle();

        bundle.putBoolean("success", true);
        bundle.putString("data", result);

        message.setData(bundle);

        handler.sendMessage(message);
    }

    /**
     * Returns the value column of the run_param row with id 4, selected by id while the
     * CxLoginTool readers select by name. moveToNext's result is not checked, so that row must
     * exist.
     */
    public String readDeptRole(Activity activity) {
        String deptRole;
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "id = 4";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        deptRole = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        dbRead.close();
        db_tool.close();

        return deptRole;
    }
}
