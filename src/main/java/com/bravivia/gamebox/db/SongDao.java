/*
 * Declares the Room operations on the song table: inserting, deleting by entity, and three reads
 * that return all rows, the rows with given ids, or one match.
 */
package com.bravivia.gamebox.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SongDao {
    // insert
    @Insert
    void insertAll(Song... song);

    // delete
    @Delete
    void delete(Song song);

    // read
    @Query("SELECT * FROM song")
    List<Song> loadAll();

    @Query("SELECT * FROM song WHERE id IN (:songIds)")
    List<Song> loadAllBySongId(int... songIds);

    /**
     * LIKE lets % and _ in name act as wildcards.
     */
    @Query("SELECT * FROM song WHERE name LIKE :name AND releaseYear = :releaseYear LIMIT 1")
    Song loadOneByNameAndReleaseYear(String name, int releaseYear);
}
