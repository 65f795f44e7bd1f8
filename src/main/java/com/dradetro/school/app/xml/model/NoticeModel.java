/*
 * Holds a list of CircularModel entries under the name noticeArrayList, kept by reference and null
 * until set.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class NoticeModel {

    private List<CircularModel> noticeArrayList;

    public List<CircularModel> getNoticeArrayList() {
        return noticeArrayList;
    }

    public void setNoticeArrayList(List<CircularModel> noticeArrayList) {
        this.noticeArrayList = noticeArrayList;
    }
}
