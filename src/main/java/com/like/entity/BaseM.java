/*
 * Base helper for screen-bound models that holds the host activity's context, a lazily created
 * xUtils DbManager, an optional loading DialogFragment and a shared Volley error listener. The
 * dialog can be shown at once, or after a delay through a runnable posted on a Handler. Both
 * showLoading(false) and the error listener cancel any pending delayed show and dismiss the
 * dialog. The dialog appears only when the host is a FragmentActivity, and it is tagged with the
 * activity's or fragment's class name.
 */
package com.like.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.xutils.DbManager;
import org.xutils.x;

public class BaseM {

    public Context mContext;

    private String mTag = "";
    private Activity mActivity = null;
    private DialogFragment mLoadingDialog;
    private Handler mHandler;
    private Runnable mShowLoadingRunnable;
    /**
     * 通用网络错误处理
     */
    public Response.ErrorListener mErrorListener;
    protected DbManager mDbManager;

    /**
     * Builds the manager from a default DaoConfig on the first call and caches it in mDbManager.
     * Later calls to either overload return that cached instance.
     */
    public DbManager getDbManager(){
        if (mDbManager == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
            mDbManager = x.getDb(daoConfig);
        }
        return mDbManager;
    }

    /**
     * dbName is used only when no manager exists yet. If either overload has already created one,
     * that instance is returned whatever name is passed.
     */
    public DbManager getDbManager(String dbName){
        if (mDbManager == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName(dbName);
            mDbManager = x.getDb(daoConfig);
        }
        return mDbManager;
    }

    public BaseM(Activity activity) {
        mContext = activity;
        mHandler = new Handler();
        mActivity = activity;
        // This is the fragment tag used when showing the dialog. The Fragment constructors
        // overwrite it with the fragment's class name.
        mTag = activity.getClass().getName();
        // Runs on the Handler's looper once the delay elapses, unless removeCallbacks cancels it
        // first.
        mShowLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading(true);
                } catch (Exception e) {
                }
            }
        };

        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the dialog first, which also cancels a pending delayed show. It then
                // toasts one message per matching error type, and a VolleyError of any other type
                // gets no toast.
                showLoading(false);
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                }
                if (error instanceof ServerError || error instanceof AuthFailureError) {
                    Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
                }
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public BaseM(Fragment fragment) {
        this(fragment.getActivity());
        mTag = fragment.getClass().getName();
    }

    public BaseM(FragmentActivity activity, DialogFragment dialogFragment) {
        this(activity);
        mLoadingDialog = dialogFragment;
    }

    public BaseM(Fragment fragment, DialogFragment dialogFragment) {
        this(fragment);
        mLoadingDialog = dialogFragment;
    }

    /**
     * 设置网络请求动画
     */
    public void setLoadingDialog(DialogFragment dialogFragment) {
        mLoadingDialog = dialogFragment;
    }

    /**
     * 加载动画
     */
    public void showLoading(boolean isShow) {
        try {
            if (mLoadingDialog != null) {
                if (isShow) {
                    // Skipped when the dialog is already added, so repeated calls don't add it
                    // twice. A host that is not a FragmentActivity never shows it.
                    if (mActivity instanceof FragmentActivity && !mLoadingDialog.isAdded()) {
                    mLoadingDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), mTag);
                    }
                } else {
                    // Cancels a delayed show first, so a request that ends before the delay never
                    // flashes the dialog.
                    mHandler.removeCallbacks(mShowLoadingRunnable);
                    if (mLoadingDialog != null) {
                        if (!(mLoadingDialog.getDialog() == null)) {
                            if (mLoadingDialog.isAdded()) {
                                mLoadingDialog.dismiss();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void showLoading(boolean isShow,long delayMillis){
        try {
            if(isShow){
                // Example: showLoading(true, 500) shows the dialog 500 ms later, unless
                // showLoading(false) or an error response arrives first.
                mHandler.postDelayed(mShowLoadingRunnable, delayMillis);
            }else{
                mHandler.removeCallbacks(mShowLoadingRunnable);
                showLoading(false);
            }
        } catch (Exception e) {
        }
    }

}
