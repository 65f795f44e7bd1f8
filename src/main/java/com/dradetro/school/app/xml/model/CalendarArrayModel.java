/*
 * Wraps a list of CalendarModel entries and stores the caller's list itself, so the getter returns
 * that same list, or null before any set.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class CalendarArrayModel {

    private List<CalendarModel> calendarArray ;

    public List<CalendarModel> getCalendarArray() {
        return calendarArray;
    }

    public void setCalendarArray(List<CalendarModel> calendarArray) {
        this.calendarArray = calendarArray;
    }
}
