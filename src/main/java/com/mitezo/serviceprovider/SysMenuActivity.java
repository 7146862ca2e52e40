package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.like.likeutils.network.RetrofitCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * The account menu, opened from the contact and service tabs and from system messages: personal
 * settings, password, QR code, notifications, and logging out.
 */
@ContentView(R.layout.activity_sys_menu)
public class SysMenuActivity extends BaseActivity {

    private UserService mUserService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserService = RetrofitUtil.getService(UserService.class);
    }

    @Event({R.id.personal_settings, R.id.edit_pwd, R.id.qr, R.id.notify})
    private void menuClick(View v) {
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.personal_settings:
                target = PersonalSettingsActivity.class;
                break;
            case R.id.edit_pwd:
                target = EditPwdActivity.class;
                break;
            case R.id.qr:
                target = QRActivity.class;
                break;
            case R.id.notify:
                target = NotifyActivity.class;
                break;
        }
        startActivity(new Intent(m.mContext, target));
    }

    /**
     * Tells the server, then drops the stored login without waiting for its reply and shows the
     * login screen in place of every open screen.
     */
    @Event(R.id.logout)
    private void logoutClick(View v) {
        mUserService.logout(m.getAuthorization()).enqueue(new RetrofitCallback<>());
        m.logout();
        Intent intent = new Intent(m.mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
