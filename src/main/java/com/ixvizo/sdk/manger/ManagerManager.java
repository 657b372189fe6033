/*
 * Keeps one shared list of Manager records, matched by email without regard to case. Adding skips
 * an email already present, updating replaces every match, and deleting removes every match.
 * getManagerList returns the live list, so changes made through it skip the email check.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.model.Manager;

import java.util.ArrayList;
import java.util.List;

public class ManagerManager {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ManagerManager managerManager;
	private List<Manager> managerList = new ArrayList();

	public static ManagerManager getInstance() {
		if (managerManager == null) {
			synchronized (ManagerManager.class) {
				if (managerManager == null) {
					managerManager = new ManagerManager();
				}
			}

		}
		return managerManager;
	}

	public void addManagerToList(Manager manager) {
		for (int i = 0; i < managerList.size(); i++) {
			if (manager.getEmail().equalsIgnoreCase(managerList.get(i).getEmail())) {
				return;
			}
		}
		managerList.add(manager);
	}

	public List<Manager> getManagerList() {
		return managerList;
	}

	public void setManagerList(List<Manager> managerList) {
		this.managerList = managerList;
	}

	public void updateManager(Manager manager) {
		for (int i = 0; i < managerList.size(); i++) {
			if (manager.getEmail().equalsIgnoreCase(managerList.get(i).getEmail())) {
				managerList.set(i, manager);
			}
		}
	} 

	public void delete(Manager manager) {
		for (int i = 0; i < managerList.size(); i++) {
			if (manager.getEmail().equalsIgnoreCase(managerList.get(i).getEmail())) {
				// Stepping i back re-checks the element that shifted into slot i, so matches at
				// indexes 0 and 1 are both removed.
				managerList.remove(i--);
			}
		}
	}

}
