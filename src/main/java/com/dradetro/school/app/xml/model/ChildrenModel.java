package com.dradetro.school.app.xml.model;

/**
 * One child of the logged-in parent (or the student); ImageFile is the photo URL.
 */
public class ChildrenModel {

    private String ID;
    private String Name;
    private String ImageFile;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getImageFile() {
        return ImageFile;
    }

    public void setImageFile(String ImageFile) {
        this.ImageFile = ImageFile;
    }
}
