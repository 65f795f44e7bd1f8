package com.dradetro.school.app.xml.model;

import java.util.List;

/**
 * Detail of one circular: the text above the reply form, the attachment (a PDF address) and the
 * questions to answer.
 */
public class NoticeDetailModel {

    private String Description;
    private String Attachment;
    private List<ReplyModel> replyArray;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String Attachment) {
        this.Attachment = Attachment;
    }

    public List<ReplyModel> getReplyArray() {
        return replyArray;
    }

    public void setReplyArray(List<ReplyModel> replyArray) {
        this.replyArray = replyArray;
    }
}
