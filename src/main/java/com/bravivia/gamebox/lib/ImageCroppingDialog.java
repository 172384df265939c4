/*
 * Lets the user pick a crop of a bitmap. The bitmap is shown in an ImageView, and a transparent
 * DrawingView on top of it draws a white frame that can be dragged and resized. Every drag and
 * zoom step is checked by moveAllowed, which computes the area the FIT_START image covers from the
 * view size and the bitmap's aspect ratio, and keeps the frame inside it. Once the ImageView is
 * laid out, initDrawingView sizes the frame. OK maps the frame back to bitmap pixels in
 * createCroppedBitmap and passes the crop to the listener, while the exit button reports a cancel;
 * both then dismiss the dialog.
 */
package com.bravivia.gamebox.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravivia.gamebox.R;

public class ImageCroppingDialog extends Dialog {

    Context context;
    ImageCroppingDialogListener listener;
    ImageView myImageView;
    DrawingView myDrawingView;

    Button plusButton, minusButton;
    /**
     * origX/origY hold the frame's position and downX/downY the finger's position at touch-down;
     * each move applies the finger's travel since then to the saved frame position.
     */
    int origX, origY, downX, downY, dX, dY, scaledWidth, scaledHeight;
    Bitmap origBmp;


    /**
     * pix holds every pixel of the bitmap row by row, picw per row, filled in the constructor and
     * read by maskBitmap.
     */
    int[] pix;
    int picw, pich;

