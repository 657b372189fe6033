/*
 * After a non-empty, unused name is entered and at least one area exists, areas and their devices
 * are listed in a multi-choice dialog whose area and device checks stay linked as rows are
 * clicked. On confirm, the checked areas and devices are gathered, the virtual panels of the
 * chosen areas are added, and the share is sent through sendHttp. Success broadcasts data-change 5
 * and closes the screen; failure shows a dialog chosen by error code. rowRooms, rowDevices and
 * rowChecked run parallel by row index and are rebuilt each time the dialog opens.
 */
package com.ixvizo.eu.aty.name;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ListView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.Share;
import com.ixvizo.sdk.model.User;
import com.renvinix.znlib.common.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建分享: a name, then the areas and devices the end users get. The list has one row per area
 * followed by rows for its devices, all chosen at first; an area row chooses or drops all its
 * devices, and choosing a device also chooses its area, since end users reach devices only through
 * their areas. The virtual panels of a chosen area go along, so its app scenes work for the end
 * user. ShareFragment refreshes on data-change 5.
 */
public class CreateShareNameActivity extends BaseCreateOrModifyNameActivity {

    /**
     * One entry per list row: the area of the row, and the device for a device row (null for the
     * area row itself).
     */
    private List<Room> rowRooms = new ArrayList<>();
    private List<BaseControlDevice> rowDevices = new ArrayList<>();
    /**
     * Same length as the row lists; the click listener updates it, and shareChosen reads it when
     * the share button is pressed.
     */
    private boolean[] rowChecked;

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.create_share));
    }

    @Override
    protected String editHint() {
        return getString(R.string.share_name);
    }

    @Override
    protected String editText() {
        // No preset name for a new share.
        return null;
    }

    @Override
    protected int editDrawableLeftId() {
        return R.drawable.name_icon;
    }

    @Override
    protected void complete() {
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            MyToast.showShort(getString(R.string.toast_share_name_not_input));
            return;
        }
        // The comparison ignores case, so "Home" is refused when a share named "home" exists.
        List<Share> shareList = new PublicManager().GET_SHARE_LIST();
        for (int i = 0; i < shareList.size(); i++) {
            if (name.equalsIgnoreCase(shareList.get(i).getSharename())) {
                MyToast.showShort(getString(R.string.toast_share_name_already_exists));
                return;
            }
        }
        // With no area nothing could be shared, since shareChosen requires at least one chosen
        // area.
        if (new PublicManager().GET_ROOMLIST().size() == 0) {
            new CommonDialog(this, R.string.no_room, R.string.ok).createDialog().show();
            return;
        }
        chooseShareContent(name);
    }

    /**
     * 选择分享的区域和设备
     */
    private void chooseShareContent(final String name) {
        // Cleared so that rows from an earlier dialog do not shift the indexes.
        rowRooms.clear();
        rowDevices.clear();
        List<String> labels = new ArrayList<>();
        List<BaseControlDevice> devices = new PublicManager().GET_BLE_LIST();
        // Each area row comes before the rows of its devices. For example, area A with d1 and d2
        // and area B with d3 give labels A, d1, d2, B, d3, with rowRooms A, A, A, B, B and
        // rowDevices null, d1, d2, null, d3. A device in no listed area gets no row.
        for (Room room : new PublicManager().GET_ROOMLIST()) {
            rowRooms.add(room);
            rowDevices.add(null);
            labels.add(room.getAreaName());
            for (BaseControlDevice device : devices) {
                if (isInRoom(device, room)) {
                    rowRooms.add(room);
                    rowDevices.add(device);
                    labels.add("    " + device.getDeviceName());
                }
            }
        }
        // All rows start checked, so pressing share at once shares every area and device.
        rowChecked = new boolean[labels.size()];
        for (int i = 0; i < rowChecked.length; i++) {
            rowChecked[i] = true;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_share_areas)
                .setMultiChoiceItems(labels.toArray(new String[labels.size()]), rowChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ListView listView = ((AlertDialog) dialog).getListView();
                        rowChecked[which] = isChecked;
                        for (int i = 0; i < rowChecked.length; i++) {
                            // Rows belong to the same area when their rowRooms entries are the
                            // same Room object, which holds because all rows of one area add the
                            // same reference.
                            if (i == which || rowRooms.get(i) != rowRooms.get(which)) {
                                continue;
                            }
                            // An area row takes its devices along; a chosen device takes its area.
                            boolean follow = rowDevices.get(which) == null
                                    || (isChecked && rowDevices.get(i) == null);
                            // Trace with A, d1, d2: unchecking d1 changes only d1; checking d1
                            // while A is off also checks A but not d2; unchecking A clears A, d1
                            // and d2. setItemChecked keeps the visible check marks in line with
                            // rowChecked.
                            if (follow) {
                                rowChecked[i] = isChecked;
                                listView.setItemChecked(i, isChecked);
                            }
                        }
                    }
                })
                .setPositiveButton(R.string.share_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareChosen(name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void shareChosen(String name) {
        List<Room> rooms = new ArrayList<>();
        List<BaseControlDevice> devices = new ArrayList<>();
        // Because unchecking an area clears its devices and checking a device checks its area, the
        // area of each chosen device is also in rooms.
        for (int i = 0; i < rowChecked.length; i++) {
            if (!rowChecked[i]) {
                continue;
            }
            if (rowDevices.get(i) == null) {
                rooms.add(rowRooms.get(i));
            } else {
                devices.add(rowDevices.get(i));
            }
        }
        // No request is sent when no area is checked.
        if (rooms.size() == 0) {
            MyToast.showShort(getString(R.string.toast_share_nothing_chosen));
            return;
        }
        // GET_BLE_LIST leaves the virtual panels out; they come from the full list.
        for (BaseControlDevice device : new PublicManager().GET_ALL_DEVICES()) {
            // A panel is added once for each chosen area it matches by room id.
            if (device instanceof PanelVirtual) {
                for (Room room : rooms) {
                    if (isInRoom(device, room)) {
                        devices.add(device);
                    }
                }
            }
        }
        share(name, rooms, devices);
    }

    private boolean isInRoom(BaseControlDevice device, Room room) {
        // A device with no area, or an area with no id, matches nothing; ids are compared without
        // case.
        return device.getRoom() != null && room.getRoomId() != null
                && room.getRoomId().equalsIgnoreCase(device.getRoom().getRoomId());
    }

    private void share(final String name, final List<Room> rooms, final List<BaseControlDevice> devices) {
        // sendHttp shows tip_sharing while the request runs; when offline it shows the network
        // dialog and sends nothing.
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                // The share is for end-user clients.
                new PublicManager().ISHARE(name, rooms, devices, User.TYPE_USER, callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // Data-change 5 is sent before this screen closes.
                sendDataChangeBroadcast(5, null);
                finish();
            }

            @Override
            public void fail(int errorCode, String msg) {
                // The shared handlers go first, and if the first returns true the second is not
                // called. Only codes neither of them handles get the dialog below: the same-name
                // code gets its own text, and all others get the generic text.
                if (isCommonHttpFailDialog(errorCode) || IsNetErrorNormalDialog(errorCode)) {
                    return;
                }
                String dialogDes;
                if (errorCode == IHttpCallBack.FAIL_SHARE_SAME_NAME) {
                    dialogDes = String.format(getString(R.string.tip_http_share_same_name), errorCode);
                } else {
                    dialogDes = String.format(getString(R.string.tip_http_normal_failed), errorCode);
                }
                new CommonDialog(CreateShareNameActivity.this, dialogDes, R.string.ok).createDialog().show();
            }
        }, R.string.tip_sharing);
    }
}
