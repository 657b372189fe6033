/*
 * Binds a list of discovered control devices into rows that show each device's icon, name, status
 * and sensor readings, with add and identify buttons. Each bind reads the current room from
 * PublicManager to choose between add and remove text. It then hands the common fields to
 * DeviceAdapterUtil before filling in readings specific to each sensor type. Static flags shared
 * by every instance switch rows between normal mode and multi-select mode, and a static
 * position-to-boolean map records which rows are ticked; getChooseedDevices turns that map back
 * into devices. Taps are forwarded with the row position to a single OnItemClickListener.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.util.DeviceAdapterUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorDaylightCO2;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceSearchResultAdapter extends RecyclerView.Adapter<DeviceSearchResultAdapter.ViewHolder>
{
    private Context context;
    private List<BaseControlDevice> deviceList;
    private OnItemClickListener onItemClickListener;
    /**
     * Selection state keyed by list position. It is static, so every instance and outside code
     * share one map. The constructor replaces it with a false entry per device, so creating
     * another adapter clears any earlier ticks.
     */
    public static HashMap<Integer, Boolean> isSelected;
    /**
     * When true, rows show the checkbox and the ll area and hide the add button and more icon, and
     * taps on the item, name and sku/mac are ignored. The setter does not rebind, so callers must
     * notify the adapter for visible rows to change.
     */
    public static boolean checkState = false;
    /**
     * When true, the new badge is hidden and the flag is passed to DeviceAdapterUtil along with
     * the RSSI view.
     */
    public static boolean RssiState = false;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    View view;
    public DeviceSearchResultAdapter(Context context, List<BaseControlDevice> deviceList)
    {
        this.context = context;
        this.deviceList = deviceList;
         // Only positions that exist at construction get entries. Later positions read as null,
         // which both getChooseedDevices and onBindViewHolder treat as unticked.
         isSelected = new HashMap<Integer, Boolean>();
         for (int i=0;i<deviceList.size();i++){
           isSelected.put(i, false);
        }
    }
    /**
     * Collects the devices whose positions are ticked, in list order. For example, with ticks {0:
     * false, 1: true, 2: true} over three devices it returns the devices at positions 1 and 2. An
     * empty list yields an empty result.
     */
    public List<BaseControlDevice> getChooseedDevices(){
        List<BaseControlDevice> chooselist=new ArrayList<>();
        for(int i=0;i<getItemCount();i++){
            // Boolean.TRUE.equals counts a missing (null) entry as unticked instead of throwing on
            // unboxing.
            if (Boolean.TRUE.equals(isSelected.get(i))){
                if(i<deviceList.size()){
                    chooselist.add(deviceList.get(i));
                }
            }
        }
       return chooselist;
    }
    public void setCheckBoxState(boolean check){
        checkState=check;
    }
    public void setRssiState(boolean check){
        RssiState=check;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
         view = LayoutInflater.from(context).inflate(R.layout.item_device_search_result, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final BaseControlDevice device = deviceList.get(position);
        // A new PublicManager is created on every bind to read the current room, whose group
        // number decides the add button text below.
        Room room =new PublicManager().GET_CURRENT_ROOM();
        if(device!=null)
        {
            // A device already assigned to a room with the same group number as the current room
            // offers remove. Unassigned devices, and devices in another room, offer add.
            if(device.getRoom()!=null && device.getRoom().getGpNo() == room.getGpNo() )
            {
                holder.addBtn.setText(R.string.remove);
            }
            else
            {
                holder.addBtn.setText(R.string.add);
            }
            // The new badge appears only for devices flagged new while RSSI display is off.
            if(device.isNew()&&!RssiState)
            {
                holder.newImg.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.newImg.setVisibility(View.GONE);
            }
            // Buttons are enabled by type: a Light only while it is online, any Panel or Sensor
            // always, and every other type never.
            if(device instanceof Light)
            {
                if(device.isOnline())
                {
                    holder.addBtn.setEnabled(true);
                    holder.identifyBtn.setEnabled(true);
                }
                else
                {
                    holder.addBtn.setEnabled(false);
                    holder.identifyBtn.setEnabled(false);
                }
            }
            else if(device instanceof Panel ||device instanceof Sensor)
            {
                holder.addBtn.setEnabled(true);
                holder.identifyBtn.setEnabled(true);
            }
            else
            {
                holder.addBtn.setEnabled(false);
                holder.identifyBtn.setEnabled(false);
            }
           // DeviceAdapterUtil fills the shared fields before the type-specific steps below.
           // Visibility and text set afterwards in this method therefore take precedence for any
           // view both touch.
           new DeviceAdapterUtil().deviceAdapter(context, device, holder.img, holder.skuMacTxt, holder.deviceNameTxt, holder.statusTxt, holder.brightLayout, true, holder.itemiverror,holder.itemtvrssi,RssiState,holder.itemdevicelabel,null);

            // Panels and sensors end with the device label hidden, whatever the helper set; every
            // other type shows it.
            if(device instanceof Panel||device instanceof Sensor){
                holder.itemdevicelabel.setVisibility(View.GONE);
            }else{
                holder.itemdevicelabel.setVisibility(View.VISIBLE);
            }
            // The sensor subtypes reuse the same reading slots with different icons. CO2 sensors
            // show daylight, CO2 and a VOC word, and hide the fourth slot's container.
            if (device instanceof SensorDaylightCO2){
                holder.mStatus_icon_2.setImageResource(R.drawable.item_co2_icon);
                holder.mStatus_icon_3.setImageResource(R.drawable.item_voc_icon);
                ((LinearLayout)holder.mStatus_icon_4.getParent()).setVisibility(View.GONE);
                SensorDaylightCO2 device1=(SensorDaylightCO2)device;
                // A zero reading is treated as no data and shown with the two_line placeholder.
                // For example, a daylight of 0 shows the placeholder inside the bright format,
                // while 350 shows "350".
                if (device1.getDaylight()==0){
                    holder.brightTxt.setText(String.format(context.getString(R.string.bright), context.getString(R.string.two_line)));
                }else{
                    holder.brightTxt.setText(String.format(context.getString(R.string.bright), String.valueOf(device1.getDaylight())));

                }
                if (device1.getCo2()==0){
                    holder.temTxt.setText(String.format(context.getString(R.string.label_co2_value), context.getString(R.string.two_line)));

                }else {
                    holder.temTxt.setText(String.format(context.getString(R.string.label_co2_value), String.valueOf( device1.getCo2())));

                }
                // VOC is shown as a level word from getVocState rather than as a number.
                holder.humTxt.setText(getVocState(device1.getVoc()));
            }else if( device instanceof SensorDaylightPM25){
                holder.mStatus_icon_2.setImageResource(R.drawable.tem_icon);
                holder.mStatus_icon_3.setImageResource(R.drawable.hum_icon);
                // Only PM2.5 sensors make the fourth slot's container visible again, so a recycled
                // row that last showed a CO2 or motion sensor gets it back.
                holder.mStatus_icon_4.setImageResource(R.drawable.item_pm25_icon);
                ((LinearLayout)holder.mStatus_icon_4.getParent()).setVisibility(View.VISIBLE);
                SensorDaylightPM25 device1=(SensorDaylightPM25)device;
                if (device1.getDaylight()==0){
                    holder.brightTxt.setText(String.format(context.getString(R.string.bright), context.getString(R.string.two_line)));
                }else{
                    holder.brightTxt.setText(String.format(context.getString(R.string.bright), String.valueOf(device1.getDaylight())));

                }
                // Temperature is compared with exactly 0.0 and printed with Double.toString, so
                // 21.5 shows as "21.5". Humidity goes into the label_pre format.
                if (device1.getTemp()==0.0){
                    holder.temTxt.setText(String.format(context.getString(R.string.tem), context.getString(R.string.two_line)));

                }else {
                    holder.temTxt.setText(String.format(context.getString(R.string.tem), Double.toString( device1.getTemp())));

                }
                if (device1.getHumidity()==0){
                    holder.humTxt.setText(String.format(context.getString(R.string.label_pre), context.getString(R.string.two_line)));

                }else {
                    holder.humTxt.setText(String.format(context.getString(R.string.label_pre), String.valueOf(device1.getHumidity())));

                }
                if (device1.getPm25()==0){
                    holder.mStatusTxt_4.setText(String.format(context.getString(R.string.label_pm25_value), context.getString(R.string.two_line)));

                }else {
                    holder.mStatusTxt_4.setText(String.format(context.getString(R.string.label_pm25_value), String.valueOf( device1.getPm25())));

                }
            }else if(device instanceof  SensorMotionDaylight){
                // Motion/daylight sensors show daylight, temperature and humidity, and hide the
                // fourth slot.
                holder.mStatus_icon_2.setImageResource(R.drawable.tem_icon);
                holder.mStatus_icon_3.setImageResource(R.drawable.hum_icon);
                ((LinearLayout)holder.mStatus_icon_4.getParent()).setVisibility(View.GONE);
                SensorMotionDaylight device1=(SensorMotionDaylight)device;
                if (device1.getDaylight()==0){
                    holder.brightTxt.setText(String.format(context.getString(R.string.bright), context.getString(R.string.two_line)));
                }else{
                    holder.brightTxt.setText(String.format(context.getString(R.string.bright), String.valueOf(device1.getDaylight())));

                }
                if (device1.getTemp()==0.0){
                    holder.temTxt.setText(String.format(context.getString(R.string.tem), context.getString(R.string.two_line)));

                }else {
                    holder.temTxt.setText(String.format(context.getString(R.string.tem), Double.toString( device1.getTemp())));

                }
                if (device1.getHumidity()==0){
                    holder.humTxt.setText(String.format(context.getString(R.string.label_pre), context.getString(R.string.two_line)));

                }else {
                    holder.humTxt.setText(String.format(context.getString(R.string.label_pre), String.valueOf(device1.getHumidity())));

                }
            }
            // A position with no map entry is shown unticked instead of throwing when null is
            // unboxed.
            holder.mcheckbox.setChecked(isSelected.get(position) == null ? false : isSelected.get(position));
            // These four visibilities switch the row between normal mode and multi-select mode
            // according to the static checkState.
            holder.mcheckbox.setVisibility(checkState?View.VISIBLE:View.GONE);
            holder.addBtn.setVisibility(checkState?View.GONE:View.VISIBLE);
            holder.miv_more.setVisibility(checkState?View.GONE:View.VISIBLE);
            holder.ll.setVisibility(checkState?View.VISIBLE:View.GONE);

            // Listeners are attached only if one was registered before this bind. Each callback
            // reports the position captured now, so the adapter should be notified after the list
            // changes to keep positions matched.
            if (onItemClickListener != null)
            {
                // 为复选框设置监听器
                holder.mcheckbox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onItemClickListener.setOnCheckClickListener(v,position);
                    }
                });
                //长按
                holder.topLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        // Returning false leaves the long press unconsumed, so the ordinary click
                        // listener on topLayout can still fire afterwards.
                        onItemClickListener.setOnItemLongClickListener(view,position);
                        return false;
                    }
                });
                //为item设置监听器
                holder.topLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // checkState is read at tap time, not bind time, so a mode switch affects
                        // taps even before rows are rebound.
                        if(!checkState){
                              onItemClickListener.setOnItemClickListener(v,position);

                        }
                    }
                });
                // 为名字设置监听器
                holder.deviceNameTxt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(!checkState){
                            onItemClickListener.setOnModifyNameListener(v,position);

                        }
                    }
                });
                // 为add button设置监听器
                holder.addBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onItemClickListener.setOnAddClickListener(v,position);
                    }
                });
                // 为identify button设置监听器
                holder.identifyBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onItemClickListener.setOnIdentifyListener(v,position);
                    }
                });
                // 为sku mac设置监听器
                holder.skuMacTxt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(!checkState){
                            // Tapping the sku/mac text reports the same rename callback as tapping
                            // the name.
                            onItemClickListener.setOnModifyNameListener(v,position);

                        }
                    }
                });
                holder.ll.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The ll area reports taps only in multi-select mode, the opposite of the
                        // item and name taps.
                        if(checkState){
                            onItemClickListener.OnItemviewClickListener(v,position);
                        }

                    }
                });
                // 为设备label设置监听器
                holder.itemdevicelabel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                           // Label taps are forwarded in either mode.
                           onItemClickListener.OnItemLabelClickListener(v,position);
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        int count = 0;
        if (deviceList != null)
        {
            count = deviceList.size();
        }
        return count;
    }

    /**
     * Looks up each row's child views once, so binds avoid repeated findViewById calls. mcheckbox
     * is the only public field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private Button addBtn;                          // 添加按钮
        private Button identifyBtn;                     // 识别按钮
        private TextView skuMacTxt;                     // sku mac地址
        private TextView deviceNameTxt;                 // 设备名称
        private TextView itemdevicelabel;                 // 设备label
        private TextView statusTxt;                     // 设备状态
        private RelativeLayout topLayout;               // 顶部布局
        private ImageView img;                          // 设备logo
        private ImageView itemiverror;                  //  错误提示
        public  CheckBox mcheckbox;//选择
        private TextView itemtvrssi;//RSSI
       private ImageView miv_more;
       private  ImageView newImg;                          // 新图标
        private LinearLayout brightLayout;              // 不同业务逻辑展示层
        private TextView brightTxt;                     // 亮度
        private TextView temTxt;                        // 温度
        private TextView humTxt;
        private TextView mStatusTxt_4;
        private ImageView mStatus_icon_3;
        private ImageView mStatus_icon_2;
        private ImageView mStatus_icon_4;
        private LinearLayout ll;

        public ViewHolder(View itemView)
        {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_search_device_img);
            deviceNameTxt = (TextView) itemView.findViewById(R.id.item_search_device_name_txt);
            statusTxt = (TextView) itemView.findViewById(R.id.item_search_device_status_txt);
            skuMacTxt = (TextView) itemView.findViewById(R.id.item_search_device_sku_mac_txt);
            itemdevicelabel= (TextView) itemView.findViewById(R.id.item_device_label);
            addBtn = (Button) itemView.findViewById(R.id.item_search_device_add_btn);
            identifyBtn = (Button) itemView.findViewById(R.id.item_search_device_identify_btn);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.item_search_device_top_layout);
            itemiverror= (ImageView) itemView.findViewById(R.id.item_iv_error);
            brightLayout = (LinearLayout) itemView.findViewById(R.id.item_search_device_bright_layout);
            ll= (LinearLayout) itemView.findViewById(R.id.ll);
            brightTxt = (TextView) itemView.findViewById(R.id.item_search_device_bright_txt);
            temTxt = (TextView) itemView.findViewById(R.id.item_search_device_temp_txt);
            humTxt = (TextView) itemView.findViewById(R.id.item_search_device_hum_txt);
            newImg = (ImageView) itemView.findViewById(R.id.item_search_device_new_img);
            mStatusTxt_4 = (TextView)itemView.findViewById(R.id.status_4_txt);
            mStatus_icon_3 = (ImageView)itemView.findViewById(R.id.status_3_icon);
            mStatus_icon_2 = (ImageView)itemView.findViewById(R.id.status_2_icon);
            mStatus_icon_4 = (ImageView)itemView.findViewById(R.id.status_4_icon);
            miv_more= (ImageView) itemView.findViewById(R.id.iv_more);
            mcheckbox= (CheckBox) itemView.findViewById(R.id.item_checkbox);
            itemtvrssi= (TextView) itemView.findViewById(R.id.item_tv_rssi);
        }
    }

    /**
     * Register the listener before rows are bound; rows bound earlier get no listeners until they
     * are rebound.
     */
    public void setAdapterListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }
    // 点击接口
    public interface OnItemClickListener
    {
        /**
         * Every callback receives the tapped view and the adapter position captured at bind time.
         */
        void setOnItemClickListener(View view, int position);
        void setOnCheckClickListener(View view, int position);
        void setOnModifyNameListener(View view, int position);
        void setOnAddClickListener(View view, int position);
        void setOnIdentifyListener(View view, int position);
        void setOnItemLongClickListener(View  view, int position);
        void OnItemviewClickListener(View  view, int position);
        void OnItemLabelClickListener(View view, int position);
    }
    /**
     * Maps VOC levels 0 to 3 to labels ranging from excellent to moderately polluted. Any other
     * value returns the initial empty state.
     */
    private String getVocState(int voc){
        String state = "";
        switch (voc)
        {
            /**
             *空气质量很优
             */
            case 0:
                state=context.getString(R.string.label_voc_excellent);
                break;

            /**
             * 空气质量优
             */
            case 1:
                state=context.getString(R.string.label_voc_good);
                break;

            /**
             * 空气质量轻微污染
             */
            case 2:
                state=context.getString(R.string.label_voc_lightly);
                break;

            /**
             * 空气质量中级污染
             */
            case 3:
                state=context.getString(R.string.label_voc_moderately);
                break;
        }
        return state;
    }
}
