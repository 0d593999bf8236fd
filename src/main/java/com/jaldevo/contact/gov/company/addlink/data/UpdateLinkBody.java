/*
 * Mutable request body for changing an existing contact. It holds the same contact fields as
 * AddLinkBody (company name, credit id, user name, post, mobile, landline, email, QQ, WeChat) plus
 * three identifiers: baseid, categoryId and userId. Every field is a String passed straight
 * through its getter and setter with no checks, so unset fields read as null. The class keeps no
 * state beyond these twelve fields and needs no particular order of setter calls. It extends
 * BaseBean, like the other link bodies.
 */
package com.jaldevo.contact.gov.company.addlink.data;

import com.jaldevo.lib.base.BaseBean;

public class UpdateLinkBody extends BaseBean {
    /**
     * Identifier strings kept verbatim; the bean does not check that they are numeric or
     * non-empty.
     */
    private String baseid;
    private String categoryId;
    private String comName;
    private String creditId;//统一信用
    private String email;
    private String landlinePhone;//固话
    private String phone;//电话
    private String post;
    private String qq;//qq
    private String userId;//id
    private String userName;//名字
    private String weixin;//微信

    public String getBaseid() {
        return baseid;
    }

    public String getCategoryId() {
        return categoryId;
    }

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

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setBaseid(String baseid) {
        this.baseid = baseid;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
