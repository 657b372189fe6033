/*
 * Turns command and HTTP results from the SDK into calls on the UI thread for an activity or
 * support fragment. A caller first sets an action, an optional Callback and/or CallHttp, and the
 * loading-dialog options, then calls run. run shows the loading dialog if asked, and send puts the
 * action into CmdQueue and runs it on the application executor. All four SDK callbacks lead into
 * mainThreadCallBack. It drops the result unless CmdQueue still holds the action and the activity
 * is alive; otherwise it hides the dialog and dispatches on STATUS, with HTTP codes 104 and 131
 * handled by built-in dialogs.
 */
package com.ixvizo.eu.callback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.ChoseProjectActivity;
import com.ixvizo.eu.util.LogoutUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.LoadingDialog;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.util.LogUtils;
import com.renvinix.znlib.base.BaseInterface;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.common.MyLogger;

import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves both the command and the HTTP callback interfaces, starts the work as a
 * Runnable, and listens for the loading dialog's cancel button.
 */
public class CmdMsgCallback implements IMsgCallBack,IHttpCallBack,Runnable,LoadingDialog.CancelOnclickListener{
	MyLogger logger = MyLogger.getLogger("CmdMsgCallback");
	private BaseInterface aty;
	/**
	 * Created lazily by initShowLoading and set to null once hideLoad dismisses it, so the next
	 * showLoad builds a fresh dialog.
	 */
	private LoadingDialog cpd;
	private   RunAction  action;
	private boolean    isShowLoading;
	private CancelOnclickCallback     cancelOnclickCallback;
	/**
	 * -1 means use the default text; showLoad then falls back to R.string.loading, and for the
	 * bottom button to R.string.cancel.
	 */
	private int                       loadingTxtId = -1;
	private int 					  progressTxtId  = -1;
	private int    		              bottomBtttonTxtId  = -1;
	private boolean                   isShowBottomButton = false;
	private AppCmdCallback.Callback   call;
	private AppCmdCallback.CallHttp   httpCall;
	
	
	/**
	 * aty should be an Activity or a support Fragment; for any other type getAct returns null and
	 * every result is dropped.
	 */
	public CmdMsgCallback(BaseInterface aty){
		this.aty = aty;
		
	}
	
	
	
	/**
	 * 执行cmd回调成功回调方法
	 */
	@Override
	public void onSuccess(int succode,String content,List<?> objects) {
		LogUtils.d("Jas", "IMsg success  回调 = " + hashCode() );
		mainThreadCallBack(STATUS.CMDSUCCESS,succode, content, objects, null);
	}

	/**
	 * 执行cmd失败回调方法
	 */
	@Override
	public void onFail(int failcode,String content,List<?> objects) {

		Log.d("Jas", "onFail_cmd: " + failcode + " target:" + BusinessManager.getInstance().getCurrentTarget() + " business:" + BusinessManager.getInstance().getCurrentBusiness());
		Log.d("jas", "onFail: "  );
		Log.d("Jas", "onFail_code: " + failcode + "回调 = " + this.hashCode());
		mainThreadCallBack(STATUS.CMDFAIL, failcode, content,objects, null);
	}
	
	/**
	 * 执行http成功回调方法
	 */
	@Override
	public void onSuccess(JSONObject obj,String msg) {
		// HTTP success carries no code, so -1 is passed; only json and msg reach httpCall.success.
		mainThreadCallBack(STATUS.HTTPSUCCESS,-1,msg, null, obj);
	}

