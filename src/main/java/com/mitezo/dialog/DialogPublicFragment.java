/*
 * Dialog showing the dialog_public layout, sized WRAP_CONTENT on both axes through onSetPosition.
 */
package com.mitezo.dialog;

import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.dialog_public)
public class DialogPublicFragment extends BaseDialogFragment {

    @Override
    protected void onSetPosition() {
        setPosition(WRAP_CONTENT, WRAP_CONTENT, DEFAULT_GRAVITY);
    }
}
