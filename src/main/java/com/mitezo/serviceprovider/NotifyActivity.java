/*
 * Screen with only a fixed layout, injected by xUtils, and no behaviour of its own.
 */
package com.mitezo.serviceprovider;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_notify)
public class NotifyActivity extends BaseActivity {
}
