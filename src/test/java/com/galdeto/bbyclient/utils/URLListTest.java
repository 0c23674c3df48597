package com.galdeto.bbyclient.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The setting bby.server (set by surefire) replaces the host of the fixed addresses, keeping the code's ports and paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class URLListTest {
    private Map<String, Object> data;

    @Test
    public void theLoginAddressReachesTheSetServer() throws Exception {
        String server = System.getProperty("bby.server");
        assertEquals(server + "/SchoolBus", URLList.XCROOT);
        // the code appends ":8000" to the login host
        HttpServer http = HttpServer.create(new InetSocketAddress(server.replaceFirst("^https?://", ""), 8000), 0);
        http.createContext("/jk/login.aspx", exchange -> {
            byte[] out = "{\"Result\":\"1\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        try {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            AppManager.getAppManager().addActivity(Robolectric.buildActivity(Activity.class).create().get());
            new NetworkUtil(new NetworkInterface() {
                @Override
                public void onDataReceived(int what, Map<String, Object> params) {
                    data = params;
                }

                @Override
                public void onErrorOccured(int what, String msg) {
                }
            }).requestDataByPost(1, new RequestParams(URLList.getLoginURL1()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", data.get("Result"));
        } finally {
            http.stop(0);
        }
    }
}
