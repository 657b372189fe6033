package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.model.Room;

import java.util.List;

/**
 * 区域列表: one row per area with its name and On/Off buttons for the whole area. A tap on the row
 * opens the area. Every callback gets the adapter position captured when the row was bound.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's own list, refilled in place by the caller before notifyDataSetChanged.
     */
    private List<Room> roomList;
    private OnItemClickListener listener;

    public AreaAdapter(Context context, List<Room> roomList) {
        this.context = context;
        this.roomList = roomList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Room room = roomList.get(position);
        if (room != null) {
            holder.areaNameTxt.setText(room.getAreaName());
            // The listener is read at click time, so it may be set after binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.setOnItemClickListener(v, position);
                }
            });
            holder.onBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.setOnOnClickListener(v, position);
                }
            });
            holder.offBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.setOnOffClickListener(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return roomList == null ? 0 : roomList.size();
    }

    public void setAdapterListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * 进入区域
         */
        void setOnItemClickListener(View view, int position);

        /**
         * 区域全开
         */
        void setOnOnClickListener(View view, int position);

        /**
         * 区域全关
         */
        void setOnOffClickListener(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView areaNameTxt;
        private Button onBtn;
        private Button offBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            areaNameTxt = (TextView) itemView.findViewById(R.id.item_area_name_txt);
            onBtn = (Button) itemView.findViewById(R.id.item_area_on_btn);
            offBtn = (Button) itemView.findViewById(R.id.item_area_off_btn);
        }
    }
}
