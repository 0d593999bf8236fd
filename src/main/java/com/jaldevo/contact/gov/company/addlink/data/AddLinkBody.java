/*
 * Mutable request body holding a new contact's company name and credit id plus the person's name,
 * post, mobile and landline numbers, email, QQ and WeChat ids. Each field is a plain String with a
 * getter and setter that store and return it unchanged, with no validation, so any field stays
 * null until its setter runs. It extends BaseBean. It carries no record ids, unlike
 * UpdateLinkBody, which adds baseid, categoryId and userId to the same contact fields.
 */
package com.jaldevo.contact.gov.company.addlink.data;

import com.jaldevo.lib.base.BaseBean;

public class AddLinkBody extends BaseBean {
    private String comName;
    private String creditId;
    private String email;
    private String landlinePhone;//固话
    private String phone;
    private String post;
    private String qq;//qq
    private String userName;//名字
    private String weixin;//微信

    public String getComName() {
        return comName;
    }

    public String getCreditId() {
        return creditId;
    }

    public String getEmail() {
        return email;
    }

    public String getLandlinePhone() {
        return landlinePhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getPost() {
        return post;
    }

    public String getQq() {
        return qq;
    }

    public String getUserName() {
        return userName;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public void setCreditId(String creditId) {
        this.creditId = creditId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLandlinePhone(String landlinePhone) {
        this.landlinePhone = landlinePhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
