package com.dradetro.school.app.xml.model;

/**
 * One item of MessageDetailListModel; no screen reads its fields.
 */
public class MessageDetailModel {
}
