/*
 * Robolectric test for the song database handler. Writes run on a single-thread pool whose wrapper
 * collects any exception, and read results go to a main-looper Handler. The test therefore drains
 * the pool first, then idles the main looper, and only then checks the results.
 */
package com.bravivia.gamebox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseHandlerTest {

    @Test
    public void songsAreWrittenAndReadBackAndADuplicateIdRollsBackItsWholeCall() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        List<Exception> failures = new ArrayList<>();
        // A single thread runs the three calls in order, so the read sees both writes finished.
        SongDatabaseHandler dbh = new SongDatabaseHandler(RuntimeEnvironment.getApplication(), task -> pool.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failures.add(e);
            }
        }), new Handler(Looper.getMainLooper()));
        List<List<Song>> results = new ArrayList<>();

        dbh.writeIntoDatabase(new Song[]{new Song(1, "Let it be", 1967), new Song(2, null, 1960)});
        // Id 1 is already stored, so this call fails. Song 3 is absent afterwards, which shows the
        // whole call is undone.
        dbh.writeIntoDatabase(new Song[]{new Song(3, "Yesterday", 1965), new Song(1, "Hotel California", 1976)});
        dbh.readFromDatabase(results::add);
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // The read result has been posted to the main looper but has not run yet.
        assertTrue(results.isEmpty()); // handed on on the handler's thread, not the executor's
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        assertTrue(failures.get(0) instanceof SQLiteConstraintException);
        List<String> rows = new ArrayList<>();
        for (Song song : results.get(0)) {
            rows.add(song.getId() + " " + song.getName() + " " + song.getReleaseYear());
        }
        // The null name comes back as null.
        assertEquals(List.of("1 Let it be 1967", "2 null 1960"), rows);
        dbh.db.close();
    }
}
