/*
 * An empty screen that only sets its layout.
 */
package com.mitezo.serviceprovider;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_add_notify)
public class AddNotifyActivity extends BaseActivity {
}
