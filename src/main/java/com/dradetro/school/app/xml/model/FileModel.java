package com.dradetro.school.app.xml.model;

/**
 * One meeting file; URL is the PDF.
 */
public class FileModel {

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
