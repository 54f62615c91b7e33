package com.brivator.MSGSend.database;

import a.a.b.b.f_2;
import a.a.b.b.h_2;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the unsynchronized read in smsLogDao() sees a fully built SmsLogDaoImpl published
   * by another thread.
   */
  private volatile SmsLogDao smsLogDao;

  @Override
  protected a.a.b.a.c_2 a(a.a.b.b.a_2 configuration) {
    final h_2 _openCallback = new h_2(configuration, new h_2.a_2(1) {
      @Override
      public void a(a.a.b.a.b_2 _db) {
        // IF NOT EXISTS makes rerunning this harmless. AUTOINCREMENT keeps ids rising, so an id
        // freed by a delete is not handed out again.
        _db.b("CREATE TABLE IF NOT EXISTS `SmsLogsTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `message` TEXT, `time` INTEGER NOT NULL, `report` TEXT)");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row in room_master_table. The
        // literal is the same as the first string passed to h_2 below.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"19e037ad95fa5d12e21407aba056411e\")");
      }

      @Override
      public void b(a.a.b.a.b_2 _db) {
        // Drops only the log table; room_master_table is left in place.
        _db.b("DROP TABLE IF EXISTS `SmsLogsTable`");
      }

      @Override
      protected void c(a.a.b.a.b_2 _db) {
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((f_2.b_2) AppDatabase_Impl.this.f.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(a.a.b.a.b_2 _db) {
        // Assigned before a(_db) and the callbacks run, so they can already rely on a_5.
        AppDatabase_Impl.this.a_5 = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((f_2.b_2) AppDatabase_Impl.this.f.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(a.a.b.a.b_2 _db) {
        // These entries must mirror the CREATE TABLE above: id and time are the two NOT NULL
        // columns, and id is the only key, marked 1. Capacity 6 matches the six columns.
        final HashMap<String, a.a.b.b.l.a_2.a_3> _columnsSmsLogsTable = new HashMap<String, a.a.b.b.l.a_2.a_3>(6);
        _columnsSmsLogsTable.put("id", new a.a.b.b.l.a_2.a_3("id", "INTEGER", true, 1));
        _columnsSmsLogsTable.put("name", new a.a.b.b.l.a_2.a_3("name", "TEXT", false, 0));
        _columnsSmsLogsTable.put("number", new a.a.b.b.l.a_2.a_3("number", "TEXT", false, 0));
        _columnsSmsLogsTable.put("message", new a.a.b.b.l.a_2.a_3("message", "TEXT", false, 0));
        _columnsSmsLogsTable.put("time", new a.a.b.b.l.a_2.a_3("time", "INTEGER", true, 0));
        _columnsSmsLogsTable.put("report", new a.a.b.b.l.a_2.a_3("report", "TEXT", false, 0));
        final HashSet<a.a.b.b.l.a_2.b_2> _foreignKeysSmsLogsTable = new HashSet<a.a.b.b.l.a_2.b_2>(0);
        final HashSet<a.a.b.b.l.a_2.d_2> _indicesSmsLogsTable = new HashSet<a.a.b.b.l.a_2.d_2>(0);
        final a.a.b.b.l.a_2 _infoSmsLogsTable = new a.a.b.b.l.a_2("SmsLogsTable", _columnsSmsLogsTable, _foreignKeysSmsLogsTable, _indicesSmsLogsTable);
        final a.a.b.b.l.a_2 _existingSmsLogsTable = a.a.b.b.l.a_2.a(_db, "SmsLogsTable");
        // Any difference between the expected and the actual table, in column set or attributes,
        // fails the open with both descriptions in the message.
        if (! _infoSmsLogsTable.equals(_existingSmsLogsTable)) {
          throw new IllegalStateException("Migration didn't properly handle SmsLogsTable(com.brivator.MSGSend.database.SmsLogs).\n"
                  + " Expected:\n" + _infoSmsLogsTable + "\n"
                  + " Found:\n" + _existingSmsLogsTable);
        }
      }
    }, "19e037ad95fa5d12e21407aba056411e", "69b9e5138c8fefd97aa6c1f262cbf0e8");
    final a.a.b.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.a.b.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final a.a.b.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final a.a.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected a.a.b.b.d_2 c() {
    return new a.a.b.b.d_2(this, "SmsLogsTable");
  }

  @Override
  public SmsLogDao smsLogDao() {
    if (smsLogDao != null) {
      return smsLogDao;
    } else {
      // The second null check under the lock stops two threads that both saw null from creating
      // two DAOs.
      synchronized(this) {
        if(smsLogDao == null) {
          smsLogDao = new SmsLogDaoImpl(this);
        }
        return smsLogDao;
      }
    }
  }
}
