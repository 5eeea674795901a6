package com.mirevik.jumypanel;

/**
 * Plain mutable holder for one account; every field may be null until its setter is called.
 */
public class ClientAccount {

    public String username, password, note, dnsIp, uid, remark, alias, ip, label;
    public String email, credits, deviceModel, userLevel;

    public ClientAccount() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Discards its argument; the label field is left unchanged.
     */
    public void setUnusedLabel(String unusedLabel){

    }
    public String getDnsIp() {
        return dnsIp;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Discards its argument; alias is only set through setAlias.
     */
    public void setUnusedAlias(String unusedAlias){

    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Discards its argument; note is only set through setNote.
     */
    public void setUnusedNote(String unusedNote){

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Discards its argument; remark is only set through setRemark.
     */
    public void setUnusedRemark(String unusedRemark){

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
