/*
 * Builds and maintains if-this-then-that linkage rules, which bind a trigger (a panel button or a
 * motion sensor) to action devices. The shared TriggerActionIfttt held by the singleton is the
 * working draft. Callers set it with setCurrentIfttts, fill it through getDefaulModel, the update
 * methods or the two get…TriggerActionIfttts loaders, and then call initIfttts to attach Ifttt
 * objects with rule instance ids. Those ids come from a free pool rebuilt from the database on
 * each pass. The delete and check methods remove stored rule records once the devices that back
 * them are gone.
 */
package com.ixvizo.sdk.manger;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.IftttMotion;
import com.ixvizo.sdk.model.IftttMotionCutrain;
import com.ixvizo.sdk.model.SceneModule;
import com.ixvizo.sdk.model.SensorEvent;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class IftttManager {
    private static volatile IftttManager iftttManager;
    public static final int VALUE_NO_EFFECT = -1;

    /**
     * Rule template ids. initDeviceIfttts and initAttr act only on these two values; any other
     * template id yields no Ifttt objects and leaves the rule attribute untouched.
     */
    public static final int MODEL_ID_11 = 17;
    public static final int MODEL_ID_12 = 18;


    public static final short RULE_ID_ADD_GROUP = 0;
    public static final int RULE_ID_QUIT_GROUP = 65535;
    public static final int NUM_MAX_SENSOR = 10;

    public static final int TYPE_MOTION = 0;
    public static final int TYPE_DAYLIGHT = 1;

    public static final int VERSION_SUPPORT_DAYLIGHT = 0x1010;
    public static final int VERSION_SUPPORT_NOBODY_DIM = 0x1080;


    //推送
    public static final int BIT_PUSH_HAS_PEOPLE = 0x01;
    /**
     * Each push flag, including BIT_PUSH_HAS_PEOPLE above, occupies a different bit, so several
     * can be ORed into one mask and tested separately.
     */
    public static final int BIT_PUSH_NO_PEOPLE = 0x10;
    public static final int BIT_PUSH_NO_STATE = 0x100;
    public static final int BIT_PUSH_NO_ACTIVIE = 0x1000;


    /**
     * The rule draft that every update method, initIfttts and the loaders read or write; it must
     * be set with setCurrentIfttts before any of them is called, or they throw
     * NullPointerException.
     */
    private TriggerActionIfttt triggerActionIfttt;
    /**
     * Pool of free rule instance ids, kept in ascending order; it is filled by generateRuleInstId
     * and consumed from the front by assignRuleInstId.
     */
    private List<Integer> unGivenRuleInstId = new ArrayList<>();
    /**
     * Snapshot of all stored Ifttt rows from the most recent generateRuleInstId call.
     */
    private List<Ifttt> iftttList;

    public IftttManager() {

    }

    /**
     * Lazy double-checked creation; the volatile field makes sure another thread never sees a
     * half-built instance.
     */
    public static IftttManager getInstance() {
        if (iftttManager == null) {
            synchronized (IftttManager.class) {
                if (iftttManager == null) {
                    iftttManager = new IftttManager();
                }
            }
        }
        return iftttManager;
    }

    public short getRuleInstId() {
        return 1;
    }

    public Ifttt getIftttByModelNum(int num) {
        return null;
    }

    public void setCurrentIfttts(TriggerActionIfttt triggerActionIfttt) {
        this.triggerActionIfttt = triggerActionIfttt;
    }

    public TriggerActionIfttt getTriggerActionIfttt() {
        return triggerActionIfttt;
    }

    /**
     * 初始化ifttts，仍然需要给deviceIfttt赋予ruleinstid
     */
    public List<Ifttt> initDeviceIfttts() {

        // Must run first, because the assignRuleInstId calls below draw from the pool it rebuilds.
        generateRuleInstId();
        List<Ifttt> iftttList = new ArrayList<>();
        List<DeviceIfttt> deviceIfttts = DataBaseUtil.getBaseControlDeviceIftttList();
        // The template id selects the strategy: model 11 gives each action device its own rule,
        // and model 12 shares one rule across all of them.
        long modleId = triggerActionIfttt.getRuleTmpId();

        if (modleId == IftttManager.MODEL_ID_11) {

            for (int i = 0; i < triggerActionIfttt.getActionDevices().size(); i++) {
                Ifttt ifttt = IftttFactory.getInstance().getIfttt(triggerActionIfttt.getActionDevices().get(i), modleId);
                // A fresh id is taken from the pool first, and it stays consumed even when the
                // loop below replaces it with an existing one.
                ifttt.setRuleInstID(assignRuleInstId());
                // Reuses the id of a stored record that matches the same button group, the same
                // device short id, a nonzero group and rule id, and the same message type and
                // content, so editing a rule updates it rather than duplicating it.
                for (int j = 0; j < deviceIfttts.size(); j++) {
                    if (deviceIfttts.get(j).getGpNo() == triggerActionIfttt.getButton().getGpNo() &&
                            deviceIfttts.get(j).getDeviceShortId() == triggerActionIfttt.getActionDevices().get(i).getShortID()
                            && deviceIfttts.get(j).getGpNo() != 0 && deviceIfttts.get(j).getRuleInstID() != 0
                            && deviceIfttts.get(j).getMsgType() == triggerActionIfttt.getButton().getMsgType()
                            && deviceIfttts.get(j).getContent() == triggerActionIfttt.getButton().getContent()) {
                        int ruleInstId = deviceIfttts.get(j).getRuleInstID();
                        ifttt.setRuleInstID(ruleInstId);
                        LogUtils.d("Tam", triggerActionIfttt.getActionDevices().get(i).getMac() + " 有老规则 规则号：" + ruleInstId);
                        break;
                    }
                }

                LogUtils.d("Tam", triggerActionIfttt.getActionDevices().get(i).getMac() + "规则号:" + ifttt.getRuleInstID());

                iftttList.add(ifttt);
            }
        }


        // Only one id is looked for here: the loops stop at the first action device that has a
        // matching stored record.
        if (modleId == IftttManager.MODEL_ID_12) {

            // -1 marks "no existing rule found", because real ids are never negative.
            int lastRuleId = -1;
            for (int i = 0; i < triggerActionIfttt.getActionDevices().size(); i++) {
                for (int j = 0; j < deviceIfttts.size(); j++) {
                    if (deviceIfttts.get(j).getGpNo() == triggerActionIfttt.getButton().getGpNo() &&
                            deviceIfttts.get(j).getDeviceShortId() == triggerActionIfttt.getActionDevices().get(i).getShortID()
                            && deviceIfttts.get(j).getGpNo() != 0 && deviceIfttts.get(j).getRuleInstID() != 0
                            && deviceIfttts.get(j).getMsgType() == triggerActionIfttt.getButton().getMsgType()
                            && deviceIfttts.get(j).getContent() == triggerActionIfttt.getButton().getContent()) {
                        int ruleInstId = deviceIfttts.get(j).getRuleInstID();
                        lastRuleId = ruleInstId;
                        break;
                    }
                }
                if (lastRuleId != -1) {
                    break;
                }
            }

            // With no match, a single new id is drawn; for example, three action devices and a
            // pool starting at 1002 all receive 1002.
            if (lastRuleId == -1) {
                lastRuleId = assignRuleInstId();
                LogUtils.d("Tam恒照度", " 没有老规则 新规则号：" + lastRuleId);
            } else {
                LogUtils.d("Tam恒照度", " 有老规则 规则号：" + lastRuleId);
            }


            for (int i = 0; i < triggerActionIfttt.getActionDevices().size(); i++) {
                Ifttt ifttt = IftttFactory.getInstance().getIfttt(triggerActionIfttt.getActionDevices().get(i), modleId);
                ifttt.setRuleInstID(lastRuleId);
                iftttList.add(ifttt);
            }
            return iftttList;

        }

        // Reached by model 11, or by any other template id, which returns an empty list.
        return iftttList;
    }


    /**
     * 生成规则号 用数据库的Ifttt规则号
     */

    private void generateRuleInstId() {
        // Rebuilds the pool from scratch on each call, so ids assigned earlier but never saved
        // return to the pool.
        unGivenRuleInstId.clear();
        // Candidate ids run from 1000 to 65535 inclusive, 64536 values in all.
        for (int i = 1000; i <= 65535; i++) {
            unGivenRuleInstId.add(i);
        }
        // Each id already used by a stored Ifttt is removed from the pool; a duplicate stored id
        // removes nothing more because the first match is already gone.
        iftttList = DataBaseUtil.getIftttList();
        int sizDbIfttt = iftttList.size();
        for (int i = 0; i < sizDbIfttt; i++) {
            int ruleInstId = iftttList.get(i).getRuleInstID();
            for (int j = 0; j < unGivenRuleInstId.size(); j++) {
                if (ruleInstId == unGivenRuleInstId.get(j)) {
                    unGivenRuleInstId.remove(j--);
                    break;
                }
            }
        }
    }

    public int assignRuleInstId() {
        // Returns the lowest free id; for example, with 1000 and 1001 stored it returns 1002.
        // Calling it on an empty pool, such as before generateRuleInstId has ever run, throws
        // IndexOutOfBoundsException.
        int returnId = unGivenRuleInstId.get(0);
        unGivenRuleInstId.remove(0);
        return returnId;
    }

    /**
     * 更新 ifttt 触发事件列表
     */
    public void updateActions(List<BaseControlDevice> list) {
        triggerActionIfttt.setActionDevices(list);
    }

    /**
     * 更新 ifttt 触发源列表
     */
    public void updateTriggers(List<BaseControlDevice> list) {
        triggerActionIfttt.setTriggerDevices(list);
    }


    /**
     * 初始化ifttt，为其赋值ruleInstId
     */
    public void initIfttts() {
        // The order matters: initDeviceIfttts reads the template id and regenerates the id pool,
        // and initAttr then derives the attribute from the same template id.
        List<Ifttt> ifttts = initDeviceIfttts();
        initAttr();
        triggerActionIfttt.setIfttts(ifttts);
    }

    private void initAttr() {

        // The rule attribute is 0 for model 11 and 1 for model 12; other templates keep their
        // previous value.
        if (triggerActionIfttt.getRuleTmpId() == MODEL_ID_11) {
            triggerActionIfttt.setRuleAttr(0);
        }
        if (triggerActionIfttt.getRuleTmpId() == MODEL_ID_12) {
            triggerActionIfttt.setRuleAttr(1);
        }

    }

    /**
     * 更新当前设定模板 id
     */
    public void updateRuleTmpId(int ruleTmpID) {
        triggerActionIfttt.setRuleTmpId(ruleTmpID);
    }

    /**
     * 更新触发时间
     *
     * @param doID 触发时间id
     */
    public void updateDoId(int doID) {
        triggerActionIfttt.setIftttDoId(doID);
    }

    /**
     * 更新触发时间
     *
     * @param parm 触发时间id
     */
    public void updateParm(int parm) {
        triggerActionIfttt.setDelayParam(parm);
    }

    /**
     * 感应阈值
     */
    public void updateThreshold(int threshold) {
        triggerActionIfttt.setThresHold(threshold);
    }

    /**
     * 感应模式
     */
    public void updateDaylightMode(int mode) {
        triggerActionIfttt.setDaylightMode(mode);
    }

    /**
     * 无人时亮度
     */
    public void updateNobodyDim(int bright) {
        triggerActionIfttt.setNoBodyDim(bright);
    }

    /**
     * 无人时延迟关闭时间
     */
    public void updateNobodyOffDelayTime(int minute) {
        triggerActionIfttt.setNoBodyOffDelayTime(minute);
    }

    /**
     * 无人时cct
     */
    public void updateNobodyCct(int cct) {
        triggerActionIfttt.setNoBodyCct(cct);
    }

    public void updateNobodyRunPercent(int percent) {
        triggerActionIfttt.setNoBodyRunPercent(percent);
    }

    public void updateNobodyShutterAngel(int angel) {
        triggerActionIfttt.setNoBodyShutterAngle(angel);
    }

    /**
     * 初始化ifttt模板
     */

    public TriggerActionIfttt getDefaulModel(int num, TriggerActionIfttt triggerActionIfttt) {

        // Dim level handed to lights as their action brightness; it stays 0 when num is outside 1
        // to 4.
        int nobodyDim = 0;
        // Presets 1 to 4 all use template 11 with do id 3 and no delay. Presets 2 and 3 scale 255
        // down, giving (int) 204.0 = 204 and (int) 153.0 = 153.
        switch (num) {
            case 1:
                triggerActionIfttt.setRuleTmpId(MODEL_ID_11);
                nobodyDim = 255;
                triggerActionIfttt.setIftttDoId(3);
                triggerActionIfttt.setDelayParam(0);

                break;

            case 2:
                triggerActionIfttt.setRuleTmpId(MODEL_ID_11);
                nobodyDim = (int) (255 * 0.8);
                triggerActionIfttt.setIftttDoId(3);
                triggerActionIfttt.setDelayParam(0);

                break;
            case 3:
                triggerActionIfttt.setRuleTmpId(MODEL_ID_11);
                nobodyDim = (int) (255 * 0.6);
                triggerActionIfttt.setIftttDoId(3);
                triggerActionIfttt.setDelayParam(0);

                break;
            case 4:
                triggerActionIfttt.setRuleTmpId(MODEL_ID_11);
                nobodyDim = 255;
                // Preset 4 also sets the no-body brightness to (int) 51.0 = 51 and the no-body off
                // delay to 255.
                int nobodyOffTime = 255;

                triggerActionIfttt.setIftttDoId(3);
                triggerActionIfttt.setDelayParam(0);
                triggerActionIfttt.setNoBodyDim((int) (255 * 0.2));
                triggerActionIfttt.setNoBodyOffDelayTime(nobodyOffTime);
                break;
        }

        LogUtils.d("Tam", "当前设定亮度：" + nobodyDim);

        // Works on clones, so the brightness and percent edits below act on copies rather than on
        // the objects returned by REFRESH_DATA. A device whose clone fails is left out.
        List<BaseControlDevice> currentRoomLight = new ArrayList<>();
        List<BaseControlDevice> hasNodeTypeList = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);
        for (int i = 0; i < hasNodeTypeList.size(); i++) {
            try {
                currentRoomLight.add((BaseControlDevice) hasNodeTypeList.get(i).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Panels and sensors cannot be actions, so they are removed; i-- keeps the index on the
        // element that moved into the removed slot.
        for (int i = 0; i < currentRoomLight.size(); i++) {
            if (currentRoomLight.get(i) instanceof Panel ||
                    currentRoomLight.get(i) instanceof Sensor) {
                currentRoomLight.remove(i--);
            } else if (currentRoomLight.get(i) instanceof LightCurtainMotor) {
                ((LightCurtainMotor) (currentRoomLight.get(i))).setPercent(255);
                // Shutters are a kind of curtain motor, so they get both the 255 percent and the
                // 65535 angle.
                if (currentRoomLight.get(i) instanceof LightCurtainMotorShutter) {
                    ((LightCurtainMotorShutter) (currentRoomLight.get(i))).setAngel(65535);
                }
            } else if (currentRoomLight.get(i) instanceof Light) {
                ((Light) currentRoomLight.get(i)).setBright(nobodyDim);
            }
        }
        // The actions go through PublicManager, whereas the template values above and the triggers
        // below are written to the triggerActionIfttt parameter, which shadows the field.
        new PublicManager().UPDATE_IFTTT_ACTIONS(currentRoomLight);
        /* 赋予默认人感触发源 */
        List<BaseControlDevice> allMotionList = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(Sensor.class);
        // Sensors that implement IMethod_NoMotion are dropped, so that only motion-capable sensors
        // become default triggers.
        for (int i = 0; i < allMotionList.size(); i++) {
            if (allMotionList.get(i) instanceof IMethod_NoMotion) {
                allMotionList.remove(i--);
            }
        }

        List<BaseControlDevice> triggersSensors = new ArrayList<>();
        if (allMotionList.size() > 0) {
            triggersSensors.addAll(allMotionList);
        }

        triggerActionIfttt.setTriggerDevices(triggersSensors);
        return triggerActionIfttt;
    }

    public void checkEmptyIfttt() {
        // Users whose level is 2 never cause deletion here.
        int roleId = new PublicManager().GET_CUR_USER().getLevel();
        /* 只有当没有开关和传感器时 联动才会被删除 */
        if (roleId != 2) {
            List<BaseControlDevice> dataBaseDeviceList = DeviceManager.getInstance().getBleList(true);
            List<BaseControlDevice> isHasSensorOrPanelList = new ArrayList<>();
            for (int i = 0; i < dataBaseDeviceList.size(); i++) {
                if (dataBaseDeviceList.get(i) instanceof PanelEuScene || dataBaseDeviceList.get(i) instanceof Sensor) {
                    isHasSensorOrPanelList.add(dataBaseDeviceList.get(i));
                }
            }
            // All stored Ifttts are deleted only when the device list holds no scene panel and no
            // sensor, because without them no rule can be triggered.
            if (isHasSensorOrPanelList.size() == 0) {
                DataBaseUtil.deleteAllIfttts();
            }
        }
    }


    public void checkEmptyIftttDevice() {
        // Same level rule as checkEmptyIfttt, but only scene panels are counted, and only the
        // per-device rule records are cleared.
        int roleId = new PublicManager().GET_CUR_USER().getLevel();
        /* 只有当没有开关时 联动才会被删除 */
        if (roleId != 2) {
            List<BaseControlDevice> dataBaseDeviceList = DeviceManager.getInstance().getBleList(true);
            List<BaseControlDevice> isHasSensorOrPanelList = new ArrayList<>();
            for (int i = 0; i < dataBaseDeviceList.size(); i++) {
                if (dataBaseDeviceList.get(i) instanceof PanelEuScene) {
                    isHasSensorOrPanelList.add(dataBaseDeviceList.get(i));
                }
            }
            if (isHasSensorOrPanelList.size() == 0) {
                DataBaseUtil.deleteAllBaseControlDeviceIfttts();
            }
        }
    }


    public void deleteDeviceIfttt(BaseControlDevice dataBaseDevice) {
        // Holds the class lock for the whole read-then-delete sequence, so that two deletions do
        // not interleave.
        synchronized (IftttManager.class) {
            LogUtils.d("Tam", "factory8");
            // The kind of device is decided by a template built from its SKU and class, not by the
            // runtime type of the argument; the argument is still cast to Panel or Sensor below.
            BaseControlDevice jsonBaseDevice = DeviceFactory.getInstance().getDevice(dataBaseDevice.getProductSku(), dataBaseDevice.getProductClass());
            // This snapshot is read once, before any deletion, so later loops still iterate over
            // records that have already been deleted from the database.
            List<DeviceIfttt> deviceIfttts = DataBaseUtil.getBaseControlDeviceIftttList();
            if (jsonBaseDevice instanceof Light) {
                DataBaseUtil.deleteDeviceIftttByDevice(dataBaseDevice);
            } else if (jsonBaseDevice instanceof Panel) {

                /* 遍历主控 */
                for (int i = 0; i < deviceIfttts.size(); i++) {
                    // Only the group of the first command button is matched, which requires the
                    // panel to have at least one command button.
                    if (deviceIfttts.get(i).getGpNo() ==
                            ((Panel) (dataBaseDevice)).getCommandButtons().get(0).getGpNo()) {
                        DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIfttts.get(i));
                        int ruleId = deviceIfttts.get(i).getRuleInstID();
                        // Rule id 0 is never cleaned up here; clearRuleInstIdZero handles those
                        // rows.
                        if (ruleId != 0) {
                            List<DeviceIfttt> rules = DataBaseUtil.getBaseControlDeviceIftttByRuleId(ruleId);
                            // The parent Ifttt is deleted only after its last device record is
                            // gone, so rules shared with other devices survive.
                            if (rules.size() == 0) {
                                DataBaseUtil.deleteIftttByRuleInstId(ruleId);
                            }
                        }
                    }
                }
                /* 遍历场景 */
                List<Button> hasSeted = new ArrayList<>();
                // Scene buttons are kept only if the database still holds records for their group
                // after the command-button pass above.
                List<Button> buttonsTmp = ((Panel) (dataBaseDevice)).getSceneButtons();
                for (int i = 0; i < buttonsTmp.size(); i++) {
                    int gpno = buttonsTmp.get(i).getGpNo();
                    List<DeviceIfttt> iftttsList = DataBaseUtil.getBaseControlDeviceIftttByGpNo(gpno);
                    if (iftttsList != null && iftttsList.size() > 0) {
                        hasSeted.add(buttonsTmp.get(i));
                    }
                }
                for (int i = 0; i < hasSeted.size(); i++) {
                    for (int j = 0; j < deviceIfttts.size(); j++) {
                        if (deviceIfttts.get(j).getGpNo() == hasSeted.get(i).getGpNo()) {
                            DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIfttts.get(j));
                            int ruleId = deviceIfttts.get(j).getRuleInstID();
                            if (ruleId != 0) {
                                List<DeviceIfttt> rules = DataBaseUtil.getBaseControlDeviceIftttByRuleId(ruleId);
                                if (rules.size() == 0) {
                                    /* 根据规则号删除对应联动 */
                                    DataBaseUtil.deleteIftttByRuleInstId(ruleId);
                                }
                            }
                        }
                    }
                }

            } else if (jsonBaseDevice instanceof Sensor) {
                for (int i = 0; i < deviceIfttts.size(); i++) {
                    // Sensor records are matched by sensor group against the first sensor event,
                    // and the parent rule is deleted by both rule id and sensor group.
                    if (deviceIfttts.get(i).getSensorGpNo() == ((Sensor) dataBaseDevice).getSensorEvents().get(0).getGpNo()) {
                        DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIfttts.get(i));
                        int ruleId = deviceIfttts.get(i).getRuleInstID();
                        if (ruleId != 0) {
                            List<DeviceIfttt> rules = DataBaseUtil.getBaseControlDeviceIftttByRuleId(ruleId);
                            if (rules.size() == 0) {
                                /* 根据规则号删除对应联动 */
                                DataBaseUtil.deleteIftttByRuleInstIdAndSensor(ruleId, deviceIfttts.get(i).getSensorGpNo());
                            }
                        }
                    }
                }
            }

        }
    }

    public void clearRuleInstIdZero() {
        // Deletes every stored Ifttt whose rule instance id is 0, which the deletion paths above
        // never remove.
        DataBaseUtil.deleteIftttByRuleInstId(0);
    }

    public TriggerActionIfttt getButtonTriggerActionIfttts(Button button, List<BaseControlDevice> actionsTmp, List<BaseControlDevice> triggers) {
        // Loads the stored rules of a button into the shared draft; the draft must already be set.
        button.SET_SCENE();
        List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttByButton(button);
        LogUtils.d("TamSceneEdit", " button isCopyFromModule:" + button.isCopyFromModule());
        LogUtils.d("TamSceneEdit", " deviceIfttt size:" + deviceIftttList.size());
        int lastRuleInstId = 0;
        int lastShortId = 0;
        // Makes sure the main trigger info is taken only once, from the first plain motion rule.
        boolean isFinded = false;
        for (int i = 0; i < deviceIftttList.size(); i++) {
            int ruleInstId = deviceIftttList.get(i).getRuleInstID();
            short shortId = deviceIftttList.get(i).getDeviceShortId();
            // Only consecutive records that share both rule id and short id are skipped. Because
            // the tracking starts at 0 and 0, a first record with rule id 0 and short id 0 is
            // skipped as well.
            if (ruleInstId != lastRuleInstId || shortId != lastShortId) {
                lastRuleInstId = ruleInstId;
                lastShortId = shortId;
                List<Ifttt> iftttsList = DataBaseUtil.getIftttByRuleInstId(ruleInstId);
                LogUtils.d("TamSceneEdit", " ifttts size:" + iftttsList.size());
                if (iftttsList != null & iftttsList.size() > 0) {
                    String jsonIfttt = iftttsList.get(0).getJsonIfttt();
                    // The JSON is parsed twice: first as the base Ifttt to read its device type,
                    // then as the concrete subclass that type selects, so that subclass fields are
                    // filled.
                    Ifttt ifttt1 = new Gson().fromJson(jsonIfttt, Ifttt.class);
                    LogUtils.d("TamSceneEdit", "shortid:" + shortId + " msg:" + ByteUtil.byteToHexStringNoBlank(ifttt1.getMsg()));
                    Ifttt ifttt = getInstance().getIftttByDeviceType(ifttt1.getDeviceType());
                    Ifttt ifttt2 = new Gson().fromJson(jsonIfttt, ifttt.getClass());
                    /* 没有人 和有状态只取一次主要信息 */
                    if (ifttt2 instanceof IftttMotion && !(ifttt2 instanceof IftttMotionCutrain) && !isFinded) {
                        // Curtain motion rules are excluded here, so the main info always comes
                        // from a non-curtain motion rule.
                        ifttt2.updateMainInfoOfActionAndTriggers(triggerActionIfttt, triggers);
                        isFinded = true;
                    }
                    ifttt2.updateActionsAndTriggers(triggerActionIfttt, shortId, actionsTmp);

                }
            }
        }
        return triggerActionIfttt;
    }

    private Ifttt getIftttByDeviceType(int deviceType) {
        Ifttt ifttt;
        // Type 2 maps to the curtain rule; 1 and every other value map to plain motion. The
        // returned object serves only to supply its class for JSON parsing.
        switch (deviceType) {
            case 2:
                ifttt = new IftttMotionCutrain();
                break;
            case 1:
            default:
                ifttt = new IftttMotion();
                break;
        }
        return ifttt;
    }

    /**
     * 获取模版场景设置详情
     */
    public TriggerActionIfttt getModuleTriggerActionIfttts(String sceneCode, Button button,
                                                           List<BaseControlDevice> actionList, List<BaseControlDevice> triggerList) {
        // Marks the button as copied from a template before its scene state is set.
        button.setCopyFromModule(true);
        button.SET_SCENE();
        SceneModule.ModuleScene moduleScene = null;
        // The chosen plan must exist and contain sceneCode. The plan is dereferenced without a
        // null check, and so is the scene found in it, so either missing throws
        // NullPointerException.
        SceneModule.ModulePlan modulePlan = getUserChooseSceneModulePlan();
        // The code is compared without regard to case, and the first match across all rooms wins.
        for (int i = 0; i < modulePlan.getRooms().size(); i++) {
            for (int j = 0; j < modulePlan.getRooms().get(i).getScenes().size(); j++) {
                SceneModule.ModuleScene moduleScene2 = modulePlan.getRooms().get(i).getScenes().get(j);
                if (sceneCode.equalsIgnoreCase(moduleScene2.getCode())) {
                    moduleScene = moduleScene2;
                    break;
                }
            }
            if (moduleScene != null) {
                break;
            }
        }
        button.setName(moduleScene.getName());
        // Each action device whose label code matches a scene label, ignoring case, takes that
        // label's data. Several labels with the same code are applied in order, so the last one
        // wins.
        for (int k = 0; k < moduleScene.getLables().size(); k++) {
            for (int j = 0; j < actionList.size(); j++) {
                SceneModule.ModuleLabel label = moduleScene.getLables().get(k);
                if (label.getCode().equalsIgnoreCase(actionList.get(j).getLabelCode())) {
                    actionList.get(j).updateParam(label.getData());
                }
            }
        }
        triggerActionIfttt.setActionDevices(actionList);
        triggerActionIfttt.setTriggerDevices(triggerList);
        return triggerActionIfttt;
    }

    public SceneModule.ModulePlan getUserChooseSceneModulePlan() {

        // The chosen plan code comes from shared preferences and defaults to "" when nothing was
        // chosen.
        String modulePlanId = (String) SPUtils.get("choose_plan_id", "");
        SceneModule.ModulePlan modulePlan;
        SceneModule sceneModule;
        // getSceneModule parses the stored JSON again on each call, so it runs twice here.
        if (getSceneModule() != null) {
            sceneModule = getSceneModule();
            for (int i = 0; i < sceneModule.getModulePlans().size(); i++) {
                modulePlan = sceneModule.getModulePlans().get(i);
                // Returns the first plan whose code matches, ignoring case; null is returned when
                // no module is stored or no plan matches.
                if (modulePlan.getCode().equalsIgnoreCase(modulePlanId)) {
                    return modulePlan;
                }
            }
        }
        return null;
    }

    public SceneModule getSceneModule() {

        // The scene module is kept as a JSON string in shared preferences; an empty string means
        // none is stored and gives null.
        String data = (String) SPUtils.get("scene_module", "");
        if (data.length() != 0) {
            // Parsed with fastjson here, while the rule JSON above is parsed with Gson.
            SceneModule sceneModule = JSON.parseObject(data, SceneModule.class);
            if (sceneModule != null) {
                return sceneModule;
            }
        }
        return null;

    }


}
