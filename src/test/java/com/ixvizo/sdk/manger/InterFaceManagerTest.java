package com.ixvizo.sdk.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.model.User;
import com.ixvizo.sdk.util.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** The cloud envelope as the client reads it: which status reaches the callback as what. */
@RunWith(RobolectricTestRunner.class)
public class InterFaceManagerTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = AppDriver.start();
    }

    /** What reached the callback: "ok" or the failure code and message. */
    private String call(Consumer<IHttpCallBack> request) {
        final String[] answer = new String[1];
        request.accept(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject, String description) {
                answer[0] = "ok";
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                answer[0] = errorCode + " " + errorMsg;
            }
        });
        app.waitUntil("the answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void statusCodesReachTheCallbackAsTheClientKnowsThem() {
        // 200: success
        assertEquals("ok", call(cb -> new InterFaceManager().checkAppMustUpdate("1", cb)));
        // a status the client names (302 wrong code) comes through as itself, without a message
        assertEquals("302 null", call(cb -> new InterFaceManager().sendEmailLogin("ann@example.com", "123456", cb)));
        // any other status (the stand-in's "no newer data") is the client's 12, with the message
        VersionManager.getInstance().setClientBasicDataDbVersion(3);
        assertEquals("12 No newer data", call(cb -> new InterFaceManager().downloadTrigger(cb)));
        // a transport failure is 11
        assertEquals("11 null", call(cb -> new InterFaceManager().downloadOtaFirm("http://127.0.0.1:1/none.bin", "x", cb)));
    }

    @Test
    public void aBadTokenFailsWith104AndLogsOut() {
        User user = new User();
        user.setIxvizoId("20001");
        user.setIxvizoToken("not-a-live-token");
        user.setEmail("ann@example.com");
        user.setInstallerId("20001");
        user.CREATE_OR_UPDATE_USER();
        SPUtils.put("opcode", "1001");

        assertEquals("104 null", call(cb -> new InterFaceManager().checkToken(cb)));
        app.waitUntil("the logout", () -> "".equals(SPUtils.get("token", "x")));
        assertEquals("", SPUtils.get("oppid", "x"));
        assertEquals("", SPUtils.get("opcode", "x"));
        assertTrue(DataBaseUtil.getProjectList().isEmpty());
    }
}
