package com.dradetro.school.app.xml.model;

/**
 * One message of MessageListModel; no screen reads its fields.
 */
public class MessageModel {
}
