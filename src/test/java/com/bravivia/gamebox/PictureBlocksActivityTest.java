/*
 * Tests of PictureBlocksActivity, a jigsaw whose pieces are ImageViews scattered into a stock area
 * and dropped onto a grid view, glv. Touches go through the window's decor view at window
 * coordinates, so they reach whichever view lies under the finger. The tests check scattering on a
 * tap of the icon, snapping and its 30 px limit, swiping between pictures, rebuilding the board
 * after the board size changes, and cutting an image chosen through a pick intent and cropped.
 */
package com.bravivia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureBlocksActivityTest {

    /** Presses the view at (5, 5) of its own and moves the finger by (dx, dy), through the window. */
    private static void drag(Activity screen, View view, int dx, int dy, boolean lift) {
        // Touches go to the decor view so the window routes them.
        View window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        // The view's window position turns its own (5, 5) into window coordinates.
        view.getLocationInWindow(at);
        Screens.touch(window, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        // The second event either lifts the finger (a tap or swipe) or leaves it pressed after a
        // move, as a piece drag does.
        Screens.touch(window, lift ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + 5 + dx, at[1] + 5 + dy);
        // A short idle lets the posted work run.
        Screens.idle(20);
    }

    private static void assertScattered(PictureBlocksActivity game) {
        View stock = game.findViewById(R.id.piecesStock);
        // Every piece must lie fully inside the bounds of the stock view.
        for (ImageView piece : game.imageViews) {
            assertTrue(piece.getX() >= stock.getLeft() && piece.getX() + piece.getWidth() <= stock.getRight());
            assertTrue(piece.getY() >= stock.getTop() && piece.getY() + piece.getHeight() <= stock.getBottom());
        }
    }

    @Test
    public void aTapScattersThePiecesADraggedPieceSnapsBackAndASwipeShowsTheNextPicture() {
        PictureBlocksActivity game = Screens.start(PictureBlocksActivity.class);
        // The default board has 12 pieces.
        assertEquals(12, game.imageViews.length);
        // A tap on the icon scatters the pieces, and the idle of 1100 ms lets the scatter finish.
        drag(game, game.icon, 0, 0, true);
        Screens.idle(1100);
        assertScattered(game);

        ViewGroup root = game.findViewById(R.id.root);
        View piece = root.getChildAt(11); // the top one of the scattered pieces
        // One cell is a quarter of the grid's width.
        int cell = game.glv.getWidth() / 4;
        // Moves the piece to 12 px right of and 15 px above the grid's cell (1,1); it then lands
        // exactly on that corner.
        drag(game, piece, (int) (game.glv.getLeft() + cell - piece.getX()) + 12, (int) (game.glv.getTop() + cell - piece.getY()) - 15, false);
        assertEquals(game.glv.getLeft() + cell, piece.getX(), 0);
        assertEquals(game.glv.getTop() + cell, piece.getY(), 0);

        // A swipe of 200 px to the left shows picture 1 and builds new piece views.
        drag(game, game.icon, -200, 0, true);
        assertEquals(1, game.paintingIndex);
        assertNotSame(piece, root.getChildAt(11));
    }

    @Test
    public void aPieceSnapsOnlyWithin30pxAndTheDialogsBoardSizeRebuildsTheBoard() {
        PictureBlocksActivity game = Screens.start(PictureBlocksActivity.class);
        ImageView piece = game.imageViews[0];
        float x = piece.getX();
        // A move of 25 px is undone and the piece returns to x, while 31 px is beyond the 30 px
        // limit and stays.
        drag(game, piece, 25, 0, false);
        assertEquals(x, piece.getX(), 0);
        drag(game, piece, 31, 0, false);
        assertEquals(x + 31, piece.getX(), 0);

        Screens.touch(game.findViewById(R.id.infoButton), MotionEvent.ACTION_DOWN, 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioButton2)).setChecked(true);
        Screens.touch(dialog.findViewById(R.id.exitButton), MotionEvent.ACTION_DOWN, 5, 5);
        Screens.idle(300);
        assertEquals(48, game.imageViews.length);
        assertEquals(game.glv.getWidth() / 8, game.imageViews[47].getWidth());
        // Piece 47 lies in row 5 (47 = 5 * 8 + 7), so it sits 5 cells below the grid's top.
        assertEquals(game.glv.getTop() + 5 * (game.glv.getWidth() / 8), game.imageViews[47].getY(), 0);
    }

    @Test
    public void thePlusEntryCutsAPickedAndCroppedImageIntoPieces() throws Exception {
        PictureBlocksActivity game = Screens.start(PictureBlocksActivity.class);
        // A swipe to the right from picture 0 wraps round to the last entry, index 5, which has no
        // pieces.
        drag(game, game.icon, 200, 0, true); // back from the first picture to the last entry, "plus"
        assertEquals(5, game.paintingIndex);
        ViewGroup root = game.findViewById(R.id.root);
        assertEquals(0, root.getChildCount());

        // Tapping the plus entry starts a pick for any image type, answered below with a copy of a
        // bundled drawable.
        drag(game, game.icon, 0, 0, true);
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File image = new File(game.getCacheDir(), "own.png");
        Files.copy(new File("src/main/res/drawable/jigsaw_toscane.png").toPath(), image.toPath());
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Dialog cropper = ShadowDialog.getLatestDialog();
        Screens.idle(300);
        // The cropper's content stack has its OK control as the third child.
        ViewGroup stack = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        Screens.tap(stack.getChildAt(2), 5, 5); // OK
        Bitmap cropped = ((BitmapDrawable) game.icon.getDrawable()).getBitmap();
        // The cropped icon is narrower than 160 px and in a 4:3 ratio.
        assertTrue(cropped.getWidth() < 160 && cropped.getWidth() * 3 / 4 == cropped.getHeight());
        assertEquals(12, root.getChildCount());
        Screens.idle(1100);
        assertScattered(game);
        // Each of the 12 pieces is a quarter of the cropped width.
        assertEquals(cropped.getWidth() / 4, ((BitmapDrawable) game.imageViews[0].getDrawable()).getBitmap().getWidth());
    }
}
