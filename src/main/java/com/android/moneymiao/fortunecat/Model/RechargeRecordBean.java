/*
 * A plain holder for one recharge row, with a getter and setter per field; the snake_case names
 * let a mapper that matches by name fill it.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * One recharge: its payment state, pay time, paying account and amount.
 */
public class RechargeRecordBean {

    /**
     * trade_state is text here, while the state fields in the other models are ints, so compare it
     * as a string.
     */
    private String trade_state;
    /**
     * trade_pay_time is the pay time as received, not parsed.
     */
    private String trade_pay_time;
    private String buyer_email;
    /**
     * total_amount is a float, as it is in CashRecordBean.
     */
    private float total_amount;

    public String getTrade_state() {
        return trade_state;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public String getTrade_pay_time() {
        return trade_pay_time;
    }

    public void setTrade_pay_time(String trade_pay_time) {
        this.trade_pay_time = trade_pay_time;
    }

    public String getBuyer_email() {
        return buyer_email;
    }

    public void setBuyer_email(String buyer_email) {
        this.buyer_email = buyer_email;
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }
}
