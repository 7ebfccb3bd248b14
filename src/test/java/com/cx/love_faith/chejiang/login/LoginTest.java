package com.cx.love_faith.chejiang.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.startBackend;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static String runParam(String name) {
        SQLiteDatabase db = new DB_Tool(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.query("run_param", null, "name=?", new String[]{name}, null, null, null)) {
            c.moveToNext();
            return c.getString(c.getColumnIndex("value"));
        }
    }

    @Test
    public void passwordLoginStoresTokenAndProfile() {
        logIn(backend, "13800000001", "secret1");
        assertEquals("true", runParam("isLogin"));
        assertEquals(backend.tokens.keySet().iterator().next(), runParam("token"));
        assertEquals("13800000001", JSONObject.parseObject(runParam("personInfo")).getString("BASE_PHONE"));
    }
}
