/*
 * Plain holder for one leave row; ParseXml sets ID, Title and Date from the like-named child
 * elements of a LeaveModel element, giving "" for any element that is missing.
 */
package com.dradetro.school.app.xml.model;

/**
 * One leave record of the leave list.
 */
public class LeaveModel {

    private String ID;
    private String Title;
    private String Date;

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

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }
}
