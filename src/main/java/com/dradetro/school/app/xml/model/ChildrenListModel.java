/*
 * Pairs a list of ChildrenModel entries with a date string, and both start null. They are set
 * independently and nothing keeps them in step.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class ChildrenListModel {

    private List<ChildrenModel> childrenArrayModel ;
    private String Date ;

    public List<ChildrenModel> getChildrenArrayModel() {
        return childrenArrayModel;
    }

    public void setChildrenArrayModel(List<ChildrenModel> childrenArrayModel) {
        this.childrenArrayModel = childrenArrayModel;
    }

    public String getDate() {
        return Date;
    }

    /**
     * Assigns the field named Date. The parameter differs only in case, so no this prefix is
     * needed.
     */
    public void setDate(String date) {
        Date = date;
    }
}
