/*
 * Wraps a list of HomeworkModel entries. Its setter is named setHomeworList and stores the given
 * list reference as is.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class HomeworkListModel {

    private List<HomeworkModel> HomeworkList;

    public List<HomeworkModel> getHomeworkList() {
        return HomeworkList;
    }

    public void setHomeworList(List<HomeworkModel> HomeworkList) {
        this.HomeworkList = HomeworkList;
    }
}
