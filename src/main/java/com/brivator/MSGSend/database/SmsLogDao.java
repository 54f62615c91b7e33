/*
 * Reads from the SMS log return deferred Maybe lists. insertAll and deleteAll run synchronously on
 * the caller's thread.
 */
package com.brivator.MSGSend.database;

import io.reactivex.Maybe;

import java.util.List;

public interface SmsLogDao {

    Maybe<List<SmsLog>> getByReport(String report);

    void deleteAll();

    void insertAll(List<SmsLog> smsLogs);

    Maybe<List<SmsLog>> getByNumber(String number);

    Maybe<List<SmsLog>> getByName(String name);

    Maybe<List<SmsLog>> getAll();
}
