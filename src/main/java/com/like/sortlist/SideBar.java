/*
 * Draws 27 index labels in equal horizontal slices of the view's height and maps each touch to one
 * slice. dispatchTouchEvent turns the touch's Y into a slice index. When that index changes, it
 * tells the listener, updates the optional text view and stores the index in mChoose, which onDraw
 * reads to highlight that label. Lift or cancel resets mChoose to -1, clears the background and
 * hides the text view. Every event is consumed, so the view keeps getting the moves of a slide.
 */
package com.like.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a sorted list, "#" then A to Z from top to bottom (the list's order).
 * Touching or sliding over a letter reports it to the listener and shows it in the text view.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Called with the label string only when the touched slice changes, not on every move event.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /** Index of the letter under the finger, -1 when not touched. */
    private int mChoose = -1;
    private Paint mPaint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view that shows the touched letter; hidden again when the finger lifts.
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each label gets an equal share of the height, e.g. 540 px / 27 = 20 px per slice.
        float singleHeight = (float) getHeight() / LETTERS.length;
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setAntiAlias(true);
        // The smaller of 12sp and 80% of the slice, so labels shrink on a short bar instead of
        // overlapping; a 20 px slice caps text at 16 px.
        mPaint.setTextSize(Math.min(maxSize, singleHeight * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            // The baseline sits 80% down the slice, e.g. index 3 with 20 px slices draws at y = 60
            // + 16 = 76.
            canvas.drawText(LETTERS[i], x, singleHeight * i + singleHeight * 0.8f, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same slicing as onDraw: y = 95 on a 540 px bar gives 95 / 540 * 27 = 4.75, truncated to
        // 4, which is "D".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            // The index must change and fall inside the array, so a slide within one slice reports
            // its letter once, and touches beyond the ends are ignored.
            if (index != mChoose && index >= 0 && index < LETTERS.length) {
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                mChoose = index;
            }
        }
        // Redraws after every event, so the highlight and the background follow mChoose.
        invalidate();
        return true;
    }
}
