/*
 * Implements ProgressInfoDao on a RoomDatabase. The constructor prepares an insertion adapter and
 * a deletion adapter, each holding its SQL and the binding of entity fields, and the write methods
 * run them. Each write happens inside a transaction that commits only if no exception is thrown.
 * The existence query binds its two arguments and reads one column. Its cursor and statement are
 * released even when reading fails.
 */
package com.nortavel.game.revealgame.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.nortavel.game.revealgame.database.entity.ProgressInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public class ProgressInfoDao_Impl implements ProgressInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfProgressInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfProgressInfo;

  public ProgressInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProgressInfo = new EntityInsertionAdapter<ProgressInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL and inserts any nonzero id as given; OR ABORT
        // fails the statement on a constraint violation.
        return "INSERT OR ABORT INTO `ProgressInfo`(`id`,`user_id`,`level`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProgressInfo value) {
        // The id is bound without a null check, unlike the two fields below, which bind SQL NULL
        // when absent.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLevel());
        }
      }
    };
    this.__deletionAdapterOfProgressInfo = new EntityDeletionOrUpdateAdapter<ProgressInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProgressInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProgressInfo value) {
        // Only the id selects the row, so the other fields of the passed object have no effect on
        // what is deleted.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertAll(ProgressInfo... progressInfos) {
    // All rows go in under one transaction; if the second of three inserts throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the first, leaving none
    // stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProgressInfo.insert(progressInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ProgressInfo progressInfo) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfProgressInfo.handle(progressInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Boolean wasShowed(String userId, Integer level) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM progressinfo WHERE user_id =? AND level =? LIMIT 1);";
    // Takes a pooled statement with two argument slots; it must be released, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId binds NULL, and user_id = NULL never matches in SQL, so the query then yields
    // false.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (level == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, level);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Boolean _result;
      // EXISTS returns 0 or 1, giving false or true; null results only if no row or a NULL value
      // comes back.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp == null ? null : _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement here returns the statement to the pool even
      // when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
