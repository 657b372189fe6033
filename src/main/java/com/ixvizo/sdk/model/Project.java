/*
 * An ORMLite entity for a project keyed by its code. CHOOSE switches the app to this project: it
 * drops any live BLE connection, stores the name, code and a password in shared preferences, and
 * wipes the local rooms, devices and rules. DELETE has IftttManager check for empty rules and
 * devices, then hands removal to InterFaceManager with the caller's callback.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.IftttManager;
import com.ixvizo.sdk.manger.InterFaceManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.ProjectManager;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.io.Serializable;

@DatabaseTable
public class Project implements Serializable {
    @DatabaseField(id = true)
    private String OpCode;
    @DatabaseField
    private String OpName;

    public String getOpPwd() {
        return OpPwd;
    }

    public void setOpPwd(String opPwd) {
        OpPwd = opPwd;
    }

    /**
     * Not annotated as a database field, so ORMLite neither saves nor restores it.
     */
    private String OpPwd;

    public String getOpCode() {
        return OpCode;
    }

    public void setOpCode(String opCode) {
        this.OpCode = opCode;
    }

    public String getOpName() {
        return OpName;
    }

    public void setOpName(String opName) {
        OpName = opName;
    }

    /**
     * Updates the in-memory list first, then persists the row.
     */
    public void createOrUpdate() {
        ProjectManager.getInstance().addOrUpdateProjectToList(this);
        DataBaseUtil.saveProject(this);
    }

    public void CHOOSE() {
        String installer_oppid = (String) SPUtils.get("installer_oppid", "");
        LogUtils.d("Jas", "installerId：" + installer_oppid);
        String pwdSeed = null;
        // The seed is the last three digits of the installer id followed by those of the code,
        // without zero padding: 123456 and 1005 give "4565". An empty or non-numeric id makes
        // parseInt throw.
        if (BLEApplication.mode != 1 && getOpPwd() == null) {
            pwdSeed = Integer.parseInt(installer_oppid) % 1000 + "" + Integer.parseInt(getOpCode()) % 1000;
        }

        // The current link is closed before the stored project changes.
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
        }
        SPUtils.put("op_name", getOpName());
        SPUtils.put("opcode", getOpCode());
        SPUtils.put("choose_plan_id", "");
        // Mode 1 always uses a fixed password, a stored OpPwd comes next, and otherwise one is
        // generated from the hex-decoded seed.
        if (BLEApplication.mode == 1) {
            SPUtils.put("newpwd", "acef");
        } else {
            if (getOpPwd() != null) {
                SPUtils.put("newpwd", getOpPwd());
                LogUtils.d("Jas", "获取当前密码");
            } else {
                SPUtils.put("newpwd", ProjectManager.getInstance().genPwd(ByteUtil.hexStringToByte(pwdSeed)));
                LogUtils.d("Jas", "生成当前密码");
            }
        }
        // Local data from the previous project is removed before the area manager is reinitialized
        // with no data.
        DataBaseUtil.deleteAllRooms();
        DataBaseUtil.deleteAllDevices(true);
        DataBaseUtil.deleteAllIfttts();
        DataBaseUtil.deleteAllBaseControlDeviceIfttts();
        AreaManager.getInstance().init(null);
    }

    public void DELETE(IHttpCallBack callBack) {
        IftttManager.getInstance().checkEmptyIfttt();
        IftttManager.getInstance().checkEmptyIftttDevice();
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.deleteProject(this, callBack);
    }
}
