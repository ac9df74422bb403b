/*
 * Holds four order counts and exposes each one as a badge string rather than a number.
 */
package com.eltatix.szapp.model;

public class OrderCountModel {

    public int id;

    private int obligationCount;

    private int notShipCount;

    private int notReceiveCount;

    private int notEvaluationCount;

    /**
     * Zero or below gives "", above 99 gives "99", and anything else gives the number itself: 0
     * gives "", 5 gives "5", 150 gives "99". The other three getters follow the same rule.
     */
    public String getObligationCount() {
        return obligationCount > 0 ? obligationCount > 99 ? "99" : obligationCount + "" : "";
    }


    public String getNotShipCount() {
        return notShipCount > 0 ? notShipCount > 99 ? "99" : notShipCount + "" : "";
    }


    public String getNotReceiveCount() {
        return notReceiveCount > 0 ? notReceiveCount > 99 ? "99" : notReceiveCount + "" : "";
    }


    public String getNotEvaluationCount() {
        return notEvaluationCount > 0 ? notEvaluationCount > 99 ? "99" : notEvaluationCount + "" : "";
    }

}
