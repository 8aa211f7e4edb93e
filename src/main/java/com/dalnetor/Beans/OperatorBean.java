/*
 * Holds one operator of an operator list. It has no setters, so its values are fixed once it is
 * constructed.
 */
package com.dalnetor.Beans;

/**
 * One operator of the optrs reply.
 */
public class OperatorBean {
    private String OperatorCode;
    private String OperatorName;
    private String ServiceTypeID;
    private String opcname;

    /**
     * The arguments are taken in the order code, name, service type id, opcname. Swapping two of
     * these strings still compiles but stores the wrong values.
     */
    public OperatorBean(String OperatorCode, String OperatorName, String ServiceTypeID, String opcname) {
        this.OperatorCode = OperatorCode;
        this.OperatorName = OperatorName;
        this.ServiceTypeID = ServiceTypeID;
        this.opcname = opcname;
    }

    public String getOperatorCode() {
        return OperatorCode;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public String getOpcname() {
        return opcname;
    }
}
