/*
 * Hands Song database work to the given executor and returns read results through resultHandler.
 * Writes report nothing back. Reads come back to the callback on resultHandler's thread.
 */
package com.bravivia.gamebox.db;

import android.content.Context;
import android.os.Handler;

import androidx.room.Room;

import java.util.List;
import java.util.concurrent.Executor;

public class SongDatabaseHandler {

    final SongDatabase db;
    final Context context;
    final Executor executor;
    final Handler resultHandler;

    public SongDatabaseHandler(Context context, Executor executor, Handler resultHandler) {
        this.context = context;
        this.executor = executor;
        this.resultHandler = resultHandler;
        // Without allowMainThreadQueries, Room throws if a query runs on the main thread, which is
        // why every call below goes through the executor.
        db = Room.databaseBuilder(context, SongDatabase.class, "Admin-database").build();
    }

    public void writeIntoDatabase(final Song[] songs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing reports completion here. A failed insert, such as a duplicate id that
                // rolls back the batch, throws only on the executor thread.
                db.songDao().insertAll(songs);
            }
        });
    }

    public void readFromDatabase(final SongDatabaseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; the final list is captured by the posted Runnable.
                final List<Song> songs = db.songDao().loadAll();
                // deliver the result on the result handler's thread
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(songs);
                    }
                });
            }
        });
    }
}
