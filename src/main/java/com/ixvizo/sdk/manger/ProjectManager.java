/*
 * Caches the projects stored through DataBaseUtil as an in-memory list, held by the instance
 * getInstance creates on first use. init and readProjectListFromDb load the list from the
 * database. The add, update and remove methods change only the list, while updateProjectList
 * replaces both the list and the stored rows.
 */
package com.ixvizo.sdk.manger;

import android.util.Base64;

import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.model.Project;
import com.ixvizo.sdk.vo.ProjectInfoVO;

import java.util.ArrayList;
import java.util.List;

public class ProjectManager {

    private static volatile ProjectManager projectManager;

    private List<Project> projectList;
    private ProjectInfoVO projectInfo;

    public ProjectManager() {
        projectList = new ArrayList<>();
    }

    /**
     * 单列模式
     */
    public static ProjectManager getInstance() {
        if (projectManager == null) {
            synchronized (ProjectManager.class) {
                if (projectManager == null) {
                    projectManager = new ProjectManager();
                }
            }
        }
        return projectManager;
    }

    public void init() {
        projectList = readProjectListFromDb();
    }

    public List<Project> readProjectListFromDb() {
        projectList = DataBaseUtil.getProjectList();
        return projectList;
    }


    public void addOrUpdateProjectToList(Project project) {
        for (int i = 0; i < projectList.size(); i++) {
            // Matches on opCode ignoring case and replaces the first match in place. With no
            // match, the project is appended.
            if (projectList.get(i).getOpCode().equalsIgnoreCase(project.getOpCode())) {
                projectList.set(i, project);
                return;
            }
        }
        projectList.add(project);
    }

    public List<Project> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<Project> projectList) {
        this.projectList = projectList;
    }

    public String genPwd(byte[] opCodes) {
        // Flag 0 is Base64.DEFAULT, and the result is the first four characters of the encoding.
        // An empty array encodes to an empty string, which makes substring throw.
        return Base64.encodeToString(opCodes, 0).substring(0, 4);
    }


    public void removeProjectFromList(Project project) {
        for (int i = 0; i < projectList.size(); i++) {
            if (project.getOpCode().equalsIgnoreCase(projectList.get(i).getOpCode())) {
                projectList.remove(i);
                // Steps back after each removal so the element shifted into index i is also
                // checked, which removes every matching project.
                i--;
            }
        }
    }

    public void updateProjectList(List<Project> projects) {
        // Copies first, so that passing this manager's own list does not leave it emptied by the
        // clear below before it is re-added and saved.
        projects = new ArrayList<>(projects);
        projectList.clear();
        projectList.addAll(projects);
        // Deletes every stored project before saving the new ones, so the database ends up holding
        // exactly the given list.
        DataBaseUtil.deleteAllProjects();
        for (int i = 0; i < projects.size(); i++) {
            DataBaseUtil.saveProject(projects.get(i));
        }
    }

    public void setProjectInfo(ProjectInfoVO projectInfoVO) {
        projectInfo = projectInfoVO;
    }

    public ProjectInfoVO getProjectInfo() {
        return projectInfo;
    }
}
