/*
 * Drives the account screens under Robolectric against ApiServer, which records each call as a
 * line such as "POST /api/Users/Logout" and can be told to expire access tokens, revoke refresh
 * tokens or fail a path. Tests log in, open screens by clicking and then starting the intent the
 * click produced, and wait on stored preferences, toasts or recorded requests, since replies
 * arrive asynchronously. State carries over between tests through the stored login and the
 * server's tokens, so several tests revoke refresh tokens first, and each test that makes a path
 * fail resets the server in a finally block.
 */
package com.mitezo.serviceprovider;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.like.likeutils.network.ud.UploadListener;
import com.like.likeutils.network.ud.UploadManager;
import com.like.likeutils.storage.SPUtils;
import com.mitezo.service.RefreshTokenService;
import com.mitezo.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account screens: splash, token refresh, system menu, personal settings with its pickers, password. */
public class AccountJobsTest extends AppTestBase {

    /**
     * refresh_time is kept as a long (it is read back as Long below), so its default is 0L; every
     * other key defaults to an empty string. Either way the value comes back as text, which lets
     * tests compare snapshots of login_data with equals.
     */
    private static String stored(String key) {
        return String.valueOf(SPUtils.get(RuntimeEnvironment.getApplication(), key, key.equals("refresh_time") ? 0L : ""));
    }

    /** Logs in on the login screen and leaves the app, as a user who comes back later. */
    private static void loggedInEarlier() {
        // Screens of earlier tests still listen for "overtime": their refresh tokens go first.
        ApiServer.revokeRefreshTokens();
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("doctor");
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        click(login.findViewById(R.id.login));
        nextStarted(login);
    }

