/*
 * ORMLite table of project managers. The email string is the primary key, so saving a manager
 * whose email already exists addresses the same row.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 项目管理员（邮箱 + 名称），以邮箱为主键
 */
@DatabaseTable
public class Manager {
    @DatabaseField(id = true)
    private String email;
    @DatabaseField
    private String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
