/*
 * Holds a single string, stored and returned exactly as given, and null until set.
 */
package com.dradetro.school.app.xml.model;

public class AstringModel {

    private String astring ;

    public String getAstring() {
        return astring;
    }

    public void setAstring(String astring) {
        this.astring = astring;
    }
}
