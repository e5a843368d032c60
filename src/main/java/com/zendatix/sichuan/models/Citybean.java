/*
 * Mirrors the city list reply as nested Gson beans. DataBean wraps the list, and each ListBean
 * city carries its key, its form params and a subcities list of the same type, so cities can nest
 * to any depth.
 */
package com.zendatix.sichuan.models;

import java.util.List;

/**
 * The violation service's city list, read by Gson:
 * {"data":{"list":[{"name","apikey","params":{...},"subcities":[...]}]}}.
 * A params field that is not empty means the form asks for that item, with the value as hint.
 */
public class Citybean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String name;
            private String apikey;
            private ParamsBean params;
            /**
             * This list is null when the reply has no subcities key, so code that walks the tree
             * has to check it before iterating.
             */
            private List<ListBean> subcities;

            /**
             * The public no-arg constructor and the setters let a city be built in code as well as
             * by Gson.
             */
            public ListBean() {
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getApikey() {
                return apikey;
            }

            public void setApikey(String apikey) {
                this.apikey = apikey;
            }

            public ParamsBean getParams() {
                return params;
            }

            public List<ListBean> getSubcities() {
                return subcities;
            }

            public static class ParamsBean {
                /**
                 * These fields are public and have no getters. Gson leaves any item the reply
                 * omits as null.
                 */
                public String ecode;
                public String vcode;
                public String owner;
                public String idnum;
                public String regcertcode;
                public String uname;
                public String pwd;
            }
        }
    }
}
