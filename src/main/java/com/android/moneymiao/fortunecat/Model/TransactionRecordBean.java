package com.android.moneymiao.fortunecat.Model;

/**
 * One buy (state 1) or sell (state 2) in a trade list. The list of all trades keeps the stock
 * code; the list of one stock's trades keeps the shares and money instead.
 */
public class TransactionRecordBean {

    private int state;
    private String date;
    private String code;
    private float succ_num;
    private double succ_amount;

    public TransactionRecordBean(int state, String date, String code) {
        this.state = state;
        this.date = date;
        this.code = code;
    }

    public TransactionRecordBean(int state, String date, float succ_num, double succ_amount) {
        this.state = state;
        this.date = date;
        this.succ_num = succ_num;
        this.succ_amount = succ_amount;
    }

    public int getState() {
        return state;
    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public float getSucc_num() {
        return succ_num;
    }

    public double getSucc_amount() {
        return succ_amount;
    }
}
