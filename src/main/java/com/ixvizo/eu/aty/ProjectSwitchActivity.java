package com.ixvizo.eu.aty;

import android.content.Intent;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Project;

/**
 * 项目切换: the project list opened from the settings of a running project. Choosing the current
 * project just goes back to it. Choosing another one replaces the running ProjectActivity with the
 * new project's, in a new task. Once another project was chosen, the old project's screens no
 * longer match the local data, so back then leads to the project list instead of to them.
 */
public class ProjectSwitchActivity extends ChoseProjectActivity {

    /**
     * Set once Project.CHOOSE has run for a project other than the one that was open.
     */
    private boolean isProjectChanged = false;

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.project_switch));
        setLeftButtonClick(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void openProject(Project project) {
        if (!isProjectChanged && project.getOpCode().equals(new PublicManager().GET_CURRENT_PROJECT_CODE())) {
            finishAnim();
            return;
        }
        isProjectChanged = true;
        super.openProject(project);
    }

    @Override
    protected void onProjectOpened() {
        forward(ProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void confirmDelete(Project project) {
        // The open project cannot be deleted from inside it.
        if (!isProjectChanged && project.getOpCode().equals(new PublicManager().GET_CURRENT_PROJECT_CODE())) {
            new CommonDialog(this, R.string.tip_cannot_delete_current_project, R.string.ok).createDialog().show();
            return;
        }
        super.confirmDelete(project);
    }

    @Override
    public void onBackPressed() {
        if (isProjectChanged) {
            forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            finishAnim();
        }
    }
}
