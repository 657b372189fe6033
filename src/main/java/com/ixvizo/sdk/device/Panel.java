/*
 * Base for BLE wall panels. It holds the panel's button list, splits it into command and scene
 * buttons, derives each button's group number from the panel MAC, and removes the panel from local
 * storage and the managers. Subclass constructors fill the button list. Deletion chains the area
 * rebuild, the BLE list rebuild, cleanup of automation rows and a full data sync through nested
 * callbacks, so each step starts only after the previous one reports success. Any notify frame
 * also marks the panel online.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMethod_LE;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class Panel extends BaseControlDevice implements IMethod_LE {
    public static final short STATE_LOW_BATTERY = 48;
    /**
     * Count of buttons with isCommand set; subclass constructors increment it while building their
     * button lists.
     */
    public int numberCommandButton;
    /**
     * setButtons swaps the reference, so a list obtained earlier from getButtons does not follow
     * later replacements.
     */
    private List<Button> buttons = new ArrayList();

    public List<Button> getButtons() {
        return this.buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    /**
     * AreaManager combines the MAC bytes with buttonNo narrowed to a byte, so values above 127
     * wrap to negative before combining.
     */
    public long getButtonGpNo(String mac, int buttonNo) {
        return AreaManager.getInstance().genGrpNum(ByteUtil.macToByte(mac), (byte) buttonNo);
    }

    /**
     * Returns a new list of the command buttons in list order; the panel's own list is unchanged.
     */
    public List<Button> getCommandButtons() {
        List<Button> buttons = new ArrayList();
        for (int i = 0; i < getButtons().size(); i++) {
            if (getButtons().get(i).isCommand()) {
                buttons.add(getButtons().get(i));
            }
        }
        return buttons;
    }

    /**
     * Complement of getCommandButtons: every button with isCommand false, in list order, in a new
     * list.
     */
    public List<Button> getSceneButtons() {
        List<Button> buttons = new ArrayList();
        for (int i = 0; i < getButtons().size(); i++) {
            if (!getButtons().get(i).isCommand()) {
                buttons.add(getButtons().get(i));
            }
        }
        return buttons;
    }

    /**
     * Order matters here. The local row and manager entry go first, then the area and BLE lists
     * are rebuilt, then automation rows tied to this panel's button groups are removed, then all
     * data is synced. If the area or BLE list rebuild fails, the failure is passed to callBack.
     */
    public void DELETE(final IMsgCallBack callBack, boolean isSwitchArea) {
        DataBaseUtil.deleteDevice(this);
        DeviceManager.getInstance().removeBleDevice(this);
        // Blocks the calling thread for half a second before the area rebuild; an interruption is
        // only printed and the deletion continues.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AreaManager.getInstance().init(new IMsgCallBack() {
            public void onSuccess(int succode, String hint, List<?> list) {
                DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                    public void onSuccess(int succode, String hint, List<?> list) {
                        List<DeviceIfttt> listIfttts = DataBaseUtil.getBaseControlDeviceIftttList();
                        // Each automation row is compared against every button's group number. The
                        // break stops at the first match, so a row is deleted once, and a nonzero
                        // rule instance ID also removes the rule rows it points to.
                        for (int i = 0; i < listIfttts.size(); i++) {
                            for (int j = 0; j < Panel.this.getButtons().size(); j++) {
                                LogUtils.d("Jas", "deviceIfttt的gpNo：" + listIfttts.get(i).getGpNo() + " 面板gpNo：" + Panel.this.getButtons().get(j).getGpNo());
                                if (listIfttts.get(i).getGpNo() == Panel.this.getButtons().get(j).getGpNo()) {
                                    DataBaseUtil.deleteBaseControlDeviceIfttt(listIfttts.get(i));
                                    if (listIfttts.get(i).getRuleInstID() != 0) {
                                        DataBaseUtil.deleteIftttByRuleInstId(listIfttts.get(i).getRuleInstID());
                                    }
                                    break;
                                }
                            }
                        }
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            public void onSuccess(JSONObject obj, String msg) {
                                try {
                                    // The half-second pause runs inside the sync callback before
                                    // the caller is told of success.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                callBack.onSuccess(200, null, null);
                            }

                            public void onFail(int code, String failcontent) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Sync failures with codes 104 or 131 reach callBack as failures;
                                // any other failure code is still reported to callBack as success
                                // with code 200.
                                if (code == 104 || code == 131) {
                                    callBack.onFail(code, null, null);
                                } else {
                                    callBack.onSuccess(200, null, null);
                                }
                            }
                        });
                    }

                    public void onFail(int failcode, String failcontent, List<?> list) {
                        callBack.onFail(failcode, failcontent, list);
                    }
                });
            }

            public void onFail(int failcode, String failcontent, List<?> list) {
                callBack.onFail(failcode, failcontent, list);
            }
        });
    }

    /**
     * After base processing, any frame marks the panel online; the frame content is not checked
     * here.
     */
    public void processNotify(byte[] frame) {
        super.processNotify(frame);
        setOnline(true);
    }
}
