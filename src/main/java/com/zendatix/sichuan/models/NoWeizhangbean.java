package com.zendatix.sichuan.models;

/**
 * One unhandled traffic violation: address, date (Unix seconds as text), detail, fine (Money)
 * and penalty points (Point), the last two as integer text.
 */
public class NoWeizhangbean {

    private String Address;
    private String Date;
    private String Detail;
    private String Money;
    private String Point;

    public NoWeizhangbean() {
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        Point = point;
    }
}
