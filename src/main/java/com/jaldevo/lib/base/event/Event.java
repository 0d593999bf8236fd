/*
 * Plain mutable data holder for one tracking event. The outer class only serves as a namespace for
 * EventBean, whose header and data parts are nested static classes, each reached through getters
 * and setters that do no checks.
 */
package com.jaldevo.lib.base.event;

/**
 * 埋点事件：EventBean 含应用 id、事件编码、请求头信息和事件数据。
 */
public class Event {

    /**
     * Static nested, so it can be created without an Event instance. All fields start null and
     * stay null until set.
     */
    public static class EventBean {

        private String appId;
        private String code;
        /**
         * The data and header setters keep the reference they are given, so later changes to that
         * object show through this bean.
         */
        private DataBean data;
        private HeaderBean header;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public HeaderBean getHeader() {
            return header;
        }

        public void setHeader(HeaderBean header) {
            this.header = header;
        }

        /**
         * Header part holding only the environment string. It is free text and is not checked
         * against the ContainerEnv codes.
         */
        public static class HeaderBean {

            private String env;

            public String getEnv() {
                return env;
            }

            public void setEnv(String env) {
                this.env = env;
            }
        }

        /**
         * Data part with six free-form strings. The user field is spelled userid in both the field
         * and its accessors, so a field-based JSON mapper such as Gson would use that key.
         */
        public static class DataBean {

            private String type;
            private String index;
            private String labelId;
            private String userid;
            private String device;
            private String client;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getIndex() {
                return index;
            }

            public void setIndex(String index) {
                this.index = index;
            }

            public String getLabelId() {
                return labelId;
            }

            public void setLabelId(String labelId) {
                this.labelId = labelId;
            }

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public String getDevice() {
                return device;
            }

            public void setDevice(String device) {
                this.device = device;
            }

            public String getClient() {
                return client;
            }

            public void setClient(String client) {
                this.client = client;
            }
        }
    }
}
