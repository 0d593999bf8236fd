package com.jaldevo.zqt.gov.baseapp.ui.homepage.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One of the user's own apps (customerList). relId identifies the user-app relation that the
 * edit request sends; isEdit is a screen flag that shows the delete badge. The fields carry the
 * names of the app entries (see AppData), so isActive is set through setIsAcctive.
 */
public class HomeAppData extends BaseBean {

    public String relId;
    public boolean isEdit = false;

    private String title;
    private String avatar;
    private String id;
    private String address;
    private String content;
    private String city;
    private String isActive;
    private boolean isRecommend;
    private String type;
    private String pcAddress;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIsAcctive(String isActive) {
        this.isActive = isActive;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPcAddress(String pcAddress) {
        this.pcAddress = pcAddress;
    }
}
