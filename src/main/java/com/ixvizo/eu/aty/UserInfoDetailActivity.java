/*
 * Shows the current user's account and project details. initView sets the layout and binds the
 * text views, then initData requests project info from PublicManager. On success, the "Result"
 * object is parsed with Gson into a ProjectInfoVO, and runnableUi is posted to a Handler created
 * in initData. runnableUi copies the fields into the text views. A request failure leaves the
 * views as laid out.
 */
package com.ixvizo.eu.aty;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.manger.ProjectManager;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.vo.ProjectInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetailActivity extends BaseEuActivity {

    @Bind(R.id.tv_Useremail)
    TextView tvUseremail;
    @Bind(R.id.tv_usercloudiD)
    TextView tvUsercloudiD;
    @Bind(R.id.tv_userlevel)
    TextView tvUserlevel;
    @Bind(R.id.tv_projectcode)
    TextView tvProjectcode;
    @Bind(R.id.tv_projectname)
    TextView tvProjectname;
    @Bind(R.id.tv_projectinstaller)
    TextView tvProjectinstaller;
    @Bind(R.id.tv_devicecount)
    TextView tvDevicecount;

    private ProjectInfoVO projectInfoVO;
    private Handler handler;

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_info_detail);
        // Binding must follow setContentView so the views it looks up exist.
        ButterKnife.bind(this);
        super.initView();
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.project_info));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        // A Handler created without a Looper argument is tied to the thread that calls initData,
        // so runnableUi runs on that thread.
        handler = new Handler();

        new PublicManager().iGetProjectInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject obj, String msg) {
                try {
                    // A response with no "Result" object throws JSONException and falls into the
                    // catch below.
                    JSONObject job = obj.getJSONObject("Result");
                    String result = job.toString();
                    projectInfoVO = new Gson().fromJson(result, ProjectInfoVO.class);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // The thread only posts runnableUi to the handler, so the view updates
                            // run on the handler's thread, not this one.
                            handler.post(runnableUi);
                        }
                    };
                    thread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When parsing fails, the cached project info in ProjectManager is cleared to
                    // null.
                    ProjectManager.getInstance().setProjectInfo(null);
                }
            }
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }



    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields again once super.onCreate has returned.
        ButterKnife.bind(this);
    }

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            if (projectInfoVO != null) {
                tvUseremail.setText(projectInfoVO.getUserEmail());
                tvUsercloudiD.setText(projectInfoVO.getUserCloudID());
                // Levels map 0 to installer, 1 to manager and 2 to the user string; any other
                // value, such as 3, leaves the text empty.
                int role = projectInfoVO.getUserLevel();
                String ueerrole = "";
                if (role == 0) {
                    ueerrole=  getString(R.string.installer);
                } else if (role == 1) {
                    ueerrole=   getString(R.string.manager);
                } else if (role == 2) {
                    ueerrole=   getString(R.string.select_character_user);
                }
                tvUserlevel.setText(ueerrole);
                tvProjectcode.setText(projectInfoVO.getProjectCode());
                tvProjectname.setText(projectInfoVO.getProjectName());
                tvProjectinstaller.setText(projectInfoVO.getProjectInstaller());
                // Appending "" turns the int into a String, so setText treats it as text and not
                // as a string resource id.
                tvDevicecount.setText(projectInfoVO.getDeviceCount()+"");
            }
        }
    };
}
