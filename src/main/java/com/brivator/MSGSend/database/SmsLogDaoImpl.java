package com.brivator.MSGSend.database;

import a.a.b.b.f_2;
import a.a.b.b.i;
import a.a.b.b.j;

import android.database.Cursor;

import c.a.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class SmsLogDaoImpl implements SmsLogDao {
  private final f_2 db;

  private final a.a.b.b.c_2 insertionAdapter;

  private final j deleteAllAdapter;

  public SmsLogDaoImpl(f_2 _db) {
    this.db = _db;
    this.insertionAdapter = new a.a.b.b.c_2<SmsLog>(_db) {
      @Override
      public void a(a.a.b.a.f_2 stmt, SmsLog value) {
        // Bind positions 1 to 6 must follow the column order in the INSERT text below. id and time
        // are primitives, so they are always bound as values.
        stmt.a(1, value.getId());
        // Null strings take the single-argument call; these columns are nullable, unlike id and
        // time.
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getNumber());
        }
        if (value.getMessage() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getMessage());
        }
        stmt.a(5, value.getTime());
        if (value.getReport() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getReport());
        }
      }

      @Override
      public String c() {
        // nullif turns id 0 into NULL, so AUTOINCREMENT picks a new id. With id 5, OR REPLACE
        // overwrites row 5 instead of failing on the key.
        return "INSERT OR REPLACE INTO `SmsLogsTable`(`id`,`name`,`number`,`message`,`time`,`report`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    new a.a.b.b.b_2<SmsLog>(_db) {
      @Override
      public String c() {
        return "DELETE FROM `SmsLogsTable` WHERE `id` = ?";
      }
    };
    new j(_db) {
      @Override
      public String c() {
        final String _query = "UPDATE SmsLogsTable SET report =? WHERE time = ?";
        return _query;
      }
    };
    this.deleteAllAdapter = new j(_db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM SmsLogsTable";
        return _query;
      }
    };
  }

  @Override
  public g_2<List<SmsLog>> getByReport(String report) {
    // The argument is used as a LIKE pattern as given: "%fail%" matches any report containing
    // fail, while a pattern with no wildcard must match the whole value. Matching ignores ASCII
    // letter case.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE report LIKE ? COLLATE NOCASE";
    final i _statement = i.b(_sql, 1);
    int _argIndex = 1;
    if (report == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, report);
    }
    return g_2.a(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        // The query runs only when call() runs, not when getByReport is called; the argument is
        // bound beforehand.
        final Cursor _cursor = db.a(_statement);
        try {
          // Column positions are looked up once for all rows. Each lookup throws
          // IllegalArgumentException if that column is missing from the result.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          // getCount() presizes the list to the row count; an empty result gives an empty list,
          // never null.
          final List<SmsLog> _result = new ArrayList<SmsLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLog _item;
            _item = new SmsLog();
            final int _tmpId;
            // id and time are NOT NULL in the table, so getInt and getLong here never meet a NULL.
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
        _statement.d();
      }
    });
  }

  @Override
  public void insertAll(List<SmsLog> smsLogs) {
    db.b();
    try {
      // If the insert throws, db.i() is skipped, but db.d() in finally still runs.
      insertionAdapter.a(smsLogs);
      db.i();
    } finally {
      db.d();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before db.b() and given back in finally, after db.d(), even when
    // execution throws.
    final a.a.b.a.f_2 stmt = deleteAllAdapter.a();
    db.b();
    try {
      // Removes every row but leaves the AUTOINCREMENT counter, so ids after this continue above
      // the highest ever used.
      stmt.b();
      db.i();
    } finally {
      db.d();
      deleteAllAdapter.a(stmt);
    }
  }

  @Override
  public g_2<List<SmsLog>> getByNumber(String number) {
    // Unlike getByName and getByReport there is no COLLATE NOCASE. The pattern still goes to LIKE
    // unchanged, so pass wildcards such as "%1234" for a suffix match.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE number LIKE ?";
    final i _statement = i.b(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, number);
    }
    return g_2.a(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        final Cursor _cursor = db.a(_statement);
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
        _statement.d();
      }
    });
  }

  @Override
  public g_2<List<SmsLog>> getByName(String name) {
    // Same pattern rules as getByReport: "A%" matches every name starting with A.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE name LIKE ? COLLATE NOCASE";
    final i _statement = i.b(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, name);
    }
    return g_2.a(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        final Cursor _cursor = db.a(_statement);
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
        _statement.d();
      }
    });
  }

  @Override
  public g_2<List<SmsLog>> getAll() {
    final String _sql = "SELECT * FROM SmsLogsTable";
    // Zero bind slots, since there are no arguments. With no ORDER BY, the row order is not
    // specified.
    final i _statement = i.b(_sql, 0);
    return g_2.a(new Callable<List<SmsLog>>() {
      @Override
      public List<SmsLog> call() {
        final Cursor _cursor = db.a(_statement);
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
        _statement.d();
      }
    });
  }
}
