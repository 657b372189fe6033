/*
 * Base for sensor devices: it keeps a list of sensor events seeded with event number 1, defines
 * reporting-rule levels 1 to 4, and implements deletion. DELETE removes the device locally, then
 * chains callbacks that reload areas, reload devices, purge IFTTT records tied to the first
 * event's group, and push all data to the server. A single result reaches the caller at the end.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMethod_Sensor;
import com.ixvizo.sdk.bleinterface.IMethod_Settings;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.SensorEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class Sensor extends BaseControlDevice implements IMethod_Sensor,IMethod_Settings {
    /**
     * setSensorEvents replaces this list wholesale. DELETE reads element 0 of the current list, so
     * the first event's group number decides which IFTTT records are purged.
     */
    private List<SensorEvent> sensorEvents = new ArrayList<>();

    public List<SensorEvent> getSensorEvents() {
        return sensorEvents;
    }

    public void setSensorEvents(List<SensorEvent> sensorEvents) {
        this.sensorEvents = sensorEvents;
    }

    public Sensor() {
        //初始化一个事件
        SensorEvent sensorEvent = new SensorEvent();
        sensorEvent.setEventNo(1);
        // The add goes through the getter and lands in the list created by the field initialiser,
        // which runs before this constructor body.
        getSensorEvents().add(sensorEvent);
    }

    public static final int VALUE_REPORTING_RULE_SLOW = 1;//慢上报
    public static final int VALUE_REPORTING_RULE_MEDIUM =2;//中速上报
    public static final int VALUE_REPORTING_RULE_FAST = 3;//快速上报
    public static final int VALUE_REPORTING_RULE_FILTER = 4;//过滤后触发


    /**
     * Local removal happens first and nothing here undoes it, so the device is already gone from
     * the database and device manager even when callBack later gets onFail. The method blocks the
     * calling thread for 500 ms before the reload chain starts.
     */
    @Override
    public void DELETE(IMsgCallBack callBack, boolean updateToCloud) {
        //先處理本地
        DataBaseUtil.deleteDevice(this);
        DeviceManager.getInstance().removeBleDevice(this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Steps run in order: reload areas, reload devices, clean up IFTTT, then push to the
        // cloud. callBack gets the failure if either reload fails.
        AreaManager.getInstance().init(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        //清除sensorGpNo与第一个传感器事件gpNo相同的IFTTT及其关联数据
                        List<DeviceIfttt> list = DataBaseUtil.getBaseControlDeviceIftttList();
                        // Each IFTTT entry is compared with event 0 only, because i is set to 0 on
                        // every pass. With an empty event list, the size check skips every entry
                        // and nothing is deleted.
                        for (int k=0;k<list.size();k++) {
                            int i = 0;
                            if (i < getSensorEvents().size() && list.get(k).getSensorGpNo() == getSensorEvents().get(i).getGpNo()) {
                                DataBaseUtil.deleteBaseControlDeviceIfttt(list.get(k));
                                // Linked rule records are deleted only for a non-zero rule
                                // instance id; an id of 0 removes just the IFTTT entry.
                                if (list.get(k).getRuleInstID() != 0) {
                                    DataBaseUtil.deleteIftttByRuleInstIdAndSensor(list.get(k).getRuleInstID(), list.get(k).getSensorGpNo());
                                }
                            }
                        }

                        //IFTTT修改了,更新群组
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj, String msg) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                callBack.onSuccess(200, null, null);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Only codes 104 and 131 reach the caller as failures. Any other
                                // upload failure is reported as success; e.g. code 500 still ends
                                // in onSuccess(200, null, null).
                                if (code == 104 || code == 131) {
                                    callBack.onFail(code, null, null);
                                } else {
                                    //其它错误按删除成功处理
                                    callBack.onSuccess(200, null, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                });
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        });

    }
}
