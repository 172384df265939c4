/*
 * Room database holding the Song table at schema version 1, reached through one SongDao.
 */
package com.bravivia.gamebox.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Song.class}, version = 1, exportSchema = false)
public abstract class SongDatabase extends RoomDatabase {
    public abstract SongDao songDao();
}