    public ImageCroppingDialog(Context context, Bitmap bmp, ImageCroppingDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        origBmp = bmp;

        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        setCanceledOnTouchOutside(false);  // prevent leaving dialog by touching outside the dialog

        FrameLayout stack = new FrameLayout(context); // allows stacking views
        setContentView(stack);

        // The background
        int lw = (int)(0.95 * context.getResources().getDisplayMetrics().widthPixels);
        int lh = (int)(0.95 * context.getResources().getDisplayMetrics().heightPixels);
        View back = new View(context);
        back.setBackgroundColor(Color.DKGRAY);
        stack.addView(back, Common.params(lw, lh, 0, 0));

        Button cancelButton = new Button(context);
        cancelButton.setBackgroundResource(R.drawable.icon_exit);
        stack.addView(cancelButton, Common.params((int)(lw*0.15), (int)(lw*0.15), (int)(lw*0.8), 20));

        cancelButton.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch ( View v, MotionEvent event ) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The listener is told before dismiss, and this also happens on a press that
                    // started on another view and is released here.
                    listener.userCanceled();
                    dismiss();
                    return false;
                }
                // Returning true for other actions keeps the gesture coming to this listener so
                // its ACTION_UP arrives.
                return true;
            }
        });


        Button okButton = new Button(context);
        okButton.setText("OK");
        stack.addView(okButton, Common.params((int)(lw*0.15), (int)(lw*0.15), (int)(lw*0.05), 20));

        okButton.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch ( View v, MotionEvent event ) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The crop is made before dismiss, while the views still report their laid-out
                    // sizes.
                    listener.userSelectedAValue(createCroppedBitmap());
                    dismiss();
                    return false;
                }
                return true;
            }
        });

        plusButton = new Button(context);
        plusButton.setText("+");
        stack.addView(plusButton, Common.params((int)(lw*0.15), (int)(lw*0.15), (int)(lw*0.25), 20));

        plusButton.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch ( View v, MotionEvent event ) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleButtonPlus();
                    return false;
                }
                return true;
            }
        });

        minusButton = new Button(context);
        minusButton.setText("-");
        stack.addView(minusButton, Common.params((int)(lw*0.15), (int)(lw*0.15), (int)(lw*0.45), 20));

        minusButton.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch ( View v, MotionEvent event ) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleButtonMinus();
                    return false;
                }
                return true;
            }
        });


        myImageView = new ImageView(context);
        // The image and the drawing view share the same size and position, so frame coordinates in
        // the drawing view are also coordinates in the image view. The drawing view is added last,
        // so it lies on top and gets the touches.
        stack.addView(myImageView, Common.params((int)(lw*0.95), (int)(lh*0.75), 20, (int)(lh*0.20)));

        myDrawingView = new DrawingView(context);
        stack.addView(myDrawingView, Common.params((int)(lw*0.95), (int)(lh*0.75), 20, (int)(lh*0.20)));
        myDrawingView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return handleTouchEvent(v, event);
            }
        });

        dX = 0;
        dY = 0;
        scaledWidth = 400;
        scaledHeight = 300;

        int height = origBmp.getHeight();
        int width = origBmp.getWidth();

        if ((height < width) && (height > 0.75 * width)) {
            scaledWidth = width;
            scaledHeight = (int)(0.75*width);
        }

        if ((height < width) && (height < 0.75 * width)) {
            scaledHeight = height;
            scaledWidth = (int)(1.3*height);
        }

        if (height > width && (height > 0.75 * width)) {
            scaledWidth = width;
            scaledHeight = (int)(0.75*width);
        }

        if (height > width && (height < 0.75 * width)) {
            scaledHeight = height;
            scaledWidth = (int)(0.75*height);
        }

        // Get dimensions of original bitmap
        picw = origBmp.getWidth();
        pich=  origBmp.getHeight();
        pix = new int[picw * pich];
        // Copies the full bitmap with stride picw, so pixel (x, y) is at pix[x + y * picw].
        origBmp.getPixels(pix,0,picw,0,0,picw,pich);

        myImageView.setImageBitmap(origBmp);
        // FIT_START scales the image to fit and pins it to the top-left, so the image content
        // starts at (0, 0); moveAllowed and createCroppedBitmap rely on that origin.
        myImageView.setScaleType(ImageView.ScaleType.FIT_START);

        // Allow for myImageView to be laid out first, however late the dialog is shown
        myImageView.post(new Runnable() {
            public void run() {
                initDrawingView();
            }
        });
    }

    /**
     * Grows the frame in 11% steps at its current position until the next step would leave the
     * image, rounding down each time: 400x300, 444x333, 492x369 and so on. If the first step does
     * not fit, the frame stays 400x300; if that does not fit the image either (a panorama), it
     * then shrinks in 10% steps, as "+" does, until it fits.
     */
    public void initDrawingView() {
        // Make drawing rect as large as possible.
        myDrawingView.w = 400;
        myDrawingView.h = 300;
        double zoomFactor = 1.11;
        while (moveAllowed(myDrawingView.x, myDrawingView.y, myDrawingView.w * zoomFactor, myDrawingView.h * zoomFactor)) {
            myDrawingView.w = (int)(myDrawingView.w * zoomFactor);
            myDrawingView.h = (int)(myDrawingView.h * zoomFactor);
        }
        while (!moveAllowed(myDrawingView.x, myDrawingView.y, myDrawingView.w, myDrawingView.h)) {
            myDrawingView.w = (int)(myDrawingView.w * 0.9);
            myDrawingView.h = (int)(myDrawingView.h * 0.9);
        }
        myDrawingView.invalidate();
    }


    /**
     * Pixels inside the rectangle keep their colour at full alpha, and all others drop to alpha 32
     * of 255; the source alpha is discarded. The bounds are inclusive, so left 10 with width 100
     * keeps columns 10 to 110.
     */
    public Bitmap maskBitmap(int left, int top, int width, int height) {
        // Replace outside selection with translucent pixels
        int[] pix2 = new int[picw * pich];
        for (int y = 0; y < pich; y++) {
            for (int x = 0; x < picw; x++) {
                int idx = x + y * picw;
                int pixval = pix[idx];
                int R = (pixval & 0xff0000) >> 16;
                int G = (pixval & 0xff00) >> 8;
                int B = (pixval & 0xff);
                if (x >= left && x <= left + width && y >= top && y <= top + height) {
                    pix2[idx] = Color.argb(255, R, G, B);
                } else {
                    pix2[idx] = Color.argb(32, R, G, B);
                }
            }
        }

        // Create a new bitmap with new pixel values
        return Bitmap.createBitmap(pix2, picw, pich, Bitmap.Config.ARGB_4444);
    }

    /**
     * Maps the frame from view pixels to bitmap pixels with one factor: the width ratio when the
     * image fills the view's width, else the height ratio. For example, a 4000 px wide bitmap in a
     * 1000 px box gives factor 4, so x 10, w 400 and h 300 become x 40, width 1600, height 1200.
     */
    public Bitmap createCroppedBitmap() {

        float imageBoxW = myDrawingView.getWidth();
        float imageBoxH = myDrawingView.getHeight();

        float bitmapToImageBoxRatioW = origBmp.getWidth() / imageBoxW;
        float bitmapToImageBoxRatioH = origBmp.getHeight() / imageBoxH;

        int croppedBmpW=0;
        int croppedBmpH=0;
        int croppedBmpX=0;
        int croppedBmpY=0;

        // Cross-multiplied aspect test, the same one moveAllowed uses: a 4000x3000 bitmap in a
        // 1000x1000 box gives 4,000,000 > 3,000,000, so it fills the width.
        if (origBmp.getWidth() * imageBoxH > origBmp.getHeight() * imageBoxW) { // fills the width
            croppedBmpX = (int)(myDrawingView.x * bitmapToImageBoxRatioW);
            croppedBmpY = (int)(myDrawingView.y * bitmapToImageBoxRatioW);
            croppedBmpW = (int)(myDrawingView.w * bitmapToImageBoxRatioW);
            croppedBmpH = (int)(myDrawingView.h * bitmapToImageBoxRatioW);
        } else { // fills the height
            croppedBmpX = (int)(myDrawingView.x * bitmapToImageBoxRatioH);
            croppedBmpY = (int)(myDrawingView.y * bitmapToImageBoxRatioH);
            croppedBmpH = (int)(myDrawingView.h * bitmapToImageBoxRatioH);
            croppedBmpW = (int)(myDrawingView.w * bitmapToImageBoxRatioH);
        }

        // Bitmap.createBitmap throws if the rectangle reaches outside the bitmap or has zero size;
        // the bounds enforced by moveAllowed are what keep the frame within the image.
        return Bitmap.createBitmap(origBmp, croppedBmpX, croppedBmpY, croppedBmpW, croppedBmpH);
    }

    /**
     * Shrinks the frame by 10% and keeps its top-left corner, so a frame that fit still fits and
     * no check is needed: 444x333 becomes 399x299.
     */
    public void handleButtonPlus() {
        myDrawingView.w = (int)(myDrawingView.w * 0.9);
        myDrawingView.h = (int)(myDrawingView.h * 0.9);
        myDrawingView.invalidate();
    }

    /**
     * Grows the frame by 11% only if the grown frame fits at its current position, so 400x300
     * becomes 444x333; otherwise nothing changes.
     */
    public void handleButtonMinus() {
        double zoomFactor = 1.11;
        if (moveAllowed(myDrawingView.x, myDrawingView.y, myDrawingView.w * zoomFactor, myDrawingView.h * zoomFactor)) {
            myDrawingView.w = (int)(myDrawingView.w * zoomFactor);
            myDrawingView.h = (int)(myDrawingView.h * zoomFactor);
            myDrawingView.invalidate();
        }
    }

    public boolean handleTouchEvent(View view, MotionEvent event)
    {

        // DOWN and MOVE return true so the view keeps getting the gesture; any other action,
        // including UP, returns false and leaves the frame where it is.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                origX = myDrawingView.x;
                origY = myDrawingView.y;
                break;

            case MotionEvent.ACTION_MOVE:
                int offsetX = (int) event.getX() - downX;
                int offsetY = (int) event.getY() - downY;
                // A move that would leave the image is dropped whole, so the frame stops at its
                // last allowed spot instead of sliding along the edge; because offsets count from
                // touch-down, a later in-range move puts it back under the finger.
                if (moveAllowed(origX + offsetX, origY + offsetY, myDrawingView.w, myDrawingView.h)) {
                    myDrawingView.x = origX + offsetX;
                    myDrawingView.y = origY + offsetY;
                    myDrawingView.invalidate();
                }
                break;

            default:
                return false;
        }

        return true;
    }

    public Boolean moveAllowed(int newX, int newY, double w, double h) {
        Boolean ok = false;
        int myImageViewContentHeight, myImageViewContentWidth;
        // Works out the image's on-screen size. A 4000x3000 bitmap in a 1000x1200 view fills the
        // width: 1000 wide and 1000 * 3000 / 4000 = 750 high. A 300 high frame may then sit at y
        // 400 (end 700) but not at y 500 (end 800).
        if (origBmp.getWidth() * myImageView.getHeight() > origBmp.getHeight() * myImageView.getWidth()) {
            myImageViewContentWidth = myImageView.getWidth();
            myImageViewContentHeight = myImageViewContentWidth * origBmp.getHeight() / origBmp.getWidth();
            if (newX < 0) return ok;
            if (newY < 0) return ok;
            if (newX + w > myImageViewContentWidth) return ok;
            if (newY + h > myImageViewContentHeight) return ok;
        } else {
            myImageViewContentHeight = myImageView.getHeight();
            // Integer division truncates, so the computed content size can be up to a pixel
            // smaller than the drawn image.
            myImageViewContentWidth = myImageViewContentHeight * origBmp.getWidth() / origBmp.getHeight();
            if (newX < 0) return ok;
            if (newY < 0) return ok;
            if (newX + w > myImageViewContentWidth) return ok;
            if (newY + h > myImageViewContentHeight) return ok;
        }

        return true;
    }

    // View is a drawing surface inside this dialog
    private class DrawingView extends View {
        RectF r;
        Paint fillPaint, strokePaint;
        /**
         * The frame's top-left corner and size in view pixels; the dialog's methods change them
         * and call invalidate() to redraw.
         */
        int x = 0;
        int y = 0;
        int w = 400;
        int h = 300;

        public DrawingView(Context context) {
            super(context);

            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.TRANSPARENT);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The rectangle is rebuilt from the fields on every draw, so it always matches the
            // latest position and size.
            r = new RectF(x, y, x+w, y+h);
            // Clear background so that the image can show through
            setBackgroundColor(Color.TRANSPARENT);
            // The fill paint is transparent, so only the 5 px white stroke shows; it is centred on
            // the frame's edge.
            canvas.drawRect(r, fillPaint);
            canvas.drawRect(r, strokePaint);
        }
    }

}
