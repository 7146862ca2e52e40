/*
 * Share dialog whose two buttons each post a tag-only EventBus event. Neither handler calls
 * dismiss, so the dialog stays open after a choice.
 */
package com.mitezo.dialog;

import android.view.View;

import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.dialog_share)
public class DialogShareFragment extends BaseDialogFragment {

    public static final String TAG_FRIENDS = "friends";
    public static final String TAG_CHAT = "chat";

    @Override
    protected void onSetPosition() {
        setPosition(0.7f, WRAP_CONTENT, DEFAULT_GRAVITY);
    }

    /**
     * This handler, bound to share_to_friends, posts TAG_CHAT; subscribers see only that tag.
     */
    @Event(R.id.share_to_friends)
    private void chatClick(View v) {
        EventBus.getDefault().post(new EventWrapper(null, TAG_CHAT));
    }

    @Event(R.id.share_to_chat)
    private void friendsClick(View v) {
        EventBus.getDefault().post(new EventWrapper(null, TAG_FRIENDS));
    }

}
