package com.mitezo.serviceprovider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: MyApplication and the launcher WelcomeActivity, the app moving on by
 * itself, then the screen that shows (its text, and a PNG under target/). Given -Duser and
 * -Dpassword, it logs in through the login screen and shows the screen that follows.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Duser=.. -Dpassword=..]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity welcome = start(WelcomeActivity.class);
        show(welcome);
        runDelays(2500);
        Activity screen = start(nextStarted(welcome));
        show(screen);
        String user = System.getProperty("user");
        if (screen instanceof LoginActivity && user != null && !user.isEmpty()) {
            ((EditText) screen.findViewById(R.id.username)).setText(user);
            ((EditText) screen.findViewById(R.id.pwd)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login).performClick();
            final Activity login = screen;
            waitFor(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            if (login.isFinishing()) {
                screen = start(nextStarted(login));
                waitFor(() -> true);
                runDelays(500);
            }
            show(screen);
        }
    }

    private static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("=== screen: " + a.getClass().getSimpleName() + " ===");
        System.out.print(visibleText(root));
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("(toast) " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen-" + a.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("(saved " + out + ")");
    }
}
