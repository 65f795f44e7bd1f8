package com.dradetro.school.app.xml.model;

/**
 * One calendar entry: Date is the month "yyyy-MM", Type "event" or "holiday", Content a day of the month or a text.
 */
public class CalendarModel {

    private String Date;
    private String Type;
    private String Content;

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }
}
