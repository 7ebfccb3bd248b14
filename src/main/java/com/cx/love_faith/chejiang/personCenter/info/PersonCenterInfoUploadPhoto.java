/*
 * Previews a chosen head photo and uploads it. onCreate builds the bitmap from the intent extras:
 * a Bitmap under data for camera, or a content uri string for album. Give up returns
 * reply_for_choose_image_give_up. Upload writes the bitmap to external storage as a JPEG and posts
 * it, with method and deptrole, as form parts to uploadImageHeadPhoto.do. On success the returned
 * address is stored as BASE_HEAD_PHOTO in the local personInfo JSON, and the screen returns
 * reply_for_choose_image_success.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PersonCenterInfoUploadPhoto extends CxCommonActivity {
    private CxCommonActivity activity;

    private ImageView ivHeadPhoto;
    /**
     * Set once in onCreate and reused by the upload click. It stays null when fromType is neither
     * camera nor album, or when the album load fails.
     */
    private Bitmap bitmap;

    private CxHttpTool cxHttpTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_upload_photo);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        ivHeadPhoto = findViewById(R.id.personCenterInfoUploadPhotoShow);

        Bundle bundle = getIntent().getExtras();
        // Callers must supply fromType; any value other than camera or album leaves the preview
        // without an image.
        String fromType = bundle.getString("fromType");

        if (fromType.equals("camera")){
            bitmap = (Bitmap) bundle.get("data");
        }else if (fromType.equals("album")){
            ContentResolver resolver = getContentResolver();

            try {
                String strUri = bundle.getString("uri");
                Uri originalUri = Uri.parse(strUri);

                // A failed load is only logged, which leaves bitmap null and the preview empty.
                bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ivHeadPhoto.setImageBitmap(bitmap);

        findViewById(R.id.personCenterInfoUploadPhotoGiveUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code lets the caller tell a cancelled choice apart from a finished
                // upload.
                activity.setResult(ReqAndResParam.reply_for_choose_image_give_up);
                activity.finish();
            }
        });

        findViewById(R.id.personCenterInfoUploadPhotoUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Params.dns+"uploadImageHeadPhoto.do";

                // Each form part is an object with name, value and type. Text parts carry the
                // value itself; the file part carries a local file path.
                JSONArray params = new JSONArray();

                JSONObject paramO = new JSONObject();
                paramO.put("name","method");
                paramO.put("value","personInfoManager");
                paramO.put("type","text");
                params.add(paramO);

                JSONObject paramO1 = new JSONObject();
                paramO1.put("name","deptrole");
                paramO1.put("value",cxHttpTool.readDeptRole(activity));
                paramO1.put("type", "text");
                params.add(paramO1);

                String fileUrl = "";
                try{
                    // The folder and file name are fixed, so each upload overwrites the previous
                    // headPhoto.jpg.
                    String path = getSDPath()+"/51cj/";
                    File dirFile = new File(path);
                    if(!dirFile.exists()){
                        // mkdir creates only this last folder, so the storage root must already
                        // exist.
                        dirFile.mkdir();
                    }
                    File myCaptureFile = new File(path+"headPhoto.jpg");
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                    // JPEG quality is 50 out of 100, which gives a smaller upload at the cost of
                    // detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    bos.flush();
                    bos.close();

                    // If writing fails, the exception is only logged and fileUrl keeps its initial
                    // value; the file part is still added and the request is still sent.
                    fileUrl = myCaptureFile.getPath();
                }catch(Exception e){
                    e.printStackTrace();
                }

                JSONObject paramO2 = new JSONObject();
                paramO2.put("name","personInfoPersonHeadPhoto");
                paramO2.put("value",fileUrl);
                paramO2.put("type","file");
                params.add(paramO2);

                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        // Here the success flag and msg sit at the top level of the result, and
                        // msg carries the new photo address rather than text to show.
                        if (o.getBoolean("success")){
                            String newHeadPhotoUrl = o.getString("msg");

                            //更新数据库
                            DB_Tool db_tool = new DB_Tool(activity);
                            SQLiteDatabase dbRead = db_tool.getReadableDatabase();
                            SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                            String strWhere = "name = 'personInfo'";
                            Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
                            cursor.moveToNext();
                            String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
                            JSONObject personO = JSONObject.parseObject(strPersonInfo);
                            // Only BASE_HEAD_PHOTO is replaced; the rest of the stored person JSON
                            // is written back as it was.
                            personO.put("BASE_HEAD_PHOTO",newHeadPhotoUrl);
                            ContentValues cv = new ContentValues();
                            cv.put("value", personO.toJSONString());
                            dbWrite.update("run_param", cv, "name=?", new String[]{"personInfo"});
                            dbWrite.close();
                            dbRead.close();
                            db_tool.close();

                            activity.setResult(ReqAndResParam.reply_for_choose_image_success);
                            activity.finish();
                        }else{
                            Toast.makeText(activity, "上传图片失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "上传图片失败！", Toast.LENGTH_SHORT).show();
                    }
                };

                cxHttpTool.clientPostWithForm(url, params, handler, true, true);
            }
        });
    }

    /**
     * sdDir is set only when the storage state is MEDIA_MOUNTED, so callers need mounted external
     * storage to get a path.
     */
    public static String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir.toString();
    }
}
