/*
 * A plain holder for the user record, with a getter and setter per field. The snake_case names
 * match the JSON keys so a mapper that works by name can read and write it. The boolean getters
 * follow the bean "is" prefix, which keeps their keys the same as the field names.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * The signed-in user as the server sends it and as DataCenter stores it. A userid of -1 means
 * logged out.
 */
public class UserBean {

    private String alipay;
    /**
     * The getter is isIs_verify, so bean naming strips one "is" and the property is still
     * is_verify; renaming it isVerify would change that key to verify.
     */
    private boolean is_verify;
    private String nick_name;
    private String region;
    /**
     * A newly built UserBean has userid 0, the int default, so any other marker such as -1 has to
     * be set on purpose.
     */
    private int userid;
    /**
     * refer_phone and phone are both kept as plain text, with no format check.
     */
    private String refer_phone;
    private String phone;
    private String avatar;
    private String signature;
    /**
     * This uses the same isIs_ getter pattern as is_verify, so the property name stays
     * is_open_trade_record.
     */
    private boolean is_open_trade_record;
    /**
     * sexy is a bare int with no named constants in this class.
     */
    private int sexy;
    /**
     * date_joined is text and is never parsed into a date.
     */
    private String date_joined;
    private String device_id;

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public boolean isIs_verify() {
        return is_verify;
    }

    public void setIs_verify(boolean is_verify) {
        this.is_verify = is_verify;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getRefer_phone() {
        return refer_phone;
    }

    public void setRefer_phone(String refer_phone) {
        this.refer_phone = refer_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isIs_open_trade_record() {
        return is_open_trade_record;
    }

    public void setIs_open_trade_record(boolean is_open_trade_record) {
        this.is_open_trade_record = is_open_trade_record;
    }

    public int getSexy() {
        return sexy;
    }

    public void setSexy(int sexy) {
        this.sexy = sexy;
    }

    public String getDate_joined() {
        return date_joined;
    }

    public void setDate_joined(String date_joined) {
        this.date_joined = date_joined;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
