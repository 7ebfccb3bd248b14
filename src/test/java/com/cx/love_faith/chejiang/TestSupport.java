package com.cx.love_faith.chejiang;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.cx.love_faith.chejiang.tool.Params;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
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
        ((EditText) login.findViewById(R.id.loginUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(() -> login.isFinishing());
        return user;
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
    public static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
        }
        return null;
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

    /** Hands the result the finished child activity set back to the activity that started it. */
    public static void giveResult(Activity from, ActivityController<? extends Activity> child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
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
