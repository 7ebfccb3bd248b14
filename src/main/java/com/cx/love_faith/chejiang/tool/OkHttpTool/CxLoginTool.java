/*
 * Handles login against the server and the local run_param table, which holds login state, token,
 * department role and person info. Name-and-password login forwards the raw reply;
 * updateLoginState stores a token and marks the user logged in. When a CxHttpTool request is
 * rejected for missing login, loginByToken posts the stored token. On success,
 * loadRightsAndPostAgain fetches role and rights, writes them with updateDBLoginRight and replays
 * the original request. Failures along that chain reach the caller's handler as success=false.
 */
package com.cx.love_faith.chejiang.tool.OkHttpTool;

import android.content.ContentValues;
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
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CxLoginTool {
    /**
     * Opens DB_Tool and is passed on to cxHttpTool, so replayed POSTs can show its dialog;
     * loadRights also sets its result and finishes it.
     */
    private CxCommonActivity activity;

    private CxHttpTool cxHttpTool;


    public CxLoginTool(CxCommonActivity activity) {
        this.activity = activity;

        this.cxHttpTool = new CxHttpTool(activity);
    }

    /**
     * Posts the encoded params to userLoginByNamePswPhone.do. Unlike the token path, it ignores
     * Set-Cookie. Any HTTP response is sent as success=true with the raw body, so the handler must
     * inspect the server's own success field; only a network failure yields success=false.
     */
    public void loginByNameAndPSW(Map<String, String> params, final Handler handler) {

        //1.设置请求的url
        String url = Params.dns + "userLoginByNamePswPhone.do";

        //<1>封装请求实体
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            sb.append(Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&");
        }
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //<2>封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        // Login requests reuse the client held by cxHttpTool.
        Call call = cxHttpTool.okHttpClient.newCall(request);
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
                String result = response.body().string();

                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", true);
                bundle.putString("data", result);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 1.通过token登录（信息存在post后，需要在函数内部调用post）
     */
    public void loginByToken(final String logicUrl, final Map<String, String> logicParams, final Handler logicHandler, final boolean isShowMsg) {
        //1.读取本地的token
        String token;

        // The token comes from the run_param row named token. The cursor move is unchecked, so
        // that row must exist; updateLoginState only updates existing rows and never creates one.
        DB_Tool db_tool = new DB_Tool(activity);

        //1.1得到一个可读的SQLiteDatabase对象
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();

        //1.2查询token
        String strWhere = "name = 'token'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        token = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        //1.3关闭连接
        dbRead.close();
        db_tool.close();
        //2.设置请求的url
        String url = Params.dns + "userLoginByToken.do";



        //3.封装请求的参数
        Map<String, String> params = new HashMap<>();

        // The form body is token=<encoded value>&, sent with the current cookie.
        params.put("token", token);

        //封装请求实体
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            sb.append(Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&");
        }
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        Call call = cxHttpTool.okHttpClient.newCall(request);
        // If the token login fails, or the server answers success=false, logicHandler receives
        // success=false.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", false);

                message.setData(bundle);

                logicHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**重新设置cookie**/
                //1.获取cookie
                List<String> cookies = response.headers().values("Set-Cookie");
                // The cookie is overwritten without a comparison. It must be stored before
                // loadRightsAndPostAgain builds its request, so the rights request carries the new
                // session.
                if (cookies.size() != 0) {
                    String session = cookies.get(0);
                    String sessionId = session.substring(0, session.indexOf(";"));

                    Params.str_cookie = sessionId;
                }

                String result = response.body().string();

                boolean success = JSONObject.parseObject(result).getBoolean("success");
                if (success) {
                    loadRightsAndPostAgain(logicUrl, logicParams, logicHandler, isShowMsg);
                } else {
                    // Reuses onFailure to send success=false to logicHandler; the null IOException
                    // is never read there.
                    onFailure(call, null);
                }
            }
        });
    }

    /**
     * Same flow as the Map overload, but the replay goes through clientPostWithForm.
     */
    public void loginByToken(final String logicUrl, final JSONArray logicParams, final Handler logicHandler, final boolean isShowMsg) {
        System.out.println("token登录2");
        //1.读取本地的token
        String token;

        DB_Tool db_tool = new DB_Tool(activity);

        //1.1得到一个可读的SQLiteDatabase对象
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();

        //1.2查询token
        String strWhere = "name = 'token'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        token = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        //1.3关闭连接
        dbRead.close();
        db_tool.close();
        //2.设置请求的url
        String url = Params.dns + "userLoginByToken.do";



        //3.封装请求的参数
        Map<String, String> params = new HashMap<>();

        params.put("token", token);

        //封装请求实体
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            sb.append(Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&");
        }
        // Body and request are built exactly as in the Map overload; only the replay path differs.
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        Call call = cxHttpTool.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", false);

                message.setData(bundle);

                logicHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**重新设置cookie**/
                //1.获取cookie
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() != 0) {
                    String session = cookies.get(0);
                    String sessionId = session.substring(0, session.indexOf(";"));

                    Params.str_cookie = sessionId;
                }

                String result = response.body().string();

                boolean success = JSONObject.parseObject(result).getBoolean("success");
                if (success) {
                    // Passing the JSONArray selects the multipart loadRightsAndPostAgain overload.
                    loadRightsAndPostAgain(logicUrl, logicParams, logicHandler, isShowMsg);
                } else {
                    onFailure(call, null);
                }
            }
        });
    }

    /**
     * Fetches role and rights after an interactive login. On success it stores them, sets the
     * activity result to ReqAndResParam.reply_for_login_success and finishes the activity. A
     * network failure or success=false leaves the activity open with nothing reported.
     */
    public void loadRights() {
        //1.设置请求的url
        String url = Params.dns + "userReadDeptRoleAndRight.do";

        //2.封装请求的参数
        Map<String, String> params = new HashMap<>();



        //封装请求实体
        StringBuffer sb = new StringBuffer();
        // params stays empty, so this posts an empty form body and the request carries only the
        // cookie header.
        for (String key : params.keySet()) {
            sb.append(key + "=" + params.get(key) + "&");
        }
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        Call call = cxHttpTool.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                JSONObject o = JSONObject.parseObject(result);
                boolean success = o.getBoolean("success");

                if (success) {
                    // The reply key is lowercase deptrole, while the row it is stored in is named
                    // deptRole.
                    String deptRole = o.getString("deptrole");
                    JSONObject personO = o.getJSONObject("personO");

                    updateDBLoginRight(deptRole, personO);

                    // This runs on the OkHttp callback thread, not the main thread.
                    activity.setResult(ReqAndResParam.reply_for_login_success);

                    activity.finish();
                }
            }
        });

    }

    /**
     * Called after a successful token login. The empty form plus the refreshed cookie request role
     * and rights. On success, logicUrl and logicParams are re-posted through clientPost with
     * needLogin true, so a replay rejected with the same messages starts another token login.
     */
    public void loadRightsAndPostAgain(final String logicUrl, final Map<String, String> logicParams, final Handler logicHandler,
                                       final boolean isShowMsg) {
        //1.设置请求的url
        String url = Params.dns + "userReadDeptRoleAndRight.do";

        //2.封装请求的参数
        Map<String, String> params = new HashMap<>();



        //封装请求实体
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            sb.append(key + "=" + params.get(key) + "&");
        }
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        Call call = cxHttpTool.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", false);

                message.setData(bundle);

                logicHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                JSONObject o = JSONObject.parseObject(result);
                boolean success = o.getBoolean("success");

                if (success) {
                    String deptRole = o.getString("deptrole");
                    JSONObject personO = o.getJSONObject("personO");

                    // updateDBLoginRight completes on this callback thread before the replay is
                    // enqueued.
                    updateDBLoginRight(deptRole, personO);

                    //重新请求之前的
                    cxHttpTool.clientPost(logicUrl, logicParams, logicHandler, isShowMsg, true);
                } else {
                    // A server refusal becomes the same success=false Message as a network
                    // failure.
                    onFailure(call, null);
                }
            }
        });

    }

    /**
     * Multipart counterpart of the Map overload. Its replay rebuilds the form from logicParams
     * through clientPostWithForm, which shows but does not create the dialog.
     */
    public void loadRightsAndPostAgain(final String logicUrl, final JSONArray logicParams, final Handler logicHandler,
                                       final boolean isShowMsg) {
        //1.设置请求的url
        String url = Params.dns + "userReadDeptRoleAndRight.do";

        //2.封装请求的参数
        Map<String, String> params = new HashMap<>();



        //封装请求实体
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            sb.append(key + "=" + params.get(key) + "&");
        }
        RequestBody body = RequestBody.create(Params.FORM_CONTENT_TYPE, sb.toString());

        //封装为完整的请求报文
        Request request = new Request.Builder().addHeader("cookie", Params.str_cookie).url(url).post(body).build();
        Call call = cxHttpTool.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();

                bundle.putBoolean("success", false);

                message.setData(bundle);

                logicHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                JSONObject o = JSONObject.parseObject(result);
                boolean success = o.getBoolean("success");

                if (success) {
                    String deptRole = o.getString("deptrole");
                    JSONObject personO = o.getJSONObject("personO");

                    updateDBLoginRight(deptRole, personO);

                    //重新请求之前的（post）
                    cxHttpTool.clientPostWithForm(logicUrl, logicParams, logicHandler, isShowMsg, true);
                } else {
                    onFailure(call, null);
                }
            }
        });

    }

    /**
     * updateLoginState
     * @param token_X 登陆后，服务器返回的当前用户的token
     */
    public void updateLoginState(String token_X) {
        // Sets isLogin to "true" and token to token_X. SQLite update changes only existing rows,
        // so both rows must already be in run_param; if one is missing, nothing is written for it
        // and no error is raised.
        DB_Tool db_tool = new DB_Tool(activity);

        //1.得到一个可写的SQLiteDatabase对象
        SQLiteDatabase dbWrite = db_tool.getWritableDatabase();

        //2.updateLoginState
        ContentValues cv = new ContentValues();

        cv.put("value", "true");
        dbWrite.update("run_param", cv, "name=?", new String[]{"isLogin"});


        ContentValues cv1 = new ContentValues();

        cv1.put("value", token_X);
        dbWrite.update("run_param", cv1, "name=?", new String[]{"token"});

        //3.关闭连接
        dbWrite.close();
        db_tool.close();
    }

    /**
     * Stores deptRole, and personO serialized as JSON text, in the deptRole and personInfo rows.
     * As with updateLoginState, absent rows are not created; personO must not be null.
     */
    public void updateDBLoginRight(String deptRole, JSONObject personO) {
        DB_Tool db_tool = new DB_Tool(activity);

        //1.得到一个可写的SQLiteDatabase对象
        SQLiteDatabase dbWrite = db_tool.getWritableDatabase();

        //2.updateDBLoginRight
        ContentValues cv = new ContentValues();

        cv.put("value", deptRole);
        dbWrite.update("run_param", cv, "name=?", new String[]{"deptRole"});


        ContentValues cv1 = new ContentValues();

        cv1.put("value", personO.toJSONString());
        dbWrite.update("run_param", cv1, "name=?", new String[]{"personInfo"});

        //3.关闭连接
        dbWrite.close();
        db_tool.close();
    }

    /**
     * judgeHasLogin
     *
     * @return true：表示用户已经登录过
     * false：表示用户没有登录过
     */
    public boolean judgeHasLogin() {

        // The row named isLogin must exist, since the cursor move is unchecked.
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a null or any
        // other stored value counts as not logged in; updateLoginState writes exactly "true".
        boolean hasLogin;

        DB_Tool db_tool = new DB_Tool(activity);

        //1.得到一个可读的SQLiteDatabase对象
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();

        //2.查询isLogin记录
        String strWhere = "name = 'isLogin'";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);
        cursor.moveToNext();

        //3.得到判断是否登录的值
        String strLogin = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        //4.转为boolean值
        hasLogin = Boolean.parseBoolean(strLogin);

        //5.关闭连接
        dbRead.close();
        db_tool.close();

        return hasLogin;
    }

}
