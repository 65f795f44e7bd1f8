package com.dradetro.school.app.xml.model;

/**
 * One item of the latest news; URL is the page that shows it.
 */
public class LatestNewsModel extends TitleURLModel {
}
