/*
 * Plain holder of three string fields with a getter and setter each and no logic; msgtype is kept
 * as a string here, while GetMessageData keeps it as an int.
 */
package com.jaldevo.zqt.gov.baseapp.ui.main;

import com.jaldevo.lib.base.BaseBean;

public class MessageData extends BaseBean {


    private String msgtype;
    private String outboxid;
    private String test;

    public MessageData() {
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getOutboxid() {
        return outboxid;
    }

    public String getTest() {
        return test;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setOutboxid(String outboxid) {
        this.outboxid = outboxid;
    }

    public void setTest(String test) {
        this.test = test;
    }
}
