/*
 * Carries car details and a Citybean.DataBean.ListBean as public fields. Its addToJSONObject
 * writes nothing, so any code that uses this request reads the fields directly.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.Citybean;

import org.json.JSONObject;

public class ThirdGetNoWeizhangtRequestModel extends BaseRequestModel{

        /**
         * A new ListBean is created for each instance, so this field is not null unless a caller
         * assigns null.
         */
        public Citybean.DataBean.ListBean listBean = new Citybean.DataBean.ListBean();
        public String  carno;
        public String cartype;
        public String ecode= "";
        public String vcode= "";
        public String owner= "";
        public String idnum= "";
        public String regcertcode= "";
        public String uname = "";
        public String pwd= "";

        @Override
        public void addToJSONObject(JSONObject jsonObject) {

        }

        @Override
        public void describeModel() {

        }
}
