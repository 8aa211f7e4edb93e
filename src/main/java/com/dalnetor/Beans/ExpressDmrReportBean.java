/*
 * Holds one express money-transfer report row. memberID and createdate are typed String, while the
 * order id, beneficiary account, IFSC, amount and status are typed Object, so a value of any type
 * is stored and returned unchanged.
 */
package com.dalnetor.Beans;

/**
 * One express DMR report row. Fields read as Object may hold any value type, or null.
 */
public class ExpressDmrReportBean {
    private String memberID;
    /**
     * A reader has to test the runtime type of these Object fields before casting. String
     * concatenation shows a null one as "null".
     */
    private Object agentOrderId;
    private Object beneAC;
    private Object ifsc;
    private Object amount;
    private Object status;
    /**
     * createdate stays text; no date parsing happens here.
     */
    private String createdate;

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public Object getAgentOrderId() {
        return agentOrderId;
    }

    public void setAgentOrderId(Object agentOrderId) {
        this.agentOrderId = agentOrderId;
    }

    public Object getBeneAC() {
        return beneAC;
    }

    public void setBeneAC(Object beneAC) {
        this.beneAC = beneAC;
    }

    public Object getIfsc() {
        return ifsc;
    }

    public void setIfsc(Object ifsc) {
        this.ifsc = ifsc;
    }

    public Object getAmount() {
        return amount;
    }

    public void setAmount(Object amount) {
        this.amount = amount;
    }

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
