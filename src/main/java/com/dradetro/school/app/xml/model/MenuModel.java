package com.dradetro.school.app.xml.model;

/**
 * One item of MenusListModel; no screen reads its fields.
 */
public class MenuModel {
}
