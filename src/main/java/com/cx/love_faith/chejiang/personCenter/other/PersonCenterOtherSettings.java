/*
 * Settings screen with four rows. Customer service and about-us both open
 * PersonCenterOtherNewsList, each passing a different "kind" extra that decides what that screen
 * loads and shows as its title. Clear cache and log out each ask for confirmation in an
 * AlertDialog before acting: clearing calls GlideTool.clearAllMemory and shows a toast, while
 * logging out rewrites the login-related rows of the local run_param table and closes this screen.
 */
package com.cx.love_faith.chejiang.personCenter.other;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.GlideTool;

/**
 * 個人中心-其他-设置
 * */
public class PersonCenterOtherSettings extends AppCompatActivity {

    private Activity activity;
    private LinearLayout llCustomerService,
                        llAboutUs,
                        llLoginOut,
                        llClearCache;

    /**
     * Created in onCreate with this activity; the clear-cache confirmation uses it.
     */
    private GlideTool glideTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_other_settings);
        activity = this;
        glideTool = new GlideTool(activity);

        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonCenterOtherSettings.this.finish();
            }
        });

        llCustomerService = (LinearLayout)findViewById(R.id.personCenterOtherSettingsLLCustomerService);
        llAboutUs = (LinearLayout)findViewById(R.id.personCenterOtherSettingsLLAboutUs);
        llLoginOut = (LinearLayout)findViewById(R.id.personCenterOtherSettingsLLLoginOut);
        llClearCache = (LinearLayout)findViewById(R.id.personCenterOtherSettingsLLClearCache);


        llCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "kind" string is sent to the server as the list's parameter and also shown
                // as the list's title.
                Intent intent = new Intent(activity, PersonCenterOtherNewsList.class);
                Bundle bundle = new Bundle();
                bundle.putString("kind", "客服中心");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        llAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PersonCenterOtherNewsList.class);
                Bundle bundle = new Bundle();
                bundle.putString("kind", "关于车检网");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        llLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginOut();
            }
        });

        llClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage("您确定要清楚缓存吗？");
                // A null listener on the negative button only dismisses the dialog.
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        glideTool.clearAllMemory();
                        Toast.makeText(activity, "清楚缓存成功！", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Nothing is changed until the positive button is pressed; cancelling leaves the stored login
     * state as it was.
     */
    private void loginOut(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("温馨提示");
        dialog.setMessage("您确定要退出登录吗？");

        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh DB_Tool is opened for this click and closed again at the end of it.
                DB_Tool db_tool = new DB_Tool(activity);
                SQLiteDatabase dbWrite = db_tool.getWritableDatabase();

                // One ContentValues is reused: each put replaces its single "value" entry, so
                // every update writes only the value put just before it, e.g. "false" for isLogin
                // and then "" for loginType, token and deptRole.
                ContentValues cv = new ContentValues();

                cv.put("value", "false");
                // Rows are matched by name; if a named row is absent, update changes nothing and
                // inserts no row.
                dbWrite.update("run_param", cv, "name=?", new String[]{"isLogin"});

                cv.put("value", "");
                dbWrite.update("run_param", cv, "name=?", new String[]{"loginType"});

                cv.put("value", "");
                dbWrite.update("run_param", cv, "name=?", new String[]{"token"});

                cv.put("value", "");
                dbWrite.update("run_param", cv, "name=?", new String[]{"deptRole"});

                // The database is closed before the helper that opened it.
                dbWrite.close();
                db_tool.close();

                // Only this settings screen is finished here; no other activity is closed by this
                // code.
                PersonCenterOtherSettings.this.finish();
            }
        });

        dialog.show();
    }
}
