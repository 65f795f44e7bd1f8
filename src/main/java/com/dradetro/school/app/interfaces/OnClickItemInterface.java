/*
 * Callback contract through which child views report navigation clicks to their hosting screen.
 */
package com.dradetro.school.app.interfaces;

public interface OnClickItemInterface {
    public void closeCurrentView(int groupType);

    public void clickEvent(int groupType, int childType, int page);
}
