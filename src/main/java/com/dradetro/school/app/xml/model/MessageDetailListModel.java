/*
 * Wraps a list of MessageDetailModel entries. The list is stored by reference, so edits made
 * through the getter's result show up here.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class MessageDetailListModel {

    private List<MessageDetailModel> messageDetailArray ;

    public List<MessageDetailModel> getMessageDetailArray() {
        return messageDetailArray;
    }

    public void setMessageDetailArray(List<MessageDetailModel> messageDetailArray) {
        this.messageDetailArray = messageDetailArray;
    }
}
