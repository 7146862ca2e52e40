/*
 * Shows the activity_qr layout and adds nothing to BaseActivity.
 */
package com.mitezo.serviceprovider;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_qr)
public class QRActivity extends BaseActivity {
}
