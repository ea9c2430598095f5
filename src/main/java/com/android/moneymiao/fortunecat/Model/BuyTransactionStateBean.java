/*
 * A plain holder with a getter and setter per field, whose snake_case names let a JSON mapper that
 * matches by name fill it, as LaunchAty does with fastjson for StockInfoBean.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * The state of a buy order (1 pending, 2 done) with the shares and money of the deal.
 */
public class BuyTransactionStateBean {

    private int state;
    private int succ_num;
    /**
     * succ_amount is a double here, while SellTransactionStateBean keeps the same field as a
     * float, so code that handles both must convert.
     */
    private double succ_amount;
    /**
     * deal_time and stock are kept as the text received, with no parsing.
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

    public double getSucc_amount() {
        return succ_amount;
    }

    public void setSucc_amount(double succ_amount) {
        this.succ_amount = succ_amount;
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
