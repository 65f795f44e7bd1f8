/*
 * Wraps a list of LeaveModel entries, keeping the caller's list reference and returning it
 * unchanged, or null until set.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class LeaveListModel {

    private List<LeaveModel> leaveArray ;

    public List<LeaveModel> getLeaveArray() {
        return leaveArray;
    }

    public void setLeaveArray(List<LeaveModel> leaveArray) {
        this.leaveArray = leaveArray;
    }
}
