/*
 * Builds the SQLite helper for a database with one ProgressInfo table and hands out a single
 * ProgressInfoDao. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and checks
 * the table and, on open, stores the database and starts the invalidation tracker. That tracker
 * watches ProgressInfo, and clearAllTables and the DAO work through the same helper.
 */
package com.nortavel.game.revealgame.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.nortavel.game.revealgame.database.dao.ProgressInfoDao;
import com.nortavel.game.revealgame.database.dao.ProgressInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written in the shape of Room's generated code, beside the kept ProgressInfoDao_Impl.
 * Room.databaseBuilder loads it by name. RoomOpenHelper stores the identity hash itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked first read in progressInfoDao sees a fully built instance made by
  // another thread.
  private volatile ProgressInfoDao _progressInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // user_id and level have no NOT NULL, so both accept NULL; IF NOT EXISTS keeps a second
        // call harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProgressInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `level` INTEGER)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ProgressInfo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up on it before any user onOpen callback
        // runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape, as Column(name, type, notNull, primaryKeyPosition): only id is NOT NULL,
        // and it is primary-key column 1.
        final HashMap<String, TableInfo.Column> _columnsProgressInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsProgressInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProgressInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsProgressInfo.put("level", new TableInfo.Column("level", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgressInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgressInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgressInfo = new TableInfo("ProgressInfo", _columnsProgressInfo, _foreignKeysProgressInfo, _indicesProgressInfo);
        final TableInfo _existingProgressInfo = TableInfo.read(_db, "ProgressInfo");
        // Any difference from the table read from the file, such as a changed type or a lost
        // column, fails the open with both shapes in the message.
        if (! _infoProgressInfo.equals(_existingProgressInfo)) {
          throw new IllegalStateException("Migration didn't properly handle ProgressInfo(com.nortavel.game.revealgame.database.entity.ProgressInfo).\n"
                  + " Expected:\n" + _infoProgressInfo + "\n"
                  + " Found:\n" + _existingProgressInfo);
        }
      }
    }, "6b1f3c0e2d9a4f5e8c7b1a2d3e4f5a6b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper on the configured name, with the
    // RoomOpenHelper as its callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ProgressInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // If the DELETE throws, setTransactionSuccessful is skipped, and endTransaction in finally
      // rolls the delete back.
      _db.execSQL("DELETE FROM `ProgressInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ProgressInfoDao progressInfoDao() {
    // Double-checked: the unlocked read covers the common case, and the second check under the
    // lock stops two threads from each making a DAO.
    if (_progressInfoDao != null) {
      return _progressInfoDao;
    } else {
      synchronized(this) {
        if(_progressInfoDao == null) {
          _progressInfoDao = new ProgressInfoDao_Impl(this);
        }
        return _progressInfoDao;
      }
    }
  }
}
