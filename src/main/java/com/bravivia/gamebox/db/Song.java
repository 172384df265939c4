/*
 * Immutable Room entity for the Song table with columns id, name and releaseYear. The fields are
 * final with getters only, so values enter only through the constructor.
 */
package com.bravivia.gamebox.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the Song table; the caller sets the id.
 */
@Entity
public class Song {
    @PrimaryKey
    private final int id;
    private final String name;
    private final int releaseYear;

    public Song(int id, String name, int releaseYear) {
        this.id = id;
        this.name = name;
        this.releaseYear = releaseYear;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getReleaseYear() {
        return releaseYear;
    }
}
