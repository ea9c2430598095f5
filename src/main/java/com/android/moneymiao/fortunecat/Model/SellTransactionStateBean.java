/*
 * A plain holder for the reply about a sell order, with a getter and setter per field; it holds
 * the fields of the buy state plus two buy-side totals.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * The state of a sell order (1 pending, 2 done) with the shares and money of the deal and the
 * number and cost of the buys it closes.
 */
public class SellTransactionStateBean {

    private int state;
    private int succ_num;
    /**
     * succ_amount is a float here but a double in BuyTransactionStateBean, so code that treats the
     * two alike must convert between them.
     */
    private float succ_amount;
    /**
     * buy_times and buy_amount have no counterpart in BuyTransactionStateBean; they are its only
     * extra fields.
     */
    private int buy_times;
    private float buy_amount;
    /**
     * deal_time and stock are kept as text, as they are in the buy state.
     */
    private String deal_time;
    private String stock;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSucc_num() {
        return succ_num;
    }

    public void setSucc_num(int succ_num) {
        this.succ_num = succ_num;
    }

    public float getSucc_amount() {
        return succ_amount;
    }

    public void setSucc_amount(float succ_amount) {
        this.succ_amount = succ_amount;
    }

    public int getBuy_times() {
        return buy_times;
    }

    public void setBuy_times(int buy_times) {
        this.buy_times = buy_times;
    }

    public float getBuy_amount() {
        return buy_amount;
    }

    public void setBuy_amount(float buy_amount) {
        this.buy_amount = buy_amount;
    }

    public String getDeal_time() {
        return deal_time;
    }

    public void setDeal_time(String deal_time) {
        this.deal_time = deal_time;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
