/*
 * Holds two string fields, a user id and a user name, with plain accessors and no checks; both
 * read null until set.
 */
package com.ixvizo.sdk.vo;

public class ManagerVO {
    private String UserId;
    private String UserName;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String email) {
        UserId = email;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String name) {
        UserName = name;
    }
}
