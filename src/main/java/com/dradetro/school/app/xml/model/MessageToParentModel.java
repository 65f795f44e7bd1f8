/*
 * Plain holder for one school message; ParseXml sets all five fields from the like-named child
 * elements of a MessageToParentModel element, giving "" where one is missing.
 */
package com.dradetro.school.app.xml.model;

/**
 * One message from the school; Read is "Y" or "N".
 */
public class MessageToParentModel {

    private String ID;
    private String Title;
    private String Detail;
    private String Date;
    /**
     * Kept as the text "Y" or "N" rather than a boolean, so checks on it compare strings.
     */
    private String Read;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String Detail) {
        this.Detail = Detail;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getRead() {
        return Read;
    }

    public void setRead(String Read) {
        this.Read = Read;
    }
}
