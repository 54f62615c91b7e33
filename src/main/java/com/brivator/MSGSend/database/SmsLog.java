/*
 * Holds one row of SmsLogsTable as a Serializable object. SmsLogDaoImpl fills a new instance from
 * each cursor row, and its insert adapter binds the getters back into statement parameters in
 * column order.
 */
package com.brivator.MSGSend.database;

import java.io.Serializable;

public class SmsLog implements Serializable {

    /**
     * A value of 0 is sent to the insert as NULL, so SQLite assigns a new id. Any other value
     * replaces the row that already has that id.
     */
    private int id;
    private String name;
    private String number;
    private String message;
    /**
     * A primitive, so the time column always gets a number; an unset field is stored as 0.
     */
    private long time;
    private String report;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMessage(String m){
        this.message = m;
    }

    public String getMessage() {
        return this.message;
    }

    public void setName(final String n){
        this.name = n;
    }

    public String getName() {
        return this.name;
    }

    public void setNumber(final String n) {
        this.number = n;
    }

    public String getNumber() {
        return this.number;
    }

    public void setReport(final String r) {
        this.report = r;
    }

    public String getReport() {
        return this.report;
    }

    public long getTime() {
        return this.time;
    }

    @Override
    public String toString() {
        // The format is for display only; nothing shown here parses it back.
        return "SmsLogs{" + "id=" + id + ", name='" + name + '\'' + ", number=" + number + ", message=" + message +", time=" + time + ", report='" + report + '\'' + '}';
    }
}
