// Stand-in for the XVersionUpdate library's VersionUpdateConfig (androidkun): collects the download
// settings and, on startDownLoad(), fetches the file at the URL with OkHttp on a background thread
// into the app's files dir, showing a plain notification with the given title and icons while it
// runs and when it ends. Nothing is installed.
package androidkun.com.versionupdatelibrary.entity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionUpdateConfig {

    private static final String CHANNEL_ID = "version_update";
    private static final int NOTIFICATION_ID = 1001;

    private static VersionUpdateConfig instance;

    private Context context;
    private String downLoadURL;
    private String newVersion;
    private int notificationIconRes;
    private int notificationSmallIconRes;
    private String notificationTitle;

    public static VersionUpdateConfig getInstance() {
        if (instance == null) {
            instance = new VersionUpdateConfig();
        }
        return instance;
    }

    public VersionUpdateConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public VersionUpdateConfig setDownLoadURL(String downLoadURL) {
        this.downLoadURL = downLoadURL;
        return this;
    }

    public VersionUpdateConfig setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public VersionUpdateConfig setNotificationIconRes(int notificationIconRes) {
        this.notificationIconRes = notificationIconRes;
        return this;
    }

    public VersionUpdateConfig setNotificationSmallIconRes(int notificationSmallIconRes) {
        this.notificationSmallIconRes = notificationSmallIconRes;
        return this;
    }

    public VersionUpdateConfig setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
        return this;
    }

    public void startDownLoad() {
        final Context appContext = context.getApplicationContext();
        final String url = downLoadURL;
        final String title = notificationTitle;
        final String version = newVersion;
        final int iconRes = notificationIconRes;
        final int smallIconRes = notificationSmallIconRes;

        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.equals("")) {
            name = "update.apk";
        }
        final File file = new File(appContext.getFilesDir(), name);

        showNotification(appContext, title, "正在下载 " + version, iconRes, smallIconRes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        showNotification(appContext, title, "下载失败", iconRes, smallIconRes);
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    response.close();
                    showNotification(appContext, title, "下载完成 " + version, iconRes, smallIconRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotification(appContext, title, "下载失败", iconRes, smallIconRes);
                }
            }
        }).start();
    }

    private static void showNotification(Context context, String title, String text, int iconRes, int smallIconRes) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
