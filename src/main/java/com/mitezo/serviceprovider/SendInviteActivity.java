package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shown after ImportContactActivity imported phone contacts: the count arrives as a sticky event
 * with code 0, and the user can send the imported people an invitation through any app that sends
 * text, or finish.
 */
@ContentView(R.layout.activity_send_invite)
public class SendInviteActivity extends BaseActivity {

    public static final int REQUEST_COUNT = 0;

    @ViewInject(R.id.invite_count)
    private TextView mInviteCount;

    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticky count is delivered during register.
        EventBus.getDefault().register(this);
        mInviteCount.setText("已成功导入" + mCount + "位联系人");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_COUNT)) {
            mCount = (int) event.data;
        }
    }

    @Event(R.id.invite)
    private void inviteClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "您好，我已将您加入通讯录，今后将通过微信和短信为您提供服务。");
        startActivity(Intent.createChooser(intent, "发送邀请"));
    }

    @Event(R.id.done)
    private void doneClick(View v) {
        finish();
    }
}
