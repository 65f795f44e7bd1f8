/*
 * Plain holder for one circular row; ParseXml creates it and sets all seven fields from the
 * like-named child elements of a CircularModel element, so a parsed row holds "" rather than null
 * for any element that is missing.
 */
package com.dradetro.school.app.xml.model;

/**
 * One row of the circular list: one circular for one student. Status "0" means not replied yet.
 */
public class CircularModel {

    private String ID;
    private String Title;
    private String StudentID;
    private String StudentName;
    /**
     * Date and ExpiryDate stay as the server's text; nothing here parses or compares them.
     */
    private String Date;
    private String ExpiryDate;
    /**
     * Kept as text, so the not-replied check is against the string "0", not a number.
     */
    private String Status;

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

    public String getStudentID() {
        return StudentID;
    }

    public void setStudentID(String StudentID) {
        this.StudentID = StudentID;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String StudentName) {
        this.StudentName = StudentName;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String ExpiryDate) {
        this.ExpiryDate = ExpiryDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }
}
