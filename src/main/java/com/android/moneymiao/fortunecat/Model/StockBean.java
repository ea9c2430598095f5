package com.android.moneymiao.fortunecat.Model;

/**
 * A stock the user follows or finds: code, name and the latest price and change, all kept as
 * text. The followed list is stored as JSON under these field names.
 */
public class StockBean {

    private String code;
    private String name;
    private String price;
    private String percentage;

    public StockBean() {
    }

    public StockBean(String code, String name, String price, String percentage) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.percentage = percentage;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
