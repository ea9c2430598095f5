package com.android.moneymiao.fortunecat.Model;

/**
 * One banner tip: its cover image address, the stock codes it names joined by "-", and the
 * article.
 */
public class DiscoverTipBean {

    private String cover;
    private String stocks;
    private InfoBean info;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStocks() {
        return stocks;
    }

    public void setStocks(String stocks) {
        this.stocks = stocks;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * The article of a tip: its title and HTML content.
     */
    public static class InfoBean {

        private String title;
        private String content;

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
}
