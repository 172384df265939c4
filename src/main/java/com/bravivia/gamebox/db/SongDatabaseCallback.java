/*
 * Receives the songs read by SongDatabaseHandler.readFromDatabase, on its result handler's thread.
 */
package com.bravivia.gamebox.db;

import java.util.List;

public interface SongDatabaseCallback {
    void onComplete(List<Song> songs);
}
