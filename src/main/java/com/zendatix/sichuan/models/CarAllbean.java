/*
 * Holds the car list reply as Gson fills it. The class has getters only, so its values come from
 * parsing.
 */
package com.zendatix.sichuan.models;

import java.util.List;

/**
 * The violation car list reply, read by Gson: {"carList":[{"carId":int,"carNo":"..."}]}.
 */
public class CarAllbean {

    private List<CarListBean> carList;

    public List<CarListBean> getCarList() {
        return carList;
    }

    public static class CarListBean {

        /**
         * If the reply has no carId, this int stays at 0.
         */
        private int carId;
        private String carNo;

        public int getCarId() {
            return carId;
        }

        public String getCarNo() {
            return carNo;
        }
    }
}
