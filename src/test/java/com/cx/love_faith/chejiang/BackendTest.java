package com.cx.love_faith.chejiang;

import android.view.WindowManagerGlobal;

import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpUtil;

import org.junit.After;
import org.junit.Before;

import backend.Backend;

/** A test against the backend stand-in, started on this machine before each test and stopped after. */
public abstract class BackendTest {

    protected Backend backend;

    @Before
    public void startStandIn() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void stopStandIn() throws Exception {
        // A call still under way (CxLoginTool finishes its screen from OkHttp's thread) would act in the next test's start
        TestSupport.waitUntil(() -> CxHttpUtil.getInstance().dispatcher().runningCallsCount() == 0);
        TestSupport.stopTimers();
        // An image that Glide still loads then lays out no window of this test in the next test's start
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        backend.stop();
    }
}
