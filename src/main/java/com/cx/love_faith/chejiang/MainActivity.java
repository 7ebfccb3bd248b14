/*
 * Sends the installed version name to the server before showing anything. If the reply asks for an
 * update, a dialog that cannot be dismissed starts a download. If the reply says no update, is
 * unsuccessful, or the request fails, the code builds the four-tab pager, registers WeChat and
 * push, asks for runtime permissions and stores the screen size in Params. Tab clicks and page
 * swipes both keep the highlighted icon and label in step with the pager's current item. Fragments
 * are created once, kept in list, and hidden rather than destroyed when they leave the screen.
 */
package com.cx.love_faith.chejiang;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidkun.com.versionupdatelibrary.entity.VersionUpdateConfig;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndex;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.index.Index;
import com.cx.love_faith.chejiang.news.NewsIndex;
import com.cx.love_faith.chejiang.personCenter.PersonCenterIndex;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the four bottom tabs. The tab UI is built only after the server reports that no update
 * is needed, or after the check fails.
 */
public class MainActivity extends CxCommonActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * The same list instance is passed to SectionsPagerAdapter, which serves pages from it by
     * position.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Index i in lls, buttons, names, imgIds and imgClickIds all mean the same tab, in the order
     * the fragments are added to list: 0 Index, 1 CarCheckOrderIndex, 2 NewsIndex, 3
     * PersonCenterIndex.
     */
    private LinearLayout[] lls = new LinearLayout[4];
    private ImageView[] buttons = new ImageView[4];
    private TextView[] names=new TextView[4];

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    /**
     * A failed check counts as no update, so the main UI is still built.
     */
    private boolean needUpdate=false;

    /**
     * Unselected icons, indexed like the tabs. imgClickIds holds the selected icons in the same
     * order.
     */
    private int[] imgIds = {
            R.drawable.sy,
            R.drawable.cj,
            R.drawable.zx,
            R.drawable.wd
    };
    private int[] imgClickIds = {
        R.drawable.sy_blue,
            R.drawable.cj_blue,
            R.drawable.zx_blue,
            R.drawable.wd_blue
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        cxHttpTool=new CxHttpTool(activity);

        // No layout is set here; setContentView happens in the update callback once no update is
        // needed or the check failed.
        checkUpdate();
    }

    private void checkUpdate(){
        Context context = getApplicationContext();
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            // Kept globally in Params.localVersion and also sent as the version query parameter.
            Params.localVersion=version;
            String url = Params.dns+"phoneAndroidCheckUpdate.do?version="+version;
            CxHttpHandler myHandler = new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject o =JSONObject.parseObject(result);
                    if (o.getBoolean("success")){
                        JSONObject data = o.getJSONObject("data");
                        needUpdate=data.getBoolean("needUpdate");
                        // This branch never calls setContentView, so only the dialog is on screen,
                        // and setCancelable(false) below keeps the user from closing it.
                        if (needUpdate){
                            //检测到新版本，更新
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            LayoutInflater inflater = getLayoutInflater();
                            View view = inflater.inflate(R.layout.cx_update_app_dialog,null);
                            TextView tvTitle = (TextView) view.findViewById(R.id.updateAppDialogTitle);
                            tvTitle.setText("是否升级到"+data.getString("version")+"版本？");
                            TextView tvInfo = (TextView) view.findViewById(R.id.updateAppDialogInfo);
                            tvInfo.setText(data.getString("info"));
                            Button btnDownload = (Button) view.findViewById(R.id.updateAppDialogUpdate);
                            btnDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The data object captured from the reply is read when the
                                    // button is clicked. After the download is handed to
                                    // VersionUpdateConfig, the button's text and background change
                                    // to show that it started.
                                    String downloadUrl = data.getString("fileUrl");
                                    VersionUpdateConfig.getInstance().setContext(activity)
                                            .setDownLoadURL(downloadUrl)
                                            .setNewVersion(data.getString("version"))
                                            .setNotificationIconRes(R.drawable.logo_transparence)
                                            .setNotificationSmallIconRes(R.drawable.logo_transparence)
                                            .setNotificationTitle("版本升级")
                                            .startDownLoad();
                                    btnDownload.setText("下载中");
                                    btnDownload.setBackground(getResources().getDrawable(R.color.colorDarkGrey));
                                }
                            });
                            builder.setCancelable(false);
                            builder.setView(view);
                            builder.show();
                        }else{
                            //未检测到新版本
                            setContentView(R.layout.activity_main);

                            // Push registration completes asynchronously, and its token lands
                            // later in Params.xingeToken.
                            registerWeChat();
                            registerXinge();

                            // The order here fixes which fragment each tab index shows, and it
                            // must match the lls, buttons and names assignments below.
                            list.add(new Index());
                            list.add(new CarCheckOrderIndex());
                            list.add(new NewsIndex());
                            list.add(new PersonCenterIndex());

                            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), list);
                            mViewPager = (ViewPager) findViewById(R.id.mainViewPager);
                            mViewPager.setAdapter(mSectionsPagerAdapter);
                            // ViewPager raises limits below 1 to 1, so the neighbour pages are
                            // still created. destroyItem in the adapter only hides them.
                            mViewPager.setOffscreenPageLimit(0);

                            lls[0]=(LinearLayout)findViewById(R.id.llMainSY);
                            lls[1]=(LinearLayout)findViewById(R.id.llMainCJ);
                            lls[2]=(LinearLayout)findViewById(R.id.llMainZX);
                            lls[3]=(LinearLayout)findViewById(R.id.llMainWD);

                            buttons[0]=(ImageView) findViewById(R.id.mainSY);
                            buttons[1]=(ImageView) findViewById(R.id.mainCJ);
                            buttons[2]=(ImageView) findViewById(R.id.mainZX);
                            buttons[3]=(ImageView) findViewById(R.id.mainWD);

                            names[0]=(TextView) findViewById(R.id.mainSYName);
                            names[1]=(TextView) findViewById(R.id.mainCJName);
                            names[2]=(TextView) findViewById(R.id.mainZXName);
                            names[3]=(TextView) findViewById(R.id.mainWDName);


                            // Each tab row captures its own index as finalI. For example, a click
                            // on index 2 resets all icons to imgIds and all labels to black, then
                            // gives tab 2 imgClickIds[2] and blue text, and moves the pager to
                            // page 2.
                            for(int i=0;i<lls.length;i++){
                                final int finalI = i;
                                lls[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for(int j=0;j<buttons.length;j++){
                                            buttons[j].setImageResource(imgIds[j]);
                                        }
                                        buttons[finalI].setImageResource(imgClickIds[finalI]);

                                        for(int j=0;j<names.length;j++){
                                            names[j].setTextColor(getResources().getColor(R.color.colorLightBlack));
                                        }
                                        names[finalI].setTextColor(getResources().getColor(R.color.colorLightBlue));
                                        mViewPager.setCurrentItem(finalI);
                                    }
                                });
                            }

                            // Swipes go through onPageSelected, which applies the same highlight
                            // rule as the click listeners, so both paths leave the bar in the same
                            // state.
                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    for(int j=0;j<buttons.length;j++){
                                        if (j==position){
                                            buttons[j].setImageResource(imgClickIds[j]);
                                            names[j].setTextColor(getResources().getColor(R.color.colorLightBlue));
                                        }else{
                                            buttons[j].setImageResource(imgIds[j]);
                                            names[j].setTextColor(getResources().getColor(R.color.colorLightBlack));
                                        }
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // Permission requests and the screen-size capture happen only on this
                            // no-update path.
                            getPersimmions();
                            initData();
                        }
                    }else{
                        // An unsuccessful reply goes to onMyFailure, which calls onMySuccess again
                        // with a fixed reply whose success is true and needUpdate false. That
                        // second call takes the tab-building branch, so the loop ends after one
                        // round.
                        onMyFailure();
                    }
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity,"查询新版本失败！",Toast.LENGTH_SHORT).show();
                    // 查询失败时按无需更新处理，照常进入首页
                    onMySuccess("{\"success\":true,\"data\":{\"needUpdate\":false}}");
                }
            };
            cxHttpTool.clientAsyncGet(url,myHandler,true,false);

        }catch (Exception e){
            // An exception raised while preparing or sending the request is only printed, and then
            // neither the dialog nor the tab UI is shown.
            e.printStackTrace();
        }
    }

    /**
     * Stores the screen width and height in pixels in Params. Test reads them to size its QR code.
     */
    private void initData(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Params.wmWidth=wm.getDefaultDisplay().getWidth();
        Params.wmHeight=wm.getDefaultDisplay().getHeight();
    }

    private void registerWeChat(){
        // The API object is created with a null app id, then registered with the id string, and
        // kept in Params.msgApi.
        Params.msgApi = WXAPIFactory.createWXAPI(this,null);
        Params.msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void registerXinge(){
        // Push debug logging is switched on. A successful registration casts the token object to
        // String and stores it in Params.xingeToken, which Test puts into its QR payload. A
        // failure is only logged.
        XGPushConfig.enableDebug(this,true);
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                Log.w("TPush", "+++ register push sucess. flag"+i);
                Params.xingeToken=(String)o;
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.w("TPush", "+++ register push fail."
                        + " errCode:" + i + ",msg:"
                        + s);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first two tabs receive results. This needs list to be filled, which happens
        // only after the tab UI is built; with an empty list, list.get(0) throws
        // IndexOutOfBoundsException.
        list.get(0).onActivityResult(requestCode,resultCode,data);
        list.get(1).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 检测权限
     * <li>android6.0以后</li>
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // android 6.0以上动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            ArrayList<String> permissions= new ArrayList<>();

            // The two location permissions are added whenever they are not granted. The other
            // three go through addPermission, which leaves a permission out when a rationale
            // should be shown.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
            }
            if (addPermission(permissions, Manifest.permission.CAMERA)) {

            }
            // All missing permissions go out in one request under
            // ReqAndResParam.ask_for_permission_request. For example, with fine location granted,
            // coarse location missing and camera flagged for a rationale, camera is left out of
            // the request.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        ReqAndResParam.ask_for_permission_request);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Starting at 0 sends the first Back press into the toast branch, because the current time is
     * far above 2000 ms.
     */
    private long exitTime = 0;
    /**
     * 两次返回键间隔2秒内退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only Back is consumed here; every other key goes on to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // For example, presses at 10000 and 11500 ms differ by 1500, so the app exits. A
                // second press at 12500 ms differs by 2500, shows the toast again and restarts the
                // window. A gap of exactly 2000 ms counts as within the window and exits.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // After finish, System.exit ends the whole process, not only this activity.
                    System.exit(0);
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
    }
    /**
     * Serves the fragments already built in the shared list, and uses show and hide transactions
     * on fm instead of detaching them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public FragmentManager fm;
        public List<Fragment> list;
        public SectionsPagerAdapter(FragmentManager fm, List list) {
            super(fm);
            this.fm=fm;
            this.list=list;
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance at that position instead of creating a new fragment.
            Fragment fragment = list.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            // super attaches the fragment or reuses it, and the explicit show undoes any hide left
            // by destroyItem.
            Fragment fragment=(Fragment) super.instantiateItem(container,position);
            //显示将要展示的Fragment
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //只隐藏Fragment，不销毁
            Fragment fragment = list.get(position);
            // Because super.destroyItem is not called, the fragment stays attached with its view,
            // and instantiateItem's show brings it back.
            fm.beginTransaction().hide(fragment).commit();
        }
    }
}
