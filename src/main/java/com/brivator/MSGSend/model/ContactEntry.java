/*
 * Holds one recipient: the number to text, an optional name and own message, whether it is checked
 * for sending, and the report text the sending screen writes ("Sent..", "Sent", "Failed",
 * "Delivered"). The shown add and import paths pass "" rather than null for a missing name or
 * message. Only the report and the checked flag change after construction.
 */
package com.brivator.MSGSend.model;

/**
 * One number of the Add Numbers list. The delivery report starts empty and is never null.
 */
public class ContactEntry {

    private String contactName;
    private String contactNo;
    private String message;
    private String deliveryReport = "";
    private Boolean checked;

    public ContactEntry(String contactName, String contactNo, String message, Boolean checked) {
        this.contactName = contactName;
        this.contactNo = contactNo;
        this.message = message;
        this.checked = checked;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getMessage() {
        return message;
    }

    public String getDeliveryReport() {
        return deliveryReport;
    }

    public void setDeliveryReport(String deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
