/*
 * Holds a list of MessageModel entries by reference. The field stays null until setMessageArray is
 * called.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class MessageListModel {

    private List<MessageModel> messageArray ;

    public List<MessageModel> getMessageArray() {
        return messageArray;
    }

    public void setMessageArray(List<MessageModel> messageArray) {
        this.messageArray = messageArray;
    }
}
