/*
 * Main screen with four bottom tabs, each backed by one fragment placed in main_container.
 * changeTab hides the current fragment, then shows the chosen one or adds it on first use, keeping
 * mCurrentPosition, mTabs and mFragments aligned by index. An intent extra named "type" can pick a
 * starting view. EventBus events handle loss of the session: a pushed offline notice returns to
 * login, and an overtime notice triggers a token refresh whose failure also returns to login.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitezo.entity.LoginResult;
import com.mitezo.entity.OfflineInfo;
import com.mitezo.fragments.MainContactFragment;
import com.mitezo.fragments.MainContentFragment;
import com.mitezo.fragments.MainMessageFragment;
import com.mitezo.fragments.MainServiceFragment;
import com.mitezo.network.AuthService;
import com.mitezo.network.RetrofitUtil;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_index)
public class IndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.tab_contact)
    ViewGroup mTabContact;
    @ViewInject(R.id.tab_mail)
    ViewGroup mTabMail;
    @ViewInject(R.id.tab_more)
    ViewGroup mTabMore;
    @ViewInject(R.id.tab_msg)
    ViewGroup mTabMsg;
    private ViewGroup[] mTabs;
    /**
     * -1 means no tab is shown yet, so the first changeTab call has nothing to hide.
     */
    private int mCurrentPosition = -1;
    private MainContactFragment mContactFragment;
    private MainContentFragment mContentFragment;
    private MainServiceFragment mServiceFragment;
    private MainMessageFragment mMsgFragment;
    private Fragment[] mFragments;
    private AuthService mAuthService;
    /**
     * Start option read from the launching intent. 1 switches the contact fragment to its inner
     * tab 2, 2 opens the second main tab, and any other value leaves the first tab.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);
        mAuthService = RetrofitUtil.getService(AuthService.class);
        initFragments();
        mTabs = new ViewGroup[]{mTabContact, mTabMail, mTabMore, mTabMsg};
        // This call comes before the extra is checked, so tab 0 is always shown first; type 2 then
        // switches away from it.
        changeTab(0);
        EventBus.getDefault().register(this);

        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            // The posted runnable runs after onCreate returns, then blocks the main thread for 500
            // ms before switching the contact fragment's inner tab.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        mContactFragment.changeTab(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (type == 2) {
            changeTab(1);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        // The payload is an OfflineInfo, and its msg is shown before the login screen replaces
        // this one.
        if (EventWrapper.isMatch(event, "push_offline")) {
            OfflineInfo offlineInfo = (OfflineInfo) event.data;
            Toast.makeText(m.mContext, offlineInfo.msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(m.mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        if (EventWrapper.isMatch(event, "overtime")) {
            refreshToken();
        }
    }

    private void refreshToken() {
        // Sends the stored refresh token with grant type refresh_token.
        Call<LoginResult> call = mAuthService.refreshToken("refresh_token", m.mLoginResult.refreshToken);
        call.enqueue(new RetrofitCallback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Any error status, or a success body with a non-empty error field, sends the user
                // back to login. Only a clean reply replaces the stored login result.
                if (!response.isSuccessful()) {
                    jumpToLogin();
                } else {
                    LoginResult result = response.body();
                    if (!TextUtils.isEmpty(result.error)) {
                        jumpToLogin();
                    } else {
                        handleRefreshSuccess(result);
                    }
                }

            }
        });
    }

    private void jumpToLogin() {
        Intent intent = new Intent(m.mContext, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void handleRefreshSuccess(LoginResult result) {
        m.setLoginResult(result);
    }

    /**
     * Neither override calls super, so no instance state is written to outState or restored from
     * the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private void initFragments() {
        mContactFragment = new MainContactFragment();
        mContentFragment = new MainContentFragment();
        mServiceFragment = new MainServiceFragment();
        mMsgFragment = new MainMessageFragment();
        mFragments = new Fragment[]{mContactFragment, mContentFragment, mServiceFragment, mMsgFragment};
    }

    @Event({R.id.tab_contact, R.id.tab_mail, R.id.tab_more, R.id.tab_msg})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.tab_contact:
                changeTab(0);
                break;
            case R.id.tab_mail:
                changeTab(1);
                break;
            case R.id.tab_more:
                changeTab(2);
                break;
            case R.id.tab_msg:
                changeTab(3);
                break;
        }
    }

    /**
     * Does nothing when index is already current. Each hide, show or add is committed in its own
     * transaction. The first visit to a tab adds its fragment and later visits only show it, so
     * hidden fragments keep their views between switches.
     */
    private void changeTab(int index) {
        if (index != mCurrentPosition) {
            if (mCurrentPosition != -1) {
                setTabSelected(mTabs[mCurrentPosition], false);
                Fragment fra = mFragments[mCurrentPosition];
                if (fra.isAdded())
                    getSupportFragmentManager().beginTransaction().hide(fra).commit();
            }
            mCurrentPosition = index;
            Fragment fra = mFragments[mCurrentPosition];
            if (fra.isAdded())
                getSupportFragmentManager().beginTransaction().show(fra).commit();
            else
                getSupportFragmentManager().beginTransaction().add(R.id.main_container, fra).commit();
            setTabSelected(mTabs[mCurrentPosition], true);
        }
    }

    /**
     * Marks every direct child of the tab, so selectors on those children follow the selection.
     */
    private void setTabSelected(ViewGroup tab, boolean selected) {
        for (int i = 0; i < tab.getChildCount(); i++) {
            tab.getChildAt(i).setSelected(selected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A pager page selection maps to the main tab with the same index.
     */
    @Override
    public void onPageSelected(int position) {
        changeTab(position);
    }
}
