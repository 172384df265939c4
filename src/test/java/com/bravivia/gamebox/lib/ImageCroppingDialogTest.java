/*
 * Drives ImageCroppingDialog on landscape, portrait, tall and panorama pictures and checks how its
 * crop frame is sized, moved, zoomed and turned into a bitmap. Each test finds the controls by
 * child index in the parent of myImageView (1 cancel, 2 OK, 3 plus, 4 minus, 6 frame), works them
 * through Screens, and reads the outcome from the listener's lists.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCroppingDialogTest {

    /**
     * JUnit builds a fresh instance for each test, so every test starts with empty lists and
     * cropped.get(0) is that test's first OK.
     */
    final List<Bitmap> cropped = new ArrayList<>();
    final List<String> cancels = new ArrayList<>();
    final ImageCroppingDialogListener listener = new ImageCroppingDialogListener() {
        @Override
        public void userSelectedAValue(Bitmap bitmap) {
            cropped.add(bitmap);
        }

        @Override
        public void userCanceled() {
            cancels.add("cancel");
        }
    };

    /** An 800 x 600 picture whose every pixel tells its own place. */
    static Bitmap picture() {
        int[] pixels = new int[800 * 600];
        for (int i = 0; i < pixels.length; i++) {
            // The column goes into bit 10 and up, since 0..799 needs 10 bits, and the row into the
            // low 10 bits, below an opaque alpha. Pixel (73, 36) therefore reads 0xff000000 | 73
            // << 10 | 36, and a crop's origin can be read back from its first pixel.
            pixels[i] = 0xff000000 | (i % 800) << 10 | i / 800;
        }
        return Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void frameMovesAndZoomsOnlyInsideThePictureAndOkHandsTheAreaUnderIt() {
        Activity host = Screens.start(MainActivity.class);
        ImageCroppingDialog dialog = new ImageCroppingDialog(host, picture(), listener);
        dialog.show();
        Screens.idle(300);
        ViewGroup stack = (ViewGroup) dialog.myImageView.getParent();
        View frame = stack.getChildAt(6);
        assertEquals(1083, frame.getWidth()); // the picture shows 1083 x 812 px, so 1 view px = 800 / 1083 picture px

        // The frame has grown from 400 x 300 to 1016 x 760, the largest 11% step that fits.
        Screens.tap(stack.getChildAt(3), 5, 5); // "+": 914 x 684
        Screens.drag(frame, 300, 300, 400, 350); // to (100, 50)
        Screens.touch(frame, MotionEvent.ACTION_DOWN, 300, 300);
        Screens.touch(frame, MotionEvent.ACTION_MOVE, 400, 300); // its right edge would pass 1083: dropped
        Screens.touch(frame, MotionEvent.ACTION_UP, 400, 300);
        Screens.tap(stack.getChildAt(4), 5, 5); // "-" would make it 1014 wide at x 100: refused
        // OK crops the 914 x 684 frame at (100, 50), scaled by 800 / 1083 and truncated: 914
        // becomes 675, 684 becomes 505, 100 becomes 73 and 50 becomes 36.
        Screens.tap(stack.getChildAt(2), 5, 5); // OK

        assertFalse(dialog.isShowing());
        Bitmap area = cropped.get(0);
        assertEquals(675, area.getWidth());
        assertEquals(505, area.getHeight());
        assertEquals(0xff000000 | 73 << 10 | 36, area.getPixel(0, 0));
        // The far corner matches the source pixel 674 columns and 504 rows on.
        assertEquals(0xff000000 | (73 + 674) << 10 | (36 + 504), area.getPixel(674, 504));

        dialog = new ImageCroppingDialog(host, picture(), listener);
        dialog.show();
        // Child 1 closes the second dialog and reports exactly one cancel.
        Screens.tap(((ViewGroup) dialog.myImageView.getParent()).getChildAt(1), 5, 5);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), cancels);
    }

    @Test
    public void theFrameOfAPortraitPictureStaysOnThePictureAsShown() {
        Activity host = Screens.start(MainActivity.class);
        ImageCroppingDialog dialog = new ImageCroppingDialog(host, Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888), listener);
        dialog.show();
        Screens.idle(300);
        View image = dialog.myImageView;
        // The view is taller than 3:4, so the picture fills its width and ends above its bottom.
        assertTrue(image.getHeight() * 120 > image.getWidth() * 160);
        // With the width filled, the picture shows as width x width * 4 / 3 (160 / 120). A box of
        // exactly that size at the origin passes, while one px more in the third or the fourth
        // argument fails.
        assertTrue(dialog.moveAllowed(0, 0, image.getWidth(), image.getWidth() * 4 / 3));
        assertFalse(dialog.moveAllowed(0, 0, image.getWidth() + 1, 1));
        assertFalse(dialog.moveAllowed(0, 0, 1, image.getWidth() * 4 / 3 + 1));
    }

    @Test
    public void okTakesTheFramedAreaOfAPictureThatFillsTheHeight() {
        Activity host = Screens.start(MainActivity.class);
        // 600 x 1200 fills the view's height, 1710 px: the frame grows to 826 x 618 view px.
        ImageCroppingDialog dialog = new ImageCroppingDialog(host, Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888), listener);
        dialog.show();
        Screens.idle(300);
        // OK comes right after layout, so the grown frame is taken unmoved; the scale is the
        // height ratio 1200 / 1710 and results truncate, 579.6 to 579.
        Screens.tap(((ViewGroup) dialog.myImageView.getParent()).getChildAt(2), 5, 5);
        assertEquals(579, cropped.get(0).getWidth());   // 826 * 1200 / 1710
        assertEquals(433, cropped.get(0).getHeight());  // 618 * 1200 / 1710
    }

    @Test
    public void aPanoramaShownLateGetsAFrameOnItAndOkTakesTheFramedArea() {
        Activity host = Screens.start(MainActivity.class);
        // 800 x 200 shows as 1083 x 270 px: a 400 x 300 frame is too tall, 360 x 270 fits.
        ImageCroppingDialog dialog = new ImageCroppingDialog(host, Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888), listener);
        // Idling between construction and show() checks that the frame is still fitted to the
        // picture when the dialog appears later.
        Screens.idle(300);
        dialog.show();
        Screens.idle(300);
        // The 360 x 270 frame converts at 800 / 1083 and truncates: 265.9 becomes 265 and 199.4
        // becomes 199.
        Screens.tap(((ViewGroup) dialog.myImageView.getParent()).getChildAt(2), 5, 5);
        assertEquals(265, cropped.get(0).getWidth());   // 360 * 800 / 1083
        assertEquals(199, cropped.get(0).getHeight());  // 270 * 800 / 1083
    }
}
