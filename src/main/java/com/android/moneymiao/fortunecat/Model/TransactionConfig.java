package com.android.moneymiao.fortunecat.Model;

/**
 * The trading fees: a rate taken from each sale and a fixed fee per buy.
 */
public class TransactionConfig {

    private double fixed_tax;
    private int buy_tax;

    public double getFixed_tax() {
        return fixed_tax;
    }

    public void setFixed_tax(double fixed_tax) {
        this.fixed_tax = fixed_tax;
    }

    public int getBuy_tax() {
        return buy_tax;
    }

    public void setBuy_tax(int buy_tax) {
        this.buy_tax = buy_tax;
    }
}
