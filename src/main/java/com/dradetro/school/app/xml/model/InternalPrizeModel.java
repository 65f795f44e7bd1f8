package com.dradetro.school.app.xml.model;

/**
 * One internal prize; URL is the page that shows it.
 */
public class InternalPrizeModel {

    private String Title;
    private String URL;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
