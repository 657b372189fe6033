/*
 * Screen that renames the current area. initData loads the current room before the base setup, so
 * the hint can show its present name. complete() rejects an empty name or one already used by any
 * room ignoring case, then sends MODIFY_NAME with a loading message. Success broadcasts tags 6 and
 * 2 and closes the screen; failure shows the shared command failure dialog.
 */
package com.ixvizo.eu.aty.name;

import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class ModifyAreaNameActivity extends BaseCreateOrModifyNameActivity {
    private Room curRoom;
    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.modify_name));
    }

    @Override
    protected String editHint(){
        // Shows the current area name as the hint, or the generic area-name text when there is no
        // current room.
        return curRoom != null? curRoom.getAreaName():getString(R.string.area_name);
    }
    @Override
    protected  String editText(){
        return null;
    }
    @Override
    public void initData(){
        // Loaded before super.initData(), because that call reads editHint.
        curRoom = new PublicManager().GET_CURRENT_ROOM();
        super.initData();
    }

    @Override
    protected int editDrawableLeftId() {
        return R.drawable.name_icon;
    }

    @Override
    protected void complete() {
        final String name = getName();
        if (!TextUtils.isEmpty(name)) {
            PublicManager pManager= new PublicManager();
            List<Room> areaList = pManager.GET_ROOMLIST();
            // Checks every room in the list ignoring case, so any name that matches one of them is
            // rejected.
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).getAreaName().equalsIgnoreCase(name)) {
                    MyToast.showShort(getString(R.string.toast_area_name_already_exists));
                    return;
                }
            }
            // Uses the loading-text overload, which always shows loading and does not check
            // Bluetooth.
            sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                            curRoom.MODIFY_NAME(name, cmdMsgCallback);
                        }
                    },
                    new AppCmdCallback.Callback() {

                        @Override
                        public void success(int succode, String content, List<?> objects) {
                            // Two refresh broadcasts, tags 6 and 2, are sent before the screen
                            // closes.
                            sendDataChangeBroadcast(6, null);
                            sendDataChangeBroadcast(2, null);
                            finish();
                        }

                        @Override
                        public void fail(int failcode, String content, List<?> objects) {
                            cmdFailDialog(failcode);
                        }
                    }, R.string.tip_modify_name);
            return;
        } else {
            MyToast.showShort(getString(R.string.toast_area_name_not_input));
        }
    }
}
