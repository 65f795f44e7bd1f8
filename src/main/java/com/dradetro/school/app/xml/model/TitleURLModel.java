package com.dradetro.school.app.xml.model;

/**
 * An item of the school-info content: a title, and the URL of the page or file it opens.
 */
public class TitleURLModel {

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
