package com.brivator.MSGSend.database;

import c.a.g_2;

import java.util.List;

public interface SmsLogDao {

    g_2<List<SmsLog>> getByReport(String report);

    void deleteAll();

    /**
     * Id 0 adds a new row; any other id overwrites that row.
     */
    void insertAll(List<SmsLog> smsLogs);

    g_2<List<SmsLog>> getByNumber(String number);

    g_2<List<SmsLog>> getByName(String name);

    g_2<List<SmsLog>> getAll();
}
