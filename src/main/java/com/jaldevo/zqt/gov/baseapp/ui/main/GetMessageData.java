/*
 * Holds one message record as plain fields with a getter and setter for each and no other logic;
 * numeric fields are ints, the rest are strings, and anything else comes from BaseBean.
 */
package com.jaldevo.zqt.gov.baseapp.ui.main;

import com.jaldevo.lib.base.BaseBean;

public class GetMessageData extends BaseBean {

    /**
     * Until a setter runs, int fields read 0 and string fields read null; no setter checks or
     * converts its argument, so any int, negatives included, is stored as given.
     */
    private int hasatt;
    private String appname;
    private int msgtype;
    private int needpush;
    private String id;
    private int needsms;
    private String appid;
    private String title;
    private int needreply;
    private String outboxid;
    private String userid;

    /**
     * The empty constructor leaves every field at its default, so callers must set each field they
     * need after creating it.
     */
    public GetMessageData() {
    }


    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public int getHasatt() {
        return hasatt;
    }

    public String getId() {
        return id;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public int getNeedpush() {
        return needpush;
    }

    public int getNeedreply() {
        return needreply;
    }

    public int getNeedsms() {
        return needsms;
    }

    public String getOutboxid() {
        return outboxid;
    }

    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setHasatt(int hasatt) {
        this.hasatt = hasatt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setNeedpush(int needpush) {
        this.needpush = needpush;
    }

    public void setNeedreply(int needreply) {
        this.needreply = needreply;
    }

    public void setNeedsms(int needsms) {
        this.needsms = needsms;
    }

    public void setOutboxid(String outboxid) {
        this.outboxid = outboxid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
