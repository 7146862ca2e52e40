/*
 * Dialog offering a manage action for one IContent. The manage click posts that content as the
 * payload, addressed to ContentListActivity with REQUEST_REFRENCE_MANAGE, then closes.
 */
package com.mitezo.dialog;

import android.view.View;

import com.mitezo.entity.IContent;
import com.mitezo.serviceprovider.ContentListActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.dialog_refrence)
public class DialogRefrenceFragment extends BaseDialogFragment {

    @Override
    protected void onSetPosition() {
        setPosition(WRAP_CONTENT, WRAP_CONTENT, DEFAULT_GRAVITY);
    }

    @Event(R.id.cancel)
    private void cancelClick(View v) {
        dismiss();
    }

    private IContent mContent;

    public void setContent(IContent content) {
        mContent = content;
    }

    @Event(R.id.manage)
    private void manageClick(View v) {
        // mContent is whatever setContent last stored, or null if it was never called.
        EventBus.getDefault().post(new EventWrapper(mContent, ContentListActivity.class, ContentListActivity.REQUEST_REFRENCE_MANAGE));
        dismiss();
    }
}
