/*
 * Bundles five separate lists (events, external prizes, files, internal prizes and latest news)
 * into one object. Each list is independent and has its own getter and setter pair. The setters
 * keep the caller's list references without copying them.
 */
package com.dradetro.school.app.xml.model;

import java.util.List;

public class SchoolInfoModel {

    /**
     * None of the five lists is created here, so a getter called before its setter returns null
     * rather than an empty list, and callers must allow for that.
     */
    private List<EventModel> eventModelArray ;
    private List<ExternalPrizeModel> externalPrizeModelArray ;
    private List<FileModel> fileModelArray ;
    private List<InternalPrizeModel> internalPrizeModelArray ;
    private List<LatestNewsModel> latestNewsModelArray;

    public List<EventModel> getEventModelArray() {
        return eventModelArray;
    }

    public void setEventModelArray(List<EventModel> eventModelArray) {
        this.eventModelArray = eventModelArray;
    }

    public List<ExternalPrizeModel> getExternalPrizeModelArray() {
        return externalPrizeModelArray;
    }

    public void setExternalPrizeModelArray(List<ExternalPrizeModel> externalPrizeModelArray) {
        this.externalPrizeModelArray = externalPrizeModelArray;
    }

    public List<FileModel> getFileModelArray() {
        return fileModelArray;
    }

    public void setFileModelArray(List<FileModel> fileModelArray) {
        this.fileModelArray = fileModelArray;
    }

    public List<InternalPrizeModel> getInternalPrizeModelArray() {
        return internalPrizeModelArray;
    }

    public void setInternalPrizeModelArray(List<InternalPrizeModel> internalPrizeModelArray) {
        this.internalPrizeModelArray = internalPrizeModelArray;
    }

    public List<LatestNewsModel> getLatestNewsModelArray() {
        return latestNewsModelArray;
    }

    public void setLatestNewsModelArray(List<LatestNewsModel> latestNewsModelArray) {
        this.latestNewsModelArray = latestNewsModelArray;
    }
}
