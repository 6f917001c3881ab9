/*
 * Reads and changes rows of the ProgressInfo table: it checks whether a user and level pair
 * exists, inserts rows in bulk and deletes a row matched by its entity.
 */
package com.nortavel.game.revealgame.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.nortavel.game.revealgame.database.entity.ProgressInfo;

@Dao
public interface ProgressInfoDao {
    @Query("SELECT EXISTS(SELECT 1 FROM progressinfo WHERE user_id =:userId AND level =:level LIMIT 1);")
    Boolean wasShowed(String userId, Integer level);

    @Insert
    void insertAll(ProgressInfo... progressInfos);

    @Delete
    void delete(ProgressInfo progressInfo);
}
