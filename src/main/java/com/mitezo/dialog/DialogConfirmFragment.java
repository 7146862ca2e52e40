/*
 * Yes/no confirmation dialog whose message and reply tag are supplied by the caller. The click on
 * R.id.delete posts an EventBus event carrying that tag, so subscribers tell confirmations apart
 * by tag alone.
 */
package com.mitezo.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_confirm)
public class DialogConfirmFragment extends BaseDialogFragment {

    @ViewInject(R.id.content)
    private TextView mContent;
    private String mContentStr;
    private String mTag;

    /**
     * A tag callers can pass as targetTag to setContent.
     */
    public static final String TAG_SEND_SMS = "send_sms";

    /**
     * Safe to call before or after the view exists: the text is kept in mContentStr for
     * onCreateView, and is applied at once only when mContent has already been injected.
     */
    public void setContent(String content, String targetTag) {
        mContentStr = content;
        mTag = targetTag;
        if (mContent != null) {
            mContent.setText(content);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPosition(0.7f, WRAP_CONTENT, DEFAULT_GRAVITY);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        mContent.setText(mContentStr);
    }

    @Event(R.id.cancel)
    private void cancelClick(View v) {
        dismiss();
    }

    @Event(R.id.delete)
    private void deleteClick(View v) {
        // The payload is null, so a subscriber can only match on mTag; it must be set through
        // setContent before this click.
        EventBus.getDefault().post(new EventWrapper(null, mTag));
        dismiss();
    }
}
