/*
 * Carries a list of MessageToParentModel entries. The setter keeps the list it is given, so the
 * caller and this object share one list.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class MessageToParentListModel {

    private List<MessageToParentModel> messageToParentArray ;

    public List<MessageToParentModel> getMessageToParentArray() {
        return messageToParentArray;
    }

    public void setMessageToParentArray(List<MessageToParentModel> messageToParentArray) {
        this.messageToParentArray = messageToParentArray;
    }
}
