/*
 * Screen that creates a new area from the entered name. complete() rejects empty names and names
 * that match an existing room ignoring case, then shows its own loading dialog and sends a Room
 * CREATE command. On success it reloads the room list into a static field in the background and
 * broadcasts tag 20. dataChangeHander then hides the loading dialog and closes the screen.
 */
package com.ixvizo.eu.aty.name;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.common.MyToast;

import java.util.ArrayList;
import java.util.List;

public class CreateAreaActivity extends BaseCreateOrModifyNameActivity {
    /**
     * Static, so the list reloaded after a successful create stays readable through getRoomList
     * after this activity finishes; until then it is empty.
     */
    private static List<Room> roomList = new ArrayList<>();

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.create_area));
    }

    @Override
    protected String editHint() {
        return getString(R.string.area_name);
    }

    @Override
    protected String editText() {
        return null;
    }

    @Override
    protected int editDrawableLeftId() {
        return R.drawable.name_icon;
    }

    @Override
    public void initData(){
        super.initData();

    }
    @Override
    protected void complete() {
        final String name = getName();
        // An empty or whitespace-only name falls through to the "not input" toast.
        if (!TextUtils.isEmpty(name)) {
            PublicManager pManager= new PublicManager();
            List<Room> areaList = pManager.GET_ROOMLIST();
            // Compares ignoring case, so "Kitchen" is rejected when "kitchen" already exists.
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).getAreaName().equalsIgnoreCase(name)) {
                    MyToast.showShort(getString(R.string.toast_area_name_already_exists));
                    return;
                }
            }
            // Loading is shown here and sendCmd gets isShowLoading false. This dialog is therefore
            // hidden in dataChangeHander on tag 20, or in fail.
            showLoading(R.string.create_areaing);
            // Uses the overload without the Bluetooth-open check, with isShowLoading false.
            sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                            Room room = new Room(name);
                            room.CREATE(cmdMsgCallback);
                        }
                    },
                    new AppCmdCallback.Callback() {

                        @Override
                        public void success(int succode, String content, List<?> objects) {
                            // Reloads the room list on the executor rather than in the callback,
                            // then broadcasts tag 20, which this screen handles below.
                            MyApplication.getInstance().exec(new Runnable() {
                                @Override
                                public void run() {
                                        roomList = new PublicManager().GET_ROOMLIST();
                                        sendDataChangeBroadcast(20, null);
                                }
                            });

                        }

                        @Override
                        public void fail(int errcode, String content, List<?> objects) {
                            // On failure, hides the loading dialog shown before sending, then
                            // shows the shared failure dialog.
                            hideLoading();
                            cmdFailDialog(errcode);
                        }
                    }, false);
            return;
        } else {
            MyToast.showShort(getString(R.string.toast_area_name_not_input));
        }
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag,b);
        // Tag 20 marks a finished create, so the loading dialog is closed here together with the
        // screen.
        if(tag == 20){
            hideLoading();
            finish();
        }
    }

    /**
     * Returns the list stored by the last successful create in any instance of this screen.
     */
    public static List<Room> getRoomList(){
        return roomList;
    }

}
