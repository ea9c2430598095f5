/*
 * A plain holder for one guide article, with a getter and setter for each of its three fields and
 * no logic of its own.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * One guide article in a list: its id, title and content.
 */
public class GuideItemBean {

    /**
     * A new instance has id 0, the int default, until a setter or mapper sets it.
     */
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