    /** Runs the splash until it moves on; the screen it opens. */
    private static String splashTarget() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // A one-element array carries the started intent out of the lambda, which cannot assign a
        // local.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            runDelays(500);
            // The loop ends once the splash has started any screen; that screen's class name is
            // the result.
            return (next[0] = shadowOf(welcome).getNextStartedActivity()) != null;
        });
        return next[0].getComponent().getClassName();
    }

    @Test
    public void splashWithStoredLoginOpensIndex() {
        loggedInEarlier();
        assertEquals(IndexActivity.class.getName(), splashTarget());
    }

    @Test
    public void splashRefreshesRefusedTokenOrSendsToLogin() {
        loggedInEarlier();
        // Snapshot of the stored login; a change proves the splash stored a refreshed token.
        String before = stored("login_data");
        ApiServer.expireAccessTokens();
        assertEquals(IndexActivity.class.getName(), splashTarget());
        assertNotEquals(before, stored("login_data"));

        ApiServer.expireAccessTokens();
        ApiServer.revokeRefreshTokens();
        // With both tokens unusable, the splash falls back to the login screen.
        assertEquals(LoginActivity.class.getName(), splashTarget());
    }

    /** When the user check or the token refresh gets no answer, the splash still moves on, to the stored login. */
    @Test
    public void splashMovesOnWhenTheNetworkFails() {
        loggedInEarlier();
        try {
            // First the user check goes unanswered with a valid token, then the token refresh goes
            // unanswered after the access token expires; both times the stored login is used.
            ApiServer.fail("api/Users/Get", 0);
            assertEquals(IndexActivity.class.getName(), splashTarget());
            ApiServer.expireAccessTokens();
            ApiServer.fail("/token", 0);
            assertEquals(IndexActivity.class.getName(), splashTarget());
        } finally {
            // Reset in finally so a failed assertion cannot leave these paths failing for later
            // tests.
            ApiServer.reset();
        }
    }

    @Test
    public void overtimeInIndexRefreshesTokenOrSendsToLogin() {
        // Earlier screens still listen for overtime; revoking refresh tokens first keeps them from
        // refreshing during this test.
        ApiServer.revokeRefreshTokens();
        IndexActivity index = login();
        String before = stored("login_data");
        ApiServer.expireAccessTokens();
        click(index.findViewById(R.id.tab_more));
        // The tap on the more tab is what meets the expired token here; the wait ends once a
        // refreshed login is stored.
        waitFor(() -> !before.equals(stored("login_data")));
        // A successful refresh keeps the user on the index screen.
        assertNull(shadowOf(index).getNextStartedActivity());

        // Refused: a new screen with the stored login (the old one goes too, its token revoked).
        ApiServer.expireAccessTokens();
        ApiServer.revokeRefreshTokens();
        IndexActivity again = start(IndexActivity.class);
        click(again.findViewById(R.id.tab_more));
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The screen finishes itself when it sends the user to log in.
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginSchedulesRefreshServiceThatStoresNewTokens() {
        ApiServer.revokeRefreshTokens();
        IndexActivity index = login();
        String before = stored("login_data");
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm repeats every 86400 - 18000 = 68400 seconds, that is 68,400,000 ms or 19
        // hours.
        assertEquals((86400 - 18000) * 1000L, alarm.getIntervalMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RefreshTokenService.class.getName(), service.getComponent().getClassName());
        // The saved intent is started by hand instead of waiting for the alarm to fire.
        Robolectric.buildService(RefreshTokenService.class, service).create().startCommand(0, 1);
        waitFor(() -> !before.equals(stored("login_data")));
        assertTrue((Long) SPUtils.get(RuntimeEnvironment.getApplication(), "refresh_time", 0L) > 0);
        assertTrue(stored("login_data").contains("refresh_token"));

        // the fetcher's refresh call uses the refresh grant too
        String[] reply = new String[1];
        // Both callbacks set reply, so the wait below also ends on failure, and the assert message
        // shows what came back.
        index.m.mDataFetcher.refershToken(index.m.mLoginResult.refreshToken, r -> reply[0] = r, e -> reply[0] = "error");
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("access_token"));
    }

    /** A batch started after cancelAll reports its own uploads alone, once all of them are done. */
    @Test
    public void uploadsCancelledBeforeANewBatchStayOutOfIt() throws Exception {
        IndexActivity index = login();
        // Three bytes are enough: the test only needs a file whose name shows up in a recorded
        // request.
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        UploadManager um = UploadManager.newInstance();
        List<List<UploadManager.UploadInfo>> done = new ArrayList<>();
        um.setUploadListener(new UploadListener() {
            @Override public void onLoading(int currentIndex, int allCount, long total, long progress) { }
            @Override public void onAllFinished(List<UploadManager.UploadInfo> ok, List<UploadManager.UploadInfo> failed, boolean all) {
                done.add(new ArrayList<>(ok));
            }
        });
        um.addUploadInfo(index.m.mDataFetcher.getHeadImgUploadInfo(index.m.mLoginResult.accessToken, um, image));
        um.start();
        // the first upload's reply comes back, still unread, before the cancel
        for (int i = 0; i < 500 && ApiServer.requests().stream().noneMatch(r -> r.contains(image.getName())); i++) Thread.sleep(20);
        Thread.sleep(500);
        um.cancelAll();
        List<UploadManager.UploadInfo> batch = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            batch.add(index.m.mDataFetcher.getHeadImgUploadInfo(index.m.mLoginResult.accessToken, um, image));
            um.addUploadInfo(batch.get(i));
        }
        um.start();
        waitFor(() -> !done.isEmpty());
        // Exactly one completion callback, listing the two new uploads as succeeded; the cancelled
        // one is not counted.
        assertEquals(1, done.size());
        assertEquals(2, done.get(0).size());
        assertTrue(done.get(0).containsAll(batch));
    }

    /**
     * Clicks the view, then starts the screen from the intent that click started; the caller's
     * variable type picks T.
     */
    private static <T extends Activity> T open(Activity from, int id) {
        click(from.findViewById(id));
        return start(nextStarted(from));
    }

    private static String toastAfter(Runnable action) {
        // Clearing first means an older toast cannot end the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sysMenuFromContactAndServiceTabsOpensAccountScreensAndLogsOut() {
        IndexActivity index = login("sunli", "123456");
        // The login also stored the current user and sent the push client id.
        waitFor(() -> stored("current_user").contains("孙丽")
                && ApiServer.requests().stream().anyMatch(r -> r.startsWith("POST /api/Users/saveClientID?spClientId=")));
        // The account menu is first opened from the index's menu button; each item must open its
        // own screen.
        SysMenuActivity menu = open(index, R.id.menu_btn);
        int[] items = {R.id.personal_settings, R.id.edit_pwd, R.id.qr, R.id.notify};
        Class<?>[] screens = {PersonalSettingsActivity.class, EditPwdActivity.class, QRActivity.class, NotifyActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(menu, items[i]).getClass());
        }
        click(index.findViewById(R.id.tab_more));
        // After switching to the more tab, the menu is opened again through that tab's own button.
        menu = open(index, R.id.sys_menu);
        click(menu.findViewById(R.id.logout));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen replaces the whole task, so no earlier screen stays behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stored login is cleared at once, before the server has answered.
        assertEquals("", stored("login_data"));
        // The logout call is queued without being awaited, so its request may be recorded only
        // later.
        waitFor(() -> ApiServer.requests().stream().anyMatch(r -> r.startsWith("POST /api/Users/Logout")));
    }

    @Test
    public void editPwdRefusesBadInputThenChangesPassword() {
        // The password screen is reached from the index through the menu.
        EditPwdActivity edit = open(open(login("zhouqiang", "123456"), R.id.menu_btn), R.id.edit_pwd);
        EditText old = edit.findViewById(R.id.old_pwd);
        EditText pwd = edit.findViewById(R.id.new_pwd);
        EditText confirm = edit.findViewById(R.id.confirm_pwd);
        Runnable save = () -> click(edit.findViewById(R.id.save));
        // The checks run in this order: missing old password, new and confirmation differing, then
        // the server refusing the old password.
        assertEquals("请输入原密码", toastAfter(save));
        old.setText("123456");
        pwd.setText("abcdef");
        confirm.setText("abcdeg");
        assertEquals("两次密码不一致", toastAfter(save));
        old.setText("654321");
        confirm.setText("abcdef");
        assertEquals("原密码错误", toastAfter(save));
        assertFalse(edit.isFinishing());
        ApiServer.fail("api/Users/UpdatePwd", 500);
        try {
            // A server error shows its own message and keeps the screen open.
            assertEquals("服务器错误", toastAfter(save));
        } finally {
            ApiServer.reset();
        }
        assertFalse(edit.isFinishing());
        old.setText("123456");
        assertEquals("修改成功", toastAfter(save));
        assertTrue(edit.isFinishing());

        // After the change the new password logs in and the old one is refused.
        assertNotNull(login("zhouqiang", "abcdef"));
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("zhouqiang");
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        assertEquals("用户名密码错误", toastAfter(() -> click(login.findViewById(R.id.login))));
    }

    /** Taps the row showing text, once the list shows it (xUtils drops an item tap within 300 ms). */
    private static void pick(ListView list, String text) {
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Every row is checked, so if two rows show the text, the last one is tapped.
                if (visibleText(list.getAdapter().getView(i, null, list)).trim().equals(text)) at[0] = i;
            }
            return at[0] >= 0;
        });
        click(list); // only to wait out the guard
        list.performItemClick(null, at[0], at[0]);
        // Idling the main looper runs what the tap posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(int hour, int minute) {
        // Takes the last dialog shown to be the time picker that the day tap opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PersonalSettingsActivity openSettings(IndexActivity index) {
        PersonalSettingsActivity settings = open(open(index, R.id.menu_btn), R.id.personal_settings);
        // The nickname field is filled only once the user detail has arrived, so waiting for it
        // means the screen is ready.
        waitFor(() -> !text(settings, R.id.nick_name).isEmpty());
        return settings;
    }

    @Test
    public void personalSettingsPickersTextsAvatarSaveAndReload() throws Exception {
        IndexActivity index = login("sunli", "123456");
        PersonalSettingsActivity settings = openSettings(index);
        assertEquals("孙医生", text(settings, R.id.nick_name));

        AddressChoiceActivity region = open(settings, R.id.address);
        ListView regions = region.findViewById(R.id.choice_list);
        // Each tap opens the next level in the same list (province, city, district, community),
        // and the fourth closes the picker.
        for (String place : new String[]{"广东省", "广州市", "天河区", "珠江新城社区"}) pick(regions, place);
        assertTrue(region.isFinishing());
        // The four levels are joined with single spaces.
        assertEquals("广东省 广州市 天河区 珠江新城社区", text(settings, R.id.address));

        WeekSelectActivity week = open(settings, R.id.time);
        ListView days = week.findViewById(R.id.choice_list);
        pick(days, "周二");
        pickTime(9, 5);
        // A Monday end after a Tuesday start is refused with a toast, and the picker stays open
        // for another day.
        assertEquals("终止日期应大于起始日期", toastAfter(() -> pick(days, "周一")));
        pick(days, "周六");
        pickTime(18, 30);
        assertTrue(week.isFinishing());
        // Days and times come out as start~end, with two spaces between the day range and the time
        // range.
        assertEquals("周二~周六  09:05~18:30", text(settings, R.id.time));

        MultiLineTextActivity intro = open(settings, R.id.introduce);
        assertEquals("请填写个人简介", text(intro, R.id.title));
        assertEquals("社区全科医生，专注老年慢病随访。", text(intro, R.id.content));
        // Closed without saving, so the check below can show that the loaded text is kept.
        intro.finish();
        MultiLineTextActivity skills = open(settings, R.id.skill);
        assertEquals("慢病管理", text(skills, R.id.content));
        ((EditText) skills.findViewById(R.id.content)).setText("康复指导");
        click(skills.findViewById(R.id.save));
        assertTrue(skills.isFinishing());

        ((EditText) settings.findViewById(R.id.nick_name)).setText("孙丽医生");
        click(settings.findViewById(R.id.avatar));
        DialogFragment photo = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("select_photo");
        click(photo.getView().findViewById(R.id.from_file));
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        File picked = File.createTempFile("picked", ".png");
        // A 1200 by 900 bitmap written as PNG gives the settings screen a real picture to read.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A second photo replaces the first: only it is uploaded.
        click(settings.findViewById(R.id.avatar));
        click(photo.getView().findViewById(R.id.from_file));
        File second = File.createTempFile("second", ".png");
        Files.copy(picked.toPath(), second.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));

        click(settings.findViewById(R.id.save));
        waitFor(settings::isFinishing);
        assertEquals("更新个人信息成功", ShadowToast.getTextOfLatestToast());
        List<String> sent = ApiServer.requests();
        int detail = indexOf(sent, "POST /api/Users/UpdateDetail");
        // Order of the save: the picture is uploaded before the detail update, and the nickname is
        // updated after it.
        assertTrue(detail > indexOf(sent, "POST /api/upload/headImage"));
        assertTrue(indexOf(sent, "POST /api/Users/UpdateUsersNickName") > detail);
        // Between this screen's detail load and the update, exactly one picture upload was sent,
        // so the first photo was dropped.
        assertEquals(1, sent.subList(indexOf(sent, "GET /api/Users/Detail"), detail).stream().filter(r -> r.startsWith("POST /api/upload/headImage")).count());
        // The introduction, opened but not saved in its editor, goes with the other fields.
        assertTrue(sent.get(detail).contains("社区全科医生，专注老年慢病随访。"));
        String head = sent.get(indexOf(sent, "POST /api/Users/UpdateHeadImage"));
        // The uploaded picture is named by img, word characters and a .jpg or .png ending.
        assertTrue(head, head.matches(".*headImage=img\\w+\\.(jpg|png).*"));

        // A fresh settings screen loads everything back from the server.
        PersonalSettingsActivity reloaded = openSettings(index);
        assertEquals("孙丽医生", text(reloaded, R.id.nick_name));
        assertEquals("广东省 广州市 天河区 珠江新城社区", text(reloaded, R.id.address));
        assertEquals("周二~周六  09:05~18:30", text(reloaded, R.id.time));
        // The introduction, not touched before saving, is kept.
        assertEquals("社区全科医生，专注老年慢病随访。", text(open(reloaded, R.id.introduce), R.id.content));
        assertEquals("康复指导", text(open(reloaded, R.id.skill), R.id.content));

        ((EditText) reloaded.findViewById(R.id.nick_name)).setText("");
        // An empty nickname is refused and the screen stays open.
        assertEquals("昵称不能为空", toastAfter(() -> click(reloaded.findViewById(R.id.save))));
        assertFalse(reloaded.isFinishing());
    }

    /** Settings whose detail has not come take no tap on the text rows; a refused detail closes them. */
    @Test
    public void personalSettingsWithoutTheirDetail() {
        SysMenuActivity menu = open(login("sunli", "123456"), R.id.menu_btn);
        try {
            // With no answer, the screen keeps waiting for its detail.
            ApiServer.fail("api/Users/Detail", 0);
            PersonalSettingsActivity waiting = open(menu, R.id.personal_settings);
            click(waiting.findViewById(R.id.introduce));
            click(waiting.findViewById(R.id.skill));
            // Neither text row started an editor while the detail was missing.
            assertNull(shadowOf(waiting).getNextStartedActivity());
            ApiServer.fail("api/Users/Detail", 500);
            PersonalSettingsActivity refused = open(menu, R.id.personal_settings);
            // A 500 on the detail makes the screen close itself with an error toast.
            waitFor(refused::isFinishing);
            assertEquals("获取个人信息失败", ShadowToast.getTextOfLatestToast());
        } finally {
            ApiServer.reset();
        }
    }

    /**
     * Returns the index of the last request that starts with prefix, or -1. Searching from the end
     * picks the most recent match, such as this screen's own detail load.
     */
    private static int indexOf(List<String> requests, String prefix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith(prefix)) return i;
        }
        return -1;
    }
}
