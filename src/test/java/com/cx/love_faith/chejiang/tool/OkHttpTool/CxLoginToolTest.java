package com.cx.love_faith.chejiang.tool.OkHttpTool;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.session;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CxLoginToolTest extends BackendTest {

    @Test
    public void aCallAfterTheSessionEndedLogsInAgainByTokenAndIsReplayed() {
        JSONObject user = logIn(backend, "13500000001", "pw");
        String cookie = Params.str_cookie;
        backend.sessions.clear();

        CxCommonActivity activity = Robolectric.buildActivity(CxCommonActivity.class).setup().get();
        final String[] reply = new String[1];
        new CxHttpTool(activity).clientPost(Params.dns + "userReadDeptRoleAndRight.do", new HashMap<String, String>(),
                new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        reply[0] = result;
                    }

                    @Override
                    public void onMyFailure() {
                    }
                }, true, true);
        waitUntil(() -> reply[0] != null);
        JSONObject o = JSONObject.parseObject(reply[0]);
        assertEquals(true, o.getBoolean("success"));
        assertEquals("13500000001", o.getJSONObject("personO").getString("BASE_PHONE"));
        assertNotEquals(cookie, Params.str_cookie);
        assertEquals(user.getString("key"), session(backend).get("userKey"));
        assertEquals("true", runParam("isLogin"));
    }
}
