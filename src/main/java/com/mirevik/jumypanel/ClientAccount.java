/*
 * Mutable holder for one client account's fields, all kept as Strings and filled one by one
 * through setters. FreezeUsersAdapter reads them back through the getters to show a row, copy
 * credentials and open details or freeze dialogs. No setter checks or converts its value, so null
 * or any text is stored as given.
 */
package com.mirevik.jumypanel;

public class ClientAccount {

    /**
     * Values such as credits or duration are stored as text, so callers must parse them before any
     * arithmetic; every field starts null.
     */
    public String username, password, loginStatus, duration, uid, upline, expiry, freeze, deviceId;
    public String email, credits, deviceModel, userLevel;

    /**
     * Leaves every field null; the object is filled by the setters after construction.
     */
    public ClientAccount() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Discards its argument; the deviceId field is left unchanged.
     */
    public void setUnusedDeviceId(String unusedDeviceId){

    }
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    /**
     * Discards its argument; expiry is only set through setExpiry.
     */
    public void setUnusedExpiry(String unusedExpiry){

    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * Discards its argument; loginStatus is only set through setLoginStatus.
     */
    public void setUnusedLoginStatus(String unusedLoginStatus){

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUpline() {
        return upline;
    }

    public void setUpline(String upline) {
        this.upline = upline;
    }

    /**
     * Discards its argument; upline is only set through setUpline.
     */
    public void setUnusedUpline(String unusedUpline){

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * email, credits, deviceModel and userLevel have setters but no getters here, so code that
     * reads them must use the public fields.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }
}
