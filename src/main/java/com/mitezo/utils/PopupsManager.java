/*
 * Static helpers that show or hide three kinds of PopupWindow anchored below a view. Each method
 * takes an isShow flag. With true, it inflates a fresh layout, creates a new focusable window,
 * stores it in that kind's static field and drops it below the anchor. With false, it dismisses
 * whatever window that field holds, if it is showing. showAddImport and showAdd use the same
 * layout and the same field, so either can hide the other's popup; showAdd differs only in hiding
 * the import button. The two list popups share one layout but have separate fields and sizes.
 */
package com.mitezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mitezo.serviceprovider.R;
import com.like.likeutils.device.DensityUtils;
import com.like.likeutils.device.ScreenUtils;

/**
 * 弹出界面管理
 */
public class PopupsManager {

    /**
     * Holds the popup most recently shown by showAddImport or showAdd, so a later call with isShow
     * false can dismiss it.
     */
    private static PopupWindow mPopupAddImport;

    /**
     * Holds the popup most recently shown by showList.
     */
    private static PopupWindow mListPopup;

    /**
     * Holds the popup most recently shown by showGroupCateList.
     */
    private static PopupWindow mGroupCatePopup;

    @SuppressLint("InflateParams")
    public static void showAddImport(final Context context, View anchor, final boolean isShow, View.OnClickListener listener) {
        if (isShow) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.popup_add_import, null, false);

            Button add = (Button) view.findViewById(R.id.contact_add);
            Button importContact = (Button) view.findViewById(R.id.contact_import);

            // One listener serves both buttons, so it has to tell them apart by view id.
            add.setOnClickListener(listener);
            importContact.setOnClickListener(listener);

            // Setting a background drawable on a focusable popup lets a back press or an outside
            // touch close it.
            mPopupAddImport = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupAddImport.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));

            // The popup appears 5 pixels below the anchor's bottom-left corner.
            mPopupAddImport.showAsDropDown(anchor, 0, 5);
        } else {
            if (mPopupAddImport != null && mPopupAddImport.isShowing()) {
                mPopupAddImport.dismiss();
            }
        }
    }


    @SuppressLint("InflateParams")
    public static void showAdd(final Context context, View anchor, final boolean isShow, View.OnClickListener listener) {
        if (isShow) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.popup_add_import, null, false);

            Button add = (Button) view.findViewById(R.id.contact_add);
            Button importContact = (Button) view.findViewById(R.id.contact_import);
            //只能增加
            importContact.setVisibility(View.GONE);

            add.setOnClickListener(listener);
            // The hidden button keeps its listener but cannot be clicked while it is gone.
            importContact.setOnClickListener(listener);

            mPopupAddImport = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupAddImport.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));

            mPopupAddImport.showAsDropDown(anchor, 0, 5);
        } else {
            if (mPopupAddImport != null && mPopupAddImport.isShowing()) {
                mPopupAddImport.dismiss();
            }
        }
    }

    @SuppressLint("InflateParams")
    public static void showList(final Context context, View anchor, BaseAdapter adapter, final boolean isShow) {
        if (isShow) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.popup_text_list, null, false);

            ListView textList = (ListView) view.findViewById(R.id.text_list);

            // With a null adapter the list stays empty.
            if (adapter != null) {
                textList.setAdapter(adapter);
            }

            int screenWith = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);

            //宽占屏幕的2/3，高占屏幕的1/3
            int width = screenWith * 2 / 3;
            // Multiplying before dividing keeps integer precision. On a 1080 by 1920 screen, this
            // gives 720 by 640 pixels.
            int height = screenHeight * 1 / 3;

            mListPopup = new PopupWindow(view, width, height, true);
            mListPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));

            mListPopup.showAsDropDown(anchor);
        } else {
            if (mListPopup != null && mListPopup.isShowing()) {
                mListPopup.dismiss();
            }
        }
    }


    @SuppressLint("InflateParams")
    public static void showGroupCateList(final Context context, View anchor, BaseAdapter adapter, final boolean isShow) {
        if (isShow) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.popup_text_list, null, false);

            ListView textList = (ListView) view.findViewById(R.id.text_list);

            if (adapter != null && textList.getAdapter() == null) {
                textList.setAdapter(adapter);
            }

            // The fixed width is given in dp, so it is converted to pixels for the screen's
            // density.
            int width = DensityUtils.dp2px(context, 100);

            mGroupCatePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A grey-bordered background, rather than the transparent one used above, marks the
            // edge of this narrower list.
            mGroupCatePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.grey_border));

            mGroupCatePopup.showAsDropDown(anchor);
        } else {
            if (mGroupCatePopup != null && mGroupCatePopup.isShowing()) {
                mGroupCatePopup.dismiss();
            }
        }
    }
}
