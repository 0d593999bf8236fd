package com.jaldevo.lib.base.service.web;

/**
 * 接口统一返回结构：业务状态码 status、提示 msg、数据 data（部分接口用 results）。
 */
public class RspModel<T> {

    public int status;
    public String msg;
    public T data;
    public Object results;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * 业务状态码为 200 时为成功。
     */
    public boolean isoK() {
        return status == 200;
    }
}
