package com.ixvizo.sdk.manger;
import android.util.Log;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BusinessManager {
	
	/**
	 * Sends a reset to one device, connecting first if needed. A scan in progress (state 1) fails
	 * with 903. Connect state 0 also fails with 903, connect state 1 sends at once, and any other
	 * state scans and connects before sending. callBack is null-checked only in the scanning
	 * branch, so the other paths need a non-null callBack.
	 */
	public void restoreSingleDevice(BaseControlDevice device,int state,IMsgCallBack callBack){
		// 设置当前调用目标
		OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
		// 设置网络类型
		netType = 1;

		// 设置密码
		getInstance().setPsd((String) SPUtils.get("newpwd", ""));
		// 判断是否是连接状态，若是连接状态,发送复位数据
		if (OPScanAdapter.getInstance().getScanState() == 1) {
			if (callBack != null) {
				callBack.onFail(903, null, null);
			}
		} else {
			if (OPGATTAdapter.getInstance().getConnectState() == 0) {
				callBack.onFail(903, null, null);
			} else if (OPGATTAdapter.getInstance().getConnectState() != 1) {

				// 连接
				OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
					@Override
					public void onSuccess(int succode, String content, List<?> objects) {
						LogUtils.d("Jas", "beginScanAndConnect success " + " callBack = " + callBack.hashCode());
						device.sendReset(state, callBack,true);
					}

					@Override
					public void onFail(int failcode, String content, List<?> objects) {
						LogUtils.d("Jas", "beginScanAndConnect fail " + " callBack = " + callBack.hashCode());
						callBack.onFail(failcode, content, objects);

					}
				}, 5000, 3);
			} else {
				// 已连接发送复位命令
				device.sendReset(state, callBack,true);
			}
		}
	}

	private ArrayList<Object> downloadBasicDataCallBacks = new ArrayList<Object>();

	private Boolean canDownloadBasicDatasCallBack;

	public void downLoadBasicData(IHttpCallBack callBack) {

		// The counters are reset on every call, so each download starts from zero completed steps.
		downloadBasicDataCallBacks.clear();
		canDownloadBasicDatasCallBack = true;
		new InterFaceManager().downloadTrigger(new IHttpCallBack() {

			@Override
			public void onSuccess(JSONObject obj, String msg) {
				downloadBasicDataCallBacks.add(1);
			}

			@Override
			public void onFail(int code, String msg) {
				// Code 12 counts the same as success, so the step still adds to the completion
				// count.
				if (code == 12) {
					downloadBasicDataCallBacks.add(1);
				} else if (canDownloadBasicDatasCallBack) {
					// Only the first failure other than 12 reaches the caller; the flag turns
					// later ones into no-ops.
					callBack.onFail(code, msg);
					canDownloadBasicDatasCallBack = false;
				}
			}
		});
		new InterFaceManager().checkAppMustUpdate(PhoneUtil.getMainVersion(), new IHttpCallBack() {

			@Override
			public void onSuccess(JSONObject obj, String msg) {

				downloadBasicDataCallBacks.add(2);
			}

			@Override
			public void onFail(int code, String msg) {
				if (code == 12) {
					downloadBasicDataCallBacks.add(2);
				} else if (canDownloadBasicDatasCallBack) {
					callBack.onFail(code, msg);
					canDownloadBasicDatasCallBack = false;
				}
			}
		});
		new InterFaceManager().downloadSceneModuleData(new IHttpCallBack() {

			@Override
			public void onSuccess(JSONObject obj, String msg) {
				downloadBasicDataCallBacks.add(3);
			}

			@Override
			public void onFail(int code, String msg) {
				if (code == 12) {
					downloadBasicDataCallBacks.add(3);
				} else if (canDownloadBasicDatasCallBack) {
					callBack.onFail(code, msg);
					canDownloadBasicDatasCallBack = false;
				}
			}
		});
		// 开始时间
		final long startTime = System.currentTimeMillis();
		// The checking thread starts only if no request has already failed during the calls above;
		// after an early failure the caller has been told and nothing more is reported.
		if (canDownloadBasicDatasCallBack) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 等待回调
					while (downloadBasicDataCallBacks.size() < 3
							&& System.currentTimeMillis() - startTime <= 20000L) {

					}
					// After 20 seconds with fewer than three entries, the caller gets failure 11.
					if (canDownloadBasicDatasCallBack) {
						if (downloadBasicDataCallBacks.size() >= 3) {
							if (callBack != null)
								callBack.onSuccess(null, null);
						} else {
							if (callBack != null)
								callBack.onFail(11, null);
													
						}
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * 组数据是否合法 1：有房间 必须有设备 2：无房间 不允许有设备
	 */
	private boolean isDeviceDataLeagal() {
		boolean result = true;
		List<Room> rooms = AreaManager.getInstance().getAreaList();
		List<BaseControlDevice> devices = DeviceManager.getInstance().getBleList(true);
		if (rooms != null && rooms.size() > 0) {
			if (devices.size() <= 0) {
				result = false;
			}
		} else {
			if (devices.size() > 0) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	
	private ArrayList<Object> uploadProjectDataCallBacks = new ArrayList<Object>();
	private Boolean canUpdateAllDatasCallBack;
	private int curUpdateCallBackHashCode;
	private String returnMsg;


	public void updateAllDatas(IHttpCallBack callBack) {

		// The hash code of the latest callback is kept so failure handlers from earlier calls can
		// tell they are stale.
		curUpdateCallBackHashCode = callBack.hashCode();
		LogUtils.d("Jas", "上传输入回调对象：" + callBack.hashCode());

		// Invalid room and device data fails at once with 915, and nothing is uploaded.
		if(!isDeviceDataLeagal()){
			callBack.onFail(915, null);
			LogUtils.d("Jas", "数据错误：");
		}else{
			// 全局回调
			canUpdateAllDatasCallBack = true;
			uploadProjectDataCallBacks.clear();
			returnMsg = null;
	
			// 上传设备
			new PublicManager().IUPDATE_ALL_DEVICES(new IHttpCallBack() {
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(1);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(1);
					} else {
						//返回验证失败 返回终止回调 全局返回 不再尝试上传
						if(code == 303){
							// A 303 from the device upload is not reported here; the stored
							// message ends the checking thread's wait, and that thread then
							// reports 303 with this message.
							returnMsg = msg;
						}else{
							// The flag is cleared before the five-second sleep, so the checking
							// thread leaves its wait without reporting, and this handler alone
							// delivers the failure once the sleep ends.
							synchronized (canUpdateAllDatasCallBack) {
								// Only the callback of the latest updateAllDatas call can fail
								// here; if a newer call has replaced the stored hash code,
								// failures from older uploads are dropped.
								if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
									canUpdateAllDatasCallBack = false;
									LogUtils.d("Jas", "上传失败回调对象1：" + callBack.hashCode());
									try {
										Thread.sleep(5000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if(callBack !=  null){
										LogUtils.d("Jas", "上传失败回调对象1：" + "sleep 5s" + callBack.hashCode());
										callBack.onFail(code, msg);
									}else{
										LogUtils.d("sunshine", "上传失败回调对象1：" + "sleep 5s" + " callBack = null");
									}
								}
							}
						}
					}
				}
			});
			// 上传房间
			new PublicManager().IUPDATE_ALL_ROOMS(new IHttpCallBack() {
	
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(2);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(2);
					} else {
						synchronized (canUpdateAllDatasCallBack) {
							if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
								canUpdateAllDatasCallBack = false;
								LogUtils.d("Jas", "上传失败回调对象2：" + callBack.hashCode());
								try {
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(callBack !=  null){
									LogUtils.d("sunshine", "上传失败回调对象2：" + "sleep 5s" + callBack.hashCode());
									callBack.onFail(code, msg);
								}else{
									LogUtils.d("sunshine", "上传失败回调对象2：" + "sleep 5s" + "  callBack = null");
								}
							}
						}
					}
				}
			});
			// 上传ifttt
			new PublicManager().IUPDATE_ALL_IFTTTS(new IHttpCallBack() {
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(3);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(3);
					} else {
						synchronized (canUpdateAllDatasCallBack) {
							if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
								canUpdateAllDatasCallBack = false;
								LogUtils.d("Jas", "上传失败回调对象3：" + callBack.hashCode());
								try {
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(callBack !=  null){
									LogUtils.d("sunshine", "上传失败回调对象3：" + "sleep 5s" + callBack.hashCode());
									callBack.onFail(code, msg);
								}else{
									LogUtils.d("sunshine", "上传失败回调对象3：" + "sleep 5s" + "  callBack = null");
								}
							}
						}
					}
				}
			});
			// 上传设备ifttt
			new PublicManager().IUPDATE_ALL_DEVICESIFTTTS(new IHttpCallBack() {
	
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(4);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(4);
					} else {
						synchronized (canUpdateAllDatasCallBack) {
							if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
								canUpdateAllDatasCallBack = false;
								LogUtils.d("Jas", "上传失败回调对象4：" + callBack.hashCode());
								try {
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(callBack !=  null){
									LogUtils.d("sunshine", "上传失败回调对象4：" + "sleep 5s" + callBack.hashCode());
									callBack.onFail(code, msg);
								}else{
									LogUtils.d("sunshine", "上传失败回调对象4：" + "sleep 5s" + "  callBack = null");
								}
							}
						}
					}
				}
			});
	
			// 开始时间
			final long startTime = System.currentTimeMillis();
			// 检测线程
			if (canUpdateAllDatasCallBack) {
				LogUtils.d("Jas", "启动检查线程，canUpdateAllDatasCallBack = " + canUpdateAllDatasCallBack);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 等待回调
						while (uploadProjectDataCallBacks.size() < 4 && canUpdateAllDatasCallBack && System.currentTimeMillis() - startTime <= 20000L && returnMsg == null) {
						}
						if (canUpdateAllDatasCallBack) {
							// 成功回调
							if (uploadProjectDataCallBacks.size() >= 4) {
								
								LogUtils.d("Jas", "成功回调4个");
			
								for (int i = 0; i < uploadProjectDataCallBacks.size(); i++) {
									LogUtils.d("Jas", "s uploadProjectDataCallBacks: " + uploadProjectDataCallBacks.get(i));
								}
			
								if (callBack != null) {
									LogUtils.d("Jas", "初始化数据");
									LogUtils.d("sunshine", "初始化数据");
									// 更新服务器deviceDb版本为当前版本
									VersionManager.getInstance()
											.setServerDeviceDbVersion(VersionManager.getInstance().getClientDeviceDbVersion());
									// 初始化房间
									AreaManager.getInstance().init(new IMsgCallBack() {
										@Override
										public void onSuccess(int succode, String content, List<?> objects) {
			
											LogUtils.d("Jas", "区域初始化成功");
											
											// 初始化设备
											DeviceManager.getInstance().initBleList(new IMsgCallBack() {
			
												@Override
												public void onSuccess(int succode, String content, List<?> objects) {
			
													LogUtils.d("Jas", "数据初始化成功");
			
													// 最后回调
													callBack.onSuccess(null, null);
													LogUtils.d("Jas", "上传最终回调对象：" + callBack.hashCode());
													canUpdateAllDatasCallBack = false;
												}
			
												@Override
												public void onFail(int failcode, String content, List<?> objects) {
			
												}
											});
										}
			
										@Override
										public void onFail(int failcode, String content, List<?> objects) {
			
										}
									});
								} else {
									LogUtils.d("Jas", "回调为空");
			
								}
							} else {
								// 失败回调
								for (int i = 0; i < uploadProjectDataCallBacks.size(); i++) {
									Log.d("Jas", "uploadProjectDataCallBacks: " + uploadProjectDataCallBacks.get(i));
								}
								if (callBack != null) {
									//返回错误
									if(returnMsg == null){
										callBack.onFail(11, null);
										canUpdateAllDatasCallBack = false;
										LogUtils.d("Jas", "上传失败回调对象5：" + callBack.hashCode());
									}else{
										callBack.onFail(303, returnMsg);
										canUpdateAllDatasCallBack = false;
										LogUtils.d("Jas", "上传失败回调对象6：" + callBack.hashCode());
									}
								}
							}
						}
					}
				}).start();
			} else {
				LogUtils.d("Jas", "不启动检查线程，canUpdateAllDatasCallBack = " + canUpdateAllDatasCallBack);
	
			}
		}
	}
	

	/**
	 * 记录上传成功的项
	 */
	private void addToUploadProjectDataList(int i) {
		// Uploads may finish on different threads, so entries are added under a class-wide lock.
		synchronized (BusinessManager.class) {
			uploadProjectDataCallBacks.add(i);
		}
	}

	private int netType;
	
	/**
	 * 判断该开关是否绑定过scene。自动同步
	 * 
	 * @param button
	 * @return
	 */
	public boolean isButtonHasSetScene(Button button) {

		LogUtils.d("Jas", "按键gpNo：" + button.getGpNo() + " msgtype:" + button.getMsgType() + " content:" + button.getContent());

		BaseControlDevice device = DeviceManager.getInstance().getCurrentDevice();
		// 是否绑定过ifftt 绑定过的话判断有几个ifftt为defaultscene
		List<DeviceIfttt> iffts = DataBaseUtil.getBaseControlDeviceIftttByButton(button);
		// 绑定过ifftt
		if (iffts != null && iffts.size() > 0) {

			boolean isDefaultName = true;

			// 判断有几个ifftt的rule为0
			for (int i = 0; i < iffts.size(); i++) {
				if (iffts.get(i).getRuleInstID() != 0) {
					isDefaultName = false;
					break;
				}
			}

			if (isDefaultName) {
				// 该按键只有defaultrule
				LogUtils.d("Jas", "只有绑定默认组");
				if (device instanceof Panel) {
					LogUtils.d("Jas", "设备是面板");
					if (button.getName().equalsIgnoreCase(button.getDefaultName())) {
						// 已经为默认名字直接返回
					} else {
						// 不为默认名字，则设置默认名字
						LogUtils.d("Jas", "名字和默认名称不一样");
						button.REFRESH_NAME((Panel) device, button.getDefaultName());
						// 如果是日光感应则需要刷新绑定id为0
						if (button instanceof ButtonDaylight) {
							((ButtonDaylight) button).refreshRuleId((Panel) device, 0);
						}
					}
				}

			} else {
				LogUtils.d("Jas", "绑定了场景组");
			}

			// True means the button is bound to a scene group, so its name is left alone.
			return !isDefaultName;

		} else {
			LogUtils.d("Jas", "没有绑定ifftt");
			if (device instanceof Panel) {
				LogUtils.d("Jas", "设备是面板");
				if (button.getName().equalsIgnoreCase(button.getDefaultName())) {
					// 已经为默认名字直接返回
				} else {
					// 不为默认名字，则设置默认名字
					LogUtils.d("Jas", "名字和默认名称不一样");
					button.REFRESH_NAME((Panel) device, button.getDefaultName());

					// 如果是日光感应则需要刷新绑定id为0
					if (button instanceof ButtonDaylight) {
						((ButtonDaylight) button).refreshRuleId((Panel) device, 0);
					}
				}
			}
			return false;
		}
	}

	/**
	 * 退出登录
	 */
	public void logOut() {

		// 删除所有设备
		DataBaseUtil.deleteAllDevices(true);

		// 初始化设备列表
		DeviceManager.getInstance().initBleList(null);
		// 删除房间
		DataBaseUtil.deleteAllRooms();
		// 初始化房间数据
		AreaManager.getInstance().init(null);
		// 删除opcode
		SPUtils.put("opcode", "");
		// 删除Opcode已下载计数
		SPUtils.put("opcode_download_success", "");
		// 清除密码
		SPUtils.put("newpwd", "");
		// 清除选择方案Id
		SPUtils.put("choose_plan_id", "");

		// 删除工程表
		DataBaseUtil.deleteAllProjects();
		// 初始化工程管理类
		ProjectManager.getInstance().init();
		// 删除登录表
		DataBaseUtil.deleteUserInfo();
		// 初始化用户信息
		SPUtils.put("oppid", "");
		SPUtils.put("token", "");
		SPUtils.put("user_type", 0);
		SPUtils.put("now_share", "");

		// 版本号恢复默认
		VersionManager.getInstance().init();

		// 断开连接
		if (OPGATTAdapter.getInstance().getConnectState() == 1) {
			OPGATTAdapter.getInstance().setGattConnectStateType(2);
			OPGATTAdapter.getInstance().disConnect();
		}

	}

}
