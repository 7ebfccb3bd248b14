package com.cx.love_faith.chejiang;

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
    public void stopStandIn() {
        backend.stop();
    }
}
