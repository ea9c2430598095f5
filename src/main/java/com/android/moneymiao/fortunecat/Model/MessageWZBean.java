/*
 * A plain holder for one article message, with a getter and setter for each of its four fields.
 */
package com.android.moneymiao.fortunecat.Model;

/**
 * One article message: title, content, cover image address and article id.
 */
public class MessageWZBean {

    private String title;
    private String content;
    /**
     * MessageWZAdapter hands imgUrl to Picasso to load each row's cover.
     */
    private String imgUrl;
    private int imgId;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
