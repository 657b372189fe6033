/*
 * Fills a scene-editing list with one row per device. Lights get on/off buttons, a star brightness
 * bar and, for Warm lights, a colour temperature bar. Curtain motors get join buttons, a position
 * bar and, for shutters, an angle bar. setData supplies the devices plus a parallel list of
 * entities: each entity's type picks its row's header style, and the first entity sets the static
 * group flag iscopy. Row controls call the adapter's action methods, which find the clicked
 * device's label group through getLabelDevices, update the models and the cached holders in
 * viewHolderList, and send commands through the activity's sendCmd; a device whose label code is
 * "0" is handled alone.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.DooyaMotorActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.entity.BaseDeviceEntity;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.CctSeekbar;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorOpenClose;
import com.ixvizo.sdk.device.LightCurtainMotorRoller;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.LightOnlySwitch;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.ArrayList;
import java.util.List;

public class CustomSceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so the static getLabelDevices can read it. Both the constructor and setData assign
     * it, so every adapter instance sees the list that was set last.
     */
    private static List<BaseControlDevice> mData;

    private CustomSceneActivity mActivity;
    private Context mContext;
    /**
     * Static group flag that the row holders read. When true, actions apply to every device
     * sharing the clicked device's label code. It starts false; setData sets it from the first
     * entity's type, and an empty entity list leaves the old value.
     */
    private static boolean iscopy = false;
    /**
     * Parallel to mData: entry i gives the header type of row i. setData must set it before any
     * row is bound, and it must be at least as long as mData.
     */
    private List<BaseDeviceEntity> baseDeviceEntities;

    /**
     * Shared by the motor holders' setPosition and setAngel; the light commands create a new
     * PublicManager for each send.
     */
    PublicManager publicManager = null;

    /**
     * Each holder is stored at the index of the position it was last bound to, and the action
     * methods look them up by adapter position. An index at or past the end, or an empty entry,
     * leaves that row untouched.
     */
    private List<RecyclerView.ViewHolder> viewHolderList = new ArrayList<>();

    /**
     * baseDeviceEntities stays null here, so setData has to run before the first bind.
     */
    public CustomSceneAdapter(CustomSceneActivity activity, List<BaseControlDevice> mData) {
        this.mContext = activity;
        this.mActivity = activity;
        this.mData = mData;
        publicManager = new PublicManager();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows inside mData that are not curtain motors get type 2, the light row. Motors and any
        // position past the end get type 1, the motor row.
        return position < mData.size() && !(mData.get(position) instanceof LightCurtainMotor) ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder;
        // Type 2 inflates the light layout; every other type, including 1, inflates the motor
        // layout.
        if (viewType == 2) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.item_custom_scene, parent, false);
            mViewHolder = new LightViewHolder(mView);
        } else {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.item_doyyamotor, parent, false);
            mViewHolder = new DoyyaMotorViewHolder(mView);
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled holder may still sit at the index of its previous row. That slot is emptied
        // first, so an action on the old row no longer reaches this holder.
        int oldIndex = viewHolderList.indexOf(holder);
        if (oldIndex >= 0)
            viewHolderList.set(oldIndex, null);
        // Pads with null so that set(position) is in range. Example: binding position 5 into a
        // list of size 2 adds four nulls, giving size 6.
        while (viewHolderList.size() <= position)
            viewHolderList.add(null);
        viewHolderList.set(position, holder);
        if (holder instanceof LightViewHolder) {
            LightViewHolder viewHolder = (LightViewHolder) holder;
            if (position < mData.size()) {
                BaseControlDevice device = mData.get(position);
                viewHolder.setEntity(device);
                // The header style comes from the entity at the same index as the device.
                setHeadView(holder, device, baseDeviceEntities.get(position).getType());
            }
        }

        else if (holder instanceof DoyyaMotorViewHolder) {
            DoyyaMotorViewHolder viewHolder = (DoyyaMotorViewHolder) holder;
            if (position < mData.size()) {
                // The cast holds because a motor holder is only bound at positions whose view type
                // is 1, and inside mData those are curtain motors.
                LightCurtainMotor device = (LightCurtainMotor) mData.get(position);
                viewHolder.setEntity(device,holder);
                setHeadView(holder, device, baseDeviceEntities.get(position).getType());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces both lists and redraws every row. Example: a first entity of type 1 or 2 turns
     * group mode on; type 3 turns it off.
     */
    public void setData(List<BaseControlDevice> mData, List<BaseDeviceEntity> baseDeviceEntities) {
        this.mData = mData;
        this.baseDeviceEntities = baseDeviceEntities;
        if (ListUtil.isNotEmpty(baseDeviceEntities)) {
            iscopy = baseDeviceEntities.get(0).getType() == 3 ? false : true;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter reads, not a copy.
     */
    public List<BaseControlDevice> getDeviceList() {
        return mData;
    }

    /**
     * Styles a row header by type. Type 1 shows the label name with a 30 pixel top margin. Type 2
     * shows the divider and background with no margin. Type 3 hides all three with a 20 pixel
     * margin. Any other type leaves the views and margin as an earlier bind left them. The casts
     * expect a Light for a light holder and a curtain motor for a motor holder.
     */
    public static void setHeadView(RecyclerView.ViewHolder holder, BaseControlDevice device, int type) {
        if(holder instanceof LightViewHolder) {

            LightViewHolder viewHolder = (LightViewHolder) holder;

            Light light = (Light) device;
            String name = light.getLabel();
            viewHolder.tvlablename.setText(name);
            // The params are changed in place and then set back so the new margin takes effect;
            // the cast needs the row to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)viewHolder.llsceneitem.getLayoutParams();

            if (type == 1) {
                viewHolder.tvlablename.setVisibility(View.VISIBLE);
                viewHolder.viewline1.setVisibility(View.GONE);
                viewHolder.viewbg.setVisibility(View.GONE);
                layoutParam.setMargins(0,30,0, 0);
                viewHolder.llsceneitem.setLayoutParams(layoutParam);
            } else if (type == 2) {
                viewHolder.tvlablename.setVisibility(View.GONE);
                viewHolder.viewline1.setVisibility(View.VISIBLE);
                viewHolder.viewbg.setVisibility(View.VISIBLE);
                layoutParam.setMargins(0,0,0, 0);
                viewHolder.llsceneitem.setLayoutParams(layoutParam);
            } else if (type == 3) {
                viewHolder.tvlablename.setVisibility(View.GONE);
                viewHolder.viewline1.setVisibility(View.GONE);
                viewHolder.viewbg.setVisibility(View.GONE);
                layoutParam.setMargins(0,20,0, 0);
                viewHolder.llsceneitem.setLayoutParams(layoutParam);
            }
        } else if(holder instanceof DoyyaMotorViewHolder) {

            DoyyaMotorViewHolder viewHolder = (DoyyaMotorViewHolder) holder;

            LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) device;
            String name = lightCurtainMotor.getLabel();
            viewHolder.tvlablename.setText(name);
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)viewHolder.llsceneitem.getLayoutParams();

            if (type == 1) {
                viewHolder.tvlablename.setVisibility(View.VISIBLE);
                viewHolder.viewline1.setVisibility(View.GONE);
                viewHolder.viewbg.setVisibility(View.GONE);
                layoutParam.setMargins(0,30,0, 0);
                viewHolder.llsceneitem.setLayoutParams(layoutParam);
            } else if (type == 2) {
                viewHolder.tvlablename.setVisibility(View.GONE);
                viewHolder.viewline1.setVisibility(View.VISIBLE);
                viewHolder.viewbg.setVisibility(View.VISIBLE);
                layoutParam.setMargins(0,0,0, 0);
                viewHolder.llsceneitem.setLayoutParams(layoutParam);
            } else if (type == 3) {
                viewHolder.tvlablename.setVisibility(View.GONE);
                viewHolder.viewline1.setVisibility(View.GONE);
                viewHolder.viewbg.setVisibility(View.GONE);
                layoutParam.setMargins(0,20,0, 0);
                viewHolder.llsceneitem.setLayoutParams(layoutParam);
            }
        }

    }

    /**
     * Switches lights on or off, or marks motors as joined or not joined to the scene. It acts on
     * the clicked row and, in group mode, on every device sharing its label code. The iscopy
     * parameter hides the static field of the same name. Views are updated through the cached
     * holders, then the list is redrawn.
     */
    public void OnOffAction(final Boolean iscopy, final int clickPosition,final boolean isopen) {
        // Null when clickPosition is past the end; the range check below then skips everything.
        final List<BaseControlDevice> labelDevices = getLabelDevices(clickPosition);
        if(clickPosition < mData.size()) {
            // Label code "0" marks a device outside any group, which goes to the single-device
            // branch at the end.
            if(!mData.get(clickPosition).getLabelCode().equals("0")) {
                if (iscopy) {
                    //设置数据源
                    for (int i = 0; i < labelDevices.size(); i++) {
                        BaseControlDevice device = labelDevices.get(i);
                        // Maps the group member back to its row index, which is also its slot in
                        // viewHolderList.
                        int position = mData.indexOf(device);
                        if(position>=mData.size())
                            return;
                        BaseControlDevice baseControlDevice = mData.get(position);
                        // The model changes first: motors record their join state, and every other
                        // group member is treated as a light and takes switch state 1 or 0.
                        if (baseControlDevice instanceof LightCurtainMotor) {
                            LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) baseControlDevice;
                            lightCurtainMotor.setJoinScene(isopen);
                        } else {
                            Light light = (Light) baseControlDevice;
                            light.setSwitchState(isopen ? 1 : 0);
                        }
                        // A missing row holder only skips that row; its model is already updated.
                        if (position >= viewHolderList.size())
                            continue;
                        RecyclerView.ViewHolder currentViewholder = viewHolderList.get(position);
                        if (device instanceof LightCurtainMotor) {
                            if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                                doyyaMotorViewHolder.setJoinState(isopen);
                            }
                        } else if (device instanceof Light) {
                            if (currentViewholder instanceof LightViewHolder) {
                                LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                                lightViewHolder.LightOnOffState(device, isopen, labelDevices);
                            }
                        }
                    }
                    // Redraws all rows from the updated models before the command goes out.
                    notifyDataSetChanged();
                    //并且群发sdk
                    mActivity.sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback callback) throws Exception {
                            // The whole labelDevices list, motors included, goes to a single SDK
                            // call.
                            new PublicManager().SEND_SINGLE_OPEN_CLOSE_ONE_BY_ONE(isopen, labelDevices, callback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int succode, String content, List<?> objects) {

                        }

                        @Override
                        public void fail(int failcode, String content, List<?> objects) {
                            // Only failures are reported, through the activity's failure dialog
                            // with the SDK's code.
                            mActivity.cmdFailDialog(failcode);
                        }
                    });
                } else {
                    // Group mode off: only the clicked row changes, and only when its index lies
                    // within the holder cache.
                    if(clickPosition<mData.size()) {
                        BaseControlDevice device = mData.get(clickPosition);
                        if(clickPosition<viewHolderList.size()) {
                            RecyclerView.ViewHolder currentViewholder = viewHolderList.get(clickPosition);
                            if (device instanceof LightCurtainMotor) {
                                if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                    DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                                    // A motor's model changes only when its cached slot holds a
                                    // motor holder, and no command is sent for motors.
                                    doyyaMotorViewHolder.setJoinState(isopen);
                                    LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) device;
                                    lightCurtainMotor.setJoinScene(isopen);
                                }
                            } else if (device instanceof Light) {
                                if (currentViewholder instanceof LightViewHolder) {
                                    LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                                    lightViewHolder.LightOnOffState(device, isopen, labelDevices);
                                    device.setSwitchState(isopen ? 1 : 0);
                                }
                                // The light command is sent even when the cached slot is empty or
                                // holds another holder type; only the model and view update depend
                                // on the holder.
                                final Light light = (Light) device;
                                mActivity.sendCmd(new RunAction() {
                                    @Override
                                    public void run(CmdMsgCallback callback) throws Exception {
                                        new PublicManager().SEND_SINGLE_OPEN_CLOSE(isopen, light, callback);
                                    }
                                }, new AppCmdCallback.Callback() {
                                    @Override
                                    public void success(int succode, String content, List<?> objects) {
                                    }

                                    @Override
                                    public void fail(int failcode, String content, List<?> objects) {
                                        mActivity.cmdFailDialog(failcode);
                                    }
                                });

                            }
                            // The redraw happens only when clickPosition lies within
                            // viewHolderList.
                            notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Same single-device handling for a device whose label code is "0", whatever the
                // group flag says.
                if(clickPosition<mData.size()) {
                    BaseControlDevice device = mData.get(clickPosition);
                    if(clickPosition<viewHolderList.size()) {
                        RecyclerView.ViewHolder currentViewholder = viewHolderList.get(clickPosition);
                        if (device instanceof LightCurtainMotor) {
                            if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                                doyyaMotorViewHolder.setJoinState(isopen);
                                LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) device;
                                lightCurtainMotor.setJoinScene(isopen);
                            }
                        } else if (device instanceof Light) {
                            if (currentViewholder instanceof LightViewHolder) {
                                LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                                lightViewHolder.LightOnOffState(device, isopen, labelDevices);
                                device.setSwitchState(isopen ? 1 : 0);
                            }
                            final Light light = (Light) device;
                            mActivity.sendCmd(new RunAction() {
                                @Override
                                public void run(CmdMsgCallback callback) throws Exception {
                                    new PublicManager().SEND_SINGLE_OPEN_CLOSE(isopen, light, callback);
                                }
                            }, new AppCmdCallback.Callback() {
                                @Override
                                public void success(int succode, String content, List<?> objects) {
                                }

                                @Override
                                public void fail(int failcode, String content, List<?> objects) {
                                    mActivity.cmdFailDialog(failcode);
                                }
                            });

                        }
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Applies a star step from 0 to 18 to the clicked light or, in group mode, to each light
     * sharing its label code, through each row holder's setBrCmd. With isSendSdk false, only the
     * models and views change during a drag; with true, the value is also sent.
     */
    public void BrightAction(final Boolean iscopy, final int clickPosition, final int progress, final boolean isSendSdk) {
        final List<BaseControlDevice> labelDevices = getLabelDevices(clickPosition);
        if(clickPosition<mData.size()) {
            // Group handling needs both the passed flag and a label code other than "0".
            boolean isCopy = mData.get(clickPosition).getLabelCode().equals("0") ? false : iscopy;
            if (isCopy) {
                //设置数据源
                for (int i = 0; i < labelDevices.size(); i++) {
                    BaseControlDevice device = labelDevices.get(i);
                    // Row index of the group member. A member whose index is past the end of the
                    // cache is skipped, and the loop goes on with the next.
                    int position = mData.indexOf(device);
                    // A missing holder skips only that light.
                    if(position>=viewHolderList.size())
                        continue;
                    RecyclerView.ViewHolder currentViewholder = viewHolderList.get(position);
                    if (device instanceof LightCurtainMotor) {
                        if (currentViewholder instanceof DoyyaMotorViewHolder) {
                            DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                        }
                    } else if (device instanceof Light) {
                        if (currentViewholder instanceof LightViewHolder) {
                            LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                            Light light = (Light) device;
                            // Each cached light holder applies the step to its own light and
                            // carries the group list along for the group send inside setBrCmd.
                            lightViewHolder.setBrCmd(progress, light, iscopy, labelDevices, isSendSdk);
                        }
                    }
                }
            } else {
                if(clickPosition<mData.size()) {
                    BaseControlDevice device = mData.get(clickPosition);
                    if(clickPosition<viewHolderList.size()) {
                        RecyclerView.ViewHolder currentViewholder = viewHolderList.get(clickPosition);
                        if (device instanceof LightCurtainMotor) {
                            if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                            }
                        } else if (device instanceof Light) {
                            if (currentViewholder instanceof LightViewHolder) {
                                LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                                Light light = (Light) device;
                                // isCopy is false on this path, so setBrCmd sends to this light
                                // alone.
                                lightViewHolder.setBrCmd(progress, light, isCopy, labelDevices, isSendSdk);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Sets the colour temperature on the clicked light or, in group mode, on each light sharing
     * its label code, through the holders' setCctCmd. Drag updates pass isSendSdk false; the final
     * value passes true.
     */
    public void CctAction(final Boolean iscopy, final int clickPosition , final int progress, final boolean isSendSdk) {
        final List<BaseControlDevice> labelDevices = getLabelDevices(clickPosition);
        if(clickPosition<mData.size()) {
            if (mData.get(clickPosition).getLabelCode().equals("0") ? false : iscopy) {
                //设置数据源
                for (int i = 0; i < labelDevices.size(); i++) {
                    BaseControlDevice device = labelDevices.get(i);
                    int position = mData.indexOf(device);
                    // Here a member whose index is past the end of the cache ends the whole loop,
                    // so members after it in mData order keep their old values.
                    if (position >= viewHolderList.size()) {
                        return;
                    }
                    RecyclerView.ViewHolder currentViewholder = viewHolderList.get(position);
                    if (device instanceof LightCurtainMotor) {
                        if (currentViewholder instanceof DoyyaMotorViewHolder) {
                            DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                        }
                    } else if (device instanceof Light) {
                        if (currentViewholder instanceof LightViewHolder) {
                            LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                            Light light = (Light) device;
                            // setCctCmd itself chooses between group and single send, from the
                            // static flag and the label code.
                            lightViewHolder.setCctCmd(progress, light, labelDevices, isSendSdk);
                        }
                    }
                }
            } else {
                if(clickPosition<mData.size()) {
                    BaseControlDevice device = mData.get(clickPosition);
                    if(clickPosition<viewHolderList.size()) {
                        RecyclerView.ViewHolder currentViewholder = viewHolderList.get(clickPosition);
                        if (device instanceof LightCurtainMotor) {
                            if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                            }
                        } else if (device instanceof Light) {
                            if (currentViewholder instanceof LightViewHolder) {
                                LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;
                                Light light = (Light) device;
                                lightViewHolder.setCctCmd(progress, light, labelDevices, isSendSdk);
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Moves the clicked motor's position or a shutter's slat angle, for the motor alone or for its
     * label group. A doyyaPosition of -1 marks an angle change; otherwise an angel of -1 marks a
     * position change. Example: the position bar calls (step, -1) and the angle bar calls (-1,
     * step); when both values are set, nothing changes.
     */
    public void DoyyaAction(final Boolean iscopy, final int clickPosition , final int doyyaPosition ,final int angel, final boolean isSendSdk) {
        final List<BaseControlDevice> labelDevices = getLabelDevices(clickPosition);
            if(clickPosition<mData.size()){
                if (mData.get(clickPosition).getLabelCode().equals("0") ? false : iscopy) {
                    for (int i = 0; i < labelDevices.size(); i++) {
                        BaseControlDevice device = labelDevices.get(i);
                        int position = mData.indexOf(device);
                        // As in CctAction, a member whose index is past the end of the cache stops
                        // the loop.
                        if(position>=viewHolderList.size())
                            return;
                        RecyclerView.ViewHolder currentViewholder = viewHolderList.get(position);
                        if (device instanceof LightCurtainMotor) {
                            if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                                LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) device;
                                if(doyyaPosition==-1) {
                                    // Angle changes apply only to shutter motors; other motor
                                    // kinds skip them.
                                    if (device instanceof LightCurtainMotorShutter) {
                                        LightCurtainMotorShutter lightCurtainMotorShutter = (LightCurtainMotorShutter) device;
                                        doyyaMotorViewHolder.setAngel(angel, lightCurtainMotorShutter, labelDevices, isSendSdk);
                                    }
                                } else {
                                    if(angel==-1)
                                        doyyaMotorViewHolder.setPosition(doyyaPosition, lightCurtainMotor, labelDevices, isSendSdk);
                                }
                            }
                        } else if (device instanceof Light) {
                            if (currentViewholder instanceof LightViewHolder) {
                                LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;


                            }
                        }
                    }
                } else {
                    if(clickPosition<mData.size()) {
                        // Single motor: label code "0", or group mode is off.
                        BaseControlDevice device = mData.get(clickPosition);
                        if(clickPosition<viewHolderList.size()) {
                            RecyclerView.ViewHolder currentViewholder = viewHolderList.get(clickPosition);
                            if (device instanceof LightCurtainMotor) {
                                if (currentViewholder instanceof DoyyaMotorViewHolder) {
                                    DoyyaMotorViewHolder doyyaMotorViewHolder = (DoyyaMotorViewHolder) currentViewholder;
                                    LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) device;
                                    if(doyyaPosition==-1) {
                                        if (device instanceof LightCurtainMotorShutter) {
                                            LightCurtainMotorShutter lightCurtainMotorShutter = (LightCurtainMotorShutter) device;
                                            doyyaMotorViewHolder.setAngel(angel, lightCurtainMotorShutter, labelDevices, isSendSdk);
                                        }
                                    } else {
                                        if(angel==-1)
                                            doyyaMotorViewHolder.setPosition(doyyaPosition, lightCurtainMotor, labelDevices, isSendSdk);
                                    }
                                }
                            } else if (device instanceof Light) {
                                if (currentViewholder instanceof LightViewHolder) {
                                    LightViewHolder lightViewHolder = (LightViewHolder) currentViewholder;

                                }
                            }
                        }

                    }
                }
        }
    }

    /**
     * Collects every device in the static mData whose label code equals that of the device at
     * position, in list order, with that device included. Returns null when position is at or past
     * the end. For label code "0" this would gather all ungrouped devices, so callers check for
     * "0" to keep such devices separate.
     */
    public static List<BaseControlDevice> getLabelDevices(int position) {
        List<BaseControlDevice> labeldevices = null;
        if(position >= mData.size())
            return labeldevices;
        String currentLabelcode = mData.get(position).getLabelCode();
        labeldevices = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getLabelCode().equals(currentLabelcode)) {
                labeldevices.add(mData.get(i));
            }
        }
        return labeldevices;
    }

    /**
     * 根据亮度算出百分比
     */

    public int[] getProcessByBright(int bright) {
        // Turns a stored brightness back into a star step from 0 to 18 and a shown percent. Each
        // step spans 12.75: the quotient is floored, raised by one when bright falls strictly
        // inside a step, and then lowered by two for the 25.5 base. Example: bright 38 gives 38 /
        // 12.75 = 2.98, floored to 2, raised to 3, minus 2 = step 1, shown as 15%.
        double d = Math.floor(bright == 25.5 ? 0 : (bright / 12.75));
        int process = (int) d;
        if(bright > process*12.75 && bright < (process+1)*12.75) {
            process = process + 1;
        }
        if(process-2 < 0) {
            process = 0;
        } else {
            process = process-2;
        }
        // The percent is step * 5 + 10, and step 0 also gives 10; for example step 18 (bright 255)
        // gives 100.
        return new int[]{process, (process==0?10:(process * 5 + 10))};
    }

    /**
     * Row holder for lights. It also listens to its own colour temperature bar and star bar, and
     * routes every change through the adapter's action methods using its current adapter position.
     */
    class LightViewHolder extends RecyclerView.ViewHolder implements CctSeekbar.OnCctSeekBarChangeListener, StarRatingView.OnRateChangeListener {
        @Bind(R.id.tv_light_name)
        TextView tvLightName;
        @Bind(R.id.tv_per)
        TextView tvPer;
        @Bind(R.id.btn_on)
        Button btnOn;
        @Bind(R.id.btn_off)
        Button btnOff;
        @Bind(R.id.cct_container)
        RelativeLayout cctContainer;
        @Bind(R.id.cct_seekbar)
        CctSeekbar cctSeekbar;
        @Bind(R.id.tv_custom_cct)
        TextView mCctValueTxt;
        @Bind(R.id.rl_control_item_bottom)
        RelativeLayout rlControlItemBottom;
        @Bind(R.id.v_plus)
        View vPlus;
        @Bind(R.id.v_less)
        View vLess;
        @Bind(R.id.starRatingView)
        StarRatingView starRatingView;
        @Bind(R.id.ll_scene_item)
        LinearLayout llsceneitem;
        @Bind(R.id.tv_lablename)
        TextView tvlablename;
        @Bind(R.id.view_line1)
        View viewline1;
        @Bind(R.id.view_bg)
        View viewbg;

        LightViewHolder(View view) {
            super(view);
            // The fields stay null until bind runs, so the listeners can only be registered after
            // it.
            ButterKnife.bind(this, view);
            cctSeekbar.setOnCctSeekBarChangeListener(this);
            starRatingView.setOnRateChangeListener(this);
        }

        /**
         * Draws the light's state. The lower control area shows only for lights that are on and
         * are not switch-only. A stored brightness of 0 also forces the model's switch state to 0
         * and gives the on button its off style. The colour temperature area shows only for Warm
         * lights that are on.
         */
        public void setEntity(final BaseControlDevice device) {

            Light light = (Light) device;
            tvLightName.setText(device.getDeviceName());

            if (light instanceof LightOnlySwitch) {
                rlControlItemBottom.setVisibility(View.GONE);
            } else {
                if (device.getSwitchState() == 0) {
                    rlControlItemBottom.setVisibility(View.GONE);
                } else {
                    rlControlItemBottom.setVisibility(View.VISIBLE);
                }

            }

                // This check also runs for switch-only lights.
                if (light.getBright() == 0) {
                    light.setSwitchState(0);
                    rlControlItemBottom.setVisibility(View.GONE);
                    btnOn.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                    btnOn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
                }
                int bright = light.getBright();
                // Example: bright 76 gives star step 4 and "30%".
                starRatingView.setProgress(getProcessByBright(bright)[0]);
                tvPer.setText(getProcessByBright(bright)[1] + "%");

            btnOn.setTextColor(ContextCompat.getColorStateList(mContext, light.getSwitchState() == 0 ? R.color.font_enable_grey_white : R.color.font_enable_blue_white));
            btnOn.setBackground(ContextCompat.getDrawable(mContext, light.getSwitchState() == 0 ? R.drawable.check_off_state_btn : R.drawable.selector_btn));
            if ((light instanceof Warm) && light.getSwitchState() != 0) {
                cctContainer.setVisibility(View.VISIBLE);
                Resources res = mContext.getResources();
                String content = res.getString(R.string.percent_ccte);
                mCctValueTxt.setText(String.format(content, light.getCct()));
            } else {
                cctContainer.setVisibility(View.GONE);
            }
            // The colour temperature bar and its text are refreshed even when that area is hidden,
            // and the text follows the bar's stored progress.
            cctSeekbar.setProgress(light.getCct());
            mCctValueTxt.setText(String.format(mContext.getResources().getString(R.string.percent_ccte), cctSeekbar.getProgress()));
        }

        @OnClick({R.id.btn_on, R.id.btn_off,R.id.v_plus, R.id.v_less})
        public void onViewClicked(View view) {

            // Each branch passes the adapter position at click time, which indexes both mData and
            // viewHolderList.
            switch (view.getId()) {
                case R.id.btn_on:
                    OnOffAction(iscopy, getPosition(),true);
                    break;
                case R.id.btn_off:
                    OnOffAction(iscopy, getPosition(),false);
                    break;
                case R.id.v_less:
                    // The minus button stops at step 0 and the plus button at step 18.
                    int progressless = starRatingView.getProgress();
                    if(progressless>0){
                        progressless--;
                        starRatingView.setProgress(progressless);
                        // The percent label is found through the star bar's parent and the view
                        // with id rl inside it, not through tvPer, so the layout has to keep that
                        // nesting.
                        RelativeLayout rl_process = (RelativeLayout) starRatingView.getParent();
                        RelativeLayout rl_parent = (RelativeLayout) rl_process.findViewById(R.id.rl);
                        TextView current_per = (TextView) rl_parent.findViewById(R.id.tv_per);
                        // Example: step 2 gives floor(2 * 12.75 + 25.5) = 51, which maps back to
                        // step 2 and "20%".
                        double d = Math.floor(progressless == 0 ? 25.5 : (progressless * 12.75 + 25.5));
                        int bright = (int) d;
                        starRatingView.setProgress(getProcessByBright(bright)[0]);
                        current_per.setText(getProcessByBright(bright)[1] + "%");
                        // A tap has no drag end, so the value is sent at once.
                        BrightAction(iscopy, getPosition(),  progressless, true);

                    }
                    break;
                case R.id.v_plus:
                    int progress = starRatingView.getProgress();
                    if(progress<18) {
                        progress++;
                        starRatingView.setProgress(progress);
                        RelativeLayout rl_process = (RelativeLayout) starRatingView.getParent();
                        RelativeLayout rl_parent = (RelativeLayout) rl_process.findViewById(R.id.rl);
                        TextView current_per = (TextView) rl_parent.findViewById(R.id.tv_per);
                        double d = Math.floor(progress == 0 ? 25.5 : (progress * 12.75 + 25.5));
                        int bright = (int) d;
                        starRatingView.setProgress(getProcessByBright(bright)[0]);
                        current_per.setText(getProcessByBright(bright)[1] + "%");
                        BrightAction(iscopy, getPosition(),  progress, true);
                    }
                    break;
            }

        }

        /**
         * Stores the CCT value in the model and on the bar. When isSendSdk is true it then sends
         * the value, either to every light in labelDevices one by one or to this light alone. The
         * adapter-wide iscopy field and the light's label code make that choice.
         */
        private void setCctCmd(final int progress, final Light light, final List<BaseControlDevice> labelDevices, final boolean isSendSdk) {
            light.setCct(progress);
            cctSeekbar.setProgress(light.getCct());
            mCctValueTxt.setText(String.format(mContext.getResources().getString(R.string.percent_ccte), progress));
            // Only the lights in the group are collected for the group send; motors are left out.
            final List<Light> lights = new ArrayList<>();
            for (int i = 0; i < labelDevices.size(); i++) {
                BaseControlDevice baseControlDevice = labelDevices.get(i);
                if (baseControlDevice instanceof Light) {
                    Light light1 = (Light) baseControlDevice;
                    lights.add(light1);
                }
            }
            if (isSendSdk) {
                mActivity.sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        if (iscopy && !light.getLabelCode().equals("0")) {
                            new PublicManager().SEND_SINGLE_CCT_ONE_BY_ONE(progress, lights, callback);
                        } else {
                            new PublicManager().SEND_SINGLE_CCT(progress, light, callback);
                        }
                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {

                    }

                    @Override
                    public void fail(int failcode, String content, List<?> objects) {
                        mActivity.cmdFailDialog(failcode);
                    }
                });
            }

        }

        /**
         * Turns star step s into brightness floor(25.5 + 12.75 * s), where step 0 gives 25 and
         * step 18 gives 255. Stores that value on the light and shows the matching step and
         * percent. With isSendSdk, sends it to the collected group lights or to this light alone,
         * as the iscopy parameter says; callers that send pass false for label code "0".
         */
        private void setBrCmd(int seekbarprogress, final Light light, final boolean iscopy, final List<BaseControlDevice> labelDevices, final boolean isSendSdk) {
            double d = Math.floor(seekbarprogress == 0 ? 25.5 : (seekbarprogress * 12.75 + 25.5));
            int bright = (int) d;
            light.setBright(bright);
            starRatingView.setProgress(getProcessByBright(bright)[0]);
            tvPer.setText(getProcessByBright(bright)[1] + "%");
            final int finalBright = bright;
            final List<Light> lights = new ArrayList<>();
            for (int i = 0; i < labelDevices.size(); i++) {
                BaseControlDevice baseControlDevice = labelDevices.get(i);
                if (baseControlDevice instanceof Light) {
                    Light light1 = (Light) baseControlDevice;
                    lights.add(light1);
                }
            }

            if (isSendSdk) {
                mActivity.sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        if (iscopy) {
                            new PublicManager().SEND_SINGLE_DIM_ONE_BY_ONE(finalBright, lights, callback);
                        } else {
                            new PublicManager().SEND_SINGLE_DIM(finalBright, light, callback);
                        }
                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {

                    }

                    @Override
                    public void fail(int failcode, String content, List<?> objects) {
                        mActivity.cmdFailDialog(failcode);
                    }
                });
            }
        }

        /**
         * Prepares a light's model for a switch change without sending anything. Switch-only
         * lights get brightness 1. Other lights at brightness 0 are reset to the lowest step (25)
         * through setBrCmd with sending off. The switch state then becomes 1 or 0.
         */
        public void LightOnOffState(BaseControlDevice device, boolean isopen, List<BaseControlDevice> labelDevices) {
            Light light = (Light) device;
            if (light instanceof LightOnlySwitch) {
                light.setBright(1);
            } else {
                if (light.getBright() == 0) {
                    setBrCmd(0, light,iscopy,labelDevices,false);
                }
            }
            light.setSwitchState(isopen ? 1 : 0);
        }

        @Override
        public void onProgressChange(CctSeekbar seekbar, int progress) {
            // Drag updates use isSendSdk false, so only models and views change; onStopTouch sends
            // the final value once.
            CctAction(iscopy, getPosition(), seekbar.getProgress(), false);
        }

        @Override
        public void onStopTouch(CctSeekbar seekbar) {
            CctAction(iscopy, getPosition(), seekbar.getProgress(), true);
        }

        @Override
        public void onRateChange(int rate) {
            // Live rating change: redraws the percent label and updates the models without
            // sending.
            RelativeLayout rl_process = (RelativeLayout) starRatingView.getParent();
            RelativeLayout rl_parent = (RelativeLayout) rl_process.findViewById(R.id.rl);
            TextView current_per = (TextView) rl_parent.findViewById(R.id.tv_per);
            // Same step-to-brightness rule as setBrCmd; for example rate 0 gives 25, shown as step
            // 0 and "10%".
            double d = Math.floor(rate == 0 ? 25.5 : (25.5 + rate * 12.75));
            int bright = (int) d;
            starRatingView.setProgress(getProcessByBright(bright)[0]);
            current_per.setText(getProcessByBright(bright)[1] + "%");
            BrightAction(iscopy, getPosition(), rate, false);
        }

        @Override
        public void onStopTrackingTouch(int rate) {
            // The finger has lifted: the same redraw runs, and this time the value is sent.
            RelativeLayout rl_process = (RelativeLayout) starRatingView.getParent();
            RelativeLayout rl_parent = (RelativeLayout) rl_process.findViewById(R.id.rl);
            TextView current_per = (TextView) rl_parent.findViewById(R.id.tv_per);
            double d = Math.floor(rate == 0 ? 25.5 : (25.5 + rate * 12.75));
            int bright = (int) d;
            starRatingView.setProgress(getProcessByBright(bright)[0]);
            current_per.setText(getProcessByBright(bright)[1] + "%");
            BrightAction(iscopy, getPosition(), rate, true);
        }
    }


    /**
     * Row holder for curtain motors. It has a position bar, an angle bar for shutters, and join
     * and not-join buttons. Its plus buttons stop at position step 10 and angle step 6.
     */
    class DoyyaMotorViewHolder extends RecyclerView.ViewHolder {


        /**
         * Set by setEntity and read by setJoinState, so the holder must be bound before its join
         * state changes.
         */
        LightCurtainMotor device;

        @Bind(R.id.tv_motor_name)
        TextView tvMotroName;


        @Bind(R.id.btn_join)
        Button btnjoin;
        @Bind(R.id.btn_nojoin)
        Button btnnojoin;
        @Bind(R.id.seekbar)
        StarRatingView seekbarPosition;
        @Bind(R.id.tv_process)
        TextView tvProcessPosition;
        @Bind(R.id.seekbar_angel)
        StarRatingView seekbarAngel;
        @Bind(R.id.tv_angel_process)
        TextView tvProcessAngel;
        @Bind(R.id.rl_angel)
        RelativeLayout rlAngel;
        @Bind(R.id.rl_all)
        RelativeLayout rlAll;
        @Bind(R.id.tv_lablename)
        TextView tvlablename;
        @Bind(R.id.ll_scene_item)
        LinearLayout llsceneitem;
        @Bind(R.id.view_line1)
        View viewline1;
        @Bind(R.id.view_bg)
        View viewbg;
        /**
         * The holder passed to setEntity, stored as it is.
         */
        RecyclerView.ViewHolder holder;

        DoyyaMotorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Both bars feed DoyyaAction: position changes pass (step, -1) and angle changes pass
            // (-1, step). Drags only update; lifting the finger also sends.
            seekbarPosition.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                @Override
                public void onRateChange(int rate) {
                    DoyyaAction(iscopy,getPosition(),rate,-1,false);
                }

                @Override
                public void onStopTrackingTouch(int rate) {
                        DoyyaAction(iscopy,getPosition(),rate,-1,true);
                }
            });
            seekbarAngel.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                @Override
                public void onRateChange(int rate) {
                    DoyyaAction(iscopy,getPosition(),-1,rate,false);
                }

                @Override
                public void onStopTrackingTouch(int rate) {
                    DoyyaAction(iscopy,getPosition(),-1,rate,true);
                }
            });

        }

        public void setEntity(final LightCurtainMotor device, RecyclerView.ViewHolder holder) {



            this.device = device;
            this.holder = holder;
            tvMotroName.setText(device.getDeviceName());

            int numPosition = 0;
            int numAngel = 0;
            // Only shutters show the angle area and read an angle; for the other motor kinds
            // numAngel stays 0.
            if (device instanceof LightCurtainMotorShutter) {
                rlAngel.setVisibility(View.VISIBLE);
                numPosition = device.getPercent();
                numAngel = ((LightCurtainMotorShutter) device).getAngel();
            } else if (device instanceof LightCurtainMotorOpenClose) {
                rlAngel.setVisibility(View.GONE);
                numPosition = device.getPercent();
            } else if (device instanceof LightCurtainMotorRoller) {
                rlAngel.setVisibility(View.GONE);
                numPosition = device.getPercent();
            }


            // Both values go through the DooyaMotorActivity conversions before they are used as
            // bar steps.
            numPosition = DooyaMotorActivity.umPositionChange(numPosition);
            numAngel = DooyaMotorActivity.umAngelChange(numAngel);


            if (device instanceof LightCurtainMotorShutter) {
                seekbarAngel.setProgress(numAngel);
                // Each angle step shows as 30 degrees and each position step as 10 percent; for
                // example step 3 shows "90°" and "30%".
                tvProcessAngel.setText(numAngel * 30 + "°");
            }
            seekbarPosition.setProgress(numPosition);
            tvProcessPosition.setText(numPosition * 10 + "%");


            boolean joinState = device.isJoinScene();
            // A joined motor shows the control area with the join button highlighted. Otherwise
            // the area is hidden and both buttons use the off style. Either way the model's flag
            // is written back with the same value.
            if (joinState) {
                rlAll.setVisibility(View.VISIBLE);
                btnjoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn));
                btnjoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_blue_white));
                btnnojoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnnojoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
                device.setJoinScene(true);
            } else {
                rlAll.setVisibility(View.GONE);
                btnjoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnjoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
                btnnojoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnnojoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
                device.setJoinScene(false);
            }


        }

        @OnClick({R.id.rl_low, R.id.rl_add, R.id.rl_angel_low, R.id.rl_angel_add, R.id.btn_join, R.id.btn_nojoin})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.rl_low:
                    int currentProcess = seekbarPosition.getProgress();
                    // Steps are clamped: position to 0..10 and angle to 0..6. For example,
                    // pressing plus at position 10 sends 10 again.
                    currentProcess = currentProcess == 0 ? 0 : (currentProcess - 1);
                    DoyyaAction(iscopy, getPosition(), currentProcess, -1, true);
                    break;
                case R.id.rl_add:
                    int currentProcess1 = seekbarPosition.getProgress();
                    currentProcess1 = currentProcess1 == 10 ? 10 : (currentProcess1 + 1);
                    DoyyaAction(iscopy, getPosition(), currentProcess1, -1, true);
                    break;
                case R.id.rl_angel_low:
                    int currentAngelProcess = seekbarAngel.getProgress();
                    currentAngelProcess = currentAngelProcess == 0 ? 0 : (currentAngelProcess - 1);
                    DoyyaAction(iscopy, getPosition(), -1, currentAngelProcess, true);
                    break;
                case R.id.rl_angel_add:
                    int currentAngelProcess1 = seekbarAngel.getProgress();
                    currentAngelProcess1 = currentAngelProcess1 == 6 ? 6 : (currentAngelProcess1 + 1);
                    DoyyaAction(iscopy, getPosition(), -1, currentAngelProcess1, true);
                    break;
                case R.id.btn_join:

                    // Join and not-join reuse OnOffAction, whose motor branch records the join
                    // state.
                    OnOffAction(iscopy,getPosition(),true);

                    break;
                case R.id.btn_nojoin:

                    OnOffAction(iscopy,getPosition(),false);

                    break;
            }
        }


        /**
         * Stores step * 10 as the model percent but passes the raw step to the SDK. Example: step
         * 7 stores 70, shows "70%" and sends 7. The static iscopy field and the motor's label code
         * pick between a group send to every motor in labelDevices and a send to this motor alone.
         */
        public void setPosition(final int percent, final LightCurtainMotor device, final List<BaseControlDevice> labelDevices, final boolean isSendSdk) {
            //记录position
            device.setPercent(percent*10);
            seekbarPosition.setProgress(percent);
            tvProcessPosition.setText(percent*10 + "%");
            // Only the motors in the group are collected for the group send.
            final List<LightCurtainMotor> lightCurtainMotors = new ArrayList<>();
            for (int i = 0; i < labelDevices.size(); i++) {
                BaseControlDevice baseControlDevice = labelDevices.get(i);
                if (baseControlDevice instanceof LightCurtainMotor) {
                    LightCurtainMotor lightCurtainMotor = (LightCurtainMotor) baseControlDevice;
                    lightCurtainMotors.add(lightCurtainMotor);
                }
            }
            if (isSendSdk) {
                mActivity.sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        // A group send needs the static flag on and a label code other than "0";
                        // publicManager is the adapter's shared instance.
                        if (iscopy && !device.getLabelCode().equals("0")) {
                            publicManager.sendCurtainRunPercentOneByOne(lightCurtainMotors, percent , callback);
                        } else {

                            publicManager.sendCurtainRunPercent(device, percent , callback);

                        }
                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {

                    }

                    @Override
                    public void fail(int failcode, String content, List<?> objects) {
                        mActivity.cmdFailDialog(failcode);
                    }
                });
            }



        }

        /**
         * Stores step * 30 as the shutter's angle and shows it in degrees, but sends the raw step.
         * Example: step 4 stores 120, shows "120°" and sends 4. The group send covers only the
         * shutters in labelDevices, and uses the same rule as setPosition: static flag on and
         * label code not "0".
         */
        public void setAngel(final int percent, final LightCurtainMotorShutter device, final List<BaseControlDevice> labelDevices, final boolean isSendSdk) {

            //记录Angel
            device.setAngel(percent*30);
            seekbarAngel.setProgress(percent);
            tvProcessAngel.setText(percent * 30 + "°");

            final List<LightCurtainMotorShutter> lightCurtainMotors = new ArrayList<>();
            for (int i = 0; i < labelDevices.size(); i++) {
                BaseControlDevice baseControlDevice = labelDevices.get(i);
                if (baseControlDevice instanceof LightCurtainMotorShutter) {
                    LightCurtainMotorShutter lightCurtainMotorShutter = (LightCurtainMotorShutter) baseControlDevice;
                    lightCurtainMotors.add(lightCurtainMotorShutter);
                }
            }

            if (isSendSdk) {
                mActivity.sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        if (iscopy && !device.getLabelCode().equals("0")) {
                            publicManager.sendCurtainShuttleAngleOneByOne(lightCurtainMotors, percent , callback);
                        } else {
                            publicManager.sendChangeShutterAngle(device, percent , callback);
                        }
                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {

                    }

                    @Override
                    public void fail(int failcode, String content, List<?> objects) {
                        mActivity.cmdFailDialog(failcode);
                    }
                });
            }

        }


        /**
         * Records the join state on the bound motor and shows or hides its control area. The
         * button styles change only at the next setEntity, which OnOffAction's redraw brings
         * about.
         */
        public void setJoinState(boolean isjoin) {
            device.setJoinScene(isjoin);
            rlAll.setVisibility(isjoin ? View.VISIBLE : View.GONE);
        }
    }
}
