/*
 * Room's concrete database for the SMS log. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and validates SmsLogsTable and the room_master_table row, then passes onCreate
 * and onOpen on to the registered callbacks. onOpen stores the open connection in mDatabase and
 * starts the invalidation tracker, which watches SmsLogsTable. clearAllTables empties the table in
 * a transaction off the main thread, then checkpoints and vacuums the file. smsLogDao lazily
 * creates a single SmsLogDaoImpl bound to this database and returns it on every later call.
 */
package com.brivator.MSGSend.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked read in smsLogDao sees a fully constructed DAO once another
   * thread has set it.
   */
  private volatile SmsLogDao smsLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the Delegate is the schema version this helper opens the database at.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Here id is assigned by SQLite when NULL is inserted and time can never be NULL; the four
        // text columns may hold NULL. validateMigration expects exactly this shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SmsLogsTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `message` TEXT, `time` INTEGER NOT NULL, `report` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row in room_master_table. The
        // literal is the same as the first string passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"19e037ad95fa5d12e21407aba056411e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only SmsLogsTable is dropped; room_master_table and its single row stay in place.
        _db.execSQL("DROP TABLE IF EXISTS `SmsLogsTable`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered. The size is read once before
        // the loop.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned before internalInitInvalidationTracker and the callbacks run, so they can already rely on mDatabase.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a not-null flag and a primary key position. Here id is
        // not-null at position 1, time is not-null with position 0, and the text columns are
        // nullable with position 0.
        final HashMap<String, TableInfo.Column> _columnsSmsLogsTable = new HashMap<String, TableInfo.Column>(6);
        _columnsSmsLogsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSmsLogsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSmsLogsTable.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsSmsLogsTable.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsSmsLogsTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsSmsLogsTable.put("report", new TableInfo.Column("report", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmsLogsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmsLogsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmsLogsTable = new TableInfo("SmsLogsTable", _columnsSmsLogsTable, _foreignKeysSmsLogsTable, _indicesSmsLogsTable);
        // Reads the table as it actually exists in the file. Any difference in columns, foreign
        // keys or indices from the expected shape throws, and the message prints both versions.
        final TableInfo _existingSmsLogsTable = TableInfo.read(_db, "SmsLogsTable");
        if (! _infoSmsLogsTable.equals(_existingSmsLogsTable)) {
          throw new IllegalStateException("Migration didn't properly handle SmsLogsTable(com.brivator.MSGSend.database.SmsLogs).\n"
                  + " Expected:\n" + _infoSmsLogsTable + "\n"
                  + " Found:\n" + _existingSmsLogsTable);
        }
      }
    }, "19e037ad95fa5d12e21407aba056411e", "69b9e5138c8fefd97aa6c1f262cbf0e8");
    // The helper gets the configured database name and the open callback built above, and is then
    // made by the factory taken from the configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registering SmsLogsTable lets observers be told when rows in that table change.
    return new InvalidationTracker(this, "SmsLogsTable");
  }

  @Override
  public void clearAllTables() {
    // Calls made from the main thread are rejected before any work is done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SmsLogsTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint writes the log back into the main file. VACUUM then compacts the file,
      // but only when no outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SmsLogDao smsLogDao() {
    // Double-checked locking: the common path reads the volatile field without the lock, and the
    // locked check stops two threads from each building a DAO.
    if (smsLogDao != null) {
      return smsLogDao;
    } else {
      synchronized(this) {
        if(smsLogDao == null) {
          smsLogDao = new SmsLogDaoImpl(this);
        }
        return smsLogDao;
      }
    }
  }
}
