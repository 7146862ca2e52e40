/*
 * Base class for dialog fragments whose fields are bound by xUtils view injection and whose size
 * and gravity a subclass picks by calling setPosition from onSetPosition. onCreate applies the
 * dialog style and runs that hook, which stores the values. onResume applies them to the dialog's
 * window each time the fragment resumes.
 */
package com.like.likeutils.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.like.likeutils.R;
import com.like.likeutils.device.ScreenUtils;

import org.xutils.x;

public class MyDialogFragment extends DialogFragment {

    /**
     * These have the same values as Android's layout-param MATCH_PARENT and WRAP_CONTENT;
     * DEFAULT_GRAVITY marks that the window's gravity is left unchanged.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;
    public static final int DEFAULT_GRAVITY = -100;
    private int mWidth = WRAP_CONTENT, mHeight = WRAP_CONTENT, mGravity = DEFAULT_GRAVITY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.CommonDialog, R.style.CommonDialog);
        onSetPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = x.view().inject(this, inflater, container);
        onCreateView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        x.view().inject(this, getView());
    }

    protected int getScreenWidth() {
        return ScreenUtils.getScreenWidth(getContext());
    }

    protected int getScreenHeight() {
        return ScreenUtils.getScreenHeight(getContext());
    }

    /**
     * 视图注入完成后调用
     */
    protected void onCreateView() {
    }

    /**
     * 设置对话框位置
     */
    protected void onSetPosition() {
    }

    /**
     * 设置对话框位置，宽高在0到1之间时按屏幕比例计算
     */
    protected void setPosition(float width, float height, int gravity) {
        // For example, 0.8 on a 1080-pixel screen gives 864, and 300 stays 300 pixels.
        // WRAP_CONTENT (-2) falls to the last branch and stays -2 for onResume to handle. A value
        // of 1 is outside the open range, so it means 1 pixel.
        if (width == MATCH_PARENT) {
            mWidth = getScreenWidth();
        } else if (width > 0 && width < 1) {
            mWidth = (int) (getScreenWidth() * width);
        } else {
            mWidth = (int) width;
        }
        if (height == MATCH_PARENT) {
            mHeight = getScreenHeight();
        } else if (height > 0 && height < 1) {
            mHeight = (int) (getScreenHeight() * height);
        } else {
            mHeight = (int) height;
        }
        mGravity = gravity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGravity != DEFAULT_GRAVITY) {
            getDialog().getWindow().setGravity(mGravity);
        }
        if (mWidth == WRAP_CONTENT) {
            // A wrapped side takes the window's current layout size, so setLayout keeps that side
            // as it is.
            mWidth = getDialog().getWindow().getAttributes().width;
        }
        if (mHeight == WRAP_CONTENT) {
            mHeight = getDialog().getWindow().getAttributes().height;
        }
        getDialog().getWindow().setLayout(mWidth, mHeight);
    }
}
