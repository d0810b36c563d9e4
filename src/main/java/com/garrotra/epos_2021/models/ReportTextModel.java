/*
 * Holds one line of a text report; each constructor fills a different subset of fields and leaves
 * the others null, or false for the flags.
 */
package com.garrotra.epos_2021.models;

public class ReportTextModel {
    public String title;
    public String orderCount;
    public String totalPrice;
    public boolean isHeader;
    public boolean isPaymentSection=false;
    public String value;
    public String count;

    public ReportTextModel(String title, String orderCount, String totalPrice) {
        this.title = title;
        this.orderCount = orderCount;
        this.totalPrice = totalPrice;
    }
    public ReportTextModel() {
    }

    /**
     * Here value precedes count, and orderCount and totalPrice stay null.
     */
    public ReportTextModel(String title,String value,String count, boolean isHeader) {
        this.title =title;
        this.value=value;
        this.isHeader = isHeader;
        this.count=count;
    }
    /**
     * Like the four-argument form, but count stays null.
     */
    public ReportTextModel(String title,String value, boolean isHeader) {
        this.title =title;
        this.value=value;
        this.isHeader = isHeader;
    }

    /**
     * Only this constructor sets isPaymentSection; every other path leaves it false.
     */
    public ReportTextModel(String title, String orderCount, String totalPrice, boolean isHeader,boolean isPaymentSection) {
        this.title = title;
        this.isHeader = isHeader;
        this.isPaymentSection = isPaymentSection;
        this.orderCount = orderCount;
        this.totalPrice = totalPrice;
    }
}
