package com.dradetro.school.app.xml.model;

/**
 * One internal prize; URL is the page that shows it.
 */
public class InternalPrizeModel extends TitleURLModel {
}
