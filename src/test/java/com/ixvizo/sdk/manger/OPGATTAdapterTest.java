package com.ixvizo.sdk.manger;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The GATT link's connection watchdog: an attempt that is replaced ends without a word. */
@RunWith(RobolectricTestRunner.class)
public class OPGATTAdapterTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    private static boolean linkedTo(MeshNode node) {
        return MeshStandIn.connectedNode() == node
                && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED;
    }

    private static Thread watchdog() {
        return ReflectionHelpers.getField(OPGATTAdapter.getInstance(), "checkGattThread");
    }

    @Test
    public void aReconnectToAnotherNodeWithinTenSecondsEndsLinkedWithNo903() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode near = installed(MeshNode.Kind.CCT_LIGHT, hall).setRssi(-40);
        MeshNode other = installed(MeshNode.Kind.CCT_LIGHT, hall).setRssi(-60);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        IMsgCallBack record = new IMsgCallBack() {
            @Override
            public void onSuccess(int code, String content, List<?> data) {
                codes.add(code);
            }

            @Override
            public void onFail(int code, String content, List<?> data) {
                codes.add(code);
            }
        };
        BusinessManager.getInstance().connectNewNet(record, true);
        waitUntil("linked to the nearest light", 15000, () -> linkedTo(near));

        // it goes out of reach: the app tries it once more, and that attempt's watchdog counts
        MeshStandIn.unpower(near);
        waitUntil("the app's reconnect", 5000,
                () -> OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING && watchdog().isAlive());
        Thread watchdog = watchdog();
        // within its 10 s the app gives that up and links to the mesh anew, as its weak-signal
        // rule does
        codes.clear();
        OPGATTAdapter.getInstance().setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
        BusinessManager.getInstance().connectNewNet(record, true);

        waitUntil("linked to the other light", 15000, () -> linkedTo(other) && !codes.isEmpty());
        // the earlier attempt's watchdog has ended, and said nothing
        watchdog.join(11000);
        assertEquals(Arrays.asList(200), codes);
        assertTrue(linkedTo(other));
    }
}
