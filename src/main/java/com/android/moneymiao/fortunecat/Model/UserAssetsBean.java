package com.android.moneymiao.fortunecat.Model;

/**
 * The user's money: the total, the part frozen by open orders and the cash that can be used.
 */
public class UserAssetsBean {

    private float amount;
    private float cash_amount;
    private float frozen_amount;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(float cash_amount) {
        this.cash_amount = cash_amount;
    }

    public float getFrozen_amount() {
        return frozen_amount;
    }

    public void setFrozen_amount(float frozen_amount) {
        this.frozen_amount = frozen_amount;
    }
}
