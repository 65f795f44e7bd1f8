package com.dradetro.school.app.xml.model;

import java.util.List;

public class MessageDetailListModel {

    private List<MessageDetailModel> messageDetailArray ;

    public List<MessageDetailModel> getMessageDetailArray() {
        return messageDetailArray;
    }

    /**
     * The parameter name differs from the field, but it sets messageDetailArray.
     */
    public void setMessageDetailArray(List<MessageDetailModel> messageArray) {
        this.messageDetailArray = messageArray;
    }
}
