package com.dradetro.school.app.xml.model;

/**
 * One student whose homework can be listed; LoginID names the student in the homework address.
 */
public class HomeworkModel {

    private String LoginID;
    private String Name;

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String LoginID) {
        this.LoginID = LoginID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
