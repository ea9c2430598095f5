/*
 * A plain holder for one withdrawal row, with a getter and setter per field; the snake_case names
 * let a mapper that matches by name fill it.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * One withdrawal: its time, the Alipay account, the amount and its state (1 in progress).
 */
public class CashRecordBean {

    /**
     * create_time is kept as the text received and is never parsed into a date here.
     */
    private String create_time;
    private String user_alipay;
    /**
     * total_amount is a float, unlike the double succ_amount of BuyTransactionStateBean.
     */
    private float total_amount;
    private int state;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUser_alipay() {
        return user_alipay;
    }

    public void setUser_alipay(String user_alipay) {
        this.user_alipay = user_alipay;
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
