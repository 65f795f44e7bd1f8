package com.dradetro.school.app.xml.model;

/**
 * One event of the event review; URL is the page that shows it.
 */
public class EventModel extends TitleURLModel {
}
