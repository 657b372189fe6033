/*
 * STAND-IN SETUP - not part of the app.
 *
 * A JUnit listener (surefire's "listener" property) that runs in each test JVM before its first
 * test: it takes a free port on this machine for the cloud stand-in (CloudServer binds it) and
 * points the app's two base URLs, the system properties ixvizo.baseUrl and
 * ixvizo.baseUrlForNoMain, at it before the app reads them. Test JVMs that run side by side so
 * each talk to their own stand-in.
 */
package com.ixvizo.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class CloudPort extends RunListener {

    @Override
    public void testRunStarted(Description description) throws IOException {
        if (System.getProperty("ixvizo.baseUrl") != null) {
            return;
        }
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + socket.getLocalPort();
            System.setProperty("ixvizo.baseUrl", url);
            System.setProperty("ixvizo.baseUrlForNoMain", url);
        }
    }
}
