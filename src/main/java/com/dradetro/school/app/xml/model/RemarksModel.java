/*
 * Holds a list of AstringModel wrappers, each carrying one string. OptionModel keeps an instance
 * of this class for its remarks.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class RemarksModel {

    private List<AstringModel> asModelArray ;

    public List<AstringModel> getAsModelArray() {
        return asModelArray;
    }

    public void setAsModelArray(List<AstringModel> asModelArray) {
        this.asModelArray = asModelArray;
    }
}
