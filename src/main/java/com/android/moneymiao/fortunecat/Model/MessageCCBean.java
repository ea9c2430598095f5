package com.android.moneymiao.fortunecat.Model;

/**
 * One text message row: a date (null when it is the same day as the row above), a time and
 * the content.
 */
public class MessageCCBean {

    private String date;
    private String time;
    private String content;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
