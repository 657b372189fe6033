/*
 * Lists shares from a list the caller owns. Each row shows the share name and carries a QR-code
 * button and a delete button, each wired in onBindViewHolder to its own listener. The two
 * listeners are separate fields with separate setters, so either can be set or left null on its
 * own. A click on a button whose listener is null does nothing.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.model.Share;

import java.util.List;

/**
 * 分享列表: one row per share with its name, a button that shows its QR code and a delete button.
 * Both callbacks get the adapter position captured when the row was bound.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference. After changing it, the caller must notify the adapter so rows rebind and
     * their captured positions match the list again.
     */
    private List<Share> shareList;
    private OnDeleteClickListener onDeleteClickListener;
    private OnQRCodeClickListener onQRCodeClickListener;

    public ShareAdapter(Context context, List<Share> shareList) {
        this.context = context;
        this.shareList = shareList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only positions below getItemCount arrive here, so a null list, counted as zero, is never
        // indexed.
        Share share = shareList.get(position);
        if (share != null) {
            holder.shareNameTxt.setText(share.getSharename());
            // The listeners are read at click time, so they may be set after binding.
            holder.qrCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onQRCodeClickListener != null)
                        onQRCodeClickListener.onClick(v, position);
                }
            });
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteClickListener != null)
                        onDeleteClickListener.onClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return shareList == null ? 0 : shareList.size();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnQRCodeClickListener(OnQRCodeClickListener onQRCodeClickListener) {
        this.onQRCodeClickListener = onQRCodeClickListener;
    }

    /**
     * Same signature, distinct types. One class implementing both would get a single onClick for
     * both buttons, so separate objects keep QR and delete apart.
     */
    public interface OnDeleteClickListener {
        void onClick(View v, int position);
    }

    public interface OnQRCodeClickListener {
        void onClick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView shareNameTxt;
        private Button qrCodeBtn;
        private Button deleteBtn;

        /**
         * Views are looked up once per inflated row and reused on every rebind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            shareNameTxt = (TextView) itemView.findViewById(R.id.item_share_name_txt);
            qrCodeBtn = (Button) itemView.findViewById(R.id.item_share_qrcode_btn);
            deleteBtn = (Button) itemView.findViewById(R.id.item_share_delete_btn);
        }
    }
}
