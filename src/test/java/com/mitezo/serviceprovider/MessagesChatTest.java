/*
 * Robolectric tests that drive the message home, the system-message lists, contact and group
 * chats, the content picker and push handling through the app's own screens. Each test calls
 * login() and then follows the activities the app starts, using helpers from AppTestBase such as
 * click, start, nextStarted, waitFor and visibleText. The ApiServer stub answers the app's
 * requests and records what it sends, which lastSent and sentMessages read back. ApiServer.fail
 * makes a chosen endpoint fail until ApiServer.reset, so tests undo it, often in a finally block,
 * before later steps need normal answers. The static helpers find list rows by their shown text,
 * tap them, confirm dialogs and deliver push broadcasts, idling the main looper so posted work
 * runs before the asserts.
 */
package com.mitezo.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.like.entity.EventWrapper;
import com.mitezo.entity.ChatMsg;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.Knowledge;
import com.mitezo.fragments.CommonContactListFragment;
import com.mitezo.fragments.ContactGroupFragment;
import com.mitezo.fragments.ContactListFragment;
import com.mitezo.fragments.ThreeTabFragment;
import com.mitezo.stub.ApiServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, chat and push. */
public class MessagesChatTest extends AppTestBase {

    /** Sends a custom message broadcast to the manifest's receiver, as the push service does. */
    static void push(String json) {
        // The intent carries the push action, the app's package as category and the JSON as the
        // message extra, which is how the receiver finds the payload.
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        i.addCategory("com.mitezo.serviceprovider");
        i.putExtra("cn.jpush.android.MESSAGE", json);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Without idling, the broadcast would stay queued and the caller's asserts would run
        // before onReceive had seen the message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of a contact tab's fragment, once it is shown. */
    static ListView list(FragmentActivity a, Class<? extends Fragment> cls) {
        // The fragment can be found before onCreateView has run, when getView() is still null, so
        // the wait needs both conditions before findViewById is safe to call.
        waitFor(() -> find(a.getSupportFragmentManager(), cls) != null && find(a.getSupportFragmentManager(), cls).getView() != null);
        return find(a.getSupportFragmentManager(), cls).getView().findViewById(R.id.contact_list);
    }

    /** The position of the list's row that shows the text, or -1. */
    static int indexOf(ListView list, String text) {
        // Every row is built fresh through getView with no recycled view, so rows scrolled off
        // screen are searched too. The null check makes a list with no adapter yet return -1. The
        // first match wins, so text shown in two rows gives the lower position.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (visibleText(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** The row of the list that shows the text, bound as the list binds it. */
    static View row(ListView list, String text) {
        // Polls until the text shows, so it also waits for data loaded asynchronously. The index
        // is looked up again after the wait because the adapter may have changed meanwhile.
        waitFor(() -> indexOf(list, text) >= 0);
        return list.getAdapter().getView(indexOf(list, text), null, list);
    }

    /** Taps the list row that shows the text, as the user does after scrolling to it. */
    static void tap(ListView list, String text) {
        View v = row(list, text);
        try {
            Thread.sleep(310); // xUtils' double-click guard, as in click()
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The position is looked up again after the sleep. The id passed is 0, so a listener that
        // reads the id sees 0 rather than the adapter's id. Idling afterwards lets an activity
        // started by the click be recorded before nextStarted reads it.
        list.performItemClick(v, indexOf(list, text), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the latest popup window that the application shadow recorded, so call it straight
     * after the click that shows the popup.
     */
    static ListView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_list);
    }

    /**
     * Builds push JSON by concatenation, so the text must hold no quote or backslash. The receiver
     * is fixed to "1", the same user id that rows() filters on. For example, chatMsg("11", "hi")
     * yields a txt body with msg "hi" from sender 11.
     */
    static String chatMsg(String from, String text) {
        return "{\"from\":\"" + from + "\",\"to\":\"1\",\"timestamp\":1462845600000,\"bodies\":{\"type\":\"txt\",\"msg\":\"" + text + "\"}}";
    }

    /**
     * Gives the newest entry of the stub's sent list; with nothing sent yet, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String lastSent() {
        List<String> sent = ApiServer.sentMessages();
        return sent.get(sent.size() - 1);
    }

    /** The stored chat messages from a peer to the user (the rows have no id, which count() counts). */
    static int rows(DbManager db, String from) throws Exception {
        // Filters on both sender and receiver "1", so only messages to the user count. A null
        // result maps to 0, so a count taken before any message compares cleanly.
        List<ChatMsg> l = db.selector(ChatMsg.class).where("send_user_id", "=", from).and("receiver_user_id", "=", "1").findAll();
        return l == null ? 0 : l.size();
    }

    /** Presses the confirm button of the dialog shown under the tag. */
    static void confirm(FragmentActivity a, String tag) {
        // The dialog's confirm button has the id delete, so one helper serves both the "sms" and
        // "call" dialogs.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        click(a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.delete));
    }

    /** Message home, a type's paged list, delete, and where "detail" leads. */
    @Test
    public void messageHomeAndSystemMessages() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_msg));
        ListView home = index.findViewById(R.id.listview);
        assertTrue(visibleText(row(home, "内容被引用")).contains("您的新闻被团队成员引用"));
        // The count before removal lets the wait check that exactly one type row went away. For
        // example, 5 rows before the removal must become 4.
        int types = home.getAdapter().getCount();
        click(row(home, "内容被引用").findViewById(R.id.remove));
        waitFor(() -> home.getAdapter().getCount() == types - 1);
        assertEquals(-1, indexOf(home, "内容被引用"));

        // getIntExtra defaults to 0, so a missing type extra fails the assert rather than passing.
        tap(home, "平台使用指南");
        Intent type1 = nextStarted(index);
        assertEquals(1, type1.getIntExtra("type", 0));
        MsgDetailActivity detail = start(type1);
        PullToRefreshListView ptr = detail.findViewById(R.id.msg_list);
        ListView msgs = ptr.getRefreshableView();
        // The first page shows a later issue but not the first one, which only a further page
        // brings.
        waitFor(() -> indexOf(msgs, "第4期") >= 0);
        assertEquals(-1, indexOf(msgs, "第1期"));
        // The library keeps the pull listener in a private field, so it is read by reflection and
        // called directly instead of simulating a drag.
        Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        pull.setAccessible(true);
        // A pull-up that gets no answer ends the pull and skips no page.
        ApiServer.fail("api/SPMessage/List", 0);
        ShadowToast.reset();
        try {
            // Puts the view into the refreshing state without scrolling, as a real pull would, so
            // the assertFalse below shows that the failed request ends it.
            ptr.setRefreshing(false);
            ((PullToRefreshBase.OnRefreshListener2) pull.get(ptr)).onPullUpToRefresh(ptr);
            waitFor(() -> "无网络连接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Reset in finally so the endpoint answers again even when the wait fails.
            ApiServer.reset();
        }
        assertFalse(ptr.isRefreshing());
        ((PullToRefreshBase.OnRefreshListener2) pull.get(ptr)).onPullUpToRefresh(ptr);
        row(msgs, "第1期");
        click(row(msgs, "第11期").findViewById(R.id.delete));
        // The neighbouring issue must stay, so the delete removes only the clicked row.
        waitFor(() -> indexOf(msgs, "第11期") < 0);
        assertTrue(indexOf(msgs, "第10期") >= 0);

        // Where "detail" leads depends on the message: a notice opens WebViewActivity at a URL
        // ending in the notice's path, while an account update opens SysMenuActivity.
        click(row(msgs, "平台使用指南").findViewById(R.id.detail));
        Intent web = nextStarted(detail);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("notice/detail/126"));
        click(row(msgs, "账户信息已更新").findViewById(R.id.detail));
        assertEquals(SysMenuActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        close(detail);

        // Contact-type messages lead to a contact card showing a phone number, a group page
        // showing its name, and, for the group-sync message, an activity started with type 1.
        tap(home, "新联系人");
        MsgDetailActivity contacts = start(nextStarted(index));
        ListView m3 = ((PullToRefreshListView) contacts.findViewById(R.id.msg_list)).getRefreshableView();
        click(row(m3, "新联系人").findViewById(R.id.detail));
        Activity card = start(nextStarted(contacts));
        waitFor(() -> visibleText(card.findViewById(android.R.id.content)).contains("13800000001"));
        click(row(m3, "分组成员变动").findViewById(R.id.detail));
        Activity group = start(nextStarted(contacts));
        waitFor(() -> visibleText(group.findViewById(android.R.id.content)).contains("高血压随访组"));
        click(row(m3, "分组已同步").findViewById(R.id.detail));
        assertEquals(1, nextStarted(contacts).getIntExtra("type", 0));
    }

    /** An error status for a delete or for the latest messages shows "网络错误". */
    @Test
    public void messageHomeShowsErrorStatuses() {
        // Reset first so a failure left set earlier cannot affect login.
        ApiServer.reset();
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_msg));
        ListView home = index.findViewById(R.id.listview);
        // The delete endpoint answers 500, so the removal shows the error toast.
        ApiServer.fail("deletebymsgtype", 500);
        click(row(home, "内容被引用").findViewById(R.id.remove));
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the second wait need a new toast. The second removal runs with
        // the latest-messages endpoint also set to fail.
        ShadowToast.reset();
        ApiServer.fail("spmessage/latest", 500);
        click(row(home, "内容被引用").findViewById(R.id.remove));
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        ApiServer.reset();
    }

    /** A contact's chat sends text, SMS, image and content, keeps its history, dials. */
    @Test
    public void chatWithContact() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab2));
        tap(list(index, ContactListFragment.class), "陈杰");
        ChatActivity chat = start(nextStarted(index));
        waitFor(() -> visibleText(chat.findViewById(R.id.title)).contains("陈杰"));
        ListView chatList = chat.findViewById(R.id.chat_list);
        EditText input = chat.findViewById(R.id.msg_text);
        // Clicking input_more with text in the field sends that text. With the field empty, as
        // later in this test, the same click opens the panel holding the photo and content
        // buttons.
        input.setText("陈杰您好");
        click(chat.findViewById(R.id.input_more));
        waitFor(() -> visibleText(chatList).contains("陈杰您好"));
        // msgFrom is 1 for a plain chat message, and msgBody holds the body as a JSON string
        // rather than a nested object.
        JsonObject sent = JsonParser.parseString(lastSent()).getAsJsonObject();
        assertEquals("15", sent.get("receiverUserID").getAsString());
        assertEquals(1, sent.get("msgFrom").getAsInt());
        assertEquals("{\"type\":\"txt\",\"msg\":\"陈杰您好\"}", sent.get("msgBody").getAsString());
        // a message that the server refuses is not shown as sent
        input.setText("   ");
        click(chat.findViewById(R.id.input_more));
        waitFor(() -> "消息内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, chatList.getAdapter().getCount());

        // After the SMS dialog is confirmed, the next send carries msgFrom 3 instead of 1.
        click(chat.findViewById(R.id.send_sms));
        confirm(chat, "sms");
        input.setText("短信提醒");
        click(chat.findViewById(R.id.input_more));
        waitFor(() -> lastSent().contains("短信提醒"));
        assertEquals(3, JsonParser.parseString(lastSent()).getAsJsonObject().get("msgFrom").getAsInt());

        // The field is empty after sending, so this click opens the panel. The photo picker is
        // answered with a 40x30 PNG written to the cache directory.
        click(chat.findViewById(R.id.input_more));
        click(chat.findViewById(R.id.photo));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File png = new File(chat.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> lastSent().contains("image"));
        // msgBody is a JSON string, so it is parsed a second time. The image URL must end with
        // "/upload/" followed by the file name given in the same body.
        JsonObject img = JsonParser.parseString(JsonParser.parseString(lastSent()).getAsJsonObject().get("msgBody").getAsString()).getAsJsonObject();
        assertTrue(img.get("url").getAsString().endsWith("/upload/" + img.get("fileName").getAsString()));
        // Three rows by now: the text, the SMS text and the image. The refused whitespace message
        // added none.
        waitFor(() -> chatList.getAdapter().getCount() == 3);

        click(chat.findViewById(R.id.input_more));
        click(chat.findViewById(R.id.knowledge));
        ChatContentActivity content = start(nextStarted(chat));
        ListView items = ((PullToRefreshListView) content.findViewById(R.id.content_list)).getRefreshableView();
        // The tabs live in a ThreeTabFragment, and getCurrentFragment after each tab click gives
        // that tab's view.
        ThreeTabFragment tabs = (ThreeTabFragment) content.getSupportFragmentManager().findFragmentById(R.id.container);
        click(content.findViewById(R.id.tab2));
        View team = tabs.getCurrentFragment().getView();
        row(((PullToRefreshListView) team.findViewById(R.id.content_list)).getRefreshableView(), "长期护理保险介绍");
        // team_member opens a popup of members. Picking one updates the tab, and the test waits
        // for its img view to show.
        click(team.findViewById(R.id.team_member));
        click(row(popupList(), "王芳").findViewById(R.id.name));
        waitFor(() -> team.findViewById(R.id.img).getVisibility() == View.VISIBLE);
        assertTrue(visibleText(team).contains("王芳"));
        click(content.findViewById(R.id.tab3));
        View unit = tabs.getCurrentFragment().getView();
        ListView unitItems = ((PullToRefreshListView) unit.findViewById(R.id.content_list)).getRefreshableView();
        row(unitItems, "长期护理保险介绍");
        // Choosing a team in the third tab replaces its items: one item appears while the earlier
        // one goes.
        click(unit.findViewById(R.id.team));
        click(row(popupList(), "康宁健康管理团队").findViewById(R.id.name));
        waitFor(() -> indexOf(unitItems, "中医体质辨识") >= 0 && indexOf(unitItems, "长期护理保险介绍") < 0);
        click(content.findViewById(R.id.tab1));
        // Clicking a row's container selects the item; complete_btn_bar sends the selection and
        // finishes the picker.
        click(row(items, "医保门诊报销知识").findViewById(R.id.container));
        click(content.findViewById(R.id.complete_btn_bar));
        assertTrue(content.isFinishing());
        waitFor(() -> lastSent().contains("news"));
        // The news body is parsed twice as well. It names newsType "4" and puts the chosen item's
        // title first in its news array, and the chat then shows four rows.
        JsonObject news = JsonParser.parseString(JsonParser.parseString(lastSent()).getAsJsonObject().get("msgBody").getAsString()).getAsJsonObject();
        assertEquals("4", news.get("newsType").getAsString());
        assertEquals("医保门诊报销知识", news.getAsJsonArray("news").get(0).getAsJsonObject().get("title").getAsString());
        waitFor(() -> chatList.getAdapter().getCount() == 4);
        close(content);

        click(chat.findViewById(R.id.call));
        confirm(chat, "call");
        // Confirming the call yields ACTION_DIAL with the contact's number, which opens the dialer
        // rather than placing the call.
        Intent dial = nextStarted(chat);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000005", dial.getDataString());
        close(chat);

        // Reopening the chat must rebuild the same four rows from stored history.
        tap(list(index, ContactListFragment.class), "陈杰");
        ChatActivity again = start(nextStarted(index));
        ListView history = again.findViewById(R.id.chat_list);
        waitFor(() -> history.getAdapter().getCount() == 4);
        assertTrue(visibleText(history).contains("陈杰您好"));
    }

    /** With no network the content list shows the network error, and send asks for a choice. */
    @Test
    public void chatContentWithoutNetworkAsksForAChoice() {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab2));
        tap(list(index, ContactListFragment.class), "陈杰");
        ChatActivity chat = start(nextStarted(index));
        // The content endpoint fails before the picker opens, so its first tab shows the img view.
        // Nothing was selected, so after the reset the send click only toasts.
        ApiServer.fail("knowledge/get", 0);
        click(chat.findViewById(R.id.input_more));
        click(chat.findViewById(R.id.knowledge));
        ChatContentActivity content = start(nextStarted(chat));
        View tab = ((ThreeTabFragment) content.getSupportFragmentManager().findFragmentById(R.id.container)).getCurrentFragment().getView();
        waitFor(() -> tab.findViewById(R.id.img).getVisibility() == View.VISIBLE);
        ApiServer.reset();
        click(content.findViewById(R.id.complete_btn_bar));
        // No wait here: the toast is expected to be shown during the click itself.
        assertEquals("请选择要发送的项", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In a new chat the "more" panel opens and closes again, though nothing holds the focus once it is open;
     * left open when the user leaves, it is closed on return with the text field usable.
     */
    @Test
    public void morePanelClosesWithNothingFocused() {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab2));
        tap(list(index, ContactListFragment.class), "刘芳");
        // Touch mode is set before the chat starts, so views need not hold focus after clicks,
        // which is the condition under test.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ChatActivity chat = start(nextStarted(index));
        // Two clicks open and then close the panel. Before each click the shadow's current focus
        // is set from the decor view, which can be null once the panel is open.
        for (int i = 0; i < 2; i++) {
            shadowOf(chat).setCurrentFocus(chat.getWindow().getDecorView().findFocus());
            click(chat.findViewById(R.id.input_more));
        }
        assertEquals(View.GONE, chat.findViewById(R.id.operate_pager).getVisibility());
        assertTrue(chat.findViewById(R.id.msg_text).isEnabled());
        // One more click opens the panel again, which disables the text field until it closes.
        click(chat.findViewById(R.id.input_more));
        assertFalse(chat.findViewById(R.id.msg_text).isEnabled());
        // Pausing and resuming through the instrumentation stands for leaving and returning;
        // afterwards the panel must be gone and the field enabled.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        assertEquals(View.GONE, chat.findViewById(R.id.operate_pager).getVisibility());
        assertTrue(chat.findViewById(R.id.msg_text).isEnabled());
    }

    /** Runs the main looper for a while, so that what the app sends has had its answer. */
    static void settle() {
        // The condition turns true only after 500 ms of wall-clock time, so waitFor's polling
        // keeps the looper running at least that long.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The errors that the event bus caught in its subscribers (it logs them and goes on). */
    static long busFailures() {
        // Counts the ERROR entries that ShadowLog kept for the "EventBus" tag. Callers compare
        // counts before and after, so errors logged earlier do not matter.
        return ShadowLog.getLogsForTag("EventBus").stream().filter(l -> l.type == android.util.Log.ERROR).count();
    }

    /**
     * A chat that lacks its contact (a new screen handed the content event of an earlier one, or a
     * contact whose details have not come) sends nothing, dials nothing, and fails nowhere.
     */
    @Test
    public void chatWithoutItsContactSendsAndDialsNothing() {
        IndexActivity index = login();
        // Baselines are taken first, so only sends and bus errors from the steps below are
        // counted.
        int sent = ApiServer.sentMessages().size();
        long failures = busFailures();
        // A sticky content event aimed at ChatActivity is posted before a chat with no contact
        // starts. Closing that chat must add no bus error.
        EventBus.getDefault().postSticky(new EventWrapper(new ArrayList<>(Collections.singletonList(new Knowledge())),
                ChatActivity.class, ChatActivity.REQUEST_GET_CONTENTS));
        close(start(ChatActivity.class));
        assertEquals(failures, busFailures());
        click(index.findViewById(R.id.tab2));
        ListView contacts = list(index, ContactListFragment.class);
        // The row is waited for before the contact lookup is set to fail, so only the chat's own
        // lookup of the contact fails.
        row(contacts, "刘芳");
        ApiServer.fail("api/Contacts/Get/", 0);
        try {
            tap(contacts, "刘芳");
            ChatActivity chat = start(nextStarted(index));
            ((EditText) chat.findViewById(R.id.msg_text)).setText("您好");
            click(chat.findViewById(R.id.input_more));
            settle();
            click(chat.findViewById(R.id.call));
            confirm(chat, "call");
            // With no contact, confirming the call starts no activity, and the earlier send added
            // nothing to the stub's list.
            assertNull(shadowOf(chat).getNextStartedActivity());
            assertEquals(failures, busFailures());
            assertEquals(sent, ApiServer.sentMessages().size());
        } finally {
            ApiServer.reset();
        }
    }

    /** A chat of many messages opens at its newest one, and shows a sent one at the end. */
    @Test
    public void longChatShowsItsNewestMessage() throws Exception {
        // In touch mode, as on a phone (the host may otherwise leave it between setSelection and the layout).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        IndexActivity index = login();
        List<ChatMsg> old = new ArrayList<>();
        // The 200 messages are saved straight into the app's database under id 15, the id that
        // messages sent to this contact carry as receiverUserID.
        for (int i = 0; i < 200; i++) old.add(ChatMsg.getTextMsg("1", "15", 3, "旧消息" + i, 200));
        index.m.mDb.save(old);
        click(index.findViewById(R.id.tab2));
        tap(list(index, ContactListFragment.class), "陈杰");
        ChatActivity chat = start(nextStarted(index));
        ListView chatList = chat.findViewById(R.id.chat_list);
        // Position 199 is the last of 200 rows counted from zero, so the list must open scrolled
        // to the end; after the send, 201 rows must end at position 200.
        waitFor(() -> chatList.getAdapter().getCount() == 200 && chatList.getLastVisiblePosition() == 199);
        waitFor(() -> visibleText(chat.findViewById(R.id.title)).contains("陈杰"));
        ((EditText) chat.findViewById(R.id.msg_text)).setText("最新一条");
        click(chat.findViewById(R.id.input_more));
        waitFor(() -> chatList.getAdapter().getCount() == 201 && chatList.getLastVisiblePosition() == 200);
    }

    /** The content picker, made anew as on rotation, shows one set of tabs, with their titles. */
    @Test
    public void contentPickerRecreatedShowsOneTabSet() {
        login();
        // The picker reads a sticky ContentIndex event for its request, so it is posted before the
        // activity is built.
        EventBus.getDefault().postSticky(new EventWrapper(new ContentIndex(4), ChatContentActivity.class, ChatContentActivity.REQUEST_CONTENT));
        ActivityController<ChatContentActivity> c = Robolectric.buildActivity(ChatContentActivity.class).setup();
        try {
            c.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // All fragments are counted, so a tab fragment restored from saved state and another
            // added again after recreate would both show up.
            List<Fragment> shown = c.get().getSupportFragmentManager().getFragments();
            assertEquals(1, shown.stream().filter(f -> f instanceof ThreeTabFragment).count());
            assertEquals("自己", ((TextView) c.get().findViewById(R.id.tab1)).getText().toString());
        } finally {
            // The controller takes the activity through pause, stop and destroy even when an
            // assert fails.
            c.pause().stop().destroy();
        }
    }

    /** A group is a group chat from the group list, the recent chats and the search. */
    @Test
    public void groupChatFromEveryEntry() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab3));
        tap(list(index, ContactGroupFragment.class), "签约居民");
        ChatActivity chat = start(nextStarted(index));
        waitFor(() -> visibleText(chat.findViewById(R.id.title)).contains("签约居民"));
        // A group chat hides the call button, and its sent messages carry the group's id as
        // groupID.
        assertEquals(View.GONE, chat.findViewById(R.id.call).getVisibility());
        ((EditText) chat.findViewById(R.id.msg_text)).setText("各位居民好");
        click(chat.findViewById(R.id.input_more));
        waitFor(() -> visibleText(chat.findViewById(R.id.chat_list)).contains("各位居民好"));
        JsonObject sent = JsonParser.parseString(lastSent()).getAsJsonObject();
        assertEquals("33", sent.get("groupID").getAsString());
        assertEquals(1, sent.get("msgType").getAsInt());
        close(chat);
        // A second group is chatted with as well, so the recent list below must show each group
        // with its own last message.
        tap(list(index, ContactGroupFragment.class), "高血压随访组");
        ChatActivity other = start(nextStarted(index));
        waitFor(() -> visibleText(other.findViewById(R.id.title)).contains("高血压随访组"));
        ((EditText) other.findViewById(R.id.msg_text)).setText("随访提醒");
        click(other.findViewById(R.id.input_more));
        waitFor(() -> visibleText(other.findViewById(R.id.chat_list)).contains("随访提醒"));
        close(other);

        click(index.findViewById(R.id.tab1));
        ListView recent = list(index, CommonContactListFragment.class);
        assertTrue(visibleText(row(recent, "签约居民")).contains("各位居民好"));
        assertTrue(visibleText(row(recent, "高血压随访组")).contains("随访提醒"));
        tap(recent, "签约居民");
        ChatActivity fromRecent = start(nextStarted(index));
        waitFor(() -> visibleText(fromRecent.findViewById(R.id.chat_list)).contains("各位居民好"));
        // A chat opened from the recent list is still a group chat, with both call and SMS hidden.
        assertEquals(View.GONE, fromRecent.findViewById(R.id.call).getVisibility());
        assertEquals(View.GONE, fromRecent.findViewById(R.id.send_sms).getVisibility());
        close(fromRecent);

        click(index.findViewById(R.id.search));
        SearchActivity search = start(nextStarted(index));
        ((EditText) search.findViewById(R.id.search_text)).setText("签约居民");
        tap(search.findViewById(R.id.result_list), "签约居民");
        Intent fromSearch = nextStarted(search);
        // getBooleanExtra defaults to false, so a missing isGroup extra fails the assert.
        assertTrue(fromSearch.getBooleanExtra("isGroup", false));
    }

    /** A contact's reply that comes after its row was bound to another chat stays off that row; a peer no longer among the contacts leaves the row standing. */
    @Test
    public void lateContactReplyStaysOffARecycledRow() throws Exception {
        ApiServer.fail("api/Contacts/Get/", 500); // the rows get no names yet
        IndexActivity index = login();
        ListView recent = list(index, CommonContactListFragment.class);
        // mMeContact is private, so it is read by reflection; it being set marks the list as
        // loaded before any push.
        Field me = CommonContactListFragment.class.getDeclaredField("mMeContact");
        me.setAccessible(true);
        waitFor(() -> me.get(find(index.getSupportFragmentManager(), CommonContactListFragment.class)) != null);
        push(chatMsg("11", "医生您好"));
        push(chatMsg("12", "我想预约"));
        waitFor(() -> indexOf(recent, "医生您好") >= 0 && indexOf(recent, "我想预约") >= 0);
        // Both positions are found while lookups still fail, before the endpoint is reset.
        int zhang = indexOf(recent, "医生您好"), li = indexOf(recent, "我想预约");
        ApiServer.reset();
        // Binding with no convert view starts a lookup for the first peer. The lookup's answer
        // arrives during the sleep, but the looper is not run, so its update stays queued until
        // the idle after the row is rebound.
        View v = recent.getAdapter().getView(zhang, null, recent);
        Thread.sleep(500); // 张伟's reply is back and waits for the main thread
        ApiServer.fail("api/Contacts/Get/12", 0); // 李秀英's reply does not come
        recent.getAdapter().getView(li, v, recent); // scrolled: the row now shows the chat with 李秀英
        shadowOf(Looper.getMainLooper()).idle();
        // The second lookup never answers, so only the absence of the first peer's name can be
        // checked on the recycled view.
        assertFalse("张伟".equals(((TextView) v.findViewById(R.id.name)).getText().toString()));
        ApiServer.reset();

        // Sender 99 is not among the contacts. The test waits for its lookup request, lets the
        // answer arrive and runs runDelays(100), after which the row must still be listed.
        push(chatMsg("99", "还记得我吗"));
        waitFor(() -> ApiServer.requests().stream().anyMatch(r -> r.contains("Contacts/Get/99")));
        Thread.sleep(500);
        runDelays(100);
        assertTrue(indexOf(recent, "还记得我吗") >= 0);
    }

    /** A chat push that comes before the current user is known is stored once the user is. */
    @Test
    public void pushBeforeTheUserIsKnownIsKept() throws Exception {
        // users/get fails during login, so the user is still unknown when the push arrives.
        // Calling the private getCurrentUser after the reset then makes the row appear with the
        // message.
        ApiServer.fail("users/get", 0);
        IndexActivity index = login();
        ListView recent = list(index, CommonContactListFragment.class);
        push(chatMsg("11", "医生您好"));
        ApiServer.reset();
        java.lang.reflect.Method getUser = CommonContactListFragment.class.getDeclaredMethod("getCurrentUser");
        getUser.setAccessible(true);
        getUser.invoke(find(index.getSupportFragmentManager(), CommonContactListFragment.class));
        assertTrue(visibleText(row(recent, "张伟")).contains("医生您好"));
    }

    /** A chat push reaches the recent chats and the open chat; an offline push logs out. */
    @Test
    public void pushReachesChatsAndOfflineLogsOut() throws Exception {
        IndexActivity index = login();
        ListView recent = list(index, CommonContactListFragment.class);
        DbManager db = index.m.mDb;
        Field me = CommonContactListFragment.class.getDeclaredField("mMeContact");
        me.setAccessible(true);
        waitFor(() -> me.get(find(index.getSupportFragmentManager(), CommonContactListFragment.class)) != null); // the list has loaded
        // The stored count is taken before the pushes, so two pushes must add exactly two rows.
        int fromZhang = rows(db, "11");
        push(chatMsg("11", "医生您好"));
        assertTrue(visibleText(row(recent, "张伟")).contains("医生您好"));
        // The unread text after the first push is the base; the second push must raise it by one,
        // for example from "1" to 2.
        String unread = ((TextView) row(recent, "张伟").findViewById(R.id.unread_count)).getText().toString();
        push(chatMsg("11", "血压正常了"));
        waitFor(() -> visibleText(row(recent, "张伟")).contains("血压正常了"));
        assertEquals(Integer.parseInt(unread) + 1, Integer.parseInt(((TextView) row(recent, "张伟").findViewById(R.id.unread_count)).getText().toString()));
        assertEquals(fromZhang + 2, rows(db, "11"));

        tap(recent, "张伟");
        ChatActivity chat = start(nextStarted(index));
        ListView chatList = chat.findViewById(R.id.chat_list);
        waitFor(() -> visibleText(chatList).contains("血压正常了"));
        // A push from the open chat's peer shows in that chat, while one from another sender is
        // stored but not shown there.
        push(chatMsg("11", "谢谢医生"));
        waitFor(() -> visibleText(chatList).contains("谢谢医生"));
        int fromLi = rows(db, "12");
        push(chatMsg("12", "我想预约"));
        assertFalse(visibleText(chatList).contains("我想预约"));
        close(chat);
        // Once the chat is closed, the other sender gets a row, and the first row shows the
        // message received while the chat was open.
        waitFor(() -> indexOf(recent, "李秀英") >= 0);
        assertTrue(visibleText(row(recent, "张伟")).contains("谢谢医生"));
        assertEquals(fromLi + 1, rows(db, "12"));

        click(row(recent, "李秀英").findViewById(R.id.btn_delete));
        waitFor(() -> indexOf(recent, "李秀英") < 0);

        // An offline push starts LoginActivity, toasts its msg text and finishes the index
        // activity.
        push("{\"type\":\"offline\",\"msg\":\"您的账号已在其他设备登录\",\"timestamp\":1462845600000}");
        assertEquals(LoginActivity.class.getName(), nextStarted(index).getComponent().getClassName());
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertTrue(index.isFinishing());
    }
}
