/*
 * Blue "INFO" button that adds itself to the given root at a fixed spot. Each tap-release adds a
 * grey TextView panel showing the HTML text with a close hint appended. Tapping the panel removes
 * it from root again.
 */
package com.bravivia.gamebox.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

// Button that opens an overlay showing the given html text
public class InfoButton extends AppCompatButton {

    public InfoButton(Context context, ViewGroup root, String text) {
        super(context);

        setBackgroundColor(Color.BLUE);
        setTextColor(Color.WHITE);
        setText("INFO");

        root.addView(this, Common.params(280, 130, 900, 100));

        this.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    TextView tInfo = new TextView(view.getContext());

                    // Each release adds a new panel, so repeated taps stack several panels that
                    // are closed one by one.
                    root.addView(tInfo, Common.params(900, 1400, 150, 300));
                    tInfo.setBackgroundColor(Color.GRAY);
                    tInfo.setTextColor(Color.WHITE);
                    tInfo.setTextSize(20);
                    tInfo.setPadding(20, 20, 20, 20);
                    // The three line breaks put blank space between the given text and the close
                    // hint.
                    tInfo.setText(Html.fromHtml(text + "<br><br><br>Tap HERE to close this info window"));

                    tInfo.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                // Only the tapped panel is removed; the button stays in root.
                                root.removeView(v);
                            }
                            // Returning true for every action makes the panel take all touches, so
                            // none reach the views under it.
                            return true;
                        }
                    });
                }
                return true;
            }
        });
    }
}
