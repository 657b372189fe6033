/*
 * Shows project rows from the caller's list. onCreateViewHolder inflates item_project, and
 * ViewHolder caches the name, the code and the two buttons. onBindViewHolder fills the name,
 * formats the code into the project_code string, and wires row, rename and delete taps to one
 * listener. The listener must be set before the rows bind. Each callback passes the bound
 * position, which the caller maps back into the same list it handed in.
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
import com.ixvizo.sdk.model.Project;

import java.util.List;

/**
 * 项目列表: one row per project with its name and code. Tapping the row opens the project; the
 * rename and delete buttons report the row position to the same listener.
 */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so the caller's in-place clear and refill show up after
     * notifyDataSetChanged.
     */
    private List<Project> projectList;

    public ProjectAdapter(Context context, List<Project> list) {
        this.context = context;
        this.projectList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_project, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Reached only for positions below getItemCount, so a null list, counted as zero, never
        // gets here.
        Project project = projectList.get(position);
        if (project != null) {
            holder.nameTv.setText(project.getOpName());
            // The project_code resource is used as a format pattern, and the opCode fills its slot
            // to give the row's code line.
            holder.codeTv.setText(String.format(context.getString(R.string.project_code), project.getOpCode()));
            // The listener is read at bind time, so it must be set before the rows bind.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setOnItemClickListener(v, position);
                    }
                });
                holder.renameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setOnRenameClickListener(v, position);
                    }
                });
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setOnDeleteClickListener(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return projectList != null ? projectList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView codeTv;
        private Button renameBtn;
        private Button deleteBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.item_project_name_tv);
            codeTv = (TextView) itemView.findViewById(R.id.item_project_code_tv);
            renameBtn = (Button) itemView.findViewById(R.id.item_project_rename_btn);
            deleteBtn = (Button) itemView.findViewById(R.id.item_project_delete_btn);
        }
    }

    /**
     * Shared by the three tap handlers, which read it when clicked. Rows bound while it was null
     * have no handlers until they are rebound.
     */
    private OnItemClickListener listener;

    public void setAdapterListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every position argument is the adapter position captured at bind time. It indexes the list
     * given to the constructor as long as that list has not changed since the row was bound.
     */
    public interface OnItemClickListener {
        //打开项目
        void setOnItemClickListener(View view, int position);

        //修改项目名称
        void setOnRenameClickListener(View view, int position);

        //删除项目
        void setOnDeleteClickListener(View view, int position);
    }
}
