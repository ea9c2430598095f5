/*
 * A plain holder for the user's performance figures, with a getter and setter per field.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * The user's results: total profit, days traded, average yield per trade and the profit of the
 * last week and month.
 */
public class UserPerformanceBean {

    /**
     * The profit and ratio fields are floats and trade_days is the only int, so a whole-day count
     * never needs rounding.
     */
    private float total_profit;
    private int trade_days;
    /**
     * aver_radio is stored as received, with no scaling to a percent in this class.
     */
    private float aver_radio;
    private float week_profit;
    private float month_profit;

    public float getTotal_profit() {
        return total_profit;
    }

    public void setTotal_profit(float total_profit) {
        this.total_profit = total_profit;
    }

    public int getTrade_days() {
        return trade_days;
    }

    public void setTrade_days(int trade_days) {
        this.trade_days = trade_days;
    }

    public float getAver_radio() {
        return aver_radio;
    }

    public void setAver_radio(float aver_radio) {
        this.aver_radio = aver_radio;
    }

    public float getWeek_profit() {
        return week_profit;
    }

    public void setWeek_profit(float week_profit) {
        this.week_profit = week_profit;
    }

    public float getMonth_profit() {
        return month_profit;
    }

    public void setMonth_profit(float month_profit) {
        this.month_profit = month_profit;
    }
}
