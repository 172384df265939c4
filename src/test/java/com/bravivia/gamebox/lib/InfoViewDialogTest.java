/*
 * Checks how InfoViewDialog builds its views from InfoViewDialogParameters and what it reports.
 * The first test compares visibility for filled and all-null parameters. The second picks a colour
 * through the colour picker, clicks a radio button and exits, and the listener logs each callback
 * as a string so the order and arguments of all three can be compared in one list.
 */
package com.bravivia.gamebox.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.bravivia.gamebox.MainActivity;
import com.bravivia.gamebox.R;
import com.bravivia.gamebox.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoViewDialogTest {

    /**
     * Integer.toHexString puts the alpha byte first, so opaque #660000 is logged as ff660000.
     */
    final List<String> events = new ArrayList<>();
    final InfoViewDialogListener listener = new InfoViewDialogListener() {
        @Override
        public void userCanceled() {
            events.add("cancel");
        }

        @Override
        public void userSelectedColor(int button, int color) {
            events.add("colour " + button + " " + Integer.toHexString(color));
        }

        @Override
        public void userSelectedRadioButton(int button) {
            events.add("radio " + button);
        }
    };

    @Test
    public void missingPartsAreHiddenAndTheGivenRadioButtonIsChecked() {
        Activity host = Screens.start(MainActivity.class);
        // Given one image, one colour and two radio labels, the second of each pair is hidden and
        // radioButton3 goes unused, while the 2 checks radioButton2.
        InfoViewDialog dialog = new InfoViewDialog(host, new InfoViewDialogParameters("Mosaic", R.string.mosaic_help,
                R.drawable.icon_exit, null, Color.RED, null, 2, "Size", "10x10", "15x15"), listener);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.image2).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.Color1Button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.Color2Button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radioGroup).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.radioButton3).getVisibility());
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton2)).isChecked());

        // With null in the image, colour and radio places, every optional part is gone.
        dialog = new InfoViewDialog(host, new InfoViewDialogParameters("Mosaic", R.string.mosaic_help, null, null, null, null, null), listener);
        assertEquals(View.GONE, dialog.findViewById(R.id.image1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.Color1Button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.radioGroup).getVisibility());
    }

    @Test
    public void colourAndRadioButtonsReportTheirNumberAndExitCancels() {
        InfoViewDialog dialog = new InfoViewDialog(Screens.start(MainActivity.class), new InfoViewDialogParameters("Mosaic",
                R.string.mosaic_help, null, null, Color.RED, Color.BLUE, 1, "Mode", "A", "B", "C"), listener);
        dialog.show();
        View colour2 = dialog.findViewById(R.id.Color2Button);
        // The picker opens on ACTION_DOWN alone and is fetched as the latest dialog Robolectric
        // recorded.
        Screens.touch(colour2, MotionEvent.ACTION_DOWN, 5, 5);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Idling lets the picker's grid lay out its cells so child 14 exists.
        Screens.idle(50);
        Screens.touch(picker.gridView.getChildAt(14), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(Color.parseColor("#660000"), ((GradientDrawable) colour2.getBackground()).getColor().getDefaultColor());

        dialog.findViewById(R.id.radioButton3).performClick();
        Screens.touch(dialog.findViewById(R.id.exitButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(dialog.isShowing());
        // The colour is reported with button number 2, the radio click as 3, and exit as a cancel,
        // in that order.
        assertEquals(List.of("colour 2 ff660000", "radio 3", "cancel"), events);
    }
}
