/*
 * Holds two independent strings, a day and a URL, each null until its own setter runs.
 */
package com.dradetro.school.app.xml.model;

public class HomeworkDetailModel {

    private String Day ;
    private String URL ;

    public String getDay() {
        return Day;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getURL() {
        return URL;
    }

    public void setDay(String day) {
        Day = day;
    }
}
