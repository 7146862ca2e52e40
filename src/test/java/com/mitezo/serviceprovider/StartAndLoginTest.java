/*
 * Robolectric tests of starting the app and logging in against the stub server. The welcome screen
 * hands off to login after its delay. A login with the seed user stores a token in shared
 * preferences. A wrong password leaves the login screen open, starts no screen and stores nothing.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.widget.EditText;

import com.like.likeutils.storage.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startWithoutLoginShowsLoginScreen() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // Pending delays of 2500 ms are run, and only then is the next started screen checked.
        runDelays(2500);
        Intent next = nextStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void seedUserLogsInAndTokenIsStored() {
        IndexActivity index = login();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored login data is read with "" as the default when nothing is stored.
        String stored = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "login_data", "");
        assertTrue(stored.contains("access_token"));
        assertFalse(index.isFinishing());
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("doctor");
        ((EditText) login.findViewById(R.id.pwd)).setText("wrong");
        click(login.findViewById(R.id.login));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No screen was started after the failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The stored value still equals the default, so nothing was written.
        assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), "login_data", ""));
    }
}
