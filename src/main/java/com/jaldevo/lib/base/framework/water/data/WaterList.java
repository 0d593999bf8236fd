/*
 * Plain holder for a water plate: its id, title, type, picture string, creator, project and user
 * ids, a delete flag and the list of WaterItem entries. AddWaterPresenter sends it as the body of
 * add and update requests, and both presenters receive it as the data of a detail response. Unlike
 * WaterItem it implements neither Parcelable nor Serializable.
 */
package com.jaldevo.lib.base.framework.water.data;

import java.util.List;

public class WaterList {
    private String creator;
    private boolean deleteFlag;
    private String id;
    /**
     * Null until set, so callers must check it before iterating.
     */
    private List<WaterItem> list;
    private String pic;
    private String title;
    private int typeFlag;
    private String projectId;
    private String userId;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<WaterItem> getList() {
        return list;
    }

    public void setList(List<WaterItem> list) {
        this.list = list;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
