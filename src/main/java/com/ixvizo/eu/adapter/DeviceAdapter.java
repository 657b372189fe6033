/*
 * Binds a list of BaseControlDevice objects to rows of the item_device layout in a RecyclerView.
 * Fields common to all devices are filled through DeviceAdapterUtil, and readings for three sensor
 * subclasses are filled here. Two static fields hold state shared by every instance. checkState
 * switches all rows between normal mode and a selection mode with checkboxes, and isSelected maps
 * row positions to checked flags. Five of the click callbacks are attached only if they were set
 * when a row is bound. getChooseedDevices reads the selection back as devices in position order.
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
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.eu.util.DeviceAdapterUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorDaylightCO2;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.device.SensorMotionDaylight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

	private Context context;
	private List<BaseControlDevice> deviceList;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	private OnItemLongClickListener mOnItemLongClickListener;

	public interface OnItemLongClickListener {
		void onClick(View view, int position);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}

	private OnCheckClickListener mOnCheckClickListener;

	public interface OnCheckClickListener {
		void onClick(View view, int position);
	}

	public void setOnCheckClickListener(OnCheckClickListener mOnCheckClickListener) {
		this.mOnCheckClickListener = mOnCheckClickListener;
	}

	private OnQuitClickListener mOnQuitClickListener;

	public interface OnQuitClickListener {
		void onClick(View view, int position);
	}

	public void setOnQuitClickListener(OnQuitClickListener mOnQuitClickListener) {
		this.mOnQuitClickListener = mOnQuitClickListener;
	}

	private OnIdentifyListener mOnIdentifyListener;

	public interface OnIdentifyListener {
		void onClick(View view, int position);
	}

	private OnItemviewClickListener onItemviewClickListener;

	public interface OnItemviewClickListener {
		void onClick(View view, int position);
	}

	private OnItemLabelClickListener onItemLabelClickListener;

	public interface OnItemLabelClickListener {
		void onClick(View view, int position);
	}

	public void setOnIdentifyListener(OnIdentifyListener mOnIdentifyListener) {
		this.mOnIdentifyListener = mOnIdentifyListener;
	}

	public void setOnItemviewClickListener(OnItemviewClickListener onItemviewClickListener) {
		this.onItemviewClickListener = onItemviewClickListener;
	}

	public void setOnItemLabelClickListener(OnItemLabelClickListener onItemLabelClickListener) {
		this.onItemLabelClickListener = onItemLabelClickListener;
	}

	/**
	 * Static, so setCheckBoxState on one adapter changes the mode for every DeviceAdapter
	 * instance. True means selection mode, in which top-layout taps are ignored and checkboxes
	 * show.
	 */
	public static  boolean checkState = false;
	/**
	 * Keyed by row position, not by device. Each constructor call replaces the map for all
	 * instances and seeds one false entry per device present at that time. Rows added later have
	 * no entry and read as unchecked.
	 */
	public static HashMap<Integer, Boolean> isSelected;

	public DeviceAdapter(Context context, List<BaseControlDevice> deviceList) {
		this.context = context;
		this.deviceList = deviceList;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < deviceList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Walks positions 0 to map size minus one and keeps devices whose flag is exactly TRUE, so
	 * null and false both skip. Example: three devices flagged false, true, true return devices 1
	 * and 2 in that order.
	 */
	public List<BaseControlDevice> getChooseedDevices(){
		List<BaseControlDevice> chooselist = new ArrayList<BaseControlDevice>();
		for(int i=0;i<isSelected.size();i++){
			if(Boolean.TRUE.equals(isSelected.get(i))){
				// Skips entries past the end of the current list, which exist when the list has
				// shrunk since construction.
				if(i < deviceList.size())
				chooselist.add(deviceList.get(i));
			}
		}
		
		return chooselist;
	}
	
	/**
	 * Only stores the flag. Rows already on screen keep their look until they are bound again.
	 */
	public void setCheckBoxState(boolean b){
		checkState=b;
	}
	
	public boolean getCheckBoxState(){
		return checkState;
	}

	/**
	 * Each position gets its own view type, so RecyclerView reuses a holder only for the position
	 * it was created for. onCreateViewHolder ignores the type and inflates the same layout every
	 * time.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.item_device,
				parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		
		// A null entry skips all binding, and the holder keeps whatever it showed before.
		final BaseControlDevice device = deviceList.get(position);

		if (null != device) {
			// The enabled state depends only on the installer check. Visibility is set further
			// down from checkState.
			if (UserOperation.isInstaller()) {
				holder.quitBtn.setEnabled(true);
			} else {
				holder.quitBtn.setEnabled(false);
			}

			// Runs before the label branch below, so any visibility this call gives the label is
			// replaced there.
			DeviceAdapterUtil mDaptel = new DeviceAdapterUtil();
			mDaptel.deviceAdapter(context, device, holder.img, holder.skuMacTxt, holder.deviceNameTxt,
								  holder.statusTxt, holder.brightLayout, true,holder.itemiverror,holder.itemdevicelabel);

			if (device instanceof Panel || device instanceof Sensor) {
				holder.itemdevicelabel.setVisibility(View.GONE);
			}else {
				holder.itemdevicelabel.setVisibility(View.VISIBLE);
			}

			// Sensor readings share three text slots whose meaning changes by class. For a CO2
			// sensor, temTxt holds CO2 and humTxt the VOC label, and the fourth slot is hidden. In
			// every sensor branch, a reading of 0 is shown as the two_line string instead of a
			// number.
			if(device instanceof SensorDaylightCO2) {
				holder.mStatus_icon_2.setImageResource(R.drawable.item_co2_icon);
				holder.mStatus_icon_3.setImageResource(R.drawable.item_voc_icon);
				((LinearLayout)holder.mStatus_icon_4.getParent()).setVisibility(View.GONE);
				SensorDaylightCO2 sensor = (SensorDaylightCO2) device;
				if(sensor.getDaylight() == 0){
					holder.brightTxt.setText(String.format(context.getString(R.string.bright),context.getString(R.string.two_line)));
				}else {
					holder.brightTxt.setText(String.format(context.getString(R.string.bright), String.valueOf(sensor.getDaylight())));
				}
				if(sensor.getCo2() == 0){
					holder.temTxt.setText(String.format(context.getString(R.string.label_co2_value),context.getString(R.string.two_line)));
				}else {
					holder.temTxt.setText(String.format(context.getString(R.string.label_co2_value), String.valueOf(sensor.getCo2())));
				}
				// VOC is not tested for 0, because 0 is a valid level that getVocState maps to the
				// excellent label.
				holder.humTxt.setText(getVocState(sensor.getVoc()));

			}else if(device instanceof SensorDaylightPM25){
				holder.mStatus_icon_2.setImageResource(R.drawable.tem_icon);
				holder.mStatus_icon_3.setImageResource(R.drawable.hum_icon);
				holder.mStatus_icon_4.setImageResource(R.drawable.item_pm25_icon);
				((LinearLayout)holder.mStatus_icon_4.getParent()).setVisibility(View.VISIBLE);
				SensorDaylightPM25 sensor = (SensorDaylightPM25) device;
				if(sensor.getDaylight() == 0){
					holder.brightTxt.setText(String.format(context.getString(R.string.bright),context.getString(R.string.two_line)));
				}else {
					holder.brightTxt.setText(String.format(context.getString(R.string.bright), String.valueOf(sensor.getDaylight())));
				}
				if(sensor.getTemp() == 0){
					holder.temTxt.setText(String.format(context.getString(R.string.tem),context.getString(R.string.two_line)));
				}else {
					// Double.toString prints 21.5 as "21.5" and a whole 21 as "21.0".
					holder.temTxt.setText(String.format(context.getString(R.string.tem), Double.toString(sensor.getTemp())));
				}
				if(sensor.getHumidity() == 0){
					holder.humTxt.setText(String.format(context.getString(R.string.label_pre),context.getString(R.string.two_line)));
				}else {
					holder.humTxt.setText(String.format(context.getString(R.string.label_pre), String.valueOf(sensor.getHumidity())));
				}
				if(sensor.getPm25() == 0){
					holder.mStatusTxt_4.setText(String.format(context.getString(R.string.label_pm25_value),context.getString(R.string.two_line)));
				}else {
					holder.mStatusTxt_4.setText(String.format(context.getString(R.string.label_pm25_value), String.valueOf(sensor.getPm25())));
				}


			}else if(device instanceof SensorMotionDaylight){
				holder.mStatus_icon_2.setImageResource(R.drawable.tem_icon);
				holder.mStatus_icon_3.setImageResource(R.drawable.hum_icon);
				((LinearLayout)holder.mStatus_icon_4.getParent()).setVisibility(View.GONE);
				SensorMotionDaylight sensor = (SensorMotionDaylight) device;
				if(sensor.getDaylight() == 0){
					holder.brightTxt.setText(String.format(context.getString(R.string.bright),context.getString(R.string.two_line)));
				}else {
					holder.brightTxt.setText(String.format(context.getString(R.string.bright), String.valueOf(sensor.getDaylight())));
				}
				if(sensor.getTemp() == 0){
					holder.temTxt.setText(String.format(context.getString(R.string.tem),context.getString(R.string.two_line)));
				}else {
					holder.temTxt.setText(String.format(context.getString(R.string.tem), Double.toString(sensor.getTemp())));
				}
				if(sensor.getHumidity() == 0){
					holder.humTxt.setText(String.format(context.getString(R.string.label_pre),context.getString(R.string.two_line)));
				}else {
					holder.humTxt.setText(String.format(context.getString(R.string.label_pre), String.valueOf(sensor.getHumidity())));
				}
			}


			// A listener registered after this bind reaches the row only when the row is bound
			// again.
			if (mOnItemClickListener != null) {
				holder.topLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// In selection mode a tap on the top layout does nothing; selection taps
						// are handled through llview instead.
						if(!checkState){
							mOnItemClickListener.onClick(v, position);
						}
					}
				});
			}
			
			if (mOnItemLongClickListener != null) {
				holder.topLayout.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						mOnItemLongClickListener.onClick(v, position);
						// Returning false leaves the long press unconsumed, so the view's click
						// listener can still run when the finger lifts.
						return false;
					}
				});
			}

			if (mOnCheckClickListener != null) {
				holder.mcheckbox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only reports the tap and its position. This class writes isSelected only
						// in its constructor, so keeping the map in step with the checkbox is up
						// to the listener.
						mOnCheckClickListener.onClick(v, position);
					}
				});
			}

			if (mOnQuitClickListener != null) {
				holder.quitBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mOnQuitClickListener.onClick(v, position);
					}
				});
			}

			if (mOnIdentifyListener != null) {
				holder.identifyBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mOnIdentifyListener.onClick(v, position);
					}
				});
			}
			
		//*******如果item滑动到了新的地方，判断是否被选中过，如果没选中就不会打勾*****
			holder.mcheckbox.setChecked(isSelected.get(position) == null ? false:isSelected.get(position));
			// Selection mode shows the checkbox and llview and hides quitBtn and the more icon;
			// normal mode does the reverse.
			holder.mcheckbox.setVisibility(checkState ? (View.VISIBLE) : (View.GONE));
			holder.quitBtn.setVisibility(checkState ? (View.GONE) : (View.VISIBLE));
			holder.miv_more.setVisibility(checkState ? (View.GONE) : (View.VISIBLE));
			holder.llview.setVisibility(checkState ? (View.VISIBLE) : (View.GONE));

			// Attached on every bind whether or not a listener was registered. It forwards only
			// while checkState is true at tap time.
			holder.llview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkState){
						onItemviewClickListener.onClick(v, position);
					}
				}
			});
			// The installer check runs at tap time, so a role change takes effect without
			// rebinding.
			holder.itemdevicelabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(UserOperation.isInstaller()){
						onItemLabelClickListener.onClick(v, position);
					}
				}
			});

			
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return deviceList == null ? 0 : deviceList.size();
	}

	/**
	 * Looks up each child view of item_device once, when the holder is created; onBindViewHolder
	 * then writes to these views on every bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView img;//SKU图片
		private TextView deviceNameTxt;//灯具名称
		private TextView skuMacTxt;//灯具SKU
		private TextView statusTxt;//设备状态信息
		private Button quitBtn;
		private Button identifyBtn;
		private TextView itemdevicelabel;
		private RelativeLayout topLayout;
		private LinearLayout brightLayout;
		private TextView brightTxt;
		private TextView temTxt;
		private TextView humTxt;
		/**
		 * Public, unlike the other views, so code outside the holder can reach a row's checkbox.
		 */
		public CheckBox mcheckbox;
		private ImageView itemiverror;
		private LinearLayout llview;
		private ImageView miv_more;

		private TextView mStatusTxt_4;
		private ImageView mStatus_icon_3;
		private ImageView mStatus_icon_2;
		private ImageView mStatus_icon_4;

		public ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.item_device_img);
			deviceNameTxt = (TextView) itemView
					.findViewById(R.id.item_device_name_txt);
			statusTxt = (TextView) itemView
					.findViewById(R.id.item_device_status_txt);
			skuMacTxt = (TextView) itemView
					.findViewById(R.id.item_device_sku_mac_txt);
			itemdevicelabel = (TextView) itemView
					.findViewById(R.id.item_device_label);
			quitBtn = (Button) itemView.findViewById(R.id.item_device_quit_btn);
			identifyBtn = (Button) itemView.findViewById(R.id.item_device_identify_btn);
			topLayout = (RelativeLayout) itemView
					.findViewById(R.id.item_device_top_layout);
			itemiverror = (ImageView) itemView
					.findViewById(R.id.item_iv_error);
			brightLayout = (LinearLayout) itemView.findViewById(R.id.item_device_bright_layout);
			llview = (LinearLayout) itemView.findViewById(R.id.ll_view);
			brightTxt = (TextView) itemView.findViewById(R.id.item_device_bright_txt);
			temTxt = (TextView) itemView.findViewById(R.id.item_device_temp_txt);
			humTxt = (TextView) itemView.findViewById(R.id.item_device_hum_txt);
			mStatusTxt_4 = (TextView) itemView.findViewById(R.id.status_4_txt);
			mStatus_icon_3 = (ImageView) itemView
					.findViewById(R.id.status_3_icon);
			mStatus_icon_2 = (ImageView) itemView
					.findViewById(R.id.status_2_icon);
			mStatus_icon_4 = (ImageView) itemView
					.findViewById(R.id.status_4_icon);
			miv_more = (ImageView) itemView
					.findViewById(R.id.iv_more);
			mcheckbox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
		}
	}

	/**
	 * Maps levels 0 to 3 to labels from excellent to moderately. Any other value yields an empty
	 * string, which leaves humTxt blank. Example: 2 gives label_voc_lightly.
	 */
	private String getVocState(int voc){
		String state = "";
		switch (voc){
			case 0:
				state = context.getString(R.string.label_voc_excellent);
				break;
			case 1:
				state = context.getString(R.string.label_voc_good);
				break;
			case 2:
				state = context.getString(R.string.label_voc_lightly);
				break;
			case 3:
				state = context.getString(R.string.label_voc_moderately);
				break;
		}
		return state;
	}
}
