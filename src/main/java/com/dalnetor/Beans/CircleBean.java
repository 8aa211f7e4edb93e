package com.dalnetor.Beans;

/**
 * One circle of the optrs reply. CircleName is read directly by the screens.
 */
public class CircleBean {
    private String CircleID;
    private String Circlecode;
    public String CircleName;

    public CircleBean(String CircleID, String Circlecode, String CircleName) {
        this.CircleID = CircleID;
        this.Circlecode = Circlecode;
        this.CircleName = CircleName;
    }

    public String getCirclecode() {
        return Circlecode;
    }
}
