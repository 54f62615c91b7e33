/*
 * Implements SmsLogDao over the RoomDatabase passed in. Writes use prepared statements kept in
 * fields, and each write runs inside a transaction begun and ended on db. Every read binds its
 * optional pattern into a pooled RoomSQLiteQuery and returns a Maybe that runs the query only on
 * subscription. Each cursor row is copied into a new SmsLog. The pooled query is released in the
 * callable's finalize.
 */
package com.brivator.MSGSend.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class SmsLogDaoImpl implements SmsLogDao {
  private final RoomDatabase db;

  /**
   * Reused by every insertAll call; it binds each SmsLog into the INSERT OR REPLACE statement
   * built by createQuery.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Holds one compiled DELETE statement, which deleteAll borrows with acquire and must give back
   * with release.
   */
  private final SharedSQLiteStatement deleteAllAdapter;

  public SmsLogDaoImpl(RoomDatabase _db) {
    this.db = _db;
    this.insertionAdapter = new EntityInsertionAdapter<SmsLog>(_db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, SmsLog value) {
        // Parameters 1 to 6 follow the column order in createQuery. For example, id 0 becomes
        // nullif(0, 0) = NULL and gets a fresh id, while id 5 hits the OR REPLACE and overwrites
        // row 5.
        stmt.bindLong(1, value.getId());
        // The four string fields may be null. They are stored with bindNull rather than passed to
        // bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        stmt.bindLong(5, value.getTime());
        if (value.getReport() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReport());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SmsLogsTable`(`id`,`name`,`number`,`message`,`time`,`report`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    new EntityDeletionOrUpdateAdapter<SmsLog>(_db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, SmsLog value) {
        stmt.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `SmsLogsTable` WHERE `id` = ?";
      }
    };
    new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SmsLogsTable SET report =? WHERE time = ?";
        return _query;
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SmsLogsTable";
        return _query;
      }
    };
  }

  @Override
  public Maybe<List<SmsLog>> getByReport(String report) {
    // The argument is used as the LIKE pattern exactly as given, so callers add % themselves. For
    // example, "%fail%" matches a report of "Failed", while plain "fail" matches only the whole
    // value. A null argument makes LIKE yield NULL, so no rows match and the list is empty.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE report LIKE ? COLLATE NOCASE";
    // Takes a pooled query with room for one argument, which is bound now, before subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (report == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, report);
    }
    // The callable never returns null. A subscriber therefore always gets a list, possibly empty,
    // or an error; the Maybe never completes without a value.
    return Maybe.fromCallable(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        // The cursor is closed in finally, even if a column lookup or a row read throws.
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up once, before the loop. A missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          // Pre-sized from the row count. The loop then copies every row, with NULL text columns
          // coming back as null.
          final List<SmsLog> _result = new ArrayList<SmsLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLog _item;
            _item = new SmsLog();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<SmsLog> smsLogs) {
    // All rows in the list are written in one transaction, so either every insert commits or none
    // does. An empty list commits nothing.
    db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped, but endTransaction in finally still runs.
      insertionAdapter.insert(smsLogs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before beginTransaction and given back in finally, after endTransaction, even when
    // execution throws.
    final SupportSQLiteStatement stmt = deleteAllAdapter.acquire();
    db.beginTransaction();
    try {
      // Removes every row. Because id is AUTOINCREMENT, SQLite keeps its counter, and new rows do
      // not restart at 1.
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllAdapter.release(stmt);
    }
  }

  @Override
  public Maybe<List<SmsLog>> getByNumber(String number) {
    // Unlike the name and report lookups, this query has no COLLATE NOCASE. The pattern is used as
    // given, and a null argument matches nothing.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE number LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    return Maybe.fromCallable(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          final List<SmsLog> _result = new ArrayList<SmsLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLog _item;
            _item = new SmsLog();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<SmsLog>> getByName(String name) {
    // Matches the same way as getByReport, but against the name column.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE name LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return Maybe.fromCallable(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          final List<SmsLog> _result = new ArrayList<SmsLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLog _item;
            _item = new SmsLog();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<SmsLog>> getAll() {
    final String _sql = "SELECT * FROM SmsLogsTable";
    // Takes no arguments and reads the whole table. The Maybe still waits for a subscription
    // before querying.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          final List<SmsLog> _result = new ArrayList<SmsLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLog _item;
            _item = new SmsLog();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
