/*
 * LaunchAty builds a list of these from the search reply by parsing each JSON object with fastjson
 * by name, then hands the list to DataCenter to save, so the field names must match the reply's
 * keys.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * One entry of the stored stock list: code, name, exchange, board type and trading state.
 */
public class StockInfoBean {

    private String stock_type;
    /**
     * state is the only int field; the other four stay as the text received.
     */
    private int state;
    private String code;
    private String name;
    private String exchange;

    public String getStock_type() {
        return stock_type;
    }

    public void setStock_type(String stock_type) {
        this.stock_type = stock_type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }
}
