package com.mitezo.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitezo.stub.ApiServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import org.junit.After;
import org.xutils.DbManager;
import org.xutils.x;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in API server runs once per test run and the app's server
 * setting points at it (ApiServer.start sets it before the app's classes read it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        ApiServer.start();
    }

    private static final Map<Activity, ActivityController<?>> OPEN = new LinkedHashMap<>();

    /**
     * Each test leaves nothing behind for the next: its screens are closed (so they leave the event
     * bus), sticky events go, and the app's local database (kept open by xUtils across tests) is emptied.
     */
    @After
    public void closeAll() throws Exception {
        try {
            for (Activity a : new ArrayList<>(OPEN.keySet())) {
                close(a);
            }
        } finally {
            OPEN.clear();
            EventBus.getDefault().removeAllStickyEvents();
            DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("hospital_data.db"));
            db.dropDb();
            db.close();
        }
    }

    /** The user leaves the screen: it finishes and is destroyed. */
    public static void close(Activity a) {
        ActivityController<?> c = OPEN.remove(a);
        a.finish();
        if (c != null && !a.isDestroyed()) {
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits for the app's background network work, until done is true. */
    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for the app's own delays. */
    public static void runDelays(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits until the given activity starts another one, and returns that intent. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts an activity of the app from the given intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            OPEN.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Logs in through the app's own login screen, as a user does, and returns the screen that
     * follows (IndexActivity).
     */
    public static IndexActivity login(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.username)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.pwd)).setText(password);
        click(login.findViewById(R.id.login));
        return start(nextStarted(login));
    }

    public static IndexActivity login() {
        return login("doctor", "123456");
    }

    /**
     * Clicks a view. xUtils drops a second @Event click that comes within 300 ms (real time) of the
     * one before, so each click waits that out first.
     */
    public static void click(View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of this class anywhere under the fragment manager, in nested ones too. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            T t = f == null ? null : c.isInstance(f) ? c.cast(f) : find(f.getChildFragmentManager(), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The text that the screen shows, view by view. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            } else if (hint != null && hint.length() > 0) {
                sb.append('[').append(hint).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
