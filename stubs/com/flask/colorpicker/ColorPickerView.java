/*
 * Stand-in for the colour picker library's ColorPickerView (com.flask.colorpicker), which no
 * registry serves. A small working replacement written from its caller (AddContentContentFragment
 * through ColorPickerDialogBuilder): instead of a colour wheel it shows a grid of swatches, one
 * per hue (as many as the density asks) plus white, grey and black; a tap selects a swatch and
 * getSelectedColor() returns it. WHEEL_TYPE picks the swatch shape.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        /** Round swatches. */
        FLOWER,
        /** Square swatches. */
        CIRCLE
    }

    private static final int COLUMNS = 5;
    private static final int SWATCH_DP = 40;
    private static final int MARGIN_DP = 6;

    private WHEEL_TYPE mWheelType = WHEEL_TYPE.FLOWER;
    private int mDensity = 10;
    private int mSelectedColor;
    private final List<View> mSwatches = new ArrayList<>();

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setInitialColor(int color) {
        mSelectedColor = color;
        refreshSwatches();
    }

    public void setDensity(int density) {
        mDensity = Math.max(2, density);
        buildSwatches();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        mWheelType = wheelType;
        refreshSwatches();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    /** The colours the user can pick from, in the order shown. */
    private List<Integer> getPalette() {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mDensity; i++) {
            colors.add(Color.HSVToColor(new float[]{360f * i / mDensity, 1f, 1f}));
        }
        colors.add(Color.WHITE);
        colors.add(Color.GRAY);
        colors.add(Color.BLACK);
        return colors;
    }

    private void buildSwatches() {
        removeAllViews();
        mSwatches.clear();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (SWATCH_DP * density);
        int margin = (int) (MARGIN_DP * density);
        LinearLayout row = null;
        List<Integer> palette = getPalette();
        for (int i = 0; i < palette.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            final int color = palette.get(i);
            View swatch = new View(getContext());
            swatch.setTag(color);
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedColor = color;
                    refreshSwatches();
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            mSwatches.add(swatch);
        }
        refreshSwatches();
    }

    private void refreshSwatches() {
        float density = getResources().getDisplayMetrics().density;
        for (View swatch : mSwatches) {
            int color = (Integer) swatch.getTag();
            boolean selected = color == mSelectedColor;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(mWheelType == WHEEL_TYPE.FLOWER ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            drawable.setColor(color);
            // The chosen swatch gets a thick dark ring, the others a thin grey one.
            drawable.setStroke((int) ((selected ? 4 : 1) * density), selected ? Color.DKGRAY : Color.LTGRAY);
            swatch.setBackground(drawable);
            swatch.setSelected(selected);
        }
    }
}
