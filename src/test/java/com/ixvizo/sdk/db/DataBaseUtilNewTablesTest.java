/*
 * Saves rows through DataBaseUtil into the device-rule link, SKU trigger and manager tables, then
 * reads them back. Links are found by button, device, sensor group or rule; triggers by class and
 * SKU; managers by count. Deletions are checked by what those queries return afterwards.
 */
package com.ixvizo.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.SKUTrigger;
import com.ixvizo.sdk.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** DataBaseUtil's given queries find what was saved in the DeviceIfttt, SKUTrigger and Manager tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseUtilNewTablesTest {

    /**
     * SPUtils and then DataBaseUtil take the application before any save or query runs.
     */
    @Before
    public void setUp() {
        SPUtils.init(RuntimeEnvironment.getApplication());
        DataBaseUtil.init(RuntimeEnvironment.getApplication());
    }

    private static DeviceIfttt link(int shortId, int gpNo, int ruleInstID, int sensorGpNo, int msgType, int content) {
        DeviceIfttt link = new DeviceIfttt();
        link.setDeviceShortId((short) shortId);
        link.setGpNo(gpNo);
        link.setRuleInstID(ruleInstID);
        link.setSensorGpNo(sensorGpNo);
        link.setMsgType(msgType);
        link.setContent(content);
        return link;
    }

    @Test
    public void buttonDeviceAndRuleQueriesFindTheirLinks() {
        DataBaseUtil.saveBaseControlDeviceIfttt(link(5, 0x4100, 0, 0, 781, 19), false, null);
        DataBaseUtil.saveBaseControlDeviceIfttt(link(6, 0x4100, 0, 0, 781, 19), false, null);
        DataBaseUtil.saveBaseControlDeviceIfttt(link(5, 0x2200, 77, 0x3300, 0, 0), false, null);
        // saving the same link again replaces it (the id is built from all fields)
        DataBaseUtil.saveBaseControlDeviceIfttt(link(5, 0x2200, 77, 0x3300, 0, 0), false, null);
        // Three distinct links remain, since repeating the rule 77 link did not add a row.
        assertEquals(3, DataBaseUtil.getBaseControlDeviceIftttList().size());

        Button button = new Button();
        button.setGpNo(0x4100);
        button.setMsgType(781);
        button.setContent(19);
        // Group 0x4100, type 781 and content 19 match the links of devices 5 and 6, but not the
        // rule 77 link.
        assertEquals(2, DataBaseUtil.getBaseControlDeviceIftttByButton(button).size());

        BaseControlDevice device = new BaseControlDevice();
        device.setShortID((short) 5);
        // Short id 5 owns the first button link and the rule 77 link, and only the latter has
        // sensor group 0x3300.
        assertEquals(2, DataBaseUtil.getBaseControlDeviceIftttByDevice(device).size());
        assertEquals(1, DataBaseUtil.getBaseControlDeviceIftttBySensorGpNo(0x3300).size());

        // Removing rule 77 for device 5 leaves that device only its 0x4100 link, and leaves the
        // rule with no links at all.
        DataBaseUtil.deleteDeviceIftttByRuleIdAndDevice(77, (short) 5);
        List<DeviceIfttt> left = DataBaseUtil.getBaseControlDeviceIftttByDevice(device);
        assertEquals(1, left.size());
        assertEquals(0x4100, left.get(0).getGpNo());
        assertEquals(0, DataBaseUtil.getBaseControlDeviceIftttByRuleId(77).size());
    }

    @Test
    public void rulesAndLinksWhoseNumbersJoinToTheSameDigitsAreKeptApart() {
        // rule 1 in group 12 and rule 11 in group 2, both for sensor group 3
        for (int[] numbers : new int[][] {{1, 12, 3}, {11, 2, 3}}) {
            Ifttt rule = new Ifttt();
            rule.setRuleInstID(numbers[0]);
            rule.setGroupNo(numbers[1]);
            rule.setSensorGpNo(numbers[2]);
            // Joining 1 with 12, or 11 with 2, would read 112 both times, so a count of two shows
            // the rules are stored apart.
            DataBaseUtil.saveIfttt(rule, false, null);
        }
        assertEquals(2, DataBaseUtil.getIftttList().size());

        // The links repeat the clash with short ids 1 and 11 against groups 12 and 2, with every
        // other field equal.
        DataBaseUtil.saveBaseControlDeviceIfttt(link(1, 12, 0, 0, 781, 19), false, null);
        DataBaseUtil.saveBaseControlDeviceIfttt(link(11, 2, 0, 0, 781, 19), false, null);
        assertEquals(2, DataBaseUtil.getBaseControlDeviceIftttList().size());
    }

    @Test
    public void skuTriggerIsFoundByTheDevicesClassAndSku() {
        SKUTrigger trigger = new SKUTrigger();
        trigger.setProClass((short) 0x0101);
        trigger.setProSku((short) 0x0203);
        trigger.setVersion((short) 12);
        trigger.setTrigger("[{\"MsgBlock\":\"0D0313000000\"}]");
        DataBaseUtil.saveSkuTrigger(trigger);

        BaseControlDevice panel = new BaseControlDevice();
        panel.setProductClass((short) 0x0101);
        panel.setProductSku((short) 0x0203);
        // The lookup takes class and SKU from the device, so a panel with the saved pair finds the
        // trigger with its version and text unchanged.
        SKUTrigger found = DataBaseUtil.getSkuTrigger(panel);
        assertEquals(12, found.getVersion());
        assertEquals("[{\"MsgBlock\":\"0D0313000000\"}]", found.getTrigger());

        // With the class unchanged and the SKU one step off, nothing is found and the result is
        // null.
        panel.setProductSku((short) 0x0204);
        assertNull(DataBaseUtil.getSkuTrigger(panel));
    }

    @Test
    public void managersAreKeptOnePerEmail() {
        // Emptying the table first makes the count start at zero, whatever rows earlier tests
        // left.
        DataBaseUtil.deleteAllManagers();
        Manager manager = new Manager();
        manager.setEmail("a@example.com");
        manager.setName("A");
        DataBaseUtil.createOrUpdateManager(manager);
        manager.setName("A renamed");
        DataBaseUtil.createOrUpdateManager(manager);
        Manager other = new Manager();
        other.setEmail("b@example.com");
        other.setName("B");
        DataBaseUtil.createOrUpdateManager(other);
        assertEquals(2, DataBaseUtil.queryManagerNum());

        DataBaseUtil.deleteManager(manager);
        assertEquals(1, DataBaseUtil.queryManagerNum());
    }
}
