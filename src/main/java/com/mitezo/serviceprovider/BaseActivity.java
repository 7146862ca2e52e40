/*
 * Base of the screens: locks portrait orientation, runs xUtils injection, which binds subclasses'
 * @ContentView, @ViewInject and @Event annotations, and then creates the M helper.
 */
package com.mitezo.serviceprovider;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mitezo.entity.M;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {
    protected M m;
    protected M app; // the same M as m, under the name some screens use
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs inside super.onCreate, so a subclass's injected views exist for the rest of its own
        // onCreate.
        x.view().inject(this);
        m= app = new M(this);
    }

    /**
     * Public, with a View parameter, so a layout can name it as a click handler.
     */
    public void back(View v) {
        finish();
    }

}
