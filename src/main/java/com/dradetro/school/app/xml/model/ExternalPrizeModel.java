package com.dradetro.school.app.xml.model;

/**
 * One external prize; URL is the page that shows it.
 */
public class ExternalPrizeModel extends TitleURLModel {
}
