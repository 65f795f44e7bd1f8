/*
 * Holds a list of MenuModel entries by reference, so changes made through the returned list change
 * the stored one.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class MenusListModel {

    private List<MenuModel> menuArray ;

    public List<MenuModel> getMenuArray() {
        return menuArray;
    }

    public void setMenuArray(List<MenuModel> menuArray) {
        this.menuArray = menuArray;
    }
}
