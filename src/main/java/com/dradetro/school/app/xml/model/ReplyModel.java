package com.dradetro.school.app.xml.model;

import java.util.List;

/**
 * One question of a circular's reply form. selectId is the index of the chosen option; it starts
 * at 0, the first option.
 */
public class ReplyModel {

    private String Title;
    private String OptionDesc;
    private List<OptionModel> optionArray;
    private int selectId = 0;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getOptionDesc() {
        return OptionDesc;
    }

    public void setOptionDesc(String OptionDesc) {
        this.OptionDesc = OptionDesc;
    }

    public List<OptionModel> getOptionArray() {
        return optionArray;
    }

    public void setOptionArray(List<OptionModel> optionArray) {
        this.optionArray = optionArray;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }
}
