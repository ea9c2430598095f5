/*
 * A plain holder for the user's rank, with a getter and setter per field.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * The user's rank among all users.
 */
public class UserOrderBean {

    private int total_user_num;
    /**
     * order is the user's place and total_user_num the number of users it counts against, e.g.
     * order 5 of 200.
     */
    private int order;

    public int getTotal_user_num() {
        return total_user_num;
    }

    public void setTotal_user_num(int total_user_num) {
        this.total_user_num = total_user_num;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