	/**
	 * 执行http失败回调方法
	 */
	@Override
	public void onFail(int code,String msg) {
		Log.d("Jas", "onFail_Http: ");
		mainThreadCallBack(STATUS.HTTPFAIL,code, msg, null, null);
	}
	/**
	 * 执行方法开始，根据设置显示加载框
	 */
	@Override
	public void run() {	
		// runOnUiThread runs the task at once on the UI thread and posts it otherwise; send does
		// not wait for the dialog to appear.
		if(isShowLoading){
			getAct().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoad();
				}
			});
		}
		send();
	}
	
	/**
	 * 执行发送命令方法
	 */
    private void send(){
    	MyApplication.getInstance().exec(new  Runnable() {
			@Override
			public void run() {
				try {
					// The action must be queued before it runs, because mainThreadCallBack
					// delivers results only while CmdQueue.containAction(action) is true.
					CmdQueue.put(action);
					LogUtils.d("Jas", "CmdCallBack 发送回调：" + CmdMsgCallback.this.hashCode() );
					action.run(CmdMsgCallback.this);
				} catch (Exception e) {
					// A failure in put or in the action becomes EXCEPTION with code 0 and empty
					// content; Callback.fail gets it, and for httpCall it takes the HTTPFAIL path,
					// reaching httpCall.fail(0, "").
					mainThreadCallBack(STATUS.EXCEPTION,0, "",null, null);
					logger.debug("Exception:" + e.getMessage());
					e.printStackTrace();
				}
				
			}
    	});
    }
    /**
     * 回调结果
     * @param status 返回的状态
     */
	private void mainThreadCallBack(final STATUS status,final int code, final String content, final List<?> objects, final JSONObject json){
		//执行过程中界面销毁了  不需要处理
		if(!isCallBack() || getAct() == null || ( getAct() != null  && getAct().isFinishing()))return;

		// When Callback and CallHttp are both set, each gets its own UI task and ignores the
		// other's statuses; HTTPSUCCESS, for example, falls to default here. EXCEPTION reaches
		// both.
		if(call  != null && getAct() != null) {
			getAct().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// If both tasks run, the second hideLoad finds cpd already null and does
					// nothing.
					if (isShowLoading)
						hideLoad();
					switch (status) {
						case CMDFAIL:
						case EXCEPTION:
							call.fail(code, content, objects);
							break;
						case CMDSUCCESS:
							call.success(code, content, objects);
							break;
						default:
							break;
					}

				}
			});
		}
		if(httpCall  != null){
			getAct().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isShowLoading)
						hideLoad();
					switch (status) {
						case EXCEPTION:
						case HTTPFAIL:
							// For 104 and 131 httpCall.fail is never called. 104 shows a dialog
							// whose OK button logs out. 131 shows one whose OK button forwards to
							// ChoseProjectActivity in a new, cleared task.
							if (code == 104){
								String dialogDes = String.format(getAct().getString(R.string.tip_http_normal_fail_token), code);
								new CommonDialog(getAct(), dialogDes, R.string.ok)
										.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
											@Override
											public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int position) {
												new LogoutUtil().logout(getAct());
											}
										})
										.createDialog()
										.show();
							}
							else if (code == 131) {
								Activity activity = getAct();
								String dialogDes = String.format(activity.getString(R.string.tip_http_normal_fail_opcode_not_belong_user), code);
								new CommonDialog(activity, dialogDes, R.string.ok)
										.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
											@Override
											public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int position) {
												aty.forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
											}
										})
										.createDialog()
										.show();

							}else {
								httpCall.fail(code, content);
							}
							break;
						case HTTPSUCCESS:
							httpCall.success(json, content);
							break;
						default:
							break;
					}
				}
			});
		}

	}

	private void showLoad(){
		// initShowLoading returns true only when the activity is finishing; otherwise the dialog
		// is already showing before its texts are set.
		if(!initShowLoading()) {
			if(loadingTxtId == -1){
				cpd.setMessage(R.string.loading);
			}else{
				cpd.setMessage(loadingTxtId);
			}

			// The boolean passed with the text is false for the default cancel text and true for a
			// custom id.
			if(bottomBtttonTxtId == -1){
				cpd.setBottomButtonMessage(R.string.cancel,false);
			}else{
				cpd.setBottomButtonMessage(bottomBtttonTxtId,true);
			}
			// Registering this instance routes the dialog's cancel button to onclick.
			cpd.onCancelListener(this);
		}
	}
	/**
	 * 隐藏dialog
	 */
	private void hideLoad(){
		// Exceptions are swallowed, and cpd is cleared only if it was showing.
		try {
			if(cpd != null) {
				if(cpd.isShowing()){
					cpd.dismiss();
					cpd  = null;
				}
			}
		} catch (Exception e) {}
	}
	
	private boolean initShowLoading(){
		if(getAct().isFinishing()) return true;
		if(cpd == null){
			cpd = LoadingDialog.createDialog(getAct());
		}
		if(!cpd.isShowing()){
			cpd.show();
		}
		return false;
	}
	
	/**
	 * Progress text is applied only while the dialog is showing; otherwise it is dropped.
	 */
	public void setProgressTxt(String progress){
		try {
			if(cpd != null) {
				if(cpd.isShowing()){
					cpd.setProgress(progress);
				}
			}
		} catch (Exception e) {}
	}
	public RunAction getAction() {
		return action;
	}

	public void setAction(RunAction action) {
		this.action = action;
	}

	public boolean isShowLoading() {
		return isShowLoading;
	}

	public void setShowLoading(boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
	}

	public void setLoadingTxtId(int id){
		this.loadingTxtId = id;
	}
	public void setLoadingTxtId(int id,int progress){
		this.loadingTxtId =id;
		this.progressTxtId = progress;
	}
	public void setBottomButtonId(int id){
		this.bottomBtttonTxtId = id;
	}
	
	public void setCancelOnclick(CancelOnclickCallback cancelOnclickCallback){
		this.cancelOnclickCallback =  cancelOnclickCallback;
	}
	
	public AppCmdCallback.Callback getCall() {
		return call;
	}

	public void setCall(AppCmdCallback.Callback call) {
		this.call = call;
	}

	public void setHttpCall(AppCmdCallback.CallHttp httpCall) {
		this.httpCall = httpCall;
	}
	/**
	 * Results count only while CmdQueue still holds this instance's action.
	 */
	private boolean isCallBack(){
		return   CmdQueue.containAction(action);
	}
	/**
	 * The Fragment check runs first; a fragment not attached to an activity yields null.
	 */
	private Activity getAct(){
		Activity tAct = null;
		if(aty instanceof   android.support.v4.app.Fragment){
			tAct = ((android.support.v4.app.Fragment)aty).getActivity();
		}else if(aty instanceof Activity){
			tAct = (Activity)aty;
		}
		return tAct;
	}
	@Override
	public void onclick()
	{
		// setCancelOnclick must have been called first. The callback runs on the calling thread
		// before the dialog is hidden on the UI thread.
		cancelOnclickCallback.onClick();
		getAct().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoading)
					hideLoad();
			}
		});
	}

	
}
