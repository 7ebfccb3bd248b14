/*
 * Runs the personal-center tab as a Fragment and switches its layout between logged-in and
 * logged-out states, which CxLoginTool reports. onCreateView wires every click handler and loads
 * the profile when a login already exists. onStart decides which panels and buttons are visible
 * each time the fragment starts. The profile comes from the local SQLite table run_param (row
 * personInfo) and is filled in on creation, on swipe-to-refresh and after a successful login
 * result. A login can start from the login button or from a scanned recommendation code that opens
 * LoginByPhone. Both routes return through the same ask_for_login branch of onActivityResult,
 * which reloads the profile and shows a one-time new-user coupon dialog. An update button asks the
 * server whether a newer version exists and can start a download through VersionUpdateConfig.
 */
package com.cx.love_faith.chejiang.personCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidkun.com.versionupdatelibrary.entity.VersionUpdateConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.login.LoginByPhone;
import com.cx.love_faith.chejiang.personCenter.coupon.PersonCenterCoupon;
import com.cx.love_faith.chejiang.personCenter.info.PersonCenterInfo;
import com.cx.love_faith.chejiang.personCenter.myCar.PersonCenterMyCar;
import com.cx.love_faith.chejiang.personCenter.myCode.PersonCenterMyCode;
import com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCar;
import com.cx.love_faith.chejiang.personCenter.order.freeCheck.PersonCenterOrderFreeCheck;
import com.cx.love_faith.chejiang.personCenter.order.homeService.PersonCenterOrderHomeService;
import com.cx.love_faith.chejiang.personCenter.other.PersonCenterOtherNewsList;
import com.cx.love_faith.chejiang.personCenter.other.PersonCenterOtherSettings;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class PersonCenterIndex extends Fragment{
    private CxCommonActivity activity;
    private CxLoginTool loginTool;
    private GlideTool glideTool;
    private CxHttpTool cxHttpTool;
    private TextView tvSettings, tvScan;
    private LinearLayout llInfo , llLogin;
    private TextView tvNickName, tvPhone;
    private ImageView ivHeadPhoto;
    private SwipeRefreshLayout swipe;
    /**
     * Kept as a field so the confirm button's listener can dismiss the coupon dialog it belongs
     * to.
     */
    private Dialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_person_center_index, container, false);
        // The cast requires the host activity to be a CxCommonActivity; any other host throws
        // ClassCastException here.
        activity = (CxCommonActivity) getActivity();
        loginTool = new CxLoginTool(activity);
        glideTool = new GlideTool(activity);
        cxHttpTool = new CxHttpTool(activity);
        llInfo = (LinearLayout) root.findViewById(R.id.personCenterInfo);
        llLogin = (LinearLayout) root.findViewById(R.id.personCenterInfoLogin);
        tvSettings = (TextView) root.findViewById(R.id.personCenterSettings);
        tvScan = (TextView) root.findViewById(R.id.personCenterScan);
        tvNickName = (TextView) root.findViewById(R.id.personCenterIndexNickName);
        tvPhone = (TextView) root.findViewById(R.id.personCenterIndexPhone);
        ivHeadPhoto = (ImageView) root.findViewById(R.id.personCenterIndexHeadPhone);
        swipe = (SwipeRefreshLayout) root.findViewById(R.id.personCenterIndexLoginSwipe);

        root.findViewById(R.id.personCenterGoToLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Login.class);
                // Uses a request code, not startActivity, so the result reaches onActivityResult,
                // where only this code paired with reply_for_login_success reloads the profile.
                startActivityForResult(intent, ReqAndResParam.ask_for_login);
            }
        });
        // Handlers are attached before any profile data is loaded, so every view is wired even
        // when no login exists yet.
        initPersonCenter(root);
        //如果已经登录过，直接进行查询
        if(loginTool.judgeHasLogin()) {
            initPersonData();
        }
        // Refresh only re-reads the local database, not the network, so the spinner can be turned
        // off straight after the synchronous reload.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initPersonData();
                swipe.setRefreshing(false);
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(loginTool.judgeHasLogin()) {
            // Logged in: the profile panel and settings button show, while the login prompt and
            // scan button are hidden; the else branch is the exact reverse.
            llInfo.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            tvSettings.setVisibility(View.VISIBLE);
            tvScan.setVisibility(View.GONE);
        }else{
            llInfo.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            tvSettings.setVisibility(View.GONE);
            tvScan.setVisibility(View.VISIBLE);
        }
    }

    private void initPersonCenter(View root) {
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonCenterOtherSettings.class);
                startActivity(intent);
            }
        });
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // The scanner result comes back under ask_for_camera_scan, and onActivityResult
                // reads its text from the "codedContent" extra.
                startActivityForResult(intent, ReqAndResParam.ask_for_camera_scan);
            }
        });
        // This is the same view as llInfo, which onStart hides when logged out, so it has no login
        // check of its own.
        root.findViewById(R.id.personCenterInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonCenterInfo.class);
                startActivity(intent);
            }
        });
        // Gated entries do nothing when no login exists, with no message or redirect; the same
        // pattern repeats for the coupon, recommend-code and order entries below.
        root.findViewById(R.id.personCenterMyCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginTool.judgeHasLogin()) {
                    Intent intent = new Intent(activity, PersonCenterMyCar.class);
                    startActivity(intent);
                }
            }
        });
        root.findViewById(R.id.personCenterMyCoupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginTool.judgeHasLogin()) {
                    Intent intent = new Intent(activity, PersonCenterCoupon.class);
                    startActivity(intent);
                }
            }
        });
        root.findViewById(R.id.personCenterMyRecommendCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loginTool.judgeHasLogin()) {
                    Intent intent = new Intent(activity, PersonCenterMyCode.class);
                    startActivity(intent);
                }
            }
        });
        root.findViewById(R.id.personCenterCarOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginTool.judgeHasLogin()) {
                    Intent intent = new Intent(activity, PersonCenterOrderCar.class);
                    startActivity(intent);
                }
            }
        });
        root.findViewById(R.id.personCenterFreeCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginTool.judgeHasLogin()) {
                    Intent intent = new Intent(activity, PersonCenterOrderFreeCheck.class);
                    startActivity(intent);
                }
            }
        });
        root.findViewById(R.id.personCenterAcrossProvince).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginTool.judgeHasLogin()) {
                    Intent intent = new Intent(activity, PersonCenterOrderHomeService.class);
                    startActivity(intent);
                }
            }
        });
        root.findViewById(R.id.personCenterHelpCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //还没登录也可以查看帮助中心
                Intent intent = new Intent(activity, PersonCenterOtherNewsList.class);
                Bundle bundle = new Bundle();
                // The "kind" extra selects which news category the list screen shows, here the
                // help-center one.
                bundle.putString("kind", "帮助中心");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.personCenterUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local version goes to the server as a query parameter, and the server's
                // reply decides whether an update is needed.
                String updateUrl = Params.dns +"phoneAndroidCheckUpdate.do?version="+Params.localVersion;
                CxHttpHandler httpHandler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        // A reply whose success flag is false shows nothing at all; onMyFailure
                        // runs only for failures that CxHttpHandler itself reports.
                        if(o.getBoolean("success")){
                            // Declared final so the anonymous dialog listener below can read the
                            // download URL and version from it.
                            final JSONObject data = o.getJSONObject("data");
                            boolean needUpdate = data.getBoolean("needUpdate");
                            if(needUpdate){
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("更新提示");
                                builder.setMessage("检测到新版本，是否更新！");
                                builder.setNegativeButton("取消", null);
                                builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String fileUrl = data.getString("fileUrl");
                                        // The update library gets the download URL and new version
                                        // from the server reply, then shows its own progress
                                        // notification with the app logo.
                                        VersionUpdateConfig.getInstance()
                                                .setContext(activity)
                                                .setDownLoadURL(fileUrl)
                                                .setNewVersion(data.getString("version"))
                                                .setNotificationIconRes(R.drawable.logo_transparence)
                                                .setNotificationSmallIconRes(R.drawable.logo_transparence)
                                                .setNotificationTitle("版本升级")
                                                .startDownLoad();
                                    }
                                });
                                builder.show();
                            }else{
                                Toast.makeText(activity, "已经是最新版本了！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "查询新版本失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientAsyncGet(updateUrl, httpHandler, true, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a login started from a scanned code also returns here, since it
        // is launched with ask_for_login.
        if(resultCode == ReqAndResParam.reply_for_login_success && requestCode == ReqAndResParam.ask_for_login) {
            initPersonData();
            // Params.alreadyHasAccount is set before the dialog is built, so this block runs only
            // while the flag is still false in Params, even if the dialog fails later.
            if(!Params.alreadyHasAccount){
                Params.alreadyHasAccount = true; // 新用户券只提示一次
                String strShow = "";
                JSONArray coupons = Params.coupons;
                // Entries are numbered by array position and separated by newlines with none after
                // the last. For example, a cash coupon with price 10 followed by a gift gives
                // "1、<kind>:10元", a line break, then "2、<kind>:<name>".
                for (int i=0; i<coupons.size(); i++) {
                    JSONObject couponO = coupons.getJSONObject(i);
                    String kind = couponO.getString("DATA_KIND");
                    if (kind.equals("cash")) {
                        strShow += (i+1) +"、"+ couponO.getString("DATA_KIND_SHOW") +":"+ couponO.getString("DATA_PRICE") +"元";
                    }
                    else if (kind.equals("gift")) {
                        strShow += (i+1) +"、"+ couponO.getString("DATA_KIND_SHOW") +":"+ couponO.getString("DATA_NAME") +"";
                    }
                    if(i != coupons.size()-1)
                        strShow += "\n";
                }
                // A plain Dialog with a custom style and layout, not an AlertDialog, so the
                // confirm button must dismiss it through the mDialog field.
                mDialog = new Dialog(activity, R.style.mydialog);
                View contentView = getLayoutInflater().inflate(R.layout.window_get_coupon,null);
                TextView tvShow = (TextView) contentView.findViewById(R.id.windowGetCouponShow);
                tvShow.setText(strShow);
                contentView.findViewById(R.id.windowGetCouponSure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                mDialog.setContentView(contentView);
                mDialog.show();
                // The width is applied after show(), once the dialog's window exists. It is 80% of
                // Params.wmWidth, so a width of 1080 gives 864.
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int)(Params.wmWidth * 0.8);
                window.setAttributes(lp);
            }
        }else if(requestCode == ReqAndResParam.ask_for_camera_scan && data != null){
            String content = data.getStringExtra("codedContent");
            try{
                // Non-JSON text throws here, and a null content makes the next line throw; both
                // land in the catch with the same format-error toast.
                com.alibaba.fastjson.JSONObject contentO = com.alibaba.fastjson.JSONObject.parseObject(content);
                // A recommendation code must carry both "key" and "phone"; either one missing
                // stops the flow before the login screen opens.
                if(contentO.get("key") == null || contentO.get("phone") == null){
                    Toast.makeText(activity, "推荐码格式错误，请扫描正确的推荐码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(activity, LoginByPhone.class);
                Bundle bundle = new Bundle();
                // The raw scanned string goes on unchanged as "extraData", leaving LoginByPhone to
                // read key and phone itself.
                bundle.putString("extraData", content);
                intent.putExtras(bundle);
                startActivityForResult(intent, ReqAndResParam.ask_for_login);
            }catch (Exception e){
                Toast.makeText(activity, "推荐码格式错误，请扫描正确的推荐码！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    private void initPersonData(){
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "name = 'personInfo'";
        // Reads the single run_param row named personInfo, whose value column holds the profile as
        // a JSON string.
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        // The moveToNext result is not checked, so the personInfo row must already exist for
        // getString to succeed.
        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
        // The cursor, database and helper are all closed before the JSON is parsed, since only the
        // copied string is needed afterwards.
        cursor.close();
        dbRead.close();
        db_tool.close();
        com.alibaba.fastjson.JSONObject personO = com.alibaba.fastjson.JSONObject.parseObject(strPersonInfo);
        tvNickName.setText(personO.getString("BASE_NICENAME"));
        tvPhone.setText(personO.getString("BASE_PHONE"));
        // The head photo value is passed to GlideTool as a complete URL, with no base prefix
        // added.
        glideTool.loadUrlImage(personO.getString("BASE_HEAD_PHOTO"), ivHeadPhoto);
    }
}
