/*
 * Shows a two-button dialog for getting an image. The camera button starts an image-capture
 * intent, and the album button starts a picker for openable image content. Both launch through the
 * host activity's startActivityForResult, so the result reaches that activity's onActivityResult,
 * with request code 1 for the camera and 2 for the album. Clicking either button leaves this
 * dialog open.
 */
package com.cx.love_faith.chejiang.customeWidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.cx.love_faith.chejiang.R;

/**
 * 上传图片
 */

public class CxUploadImageDialog extends Dialog {
    /**
     * Host activity that launches both intents and receives their results.
     */
    private Activity activity;
    public CxUploadImageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_upload_image, null);
        this.setContentView(view);
        this.findViewById(R.id.dialogUploadImageUseCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCameraAndReturnData();
            }
        });
        this.findViewById(R.id.dialogUploadImageReadAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readAlbumAndReturnData();
            }
        });
    }

    /**
     * 调用照相
     */
    public void useCameraAndReturnData() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 1 lets the activity tell a camera result apart from an album result.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 调用图库
     */
    public void readAlbumAndReturnData() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 2);
    }
}
