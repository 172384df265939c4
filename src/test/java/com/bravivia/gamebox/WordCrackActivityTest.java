package com.bravivia.gamebox;

import static com.bravivia.gamebox.WordCrackActivity.PlayerStatus.FINISHED;
import static com.bravivia.gamebox.WordCrackActivity.PlayerStatus.GAMEOVER;
import static com.bravivia.gamebox.WordCrackActivity.PlayerStatus.IDLE;
import static com.bravivia.gamebox.WordCrackActivity.PlayerStatus.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Needs the stand-in server stubs/server.js on 127.0.0.1:3000 (README). */
@RunWith(RobolectricTestRunner.class)
public class WordCrackActivityTest {

    /** Drags a finger over the player's tiles (indexes of the 4x4 board); returns the word built. */
    private static String drag(WordCrackActivity player, int... tiles) {
        View grid = player.findViewById(R.id.gridView);
        float x = 0, y = 0;
        for (int i = 0; i < tiles.length; i++) {
            x = (tiles[i] % 4 + 0.5f) * player.size;
            y = (tiles[i] / 4 + 0.5f) * player.size;
            Screens.touch(grid, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        Screens.touch(grid, MotionEvent.ACTION_UP, x, y);
        return player.currentWord;
    }

    private static String text(Button button) {
        return button.getText().toString();
    }

    /** Two players started on this machine, NEW GAME on one and ACCEPT on two: both play one board. */
    private static WordCrackActivity[] playing() throws Exception {
        // Two devices on this machine: player one at 127.0.0.1 (named localhost), player two at
        // 127.0.0.2 (that has no name: its host name is its address).
        Screens.setting("server", "http://127.0.0.1:3000");
        Screens.setting("subnet", "127.0.0");
        Screens.setting("playerOnePhone", "localhost");
        Screens.setting("playerTwoTablet", "127.0.0.2");
        Screens.network("127.0.0.1");
        WordCrackActivity one = Screens.start(WordCrackActivity.class);
        assertTrue("connected to stubs/server.js", Screens.await(() -> one.mSocket != null && one.mSocket.connected()));
        Screens.network("127.0.0.2");
        WordCrackActivity two = Screens.start(WordCrackActivity.class);
        assertTrue(Screens.await(() -> two.mSocket != null && two.mSocket.connected()));
        assertEquals(1, one.playerNr);
        assertEquals(2, two.playerNr);

        // NEW GAME on one, ACCEPT on two: both play the same board.
        Screens.touch(one.newGameButton, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(Screens.await(() -> text(two.newGameButton).equals("ACCEPT")));
        Screens.touch(two.newGameButton, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(Screens.await(() -> one.gameStatus.getPlayerStatus(2) == PLAYING && !one.mViews[0].getText().isEmpty()
                && !two.mViews[0].getText().isEmpty()));
        for (int i = 0; i < 16; i++) {
            assertEquals(one.mViews[i].getText(), two.mViews[i].getText());
        }
        return new WordCrackActivity[] {one, two};
    }

    @Test
    public void twoPlayersPlayOneBoardUntilGameOver() throws Exception {
        WordCrackActivity[] players = playing();
        WordCrackActivity one = players[0], two = players[1];

        // A word each, the second once the first has arrived (each sends its whole state).
        String word1 = drag(one, 0, 1);
        assertEquals(2, word1.length());
        assertTrue(Screens.await(() -> two.gameStatus.getWords(1).contains(word1)));
        String word2 = drag(two, 4, 5, 6);
        assertEquals(3, word2.length());
        assertTrue(Screens.await(() -> one.gameStatus.getWords(2).contains(word2)));

        // Time is up, for one and then for two: both see "You" and "Other" and the combined list.
        one.timeLeft = 1;
        assertTrue(Screens.await(() -> two.gameStatus.getPlayerStatus(1) == FINISHED));
        two.timeLeft = 1;
        assertTrue(Screens.await(() -> one.gameStatus.getPlayerStatus(2) == FINISHED && one.multiWordsView.getChildCount() == 2));
        int points1 = one.valueOfWord(word1);
        int points2 = one.valueOfWord(word2);
        assertEquals("You (" + points1 + ")", text(one.gameOver1Button));
        assertEquals("Other (" + points2 + ")", text(one.gameOver2Button));
        assertEquals("You (" + points2 + ")", text(two.gameOver1Button));
        assertEquals("Other (" + points1 + ")", text(two.gameOver2Button));

        // A tap on player one's word takes its approval away on both sides: it scores no more.
        int row = Arrays.asList(one.gameStatus.wordList).indexOf(word1);
        Screens.tap(one.multiWordsView.getChildAt(row).findViewById(R.id.word), 1, 1);
        assertTrue(Screens.await(() -> text(two.gameOver2Button).equals("Other (0)")));
        assertEquals("You (0)", text(one.gameOver1Button));

        // "You" on one and then on two ends the game: both are idle, ready for a new one.
        Screens.touch(one.gameOver1Button, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(Screens.await(() -> two.gameStatus.getPlayerStatus(1) == GAMEOVER));
        Screens.touch(two.gameOver1Button, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(Screens.await(() -> text(one.newGameButton).equals("NEW GAME") && text(two.newGameButton).equals("NEW GAME")
                && one.gameStatus.getPlayerStatus(1) == IDLE && two.gameStatus.getPlayerStatus(2) == IDLE));
        assertEquals(View.GONE, one.gameOver1Button.getVisibility());
        one.mSocket.close();
        two.mSocket.close();
    }

    @Test
    public void wordsFoundAtOnceAreKeptAndShownAndAFingerMayLeaveTheBoard() throws Exception {
        WordCrackActivity[] players = playing();
        WordCrackActivity one = players[0], two = players[1];
        View grid = one.findViewById(R.id.gridView);
        Screens.tap(grid, grid.getWidth() - 1, 1);  // in the strip past the last column: no word
        Screens.drag(grid, grid.getWidth() - 1, 1, one.size * 1.5f, one.size * 0.5f); // nor a drag from there onto the board
        assertTrue(one.gameStatus.getWords(1).isEmpty());
        String word1 = drag(one, 0, 1);
        String word2 = drag(two, 4, 5, 6); // before one's word has come in
        assertTrue(Screens.await(() -> one.gameStatus.getWords(1).contains(word1) && one.gameStatus.getWords(2).contains(word2)
                && two.gameStatus.getWords(1).contains(word1) && two.gameStatus.getWords(2).contains(word2)));
        assertEquals(View.VISIBLE, one.wordsView.getVisibility());
        assertTrue(one.wordsView.getText().toString().contains(word1 + ", "));

        // A word whose finger lifts below the board counts; one lifted above the board too.
        String word3 = drag(one, 12, 13, 17);
        assertEquals(2, word3.length());
        assertTrue(one.gameStatus.getWords(1).contains(word3));
        assertEquals(Color.WHITE, one.mViews[13].color);
        Screens.touch(grid, MotionEvent.ACTION_DOWN, one.size * 2.5f, one.size * 0.5f);
        Screens.touch(grid, MotionEvent.ACTION_MOVE, one.size * 2.5f, one.size * -1.2f);
        Screens.touch(grid, MotionEvent.ACTION_UP, one.size * 2.5f, one.size * -1.2f);
        assertTrue(one.gameStatus.getWords(1).contains(one.mViews[2].getText()));
        one.mSocket.close();
        two.mSocket.close();
    }

    @Test
    public void newGameOnADeviceOfNoPlayerDoesNothing() throws Exception {
        Screens.setting("subnet", "127.0.0"); // localhost is none of the players' host names
        Screens.network("127.0.0.1");
        WordCrackActivity device = Screens.start(WordCrackActivity.class);
        Screens.touch(device.newGameButton, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(0, device.playerNr);
        assertEquals("NEW GAME", text(device.newGameButton));
    }
}
