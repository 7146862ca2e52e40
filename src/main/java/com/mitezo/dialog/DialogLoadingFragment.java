/*
 * Loading dialog whose layout comes from its ContentView annotation; it overrides only
 * onSetPosition.
 */
package com.mitezo.dialog;

import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.dialog_loading)
public class DialogLoadingFragment extends BaseDialogFragment {

    @Override
    protected void onSetPosition() {
        setPosition(0.7f, WRAP_CONTENT, DEFAULT_GRAVITY);
    }
}
