/*
 * Shows the user's profile screen, reading nickname, phone and head photo from the JSON cached
 * under the personInfo row of the local run_param table; each row opens a follow-up screen. A tap
 * on the photo row opens a dialog offering camera or album, and the picked image is forwarded to
 * PersonCenterInfoUploadPhoto. Results from that screen or from PersonCenterInfoDetail run
 * initPersonData again, so the labels show what those screens wrote to the database. The dialog
 * field links the photo dialog to onActivityResult, which dismisses it once the upload screen
 * returns.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

public class PersonCenterInfo extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous listeners can pass this screen as a Context and launch
     * activities for a result from it.
     */
    private Activity activity;
    private ImageView ivHeadPhone;

    private LinearLayout llHeadPhoto;
    private LinearLayout llNickName;
    private LinearLayout llPhone;

    private TextView tvNickName;
    private TextView tvPhone;

    private GlideTool glideTool;

    /**
     * Holds the photo-source dialog opened from the head photo row; onActivityResult dismisses it
     * when the upload screen returns, which can only happen after the dialog has been shown.
     */
    private AlertDialog dialog;

    /**
     * Nickname from the last initPersonData call, passed in the "nickName" extra when the detail
     * editor is opened.
     */
    private String strNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info);

        activity = this;

        glideTool = new GlideTool(activity);

        findViewById(R.id.btnBackToIndex)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        ivHeadPhone = (ImageView) findViewById(R.id.personCenterInfoHeadPhoto);
        tvNickName = (TextView) findViewById(R.id.personCenterInfoHeadNickName);
        tvPhone = (TextView) findViewById(R.id.personCenterInfoPhone);

        llHeadPhoto = (LinearLayout) findViewById(R.id.llPersonCenterInfoHeadPhoto);
        llNickName = (LinearLayout) findViewById(R.id.llPersonCenterInfoNickName);
        llPhone = (LinearLayout) findViewById(R.id.llPersonCenterInfoNickName);

        // The phone row opens the bind screen with plain startActivity, so no result comes back
        // here to refresh the labels.
        findViewById(R.id.llPersonCenterInfoPhone)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonCenterInfo.this,PersonCenterInfoBindPhone.class);
                        startActivity(intent);
                    }
                });

        llHeadPhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("上传头像");

                View view = activity.getLayoutInflater().inflate(R.layout.dialog_upload_image, null);
                view
                        .findViewById(R.id.dialogUploadImageUseCamera)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without an output URI the camera app returns its picture in the
                                // result's extras, and onActivityResult forwards those extras
                                // whole to the upload screen.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                activity.startActivityForResult(intent,ReqAndResParam.ask_for_use_camera);
                            }
                        });

                view
                        .findViewById(R.id.dialogUploadImageReadAlbum)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The album route returns a content URI in the result data, which
                                // onActivityResult passes on as a string under "uri".
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                intent.putExtra("return-data", true);
                                activity.startActivityForResult(intent,ReqAndResParam.ask_for_read_album);
                            }
                        });

                builder.setView(view);
                // show() both builds and displays the dialog, and the handle is kept so the result
                // handler can close it.
                dialog = builder.show();
            }
        });

        llNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonCenterInfoDetail.class);
                Bundle bundle = new Bundle();

                bundle.putString("nickName",strNickName);
                intent.putExtras(bundle);
                // Launched for a result so that a reply_for_change_person_detail code from the
                // editor makes this screen reload its labels.
                startActivityForResult(intent,ReqAndResParam.ask_for_change_person_detail);
            }
        });

        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonCenterInfoDetail.class);
                Bundle bundle = new Bundle();

                bundle.putString("nickName",strNickName);
                intent.putExtras(bundle);
                startActivityForResult(intent,ReqAndResParam.ask_for_change_person_detail);
            }
        });


        findViewById(R.id.personCenterInfoResetPassword)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonCenterInfoResetPassword.class);
                        startActivity(intent);
                    }
                });


        findViewById(R.id.personCenterInfoResetPasswordQuestion)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonCenterInfoPasswordQuestion.class);
                        startActivity(intent);
                    }
                });

        // Runs last, after every view is looked up, because it writes into tvNickName, tvPhone and
        // ivHeadPhone.
        initPersonData();
    }

    /**
     * Requires the personInfo row to exist, because the cursor is read without checking
     * moveToNext. The value column must hold a JSON object with BASE_NICENAME, BASE_PHONE and
     * BASE_HEAD_PHOTO keys. Only the local cache is read, so a refresh shows new data only after
     * the child screen has updated the row.
     */
    private void initPersonData() {
        DB_Tool db_tool = new DB_Tool(activity);

        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "name = 'personInfo'";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);

        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        // The cursor and database are closed before parsing, since only the JSON string is needed
        // from here on.
        dbRead.close();
        db_tool.close();

        JSONObject personO = JSONObject.parseObject(strPersonInfo);
        strNickName = personO.getString("BASE_NICENAME");
        tvNickName.setText(strNickName);
        tvPhone.setText(personO.getString("BASE_PHONE"));

        glideTool.loadUrlImage(personO.getString("BASE_HEAD_PHOTO"),ivHeadPhone);
    }

    // Request codes: 7000 camera, 7001 album, 7002 upload photo, 7005 edit person data
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results ignore resultCode. If data is null, for example when the picker
        // is backed out of, nothing is started and the dialog stays open.
        if(requestCode == ReqAndResParam.ask_for_use_camera){
            if(data != null && data.getExtras() != null)
            {
                Bundle bundle = data.getExtras();
                // The camera's extras bundle is reused and tagged, so the upload screen receives
                // the image extras plus fromType "camera".
                bundle.putString("fromType","camera");

                Intent intent = new Intent(activity, PersonCenterInfoUploadPhoto.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,ReqAndResParam.ask_for_choose_image);
            }

        }else if(requestCode == ReqAndResParam.ask_for_read_album){
            if(data != null)
            {
                // A fresh bundle carries only the source tag and the picked content URI as a
                // string.
                Bundle bundle = new Bundle();
                bundle.putString("fromType","album");
                bundle.putString("uri",data.getDataString());

                Intent intent = new Intent(activity, PersonCenterInfoUploadPhoto.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,ReqAndResParam.ask_for_choose_image);

            }
        }else if(requestCode == ReqAndResParam.ask_for_choose_image){
            // Every upload outcome ends here: giving up shows a toast, success reloads the cached
            // profile, and any other code changes nothing on screen.
            if(resultCode == ReqAndResParam.reply_for_choose_image_give_up){
                Toast.makeText(activity,"您放弃上传头像！",Toast.LENGTH_SHORT).show();
            }else if(resultCode == ReqAndResParam.reply_for_choose_image_success){
                initPersonData();
            }

            // Dismissed whatever the result code, so the photo dialog does not stay open after a
            // visit to the upload screen.
            dialog.dismiss();

        }else if(requestCode == ReqAndResParam.ask_for_change_person_detail){
            // Only the detail editor's success code triggers a reload; backing out of the editor
            // leaves the labels as they were.
            if(resultCode == ReqAndResParam.reply_for_change_person_detail){
                initPersonData();
            }
        }
    }
}
