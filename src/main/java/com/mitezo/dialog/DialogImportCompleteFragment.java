/*
 * Notice shown when an import finishes. Confirming closes the dialog and then posts an event
 * addressed to ImportContactActivity with REQUEST_OK.
 */
package com.mitezo.dialog;

import android.view.View;
import android.widget.TextView;

import com.mitezo.serviceprovider.ImportContactActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_import_confirm)
public class DialogImportCompleteFragment extends BaseDialogFragment {
    @ViewInject(R.id.confirm_text)
    private TextView mConfirmText;

    private String mConfirmMsg;

    /**
     * Starts as an empty string, so onCreateView shows empty text when setComfirmText is never
     * called.
     */
    public DialogImportCompleteFragment() {
        mConfirmMsg = "";
    }

    public void setComfirmText(String text) {
        this.mConfirmMsg = text;
    }

    @Override
    protected void onSetPosition() {
        setPosition(0.7f, WRAP_CONTENT, DEFAULT_GRAVITY);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // Only the value set before the view is created is shown; later setComfirmText calls do
        // not update the visible text.
        mConfirmText.setText(mConfirmMsg);
    }

    @Event(R.id.determine)
    private void okClick(View v) {
        dismiss();
        EventBus.getDefault().post(new EventWrapper(null, ImportContactActivity.class, ImportContactActivity.REQUEST_OK));
    }
}
