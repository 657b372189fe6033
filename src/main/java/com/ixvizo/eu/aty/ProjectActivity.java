package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuFragmentActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.fragment.AreaFragment;
import com.ixvizo.eu.fragment.SetFragment;
import com.ixvizo.eu.fragment.ShareFragment;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.AppBoradCastReceiver;
import com.ixvizo.eu.util.IsInternet;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.service.DeleteDeviceService;
import com.renvinix.znlib.common.ActivityStackControlUtil;

import org.json.JSONObject;

/**
 * 项目主页面: 区域 / 分享 / 设置 三个tab.
 * The three fragments are added the first time their tab is chosen and then shown and hidden, so
 * each loads its data once. Opening a project also starts what runs while one is open: the
 * deletion retry service, the Bluetooth-off receiver and the check for newer project data in the
 * cloud, which lights the red dot on the settings tab.
 */
public class ProjectActivity extends BaseEuFragmentActivity {

    private static final String TAG_AREA = "area";
    private static final String TAG_SHARE = "share";
    private static final String TAG_SET = "set";

    private TextView areaTab;
    private TextView shareTab;
    private TextView setTab;
    private View setTabLayout;
    private ImageView setRedImg;

    private AreaFragment areaFragment;
    private ShareFragment shareFragment;
    private SetFragment setFragment;
    private Fragment curFragment;

    private AppBoradCastReceiver appBoradCastReceiver;

    @Override
    public void initView() {
        setContentView(R.layout.activity_project);
        areaTab = (TextView) findViewById(R.id.project_tab_area_tv);
        shareTab = (TextView) findViewById(R.id.project_tab_share_tv);
        setTab = (TextView) findViewById(R.id.project_tab_set_tv);
        setTabLayout = findViewById(R.id.project_tab_set_layout);
        setRedImg = (ImageView) findViewById(R.id.project_tab_set_red_img);
    }

    @Override
    public void initData() {
        super.initData();
        // Fragments the system restored keep their tags, so they are reused instead of added twice.
        areaFragment = (AreaFragment) getSupportFragmentManager().findFragmentByTag(TAG_AREA);
        shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag(TAG_SHARE);
        setFragment = (SetFragment) getSupportFragmentManager().findFragmentByTag(TAG_SET);
        showTab(R.id.project_tab_area_tv);

        isShowSetRedImg(DeviceOperation.isHasDataDownload);

        //删除失败的设备后台重试
        DeleteDeviceService.startDeleteSevice(getApplicationContext());
        //蓝牙关闭时停止扫描和连接
        appBoradCastReceiver = new AppBoradCastReceiver();
        appBoradCastReceiver.sdkRegisterReceiver(this);
        //云端是否有更新的项目数据
        checkHasDataToDownload();
    }

    @Override
    public void initEvent() {
        areaTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
        setTabLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.project_tab_area_tv || id == R.id.project_tab_share_tv) {
            showTab(id);
        } else if (id == R.id.project_tab_set_layout) {
            showTab(R.id.project_tab_set_tv);
        }
    }

    /**
     * Shows the fragment of the tab, creating it on first use, and hides the one shown before.
     */
    private void showTab(int tabId) {
        Fragment target;
        String tag;
        int title;
        if (tabId == R.id.project_tab_share_tv) {
            if (shareFragment == null) {
                shareFragment = new ShareFragment();
            }
            target = shareFragment;
            tag = TAG_SHARE;
            title = R.string.project_tab_share;
        } else if (tabId == R.id.project_tab_set_tv) {
            if (setFragment == null) {
                setFragment = new SetFragment();
            }
            target = setFragment;
            tag = TAG_SET;
            title = R.string.project_tab_set;
        } else {
            if (areaFragment == null) {
                areaFragment = new AreaFragment();
            }
            target = areaFragment;
            tag = TAG_AREA;
            title = R.string.area;
        }
        areaTab.setSelected(target == areaFragment);
        shareTab.setSelected(target == shareFragment);
        setTab.setSelected(target == setFragment);
        setTitle(title);
        setTitleContent(new PublicManager().GET_CURRENT_PROJECT_NAME());

        if (target == curFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A restored fragment may still be shown, so every other one is hidden, not only the last.
        Fragment[] all = {areaFragment, shareFragment, setFragment};
        for (Fragment fragment : all) {
            if (fragment != null && fragment != target && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.project_fragment_container, target, tag);
        }
        transaction.commitAllowingStateLoss();
        curFragment = target;
    }

    /**
     * 设置tab上是否有需要下载项目数据的红点
     */
    public void isShowSetRedImg(boolean show) {
        setRedImg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the cloud whether it holds newer project data. Only the answer "yes" shows the red dots;
     * "no" comes back as code -1, and other failures are left to the download button itself.
     */
    private void checkHasDataToDownload() {
        // Offline there is nothing to ask, and no network dialog for a check the user did not start.
        if (!IsInternet.isNetworkAvalible(this)) {
            return;
        }
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().IHAS_DATA_TO_DOWNLOAD(callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                DeviceOperation.isHasDataDownload = true;
                isShowSetRedImg(true);
                if (setFragment != null) {
                    setFragment.setShowRedCircle(true);
                }
            }

            @Override
            public void fail(int errorCode, String msg) {
                Log.v("Project_liu", "IHAS_DATA_TO_DOWNLOAD---" + errorCode);
                if (errorCode == -1) {
                    DeviceOperation.isHasDataDownload = false;
                    isShowSetRedImg(false);
                }
            }
        }, false);
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        switch (tag) {
            // 当前项目改名
            case 10:
                setTitleContent(new PublicManager().GET_CURRENT_PROJECT_NAME());
                break;
        }
    }

    /**
     * 点击返回键时的处理: this is the first screen of the project, so back asks to quit the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CommonDialog commonDialog = new CommonDialog(this, R.string.dialog_quit_app_warn, R.string.yes, R.string.no);
            commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                    ActivityStackControlUtil.finishProgram();
                    finish();
                    System.exit(0);
                }
            });
            commonDialog.createDialog().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBoradCastReceiver != null) {
            appBoradCastReceiver.unSdkRegisterReceiver(this);
        }
    }
}
