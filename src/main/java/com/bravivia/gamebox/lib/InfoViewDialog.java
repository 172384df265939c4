/*
 * Shows a modal info dialog with no title bar, built from an InfoViewDialogParameters object: a
 * title, an HTML help text, up to two images, up to two color swatches and an optional group of up
 * to three radio buttons. The constructor copies the parameters into fields, fills the layout, and
 * then calls setupColorButtons and setupRadioGroup, which read those fields. User actions leave
 * the dialog only through the InfoViewDialogListener: the exit button calls userCanceled, a color
 * picked in a ColorPickerDialog calls userSelectedColor with the swatch number, and a radio change
 * calls userSelectedRadioButton. A null image, color, third label or selection hides its view.
 */
package com.bravivia.gamebox.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravivia.gamebox.R;

public class InfoViewDialog extends Dialog {
    /**
     * Kept so that showColorPicker can build its ColorPickerDialog after the constructor has
     * returned.
     */
    Context context;

    Button Color1Button;
    Button Color2Button;
    /**
     * Current swatch colors. showColorPicker updates them, so they stay in step with the button
     * backgrounds and with what the listener was told.
     */
    Integer color1;
    Integer color2;
    /**
     * A value of 1 or 2 checks that radio button, any other non-null value checks the third, and
     * null hides the whole group.
     */
    Integer selectedRadioButton;
    String radioButtonGroup;
    String radioButton1;
    String radioButton2;
    String radioButton3;

    InfoViewDialogListener ivdl;

    public InfoViewDialog(Context context, InfoViewDialogParameters ivdp, InfoViewDialogListener ivdl) {
        super(context);
        this.context = context;
        this.ivdl = ivdl;

        // Android requires window features to be requested before setContentView, so these two
        // calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog does not close it, so the user closes it with the exit button,
        // which reports userCanceled.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_infoview);

        String title = ivdp.title;
        Integer helpTextResource = ivdp.helpTextResource;
        Integer image1Resource = ivdp.image1Resource;
        Integer image2Resource = ivdp.image2Resource;
        color1 = ivdp.color1;
        color2 = ivdp.color2;
        selectedRadioButton = ivdp.selectedRadioButton;
        radioButtonGroup = ivdp.radioButtonGroup;
        radioButton1 = ivdp.radioButton1;
        radioButton2 = ivdp.radioButton2;
        radioButton3 = ivdp.radioButton3;

        TextView titleView = findViewById(R.id.infoTitleView);
        titleView.setText(title);

        // A null resource sets the image to GONE, so it takes up no space in the layout.
        if (image1Resource == null)
            findViewById(R.id.image1).setVisibility(View.GONE);
        else
            ((ImageView) findViewById(R.id.image1)).setImageResource(image1Resource);

        if (image2Resource == null)
            findViewById(R.id.image2).setVisibility(View.GONE);
        else
            ((ImageView) findViewById(R.id.image2)).setImageResource(image2Resource);

        TextView helpTextView = findViewById(R.id.infoTextView);
        // Lets help text that is longer than the view scroll inside the TextView.
        helpTextView.setMovementMethod(new ScrollingMovementMethod());
        // helpTextResource must be non-null, because it is unboxed for getString. The string is
        // parsed as HTML, so tags such as bold render as styling.
        helpTextView.setText(Html.fromHtml(context.getString(helpTextResource)));

        Button b = findViewById(R.id.OKButton);
        b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacting to ACTION_DOWN closes the dialog on press rather than on release.
                // Returning false leaves the event to the button's default handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivdl.userCanceled();
                    dismiss();
                }
                return false;
            }
        });
        // The OK button gets the same handler as the exit button, but it is then disabled.
        b.setEnabled(false);

        b = findViewById(R.id.exitButton);
        b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivdl.userCanceled();
                    dismiss();
                }
                return false;
            }
        });

        // Both setup methods read the fields copied above, so they must run after that copying.
        setupColorButtons();
        setupRadioGroup();
    }

    /**
     * A swatch is shown only when its color is non-null. Its tag, 1 or 2, tells showColorPicker
     * which color field to update. A null color hides the button, and no listener is attached to
     * it.
     */
    private void setupColorButtons() {
        if (color1 != null) {
            Color1Button = findViewById(R.id.Color1Button);
            Color1Button.setBackground(Common.roundedShape(color1));
            Color1Button.setTag(Integer.valueOf(1));
            Color1Button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showColorPicker(v);
                    }
                    return false;
                }
            });
        } else {
            Color1Button = findViewById(R.id.Color1Button);
            Color1Button.setVisibility(View.GONE);
        }

        if (color2 != null) {
            Color2Button = findViewById(R.id.Color2Button);
            Color2Button.setBackground(Common.roundedShape(color2));
            Color2Button.setTag(Integer.valueOf(2));
            Color2Button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showColorPicker(v);
                    }
                    return false;
                }
            });
        } else {
            Color2Button = findViewById(R.id.Color2Button);
            Color2Button.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the group label and the button labels. A null third label hides the third button, and
     * a null selection hides the entire group, so no listener is attached.
     */
    private void setupRadioGroup() {
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        TextView t = findViewById(R.id.radioButtonTextView);
        RadioButton rb1 = findViewById(R.id.radioButton1);
        RadioButton rb2 = findViewById(R.id.radioButton2);
        RadioButton rb3 = findViewById(R.id.radioButton3);

        t.setText(radioButtonGroup);
        rb1.setText(radioButton1);
        rb2.setText(radioButton2);
        rb3.setText(radioButton3);

        if (radioButton3 == null) {
            rb3.setVisibility(View.GONE);
        }

        if (selectedRadioButton == null) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            // A selection of 3, 0 or any other value besides 1 and 2 checks the third button. The
            // initial check is made before the change listener is attached, so it is not reported
            // back to the listener.
            if (selectedRadioButton == 1) {
                rb1 = findViewById(R.id.radioButton1);
                rb1.setChecked(true);
            } else if (selectedRadioButton == 2) {
                rb2 = findViewById(R.id.radioButton2);
                rb2.setChecked(true);
            } else {
                rb3 = findViewById(R.id.radioButton3);
                rb3.setChecked(true);
            }

            // Each radio button's tag holds its number as a string.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    RadioButton rb = group.findViewById(id);
                    if (rb.isChecked()) {
                        // A tag of "2", for example, parses to 2, and that number is forwarded to
                        // userSelectedRadioButton.
                        int buttonNr = Integer.valueOf((String) rb.getTag());
                        radioButtonChecked(buttonNr);
                    }
                }
            });
        }
    }

    private void radioButtonChecked(int nr) {
        ivdl.userSelectedRadioButton(nr);
    }

    /**
     * Opens a color picker for the touched swatch. When the picker is canceled nothing happens, so
     * the stored color is unchanged. On a pick, tag 1 updates color1 and reports (1, c), and any
     * other tag updates color2 and reports (2, c).
     */
    private void showColorPicker(final View v) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, new ColorPickerDialogListener() {
            @Override
            public void userSelectedAValue(int c) {
                v.setBackground(Common.roundedShape(c));
                if (((Integer) v.getTag()) == 1) {
                    color1 = c;
                    Color1Button.setBackground(Common.roundedShape(color1));
                    ivdl.userSelectedColor(1, color1);
                } else {
                    color2 = c;
                    Color2Button.setBackground(Common.roundedShape(color2));
                    ivdl.userSelectedColor(2, color2);
                }
            }

            @Override
            public void userCanceled() {
            }
        });
        colorPickerDialog.show();
    }
}
