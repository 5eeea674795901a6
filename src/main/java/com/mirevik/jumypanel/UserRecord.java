/*
 * Holds one user's account data as plain strings, each reachable both as a public field and
 * through a getter and setter that read or write it directly, with no checks or conversion. Values
 * such as credits, expiry and the durations stay as text, so any parsing is left to the caller.
 * setRecord and setUid accept a value and drop it, so nothing passed to them can be read back.
 */
package com.mirevik.jumypanel;

/**
 * There is no constructor, so every field starts null and any getter called before its setter
 * returns null.
 */
public class UserRecord {
    public String loginStatus;
    public String upline;
    public String iacDuration;
    public String expiry;
    public String duration;
    public String deviceId;
    public String password;
    public String unit;
    public String dateUse;
    public String dnsIp;
    /**
     * userId is filled only by setUserId or a direct write to the field; setUid, despite the
     * similar name, stores nothing here.
     */
    public String userId;
    public String freeze;
    public String credits;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getIacDuration() {
        return iacDuration;
    }

    public void setIacDuration(String iacDuration) {
        this.iacDuration = iacDuration;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUpline() {
        return upline;
    }

    public void setUpline(String upline) {
        this.upline = upline;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDateUse() {
        return dateUse;
    }

    public void setDateUse(String dateUse) {
        this.dateUse = dateUse;
    }

    public String getDnsIp() {
        return dnsIp;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getVipDuration() {
        return vipDuration;
    }

    public void setVipDuration(String vipDuration) {
        this.vipDuration = vipDuration;
    }

    // the value is not stored
    public void setRecord(String record) {}

    // the value is not stored
    public void setUid(String uid) {}

    /**
     * These are declared after the accessors, but the getUsername, getUserLevel and getVipDuration
     * accessors above read them.
     */
    public String username;
    public String userLevel;
    public String vipDuration;

}
