/*
 * Groups three strings (a description, an attachment title and an extra value) with one
 * RemarksModel, whose list of AstringModel items carries the remark strings.
 */
package com.dradetro.school.app.xml.model;

public class OptionModel {
    private String Desc;
    private String attachmentTitle;
    private String Extra;
    /**
     * This nested object is null until set, so code that reaches through it to its list must check
     * for null first or it will throw a NullPointerException.
     */
    private RemarksModel remarksModel;

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getAttachmentTitle() {
        return attachmentTitle;
    }

    public void setAttachmentTitle(String attachmentTitle) {
        this.attachmentTitle = attachmentTitle;
    }

    public String getExtra() {
        return Extra;
    }

    public void setExtra(String extra) {
        Extra = extra;
    }

    public RemarksModel getRemarksModel() {
        return remarksModel;
    }

    public void setRemarksModel(RemarksModel remarksModel) {
        this.remarksModel = remarksModel;
    }
}
