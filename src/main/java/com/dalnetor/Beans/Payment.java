/*
 * Holds one UPI payment as seven strings that the constructor sets once; there are no setters.
 */
package com.dalnetor.Beans;

/**
 * One UPI payment of the payments list.
 */
public class Payment {
    private String txn_id;
    private String status;
    private String name;
    private String description;
    private String amount;
    private String time;
    private String sign;

    /**
     * The arguments go in field order. amount and time stay text, so a string sort compares them
     * character by character and puts "9" after "10".
     */
    public Payment(String txn_id, String status, String name, String description, String amount, String time, String sign) {
        this.txn_id = txn_id;
        this.status = status;
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.time = time;
        this.sign = sign;
    }

    public String getTxn_id() {
        return txn_id;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }
}
