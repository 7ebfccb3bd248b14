package com.cx.love_faith.chejiang.tool;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cx.love_faith.chejiang.R;

public class GlideTool {
    // 图片加载工具类

    private Context context;

    /**
     * Every load and cache call goes through this context, and Glide.with ties each request to its
     * lifecycle, so the tool should not outlive it.
     */
    public GlideTool(Context context){
        this.context = context;
    }

    /**
     * 加载网络图片
     * @param url 图片的url
     * @param iv 承载图像的ImageView
     * */
    public void loadUrlImage(String url, ImageView iv){
        // The placeholder and the error image are both default_image, so a slow load and a failed
        // load look the same. ALL caches both the original and the resized image on disk.
        Glide.with(this.context)
                .load(url)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
    }

    /**
     * 加载网络图片
     * @param url 图片的url
     * @param iv 承载图像的ImageView
     * @param loadingImage 网络图像加载时显示的图像
     * */
    public void loadUrlImage(String url, ImageView iv, int loadingImage){
        Glide.with(this.context)
                .load(url)
                .placeholder(loadingImage)
                .error(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
    }

    /**
     * 加载本地图片
     * */
    public void loadLocalImage(int resource, ImageView iv){
        // Local resources get Glide's default placeholder, error and cache settings.
        Glide.with(this.context).load(resource).into(iv);
    }

    // 清除磁盘缓存和内存缓存
    public void clearAllMemory() {
        // Both caches are emptied, so every later load fetches its image again. Glide clears the
        // disk cache only off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
        Glide.get(this.context).clearMemory();
    }
}
