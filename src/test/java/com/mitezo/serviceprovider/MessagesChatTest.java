package com.mitezo.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.mitezo.fragments.CommonContactListFragment;
import com.mitezo.stub.ApiServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesChatTest extends AppTestBase {

    /** Sends a custom message broadcast to the manifest's receiver, as the push service does. */
    static void push(String json) {
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        i.addCategory("com.mitezo.serviceprovider");
        i.putExtra("cn.jpush.android.MESSAGE", json);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F find(FragmentManager fm, Class<F> cls) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (cls.isInstance(f)) return (F) f;
            F in = find(f.getChildFragmentManager(), cls);
            if (in != null) return in;
        }
        return null;
    }

    @Test
    public void explorePush() {
        IndexActivity index = login();
        waitFor(() -> find(index.getSupportFragmentManager(), CommonContactListFragment.class) != null);
        CommonContactListFragment f = find(index.getSupportFragmentManager(), CommonContactListFragment.class);
        ListView list = f.getView().findViewById(R.id.contact_list);
        push("{\"from\":\"11\",\"to\":\"1\",\"fromUserName\":\"张伟\",\"timestamp\":1462845600000,\"bodies\":{\"type\":\"txt\",\"msg\":\"医生您好\"}}");
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && visibleText(list).contains("张伟"));
        System.out.println("VISIBLE:\n" + visibleText(list));
        push("{\"type\":\"offline\",\"msg\":\"您的账号已在其他设备登录\",\"timestamp\":1}");
        Intent next = nextStarted(index);
        System.out.println("NEXT " + next + " " + ShadowToast.getTextOfLatestToast());
    }

    private static final Map<Activity, ActivityController<?>> OPEN = new HashMap<>();

    /** Starts a screen like start(intent), keeping it so that back() can close it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        OPEN.put(c.get(), c);
        return c.get();
    }

    /** Leaves a screen as the back key does: it finishes and is destroyed. */
    static void back(Activity a) {
        a.finish();
        OPEN.remove(a).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of a contact tab's fragment, once it is shown. */
    static ListView list(FragmentActivity a, Class<? extends Fragment> cls) {
        waitFor(() -> find(a.getSupportFragmentManager(), cls) != null && find(a.getSupportFragmentManager(), cls).getView() != null);
        return find(a.getSupportFragmentManager(), cls).getView().findViewById(R.id.contact_list);
    }

    /** The position of the list's row that shows the text, or -1. */
    static int indexOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (visibleText(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** The row of the list that shows the text, bound as the list binds it. */
    static View row(ListView list, String text) {
        waitFor(() -> indexOf(list, text) >= 0);
        return list.getAdapter().getView(indexOf(list, text), null, list);
    }

    /** Taps the list row that shows the text, as the user does after scrolling to it. */
    static void tap(ListView list, String text) {
        int[] p = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (visibleText(list.getAdapter().getView(i, null, list)).contains(text)) return (p[0] = i) >= 0;
            }
            return false;
        });
        runDelays(0);
        try {
            Thread.sleep(310); // xUtils' double-click guard, as in click()
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        list.performItemClick(list.getAdapter().getView(p[0], null, list), p[0], p[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exploreChat() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab2));
        ListView contacts = index.findViewById(R.id.contact_list);
        CommonContactListFragment f = find(index.getSupportFragmentManager(), CommonContactListFragment.class);
        ListView all = find(index.getSupportFragmentManager(), com.mitezo.fragments.ContactListFragment.class).getView().findViewById(R.id.contact_list);
        tap(all, "王强");
        ChatActivity chat = open(nextStarted(index));
        waitFor(() -> visibleText(chat.findViewById(R.id.title)).contains("王强"));
        ((android.widget.EditText) chat.findViewById(R.id.msg_text)).setText("你好王强");
        click(chat.findViewById(R.id.input_more));
        ListView chatList = chat.findViewById(R.id.chat_list);
        waitFor(() -> visibleText(chatList).contains("你好王强"));
        System.out.println("SENT " + ApiServer.sentMessages());
        push("{\"from\":\"13\",\"to\":\"1\",\"timestamp\":1462845600000,\"bodies\":{\"type\":\"txt\",\"msg\":\"收到了\"}}");
        waitFor(() -> visibleText(chatList).contains("收到了"));
        System.out.println("CHAT:\n" + visibleText(chat.getWindow().getDecorView()));
        System.out.println("CALLVIS " + chat.findViewById(R.id.call).getVisibility() + " SMS " + chat.findViewById(R.id.send_sms).getVisibility());
        back(chat);
    }

    @Test
    public void exploreGroup() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab3));
        ListView groups = list(index, com.mitezo.fragments.ContactGroupFragment.class);
        tap(groups, "签约居民");
        ChatActivity chat = open(nextStarted(index));
        waitFor(() -> visibleText(chat.findViewById(R.id.title)).contains("签约居民"));
        System.out.println("G1 CALLVIS " + chat.findViewById(R.id.call).getVisibility() + " SMS " + chat.findViewById(R.id.send_sms).getVisibility());
        ((android.widget.EditText) chat.findViewById(R.id.msg_text)).setText("各位好");
        click(chat.findViewById(R.id.input_more));
        ListView chatList = chat.findViewById(R.id.chat_list);
        waitFor(() -> visibleText(chatList).contains("各位好"));
        System.out.println("SENT " + ApiServer.sentMessages());
        back(chat);
        click(index.findViewById(R.id.tab1));
        ListView recent = list(index, CommonContactListFragment.class);
        waitFor(() -> visibleText(recent).contains("签约居民"));
        System.out.println("RECENT:\n" + visibleText(recent));
        tap(recent, "签约居民");
        Intent i2 = nextStarted(index);
        System.out.println("RECENT INTENT isGroup " + i2.getBooleanExtra("isGroup", false));
        ChatActivity chat2 = open(i2);
        waitFor(() -> visibleText(chat2.findViewById(R.id.title)).contains("签约居民"));
        System.out.println("G2 " + visibleText(chat2.getWindow().getDecorView()) + " CALLVIS " + chat2.findViewById(R.id.call).getVisibility());
        back(chat2);
        click(index.findViewById(R.id.search));
        SearchActivity search = start(nextStarted(index));
        ((android.widget.EditText) search.findViewById(R.id.search_text)).setText("签约");
        tap(search.findViewById(R.id.result_list), "签约居民");
        Intent i3 = nextStarted(search);
        System.out.println("SEARCH INTENT isGroup " + i3.getBooleanExtra("isGroup", false));
    }

    @Test
    public void exploreMessages() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_msg));
        ListView home = index.findViewById(R.id.listview);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        for (int i = 0; i < home.getAdapter().getCount(); i++) System.out.println("HOME " + visibleText(home.getAdapter().getView(i, null, home)).replace("\n", " | "));
        click(row(home, "内容被引用").findViewById(R.id.remove));
        waitFor(() -> !visibleText(home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home)).contains("内容被引用"));
        System.out.println("HOME COUNT " + home.getAdapter().getCount());
        tap(home, "平台使用指南");
        Intent d = nextStarted(index);
        System.out.println("DETAIL INTENT " + d + " type " + d.getIntExtra("type", -1));
        MsgDetailActivity detail = open(d);
        com.handmark.pulltorefresh.library.PullToRefreshListView ptr = detail.findViewById(R.id.msg_list);
        ListView msgs = ptr.getRefreshableView();
        waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() > 2);
        System.out.println("DETAIL COUNT " + msgs.getAdapter().getCount());
        java.lang.reflect.Field fl = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        fl.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) fl.get(ptr)).onPullUpToRefresh(ptr);
        waitFor(() -> visibleText(msgs).length() > 0 && row(msgs, "第11期") != null);
        System.out.println("DETAIL COUNT2 " + msgs.getAdapter().getCount());
        click(row(msgs, "第11期").findViewById(R.id.delete));
        waitFor(() -> indexOf(msgs, "第11期") < 0);
        click(row(msgs, "账户信息已更新").findViewById(R.id.detail));
        System.out.println("ROUTE account " + nextStarted(detail));
        click(row(msgs, "平台使用指南").findViewById(R.id.detail));
        Intent w = nextStarted(detail);
        System.out.println("ROUTE http " + w + " " + w.getStringExtra("url"));
        back(detail);
        tap(home, "新联系人");
        MsgDetailActivity d3 = open(nextStarted(index));
        ListView m3 = ((com.handmark.pulltorefresh.library.PullToRefreshListView) d3.findViewById(R.id.msg_list)).getRefreshableView();
        for (String t : new String[]{"新联系人", "分组成员变动", "分组已同步"}) {
            click(row(m3, t).findViewById(R.id.detail));
            Intent r = nextStarted(d3);
            System.out.println("ROUTE " + t + " " + r + " type " + r.getIntExtra("type", -1));
            try { Activity a = open(r); System.out.println("OPENED " + visibleText(a.getWindow().getDecorView()).replace("\n", " | ")); } catch (Throwable e) { System.out.println("FAILED " + e); e.printStackTrace(System.out); }
        }
    }

    @Test
    public void exploreChatExtras() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab2));
        tap(list(index, com.mitezo.fragments.ContactListFragment.class), "陈杰");
        ChatActivity chat = open(nextStarted(index));
        waitFor(() -> visibleText(chat.findViewById(R.id.title)).contains("陈杰"));
        ListView chatList = chat.findViewById(R.id.chat_list);
        System.out.println("FOCUS " + chat.findViewById(R.id.msg_text).requestFocus() + " " + chat.getCurrentFocus() + chat.getWindow().getDecorView().findFocus() + chat.findViewById(R.id.msg_text).getRootView() + chat.getWindow().getDecorView() + chat.findViewById(R.id.msg_text).isFocused() + " " + chat.findViewById(R.id.msg_text).isEnabled() + chat.findViewById(R.id.msg_text).isFocusable() + chat.findViewById(R.id.msg_text).isShown());
        click(chat.findViewById(R.id.input_more));
        System.out.println("PAGER " + chat.findViewById(R.id.operate_pager).getVisibility());
        waitFor(() -> chat.findViewById(R.id.photo) != null);
        click(chat.findViewById(R.id.photo));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        java.io.File png = new java.io.File(chat.getCacheDir(), "p.png");
        new ProcessBuilder("python3", "/work/tools/png.py", png.getPath(), "40", "30", "336699").inheritIO().start().waitFor();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        waitFor(() -> ApiServer.sentMessages().toString().contains("image"));
        System.out.println("SENT " + ApiServer.sentMessages());
        waitFor(() -> chatList.getAdapter().getCount() > 0);
        System.out.println("CHAT " + chatList.getAdapter().getCount() + visibleText(chatList));
        click(chat.findViewById(R.id.input_more));
        click(chat.findViewById(R.id.knowledge));
        Intent ci = nextStarted(chat);
        ChatContentActivity content = open(ci);
        ListView cl = content.findViewById(R.id.content_list);
        waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() > 0);
        System.out.println("CONTENT " + visibleText(content.getWindow().getDecorView()).replace("\n", " | "));
        View r = cl.getAdapter().getView(0, null, cl);
        click(r.findViewById(R.id.container));
        click(content.findViewById(R.id.complete_btn_bar));
        System.out.println("FIN " + content.isFinishing());
        back(content);
        back(chat);
        tap(list(index, com.mitezo.fragments.ContactListFragment.class), "陈杰");
        ChatActivity chat2 = open(nextStarted(index));
        System.out.println("SENT " + ApiServer.sentMessages());
    }
}
