package com.jaldevo.chat.gov.push.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One notice of the message centre list. des is the text a notice banner shows; appname,
 * msgtype and appid are handed on to the notice detail screen. msgtype is kept as text, the form
 * the msgtype path of pushList takes.
 */
public class PushData extends BaseBean {

    private String des;
    private String appname;
    private String msgtype;
    private String appid;

    public PushData() {
    }


    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getAppname() {
        return appname;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getAppid() {
        return appid;
    }
}
