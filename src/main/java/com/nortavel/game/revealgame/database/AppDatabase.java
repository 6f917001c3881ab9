/*
 * Room database at schema version 1 whose only table is ProgressInfo; progressInfoDao() gives
 * access to that table.
 */
package com.nortavel.game.revealgame.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.nortavel.game.revealgame.database.dao.ProgressInfoDao;
import com.nortavel.game.revealgame.database.entity.ProgressInfo;

@Database(entities = {ProgressInfo.class}, version = 1)
    public abstract class AppDatabase extends RoomDatabase {
        public abstract ProgressInfoDao progressInfoDao();
    }
