package com.android.moneymiao.fortunecat.Model;

/**
 * One row of the money record list: a withdrawal (display_state 0) or a recharge (1), with its
 * time, account, amount and state (1 in progress for a withdrawal, paid for a recharge).
 */
public class RechargeDisplayBean {

    private int display_state;
    private String time;
    private String user_alipay;
    private float total_amout;
    private int trade_state;

    public RechargeDisplayBean(int display_state, String time, String user_alipay, float total_amout, int trade_state) {
        this.display_state = display_state;
        this.time = time;
        this.user_alipay = user_alipay;
        this.total_amout = total_amout;
        this.trade_state = trade_state;
    }

    public int getDisplay_state() {
        return display_state;
    }

    public String getTime() {
        return time;
    }

    public String getUser_alipay() {
        return user_alipay;
    }

    public float getTotal_amout() {
        return total_amout;
    }

    public int getTrade_state() {
        return trade_state;
    }
}
