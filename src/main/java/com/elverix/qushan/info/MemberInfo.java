/*
 * Holds the member's login details and session token, plus three flags about remembering the name
 * and password and about exiting. Every field has a plain getter and setter with no checks, so any
 * value, null included, is stored as given.
 */
package com.elverix.qushan.info;

/**
 * 本地保存的会员信息（见MemberUtil）
 */
public class MemberInfo {
    private String username;
    private String password;
    private String userId;
    private String mobile;
    /**
     * Null until setToken is called.
     */
    private String token;
    /**
     * Primitive flags default to false, so a new instance remembers nothing and is not marked as
     * exited.
     */
    private boolean isRememberName;
    private boolean isRememberPassword;
    private boolean isExit;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRememberName() {
        return isRememberName;
    }

    /**
     * The boolean setters take the form setIsX while the getters use isX.
     */
    public void setIsRememberName(boolean isRememberName) {
        this.isRememberName = isRememberName;
    }

    public boolean isRememberPassword() {
        return isRememberPassword;
    }

    public void setIsRememberPassword(boolean isRememberPassword) {
        this.isRememberPassword = isRememberPassword;
    }

    public boolean isExit() {
        return isExit;
    }

    public void setIsExit(boolean isExit) {
        this.isExit = isExit;
    }
}
