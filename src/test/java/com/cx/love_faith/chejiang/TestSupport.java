package com.cx.love_faith.chejiang;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Accounts;
import backend.Backend;
import backend.Booking;

import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the app to the backend stand-in on this machine and drives its screens as a user would.
 */
public class TestSupport {

    /** Starts the backend stand-in on a free loopback port and points the app and image URLs at it. */
    public static Backend startBackend() throws Exception {
        Backend backend = new Backend().start(0);
        Params.dns = backend.url();
        Params.str_cookie = "";
        // As in a new process: Index.setUserVisibleHint uses its views if areaName is set, before they exist
        clearLocation();
        // The user has granted what MainActivity asks for, so no permission request comes between screens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(backend.url()).getPort()));
        return backend;
    }

    /**
     * Logs in through the app's Login screen as a user of the stand-in with that phone and password,
     * creating the account first. The session cookie stands for the one that the app's earlier
     * requests (the home tab's) would have brought.
     */
    public static JSONObject logIn(Backend backend, String phone, String password) {
        JSONObject user = Accounts.createUser(backend, phone, password);
        String id = "S" + System.nanoTime();
        backend.sessions.put(id, new HashMap<String, Object>());
        Params.str_cookie = Backend.COOKIE + "=" + id;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.loginUserName, phone);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(() -> login.isFinishing());
        return user;
    }

    /**
     * Runs the main looper until the condition holds (replies come from OkHttp's threads), moving
     * its clock on as it goes so that frames are drawn and delayed posts run.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while, so that work of other threads (image loads) lands. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Binds the phone on the bind-phone screen with the SMS code that the stand-in sent, and hands
     * the screen's result to the log-in screen that opened it.
     */
    public static void bindPhone(Backend backend, Activity login, Activity bind, String phone) {
        type(bind, R.id.loginBindPhoneNum, phone);
        bind.findViewById(R.id.loginBindPhoneGetCode).performClick();
        type(bind, R.id.loginBindPhoneCode, smsCode(backend, phone));
        bind.findViewById(R.id.loginBindPhoneSubmit).performClick();
        waitUntil(bind::isFinishing);
        returnResult(login, bind);
    }

    /** Waits until the app shows that the stand-in sent the SMS code to the phone, and returns the code. */
    public static String smsCode(Backend backend, String phone) {
        waitUntil(() -> ("验证码已发送至" + phone).equals(ShadowToast.getTextOfLatestToast()));
        return Accounts.sms(backend).get(phone);
    }

    /** Builds and shows the activity that the given one started last, or null. */
    public static <T extends Activity> ActivityController<T> follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The dialog on screen that is not a progress dialog, or null. */
    public static Dialog shownDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
        }
        return null;
    }

    /** The text of the TextView with that id in the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the view (a window's decor view) into a PNG file. */
    public static File screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The value of a run_param row of the app's DB. */
    public static String runParam(String name) {
        SQLiteDatabase db = new DB_Tool(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.query("run_param", null, "name=?", new String[]{name}, null, null, null)) {
            c.moveToNext();
            return c.getString(c.getColumnIndex("value"));
        } finally {
            db.close();
        }
    }

    /** Hands the result of a finished activity to the activity (or its fragment) that started it. */
    public static void returnResult(Activity starter, Activity finished) {
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The stand-in's session of the app's cookie. */
    public static Map<String, Object> session(Backend backend) {
        return backend.sessions.get(Params.str_cookie.substring(Backend.COOKIE.length() + 1));
    }

    /** Types the text into the EditText of the activity. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Ends every java.util.Timer of the process as Timer.cancel does, as the end of the app's
     * process would: the SMS countdowns and the banner's turns would go on posting into the next
     * test's start.
     */
    public static void stopTimers() throws Exception {
        Class<?> timerThread = Class.forName("java.util.TimerThread");
        Field open = timerThread.getDeclaredField("newTasksMayBeScheduled");
        Field queueField = timerThread.getDeclaredField("queue");
        open.setAccessible(true);
        queueField.setAccessible(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (timerThread.isInstance(thread)) {
                Object queue = queueField.get(thread);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (queue) {
                    open.setBoolean(thread, false);
                    clear.invoke(queue);
                    queue.notify();
                }
                thread.join(5000);
            }
        }
        PhoneTool.time = PhoneTool.lastTime;
    }

    /**
     * Starts MainActivity as a new process would (no location yet), waits for its tabs, opens the
     * person-centre tab and forgets the permission request the start made.
     */
    public static ActivityController<MainActivity> personCenterTab() {
        LocationParam.areaName = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.llMainWD) != null);
        main.findViewById(R.id.llMainWD).performClick();
        waitUntil(() -> main.findViewById(R.id.personCenterScan) != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return controller;
    }

    /** Taps the tab's scan row and hands it what the scanner stand-in reads from the image file. */
    public static void scan(MainActivity main, File image) {
        System.setProperty("zxing.scan.image", image.getPath());
        main.findViewById(R.id.personCenterScan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Writes the bitmap to a new PNG file. */
    public static File png(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The shown dialog holding a view with that id, or null. */
    public static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The shown texts of the list row at that position; empty until the row is laid out. */
    public static List<String> rowTexts(RecyclerView rv, int position) {
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        return vh == null ? new ArrayList<String>() : visibleTexts(vh.itemView);
    }

    /** The list row at that position, scrolled to and laid out. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }


    /** Adds a car to the user in the stand-in, as personInfoAddCar.do does with these fields. */
    public static JSONObject addCar(Backend backend, JSONObject user, String third, String plate,
                                    String operating, String registerDate) {
        Map<String, String> p = new HashMap<>();
        p.put("third", third);
        p.put("carID", plate);
        p.put("operating", operating);
        p.put("registerDate", registerDate);
        p.put("vehicleID", "LSVAB2180E2100001");
        p.put("masterName", "张三");
        p.put("masterPhone", user.getString("BASE_PHONE"));
        return Booking.addCar(backend, user, p);
    }

    /** Clears the location that a test before left in LocationParam, as a new process starts. */
    public static void clearLocation() {
        LocationParam.provinceName = LocationParam.cityName = LocationParam.areaName = null;
        LocationParam.provinceNameTemp = LocationParam.cityNameTemp = LocationParam.areaNameTemp = null;
        LocationParam.citys = LocationParam.areas = null;
    }
}
