/*
 * Address-book person record extending BaseSort, mostly plain string fields filled from server
 * data. setSortLetters must run after name is set, because it hands the name to the sort base.
 * getState turns a status code into a one-character label, and showGender loads headImage into an
 * ImageView with gender-matched fallback images.
 */
package com.mitezo.entity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;

import java.io.File;

/**
 * 通讯录好友对象，暂时（实际是人员）
 */
public class Contact extends BaseSort {
    /**
     * String codes stored in gender, compared by equals in showGender.
     */
    public static final String GENDER_UNKNOWN = "0";
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";

    public String id;
    public String name;
    public String birthday;
    public String createDateTime;
    public String email;
    public String headImage;
    public String source;
    public int spid;
    public String userID;
    /**
     * Declared transient, so Java serialization and Gson with default settings both skip this
     * local file.
     */
    public transient File avatarFile;
    public String mobile;

    public String headImageName;


    public String street;
    public String qyh;
    public String qylx;
    public String kh;
    public String klx;
    public String qyBeginDate;
    public String qyEndDate;
    public String deleteDateTime;

    public String weixinOpenID;
    public String weixinUnionID;
    public String gender;//0“未知”，1“男”，2“女”
    public String city;
    public String province;
    public String isDelete;
    public String isContract;
    public String jtdz;
    public String zjhm;
    public String neighborhood;//小区
    public String area;
    public String peopleAttrImage;

    /**
     * Prints name to standard output, then swaps a null or empty name for the placeholder text so
     * the sort base always gets a non-empty string. The replacement stays in name afterwards.
     */
    public void setSortLetters() {
        System.out.println(name);
        if (TextUtils.isEmpty(name)) {
            name = "未命名";
        }
        setSortLetters(name);
    }

    /**
     * Each code is tested in its own if, and the listed codes are distinct, so at most one
     * matches. "10" and "30" give the same label, and null or any unlisted code such as "5" keeps
     * the default.
     */
    public String getState(String code) {
        String s = "未知";

        if (TextUtils.equals(code, "0")) {
            s = "未";
        }
        if (TextUtils.equals(code, "1")) {
            s = "健";
        }
        if (TextUtils.equals(code, "2")) {
            s = "胖";
        }
        if (TextUtils.equals(code, "10")) {
            s = "高";
        }
        if (TextUtils.equals(code, "40")) {
            s = "脑";
        }
        if (TextUtils.equals(code, "20")) {
            s = "糖";
        }
        if (TextUtils.equals(code, "30")) {
            s = "高";
        }
        if (TextUtils.equals(code, "50")) {
            s = "心";
        }
        if (TextUtils.equals(code, "60")) {
            s = "瘤";
        }

        return s;
    }

    /**
     * The placeholder and the error image both follow gender; any code other than "1" or "2", "0"
     * and none included, uses the unknown drawable.
     */
    public void showGender(Context context, ImageView imageView) {

        if (GENDER_FEMALE.equals(gender)) {
            Glide.with(context).load(headImage).placeholder(R.drawable.default_female)
                    .error(R.drawable.default_female).into(imageView);
        } else if (GENDER_MALE.equals(gender)) {
            Glide.with(context).load(headImage).placeholder(R.drawable.default_male)
                    .error(R.drawable.default_male).into(imageView);
        } else {
            Glide.with(context).load(headImage).placeholder(R.drawable.default_unknown)
                    .error(R.drawable.default_unknown).into(imageView);
        }


    }
}
