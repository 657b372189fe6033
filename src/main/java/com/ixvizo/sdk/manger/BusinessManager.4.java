package com.ixvizo.sdk.manger;
import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.SensorEvent;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a panel's join or quit of the current room across chained device callbacks. Progress is
 * published as "progress_detail" broadcasts, and every outcome ends in exactly one callBack
 * report, except when the panel's own JOIN_ROOM or QUIT_ROOM does not succeed.
 */
public class BusinessManager {

	/**
	 * Index of the button being sent: first into the command buttons, then, during quit, into the
	 * linked scene buttons. This and the fields below live on the manager rather than in the call,
	 * so assume one join or quit runs at a time.
	 */
	private int currentPanelButtonNum;
	private int panelJoinQuitRoomFailTimes = 0;//面板重试次数
	/**
	 * Position in devices during the one-by-one send that follows the third broadcast failure.
	 */
	private int singleRetryDeviceNum;
	/**
	 * Lights that acknowledged a single send. It is cleared at the start of each single-retry
	 * pass.
	 */
	private ArrayList<BaseControlDevice> singleRetrySuccessList = new ArrayList<>();
	
	/**
	 * 面板加入房间/退出房间方法
	 *
	 * @param device 面板
	 * @param isJoin 加入房间 or 退出房间
	 * @param callBack
	 */
	private void joinQuitPanel(final BaseControlDevice device, final boolean isJoin, final int windowFlag, final IMsgCallBack callBack) {
		// 加组第一步：判断版本
		if (DeviceManager.getInstance().isDeviceVersionLatest(device)) {
			// 加组第二步：判断在线状态
            if (DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
				// Each run starts both counters from zero, since a previous run may have stopped
				// partway.
				currentPanelButtonNum = 0;
				panelJoinQuitRoomFailTimes = 0;

				final Panel panel = (Panel) device;
				// Every device that has a room assigned. Their button and sensor-event gpNos form
				// the set the new panel must not collide with.
				List<BaseControlDevice> baseControlDevices = new ArrayList<>();
				List<BaseControlDevice> baseControlDeviceList = DeviceManager.getInstance().getBleList(false);
				for (int i = 0; i < baseControlDeviceList.size(); i++) {
					if (baseControlDeviceList.get(i).getRoom() != null) {
						baseControlDevices.add(baseControlDeviceList.get(i));
					}
				}

				// Only Lights in the current room get group commands. If the room has none, the
				// panel joins or quits its room directly.
				List<BaseControlDevice> listdevice = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
				final List<BaseControlDevice> devices = new ArrayList<>();
				for (int i = 0; i < listdevice.size(); i++) {
					//只有灯才能加组/退组
					if (listdevice.get(i) instanceof Light) {
						devices.add(listdevice.get(i));
					}
				}
				// Snapshot of the room's lights taken before any retry. The single-retry pass
				// removes lights that answered from devices, so panelAddSuccess writes the ifttt
				// links from this copy and still covers every light in the room.
				final List<BaseControlDevice> finalDevices = new ArrayList<>();
				finalDevices.addAll(devices);
				if (devices.size() > 0) {//第三步：房间内有灯

					LogUtils.d("Jas", "房间内灯具数：" + devices.size());

					if (isJoin) {//加组

						List<Integer> gpNos = new ArrayList<>();//存放缓存g按钮对应的gpNo

						for (int i = 0; i < baseControlDevices.size(); i++) {
							if (baseControlDevices.get(i) instanceof Panel) {//面板

                                List<Button> buttonList = ((Panel) baseControlDevices.get(i)).getButtons();
                                for (int j = 0; j < buttonList.size(); j ++) {
                                    Button button = buttonList.get(j);
                                    LogUtils.d("Jasgpno", "panel:" + baseControlDevices.get(i).getMac() + " " + j + " gpNo:" + button.getGpNo());
                                    gpNos.add(button.getGpNo());
                                }
                            }
                            if (baseControlDevices.get(i) instanceof Sensor) {
                                List<SensorEvent> sensorEventList = ((Sensor) baseControlDevices.get(i)).getSensorEvents();
                                for (int j = 0; j < sensorEventList.size(); j ++) {
                                    SensorEvent sensorEvent = sensorEventList.get(j);
                                    LogUtils.d("Jasgpno", "sensor:" + baseControlDevices.get(i).getMac() + " " + j + " gpNo:" + sensorEvent.getGpNo());
                                    gpNos.add(sensorEvent.getGpNo());
                                }
                            }
                        }

						// Join is refused with 908 before anything is sent if any button of this
						// panel has a gpNo already used by a button or sensor event on another
						// device.
						for (int i = 0; i < panel.getButtons().size(); i++) {
							//判断将要加组的gpNo是否在当前host缓存中是否存在
							for (int j = 0; j < gpNos.size(); j ++) {
								if (panel.getButtons().get(i).getGpNo() == gpNos.get(j)) {
									LogUtils.d("Jasgpno", "加入设备：" + device.getMac() + " 按钮名：" + panel.getButtons().get(i).getName() + " 冲突的gpNo：" + panel.getButtons().get(i).getGpNo());
									// Before each report to callBack, the current target is reset
									// to -1 unless it is 24, which is left as is.
									if (BusinessManager.getInstance().getCurrentTarget() != 24) {
										setCurrentTarget(-1);
									}
									// Returning here stops the run before any group command is
									// sent.
									callBack.onFail(908, null, null);
									return;
								}
							}
						}


						if (BusinessManager.getInstance().getCurrentTarget() != 24) {
							//发送进度
							Intent intent = new Intent("progress_detail");
							// The join total is always 1, because only the command button is sent.
							intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, 1));
							LogUtils.d("Jas", "(step 1 of 1)");
							BroadCastManager.getInstance().sendBroadCast(intent);
						}

						// Sending starts with command button 0, so getCommandButtons must hold at
						// least one button.
						DeviceManager.getInstance().getConnectDevice().allGroupJoinGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), windowFlag, panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {

							IMsgCallBack topOnsuccess;


							@Override
							public void onSuccess(int succode, String content, List<?> objects) {

								// Keeps a handle on this callback so panelAddSuccess can pass the
								// same object to the next allGroupJoinGroup call. onFail sets it
								// as well, because panelAddSuccess can also be reached from the
								// single-retry path.
								topOnsuccess = this;
								panelAddSuccess();

							}

							private void panelAddSuccess() {
								LogUtils.d("Jas", "按钮编号：" + panel.getCommandButtons().get(currentPanelButtonNum).getButtonNo() + " " + panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());

								panelJoinQuitRoomFailTimes = 0;
								// Saves are serialized with any other code that locks
								// DataBaseUtil.class. One row per light links its short ID to the
								// command button's gpNo.
								synchronized (DataBaseUtil.class) {
									for (int i = 0; i < finalDevices.size(); i++) {
										DeviceIfttt deviceIfttt = new DeviceIfttt();
										deviceIfttt.setDeviceShortId(finalDevices.get(i).getShortID());
										deviceIfttt.setGpNo(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());
										LogUtils.d("Jas", currentPanelButtonNum + " 存储灯和ifttt关系 设备短地址：" + (int) finalDevices.get(i).getShortID() + " 按键组：" + panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());
										DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
									}
								}

								//开始加入当前面板按钮对应组
								currentPanelButtonNum++;
								// With a bound of 1, only command button 0 is sent. After its
								// first success the counter reaches 1 and the flow moves on to
								// disconnecting and JOIN_ROOM. The branch below would re-read the
								// room's lights before any further button.
								if (currentPanelButtonNum < 1) {

									try {
										// Waits 320 ms before the next send. The sleep blocks
										// whichever thread delivered this callback.
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									devices.clear();
									List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
									for (int i = 0; i < listdevice2.size(); i++) {
										//只有灯才能加组/退组
										if (listdevice2.get(i) instanceof Light) {
											devices.add(listdevice2.get(i));
										}
									}

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										//发送进度
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											Intent intent2 = new Intent("progress_detail");
											intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1, 1));
											BroadCastManager.getInstance().sendBroadCast(intent2);

											LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1) + " of " + 1 + ")");
										}
										DeviceManager.getInstance().getConnectDevice().allGroupJoinGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), windowFlag, panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), topOnsuccess);
									}
								} else {//加完所有默认组

									//断开连接
									if (DeviceManager.getInstance().getConnectDevice() != null) {
										DeviceManager.getInstance().getConnectDevice().stopMesh();
									}
									panelJoinQuitRoomFailTimes = 0;
									//面板本身加添加所在房间对应组
									device.JOIN_ROOM(new IMsgCallBack() {
										@Override
										public void onSuccess(int succode, String content, List<?> objects) {
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onSuccess(200,null,null);
										}

										@Override
										public void onFail(int failcode, String content, List<?> objects) {
										}
									});
								}
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {
								// Counts failures for the current button only. A success and every
								// final failure reset it to 0, so the next button or run starts
								// fresh.
								topOnsuccess = this;
								panelJoinQuitRoomFailTimes++;
								if (panelJoinQuitRoomFailTimes < 3) {//三次以内
									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									LogUtils.d("Jas", "面板加组重试" + panelJoinQuitRoomFailTimes + "次");

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										DeviceManager.getInstance().getConnectDevice().allGroupJoinGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), windowFlag, panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), this);
									}
								} else {

									// Reached on the third failure. Failures one and two re-send
									// the broadcast after 320 ms, so the broadcast is tried three
									// times in all before falling back to sending to each light on
									// its own.
									if (panelJoinQuitRoomFailTimes == 3) {//三次重试
										// The one-by-one send is tried only for 1 to N lights. N
										// is read from the "single_retry_num_retry" preference and
										// defaults to 5. The stored value must be an Integer or
										// the cast throws. With more than N lights, the failing
										// lights are reported as they are.
										if (devices.size() > 0 && devices.size() <= (Integer) SPUtils.get("single_retry_num_retry", 5)) {//单播重试
											singleRetryDeviceNum = 0;
											singleRetrySuccessList.clear();
											LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());

											devices.get(singleRetryDeviceNum).sendAddGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), windowFlag, new IMsgCallBack() {
												@Override
												public void onSuccess(int succode, String content, List<?> objects) {
													singleRetrySuccessList.add(devices.get(singleRetryDeviceNum));
													singleNext(content);
												}

												@Override
												public void onFail(int failcode, String content, List<?> objects) {
													singleNext(content);
												}

												private void singleNext(String content) {
													singleRetryDeviceNum++;
													if (singleRetryDeviceNum < devices.size()) {
														LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());
														devices.get(singleRetryDeviceNum).sendAddGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), windowFlag, this);
													} else {//重试完成

														//处理成功的设备
														for (int i = 0; i < devices.size(); i++) {
															for (int j = 0; j < singleRetrySuccessList.size(); j++) {
																if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(devices.get(i).getMac())) {
																	LogUtils.d("Jas", "设备单播重试成功：" + devices.get(i).getMac());
																	devices.remove(i);
																	i--;
																	break;
																}
															}
														}
														// When every light answered its single send, the
														// button counts as done and the flow carries on
														// exactly as if the broadcast had succeeded.
														if (devices.size() == 0) {
															panelAddSuccess();
														} else {
															panelJoinQuitRoomFailTimes = 0;

															// A lost connection after the single pass is
															// reported as 903. Otherwise code 901 is reported
															// together with the lights that never answered.
															if (DeviceManager.getInstance().getConnectDevice() == null) {
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(903, null, null);
															} else {
																DeviceManager.getInstance().setNoResDevices(devices);
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(901, content, devices);
															}
														}
													}
												}
											});
										} else {//不满足单播重试条件
											panelJoinQuitRoomFailTimes = 0;

											if (DeviceManager.getInstance().getConnectDevice() == null) {
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(901, null, null);
											} else {
												DeviceManager.getInstance().setNoResDevices(devices);
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												// Here the code from the last broadcast failure is
												// passed on, together with the lights that were sent
												// to.
												callBack.onFail(failcode, content, devices);
											}
										}
									} else {//超过三次
										panelJoinQuitRoomFailTimes = 0;

										if (DeviceManager.getInstance().getConnectDevice() == null) {
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(903, null, null);
										} else {
											DeviceManager.getInstance().setNoResDevices(devices);
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(failcode, content, devices);
										}
									}
								}
							}
						});
					} else {

						// Only scene buttons that still have ifttt links need a quit step. Their
						// count sets the progress total to sceneButton.size() + 1.
						List<Button> sceneButton = new ArrayList<>();//存放有ifttt的场景按钮
						List<Button> mButtonList = panel.getSceneButtons();
						for (int i = 0; i < mButtonList.size(); i++) {
							List<DeviceIfttt> deviceIftttList2 = DataBaseUtil.getBaseControlDeviceIftttByGpNo(mButtonList.get(i).getGpNo());
							if (deviceIftttList2 != null) {
								if (deviceIftttList2.size() > 0) {
									sceneButton.add(mButtonList.get(i));
								}
							}
						}


						if (BusinessManager.getInstance().getCurrentTarget() != 24) {
							//发送进度
							Intent intent = new Intent("progress_detail");
							intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, sceneButton.size() + 1));
							BroadCastManager.getInstance().sendBroadCast(intent);
							LogUtils.d("Jas", "(step " + 1 + " of " + (sceneButton.size() + 1) + ")");
						}

						DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {

							IMsgCallBack topSuccess;


							@Override
							public void onSuccess(int succode, String content, List<?> objects) {
								topSuccess = this;
								panelQuitGroupSuccess();
							}

							private void panelQuitGroupSuccess() {
								panelJoinQuitRoomFailTimes = 0;

								//一键还原当前按键组和绑定的灯的ifttt的关系
								List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttList();
								for (int i = 0; i < deviceIftttList.size(); i++) {
									if (deviceIftttList.get(i).getGpNo() == panel.getCommandButtons().get(currentPanelButtonNum).getGpNo()) {
										LogUtils.d("Jas", currentPanelButtonNum + " 删除灯和ifttt的关系 设备短地址：" + (int) deviceIftttList.get(i).getDeviceShortId() + " 按键组：" + panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());
										DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIftttList.get(i));
										// A nonzero rule instance ID means the link also carries
										// an ifttt rule, which is deleted along with it.
										if (deviceIftttList.get(i).getRuleInstID() != 0) {
											DataBaseUtil.deleteIftttByRuleInstId(deviceIftttList.get(i).getRuleInstID());
										}
									}
								}

								//开始退出当前面板按钮对应组
								currentPanelButtonNum++;
								if (currentPanelButtonNum < 1) {

									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									devices.clear();
									List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
									for (int i = 0; i < listdevice2.size(); i++) {
										//只有灯才能加组/退组
										if (listdevice2.get(i) instanceof Light) {
											devices.add(listdevice2.get(i));
										}
									}

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										//发送进度
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											Intent intent2 = new Intent("progress_detail");
											intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1, sceneButton.size() + 1));
											BroadCastManager.getInstance().sendBroadCast(intent2);

											LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1) + " of " + (sceneButton.size() + 1) + ")");
										}
										DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), topSuccess);
									}
								} else {//退完所有默认组


									// From here on the counter is reused as the index into
									// sceneButton, so it must start again at 0.
									currentPanelButtonNum = 0;

									// Built again after REFRESH_NAME renames each scene button to
									// the "button" string plus its number counted from 1; button
									// number 0 gets the suffix 1. Scene buttons without links are
									// renamed but not added.
									List<Button> sceneButton = new ArrayList<>();
									List<Button> mButtonList = panel.getSceneButtons();
									for (int i = 0; i < mButtonList.size(); i++) {
										Button button = mButtonList.get(i);
										button.REFRESH_NAME(panel, BLEApplication.getInstance().getString(R.string.button) + (mButtonList.get(i).getButtonNo() + 1));

										List<DeviceIfttt> buttonList = DataBaseUtil.getBaseControlDeviceIftttByGpNo(mButtonList.get(i).getGpNo());
										if (buttonList != null) {
											if (buttonList.size() > 0) {
												sceneButton.add(mButtonList.get(i));
											}
										}
									}

									List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
									for (int i = 0; i < listdevice2.size(); i++) {
										//只有灯才能加组/退组
										if (listdevice2.get(i) instanceof Light) {
											devices.add(listdevice2.get(i));
										}
									}

									// With no linked scene button, the flow skips straight to
									// disconnecting and QUIT_ROOM.
									if (sceneButton.size() > 0) {//有ifttt的场景按钮
										LogUtils.d("Jas", "需要退出" + sceneButton.size() + "个场景按键");
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											//发送进度
											Intent intent2 = new Intent("progress_detail");
											// Step numbering counts the command button as step 1,
											// so scene button k (from zero) is step k + 2. For
											// example, with two linked scene buttons the steps are
											// "1 of 3" for the command button, "2 of 3" for the
											// first scene button and "3 of 3" for the second.
											intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1 + 1, sceneButton.size() + 1));
											BroadCastManager.getInstance().sendBroadCast(intent2);

											LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1 + 1) + " of " + (sceneButton.size() + 1) + ")");
										}

										DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), sceneButton.get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {

											IMsgCallBack sceneTopSuccess;


											@Override
											public void onSuccess(int succode, String content, List<?> objects) {
												sceneTopSuccess = this;
												panelQuitSceneButtonSuccess();
											}

											private void panelQuitSceneButtonSuccess() {
												panelJoinQuitRoomFailTimes = 0;

												//一键还原当前按键组和绑定的灯的ifttt的关系
												List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttList();
												for (int i = 0; i < deviceIftttList.size(); i++) {
													if (deviceIftttList.get(i).getGpNo() == sceneButton.get(currentPanelButtonNum).getGpNo()) {
														LogUtils.d("Jas", currentPanelButtonNum + " 删除灯和ifttt的关系 设备短地址：" + (int) deviceIftttList.get(i).getDeviceShortId() + " 按键组：" + sceneButton.get(currentPanelButtonNum).getGpNo());
														DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIftttList.get(i));
														if (deviceIftttList.get(i).getRuleInstID() != 0) {
															DataBaseUtil.deleteIftttByRuleInstId(deviceIftttList.get(i).getRuleInstID());
														}
													}
												}

												//开始退出当前面板按钮对应组
												currentPanelButtonNum++;
												// Unlike the command button pass, this pass walks
												// every linked scene button before the panel leaves
												// its room.
												if (currentPanelButtonNum < sceneButton.size()) {

													try {
														Thread.sleep(320);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}

													devices.clear();
													List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
													for (int i = 0; i < listdevice2.size(); i++) {
														//只有灯才能加组/退组
														if (listdevice2.get(i) instanceof Light) {
															devices.add(listdevice2.get(i));
														}
													}

													if (DeviceManager.getInstance().getConnectDevice() == null) {
														if (BusinessManager.getInstance().getCurrentTarget() != 24) {
															setCurrentTarget(-1);
														}
														callBack.onFail(901, null, null);
													} else {
														//发送进度
														if (BusinessManager.getInstance().getCurrentTarget() != 24) {
															Intent intent2 = new Intent("progress_detail");
															intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1 + 1, sceneButton.size() + 1));
															BroadCastManager.getInstance().sendBroadCast(intent2);
															LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1 + 1) + " of " + (sceneButton.size() + 1) + ")");
														}
														DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), sceneButton.get(currentPanelButtonNum).getGpNo(), sceneTopSuccess);
													}
												} else {
													//断开连接
													if (DeviceManager.getInstance().getConnectDevice() != null) {
														DeviceManager.getInstance().getConnectDevice().stopMesh();
													}
													panelJoinQuitRoomFailTimes = 0;
													//所有场景按键退组成功，面板本身退出所在房间对应组
													device.QUIT_ROOM(new IMsgCallBack() {
														@Override
														public void onSuccess(int succode, String content, List<?> objects) {
															if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																setCurrentTarget(-1);
															}
															callBack.onSuccess(200,null,null);
														}

														@Override
														public void onFail(int failcode, String content, List<?> objects) {
														}
													});
												}
											}

											@Override
											public void onFail(int failcode, String content, List<?> objects) {

												sceneTopSuccess = this;
												panelJoinQuitRoomFailTimes++;
												if (panelJoinQuitRoomFailTimes < 3) {//三次以内
													try {
														Thread.sleep(320);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													LogUtils.d("Jas", "面板退组重试" + panelJoinQuitRoomFailTimes + "次");

													if (DeviceManager.getInstance().getConnectDevice() == null) {
														if (BusinessManager.getInstance().getCurrentTarget() != 24) {
															setCurrentTarget(-1);
														}
														callBack.onFail(901, null, null);
													} else {
														DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), sceneButton.get(currentPanelButtonNum).getGpNo(), this);
													}
												} else {

													if (panelJoinQuitRoomFailTimes == 3) {//三次重试
														if (devices.size() > 0 && devices.size() <= (Integer) SPUtils.get("single_retry_num_retry", 5)) {//单播重试


															singleRetryDeviceNum = 0;
															singleRetrySuccessList.clear();
															LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());

															devices.get(singleRetryDeviceNum).sendDelGroup(sceneButton.get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {
																@Override
																public void onSuccess(int succode, String content, List<?> objects) {
																	singleRetrySuccessList.add(devices.get(singleRetryDeviceNum));
																	singleNext(content);
																}

																@Override
																public void onFail(int failcode, String content, List<?> objects) {
																	singleNext(content);
																}

																private void singleNext(String content) {
																	singleRetryDeviceNum++;
																	if (singleRetryDeviceNum < devices.size()) {
																		LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());
																		devices.get(singleRetryDeviceNum).sendDelGroup(sceneButton.get(currentPanelButtonNum).getGpNo(), this);
																	} else {//重试完成

																		//处理成功的设备
																		for (int i = 0; i < devices.size(); i++) {
																			for (int j = 0; j < singleRetrySuccessList.size(); j++) {
																				if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(devices.get(i).getMac())) {
																					LogUtils.d("Jas", "设备单播重试成功：" + devices.get(i).getMac());
																					devices.remove(i);
																					i--;
																					break;
																				}
																			}
																		}
																		if (devices.size() == 0) {
																			panelQuitSceneButtonSuccess();
																		} else {
																			panelJoinQuitRoomFailTimes = 0;

																			if (DeviceManager.getInstance().getConnectDevice() == null) {
																				if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																					setCurrentTarget(-1);
																				}
																				callBack.onFail(903, null, null);
																			} else {
																				DeviceManager.getInstance().setNoResDevices(devices);
																				if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																					setCurrentTarget(-1);
																				}
																				callBack.onFail(901, content, devices);
																			}
																		}
																	}
																}
															});
														} else {//不满足单播重试条件
															panelJoinQuitRoomFailTimes = 0;

															if (DeviceManager.getInstance().getConnectDevice() == null) {
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(901, null, null);
															} else {
																DeviceManager.getInstance().setNoResDevices(devices);
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(failcode, content, devices);
															}
														}
													} else {//超过三次
														panelJoinQuitRoomFailTimes = 0;

														if (DeviceManager.getInstance().getConnectDevice() == null) {
															if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																setCurrentTarget(-1);
															}
															callBack.onFail(901, null, null);
														} else {
															DeviceManager.getInstance().setNoResDevices(devices);
															if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																setCurrentTarget(-1);
															}
															callBack.onFail(failcode, content, devices);
														}
													}
												}
											}
										});
									} else {    //没有场景按键
										//断开连接
										if (DeviceManager.getInstance().getConnectDevice() != null) {
											DeviceManager.getInstance().getConnectDevice().stopMesh();
										}
										LogUtils.d("Jas", "没有需要退出的场景按键组");
										device.QUIT_ROOM(new IMsgCallBack() {
											@Override
											public void onSuccess(int succode, String content, List<?> objects) {
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onSuccess(200,null,null);
											}

											@Override
											public void onFail(int failcode, String content, List<?> objects) {
											}
										});
									}
								}
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {

								topSuccess = this;
								panelJoinQuitRoomFailTimes++;
								if (panelJoinQuitRoomFailTimes < 3) {//三次以内
									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									LogUtils.d("Jas", "面板退组重试" + panelJoinQuitRoomFailTimes + "次");

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), this);
									}
								} else {

									if (panelJoinQuitRoomFailTimes == 3) {//三次重试
										if (devices.size() > 0 && devices.size() <= (Integer) SPUtils.get("single_retry_num_retry", 5)) {//单播重试


											singleRetryDeviceNum = 0;
											singleRetrySuccessList.clear();
											LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());

											devices.get(singleRetryDeviceNum).sendDelGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {
												@Override
												public void onSuccess(int succode, String content, List<?> objects) {
													singleRetrySuccessList.add(devices.get(singleRetryDeviceNum));
													singleNext(content);
												}

												@Override
												public void onFail(int failcode, String content, List<?> objects) {
													singleNext(content);
												}

												private void singleNext(String content) {
													singleRetryDeviceNum++;
													if (singleRetryDeviceNum < devices.size()) {
														LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());
														devices.get(singleRetryDeviceNum).sendDelGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), this);
													} else {//重试完成

														//处理成功的设备
														for (int i = 0; i < devices.size(); i++) {
															for (int j = 0; j < singleRetrySuccessList.size(); j++) {
																if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(devices.get(i).getMac())) {
																	LogUtils.d("Jas", "设备单播重试成功：" + devices.get(i).getMac());
																	devices.remove(i);
																	i--;
																	break;
																}
															}
														}
														if (devices.size() == 0) {
															panelQuitGroupSuccess();
														} else {
															LogUtils.d("Jas", "失败设备个数: " + devices.size());
															panelJoinQuitRoomFailTimes = 0;

															if (DeviceManager.getInstance().getConnectDevice() == null) {
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(903, null, null);
															} else {
																DeviceManager.getInstance().setNoResDevices(devices);
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(901, content, devices);
															}
														}
													}
												}
											});
										} else {//不满足单播重试条件
											panelJoinQuitRoomFailTimes = 0;

											if (DeviceManager.getInstance().getConnectDevice() == null) {
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(901, null, null);
											} else {
												DeviceManager.getInstance().setNoResDevices(devices);
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(failcode, content, devices);
											}
										}
									} else {//超过三次
										panelJoinQuitRoomFailTimes = 0;

										if (DeviceManager.getInstance().getConnectDevice() == null) {
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(901, null, null);
										} else {
											DeviceManager.getInstance().setNoResDevices(devices);
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(failcode, content, devices);
										}
									}
								}
							}
						});
					}
				} else {//房间内没有灯具，直接加删面板对应组

					if (isJoin) {
						device.JOIN_ROOM(new IMsgCallBack() {
							@Override
							public void onSuccess(int succode, String content, List<?> objects) {
								if (BusinessManager.getInstance().getCurrentTarget() != 24) {
									setCurrentTarget(-1);
								}
								callBack.onSuccess(200,null,null);
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {
							}
						});
					} else {
						device.QUIT_ROOM(new IMsgCallBack() {
							@Override
							public void onSuccess(int succode, String content, List<?> objects) {
								if (BusinessManager.getInstance().getCurrentTarget() != 24) {
									setCurrentTarget(-1);
								}
								callBack.onSuccess(200,null,null);
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {
							}
						});
					}
				}
			} else {//离线
				if (BusinessManager.getInstance().getCurrentTarget() != 24) {
					setCurrentTarget(-1);
				}
				callBack.onFail(910, null, null);
			}
		} else {//设备版本与最新版本不一致
			if (BusinessManager.getInstance().getCurrentTarget() != 24) {
				setCurrentTarget(-1);
			}
			callBack.onFail(901, null, null);
		}
	}
}
