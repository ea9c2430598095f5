package com.android.moneymiao.fortunecat.Model;

/**
 * A stock the user holds: the money paid in total, the shares held and the shares that can be
 * sold now.
 */
public class HoldStockBean {

    private String stock_id;
    private float total_amount;
    private int total_num;
    private int close_num;

    public String getStock_id() {
        return stock_id;
    }

    public void setStock_id(String stock_id) {
        this.stock_id = stock_id;
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getClose_num() {
        return close_num;
    }

    public void setClose_num(int close_num) {
        this.close_num = close_num;
    }
}
