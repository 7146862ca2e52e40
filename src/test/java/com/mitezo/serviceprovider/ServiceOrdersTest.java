/*
 * Robolectric tests of the provider's service area. Each test starts from the stub server's seed
 * data, logs in, and opens the more tab. The tests then cover order lists per tab, the sign-in,
 * approve, set-date and refuse actions, editing and deleting service content, failed page loads,
 * account replies without a body, and the health-record pager. The helpers read the shown order
 * list as one text line per row, and open action and detail screens from the intent the main
 * activity last started. Stub state changes made by an action persist within a test, so later
 * lists and detail traces show its effect.
 */
package com.mitezo.serviceprovider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.fragments.ContactListFragment;
import com.mitezo.fragments.MainServiceFragment;
import com.mitezo.fragments.PHRRecordFragment;
import com.mitezo.fragments.ServiceCreditFragment;
import com.mitezo.fragments.ServiceOrderFragment;
import com.mitezo.fragments.ServiceServiceFragment;
import com.mitezo.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab and the health record screen. */
@Config(qualifiers = "h2000dp")
public class ServiceOrdersTest extends AppTestBase {

    /**
     * The logged-in main activity that the helpers read from. One test replaces it after logging
     * in as another user, so every helper reads the field afresh instead of keeping a reference.
     */
    private IndexActivity index;

    @Before
    public void home() {
        // Resetting before login restores the seed orders. It also clears any failure mode a
        // previous test left switched on, for example if that test threw before its own reset.
        ApiServer.reset();
        index = login();
        click(index.findViewById(R.id.tab_more));
    }

    /** The screen finishes and the system destroys it. */
    private void closeWhenDone(Activity a) {
        // Waits until the screen has called finish, then passes it to close.
        waitFor(a::isFinishing);
        close(a);
    }

    private <T extends Fragment> T fragment(Class<T> c) {
        // Searches only the main activity's own fragment manager, not child managers.
        return find(index.getSupportFragmentManager(), c);
    }

    /** The order list of the service tab's tab now shown, once loaded and laid out. */
    private ListView shownList() {
        ListView lv = ((PullToRefreshListView) shownOrders().getView().findViewById(R.id.order_list)).getRefreshableView();
        // the adapter counts the pull-to-refresh header and footer too
        waitFor(() -> lv.getAdapter() != null && rows(lv).split("\n", -1).length == lv.getAdapter().getCount() - 1);
        return lv;
    }

    private Fragment shownOrders() {
        Fragment shown = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            // Keeps the last visible order fragment in manager order. It returns null if none is
            // visible, and callers then fail on getView.
            if (f instanceof ServiceOrderFragment && !f.isHidden()) shown = f;
        }
        return shown;
    }

    /** Each row as "number status [its buttons]". */
    private static String rows(ListView lv) {
        // Only children that are currently laid out are read, which is why the class runs with a
        // 2000dp tall screen so every order row is on screen.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            // Header, footer and any other child without a detail button are skipped.
            if (r.findViewById(R.id.btn_detail) == null) continue;
            sb.append(text(r, R.id.order_number)).append(' ').append(text(r, R.id.order_status)).append(" [");
            // Labels of visible buttons are joined with no separator, so "[]" means the row shows
            // no button.
            for (int id : new int[]{R.id.btn_0, R.id.btn_1, R.id.btn_2}) {
                if (r.findViewById(id).getVisibility() == View.VISIBLE) sb.append(text(r, id));
            }
            sb.append("]\n");
        }
        return sb.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View row(ListView lv, String number) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            // Matches the order number exactly. Children lacking a number view are passed over.
            if (r.findViewById(R.id.order_number) != null && text(r, R.id.order_number).equals(number)) return r;
        }
        // The failure message lists the rows actually shown, to make a wrong tab or a missing
        // order visible.
        throw new AssertionError(number + " not listed:\n" + rows(lv));
    }

    /** Taps a button of an order's row in a tab and opens the action screen it starts, loaded. */
    private OrderOperActivity oper(int tab, String number, int button) {
        click(index.findViewById(tab));
        click(row(shownList(), number).findViewById(button));
        OrderOperActivity a = start(nextStarted(index));
        // The action screen counts as loaded only once its header shows this order's number.
        waitFor(() -> text(a.findViewById(R.id.info_container), R.id.order_number).equals(number));
        return a;
    }

    /** What the detail screen of an order of the all-orders tab shows: the order, then its trace. */
    private String detail(String number) {
        click(index.findViewById(R.id.tab_order));
        // Detail is always opened from the all-orders tab, and that tab stays selected afterwards.
        // Later shownList calls therefore read all orders.
        click(row(shownList(), number).findViewById(R.id.btn_detail));
        Intent next = nextStarted(index);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity d = start(next);
        ListView trace = d.findViewById(R.id.progress_list);
        // Waits for both the trace rows and the matching header, so the returned text never comes
        // from a half-loaded screen.
        waitFor(() -> trace.getChildCount() > 0 && text(d.findViewById(R.id.order_top), R.id.order_number).equals(number));
        String shown = visibleText(d.findViewById(R.id.order_top)) + visibleText(trace);
        click(d.findViewById(R.id.back));
        closeWhenDone(d);
        return shown;
    }

    private static void pick(Calendar day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Calendar.MONTH is zero-based, as updateDate expects, so the fields pass through
        // unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date, which is what makes the screen check or send it.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static int sent(String request) {
        int n = 0;
        // Counts requests whose text begins with the given prefix, such as "POST
        // /api/Orders/setJoinTime". Tests compare counts before and after an action, so requests
        // made earlier do not matter.
        for (String r : ApiServer.requests()) if (r.startsWith(request)) n++;
        return n;
    }

    @Test
    public void serviceHomeShowsAccountSwitchesTabsAndHandsOff() {
        View home = fragment(MainServiceFragment.class).getView();
        // Waits for the account reply to fill both the balance and the name.
        waitFor(() -> text(home, R.id.money).length() > 0 && text(home, R.id.user_name).length() > 0);
        assertEquals("张明 家庭医生,健康管理师 5000.00元",
                text(home, R.id.user_name) + " " + text(home, R.id.user_role) + " " + text(home, R.id.money));
        click(home.findViewById(R.id.tab_credit));
        assertFalse(fragment(ServiceCreditFragment.class).isHidden());
        // Switching to the credit tab must hide the order fragment rather than leave both shown.
        assertTrue(fragment(ServiceOrderFragment.class).isHidden());
        click(home.findViewById(R.id.sys_menu));
        assertEquals(SysMenuActivity.class.getName(), nextStarted(index).getComponent().getClassName());
        // the scanner is another app: with none installed IntentIntegrator offers to install one
        click(home.findViewById(R.id.scan));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.dismiss();
        // Registers an activity for the scan action, so the second tap finds a scanner and starts
        // it instead of offering to install one.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(index.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        click(home.findViewById(R.id.scan));
        Intent handOff = nextStarted(index);
        assertEquals(scan.getAction(), handOff.getAction());
        // The hand-off names the scanner's package explicitly.
        assertEquals(scanner.activityInfo.packageName, handOff.getPackage());
    }

    @Test
    public void tabsListOrdersOfTheirStatesWithTheirButtons() {
        // Order states and button labels are compared as the stub's seed data gives them.
        assertEquals("all of doctor's orders, newest first; SO20160506008 is another provider's",
                "SO20160505005 待签到 [签到]\n"
                        + "SO20160504004 待签到 [签到]\n"
                        + "SO20160503003 待指定日期 [指定日期]\n"
                        + "SO20160502002 待审核 [审核]\n"
                        + "SO20160501001 待审核 [审核]\n"
                        + "SO20160402007 审核未通过 []\n"
                        + "SO20160401006 已完成 []\n", rows(shownList()));
        // a row recycled for an order without participants shows nothing of the order before
        ListView all = shownList();
        // Skips the pull-to-refresh header to get the first order.
        com.mitezo.entity.Order first = (com.mitezo.entity.Order) all.getItemAtPosition(all.getHeaderViewsCount());
        // An order with empty participant and button lists.
        com.mitezo.entity.Order none = new com.google.gson.Gson().fromJson("{\"orderNumber\":\"SO1\",\"userInfo\":[],\"buttonShow\":[]}", com.mitezo.entity.Order.class);
        com.mitezo.adapter.ServiceOrderAdapter orders = new com.mitezo.adapter.ServiceOrderAdapter(index, java.util.Arrays.asList(first, none));
        // The view built for position 0 is passed back as the recycled view for position 1. The
        // test then checks that the first order's participant name is not left on it.
        assertFalse(visibleText(orders.getView(1, orders.getView(0, null, all), all)).contains(first.userInfo.get(0).name));
        click(index.findViewById(R.id.tab_sign));
        assertEquals("SO20160505005 待签到 [签到]\nSO20160504004 待签到 [签到]\n", rows(shownList()));
        click(index.findViewById(R.id.tab_examine));
        assertEquals("SO20160503003 待指定日期 [指定日期]\nSO20160502002 待审核 [审核]\nSO20160501001 待审核 [审核]\n",
                rows(shownList()));

        // a provider without orders sees the empty view
        close(index);
        // A second login as a provider who has no orders, after the first main activity is closed.
        index = login("wangfang", "123456");
        click(index.findViewById(R.id.tab_more));
        assertEquals("", rows(shownList()));
        // The empty view is a child fragment of the shown order fragment.
        Fragment empty = shownOrders().getChildFragmentManager().findFragmentById(R.id.empty_fragment);
        assertTrue(empty.getView().findViewById(R.id.img).isShown());
    }

    @Test
    public void signInMakesTheOrderDoneWithATraceLine() {
        // On the sign tab the first button of the row is the sign-in button.
        OrderOperActivity a = oper(R.id.tab_sign, "SO20160504004", R.id.btn_0);
        assertTrue(a.findViewById(R.id.sign_at_once).isShown());
        click(a.findViewById(R.id.sign_at_once));
        closeWhenDone(a);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // A signed-in order leaves the sign tab.
        assertEquals("SO20160505005 待签到 [签到]\n", rows(shownList()));
        String d = detail("SO20160504004");
        // The detail text starts with the order header lines and ends with the newest trace entry.
        assertTrue(d, d.startsWith("订单号：\nSO20160504004\n上门护理服务\n￥120.00\nx1人次\n参与人：刘芳\n")
                && d.endsWith("待签到\n2016-05-04 10:05\n服务商已签到，服务完成\n"));
        // After detail the all-orders tab is shown, where the order now appears done with no
        // buttons.
        assertTrue(rows(shownList()).contains("SO20160504004 已完成 []"));
    }

    @Test
    public void approveThenSetDateMakesTheOrderWaitForSignIn() {
        OrderOperActivity a = oper(R.id.tab_examine, "SO20160501001", R.id.btn_1);
        View approve = a.findViewById(R.id.approve);
        assertTrue(approve.isShown());
        // Setting a date before approving only shows a toast.
        click(a.findViewById(R.id.specify_date));
        assertEquals("请先进行审核", ShadowToast.getTextOfLatestToast());
        click(approve);
        // A successful approval hides the approve button.
        waitFor(() -> !approve.isShown());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.specify_date));
        Calendar day = Calendar.getInstance();
        // Three days ahead is a valid future date.
        day.add(Calendar.DATE, 3);
        pick(day);
        closeWhenDone(a);
        assertEquals("服务商完成指定参与日期", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(shownList()).contains("SO20160501001"));
        click(index.findViewById(R.id.tab_sign));
        assertTrue(rows(shownList()).contains("SO20160501001 待签到 [签到]"));
        String d = detail("SO20160501001");
        // %1$tF formats the calendar as year-month-day. The booking time is that day at midnight,
        // and the trace ends with the line naming the same day.
        assertTrue(d, d.contains(String.format("预约时间：%1$tF 00:00:00\n", day)) && d.contains("服务商审核通过，待指定参与日期\n")
                && d.endsWith(String.format("服务商指定参与日期为 %1$tF，待签到\n", day)));
    }

    /** An order that the server does not find leaves the action screen open, its sections hidden. */
    @Test
    public void orderNotFoundLeavesNothingToDo() {
        // postSticky keeps the event, so the activity still receives it after starting. The order
        // belongs to another provider, so the stub does not return it to this user.
        de.greenrobot.event.EventBus.getDefault().postSticky(new com.like.entity.EventWrapper("SO20160506008,8", OrderOperActivity.class, 100));
        OrderOperActivity a = start(OrderOperActivity.class);
        waitFor(() -> ShadowToast.showedToast("获取详细信息失败"));
        // Neither the sign-in nor the approve section may be shown.
        assertFalse(a.findViewById(R.id.sign_at_once).isShown() || a.findViewById(R.id.approve).isShown());
    }

    @Test
    public void refuseEndsTheOrder() {
        OrderOperActivity a = oper(R.id.tab_examine, "SO20160502002", R.id.btn_1);
        click(a.findViewById(R.id.refuse));
        // Refusing hides the refuse button but leaves the screen open. The test therefore finishes
        // the screen itself before closing it.
        waitFor(() -> !a.findViewById(R.id.refuse).isShown());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        a.finish();
        closeWhenDone(a);
        assertFalse(rows(shownList()).contains("SO20160502002"));
        // The refused order's trace ends with the refusal line, and the all-orders tab then shows
        // it with no buttons.
        assertTrue(detail("SO20160502002").endsWith("服务商审核未通过\n"));
        assertTrue(rows(shownList()).contains("SO20160502002 审核未通过 []"));
    }

    @Test
    public void joinDateMustNotBeInThePast() {
        OrderOperActivity a = oper(R.id.tab_examine, "SO20160503003", R.id.btn_2);
        // Counts date-setting requests already sent, so only requests from this screen are
        // compared.
        int before = sent("POST /api/Orders/setJoinTime");
        click(a.findViewById(R.id.specify_date2));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        pick(day);
        assertEquals("选定时间必须大于今天", ShadowToast.getTextOfLatestToast());
        // A past date is rejected on the device with a toast, and no request is sent.
        assertEquals(before, sent("POST /api/Orders/setJoinTime"));
        // today is not past
        click(a.findViewById(R.id.specify_date2));
        pick(Calendar.getInstance());
        closeWhenDone(a);
        // Today's date is accepted, exactly one request is sent, and the screen closes.
        assertEquals(before + 1, sent("POST /api/Orders/setJoinTime"));
        assertFalse(rows(shownList()).contains("SO20160503003"));
        click(index.findViewById(R.id.tab_sign));
        assertTrue(rows(shownList()).contains("SO20160503003 待签到 [签到]"));
    }

    @Test
    public void serviceTabListsServicesToPreviewEditAndDelete() {
        click(index.findViewById(R.id.tab_service));
        // The service list is the list inside the pull-to-refresh wrapper.
        ListView lv = ((PullToRefreshListView) fragment(ServiceServiceFragment.class).getView()
                .findViewById(R.id.content_list)).getRefreshableView();
        // Four children are the header, the two seed services and the footer. The first service is
        // therefore at index 1.
        waitFor(() -> lv.getChildCount() == 4);
        View first = lv.getChildAt(1);
        assertEquals("上门护理服务 家庭医生签约服务", text(first, R.id.content) + " " + text(lv.getChildAt(2), R.id.content));
        click(first.findViewById(R.id.preview));
        ContentDetailActivity preview = start(nextStarted(index));
        waitFor(() -> visibleText(preview.getWindow().getDecorView()).contains("上门护理服务"));
        click(first.findViewById(R.id.edit));
        AddEditContentActivity edit = start(nextStarted(index));
        waitFor(() -> visibleText(edit.getWindow().getDecorView()).contains("上门护理服务"));
        ((TextView) edit.findViewById(R.id.content_title)).setText("上门护理服务（新）");
        click(edit.findViewById(R.id.tab2));
        // Save is pressed only after the rich editor on the second tab returns HTML.
        waitFor(() -> ((jp.wasabeef.richeditor.RichEditor) edit.findViewById(R.id.editor)).getHtml() != null);
        click(edit.findViewById(R.id.save));
        closeWhenDone(edit);
        // The edited title appears in the first row once the edit screen has closed.
        waitFor(() -> text(lv.getChildAt(1), R.id.content).equals("上门护理服务（新）"));

        // delete asks first, then the row goes
        click(lv.getChildAt(1).findViewById(R.id.delete));
        // The delete confirmation is a child fragment found by its tag.
        Fragment confirm = fragment(ServiceServiceFragment.class).getChildFragmentManager().findFragmentByTag("delete_content");
        click(confirm.getView().findViewById(R.id.delete));
        // After deleting, the child count drops to three: header, one service and footer.
        waitFor(() -> "删除内容成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildCount() == 3);
        assertEquals("家庭医生签约服务", text(lv.getChildAt(1), R.id.content));
    }

    /** A failed page ends the refresh and is asked again; a network error shows its retry button each time. */
    @Test
    public void failedPagesEndTheRefreshAndOfferRetry() throws Exception {
        shownList();
        // Pending delays of 1500 ms are run.
        runDelays(1500); // the first page's refresh ends
        PullToRefreshListView orders = shownOrders().getView().findViewById(R.id.order_list);
        View retry = shownOrders().getChildFragmentManager().findFragmentById(R.id.empty_fragment).getView().findViewById(R.id.btn_retry);
        // The next order request fails with status 500 while the next page is pulled.
        ApiServer.fail("orders/get", 500);
        ContentJobsTest.pull(orders, true);
        ApiServer.reset();
        ContentJobsTest.pull(orders, true);
        // After the failed load and a successful retry, the last request asks for page 2. The
        // failed page was therefore asked again rather than skipped.
        assertTrue(ContentJobsTest.lastRequest("/Orders/Get").contains("pageindex=2"));
        for (int i = 0; i < 2; i++) {
            // Status 0 makes the request fail as a network error. The retry button must show on
            // each of two rounds, not only the first.
            ApiServer.fail("orders/get", 0);
            ContentJobsTest.pull(orders, false);
            assertEquals(View.VISIBLE, retry.getVisibility());
            ApiServer.reset();
            ContentJobsTest.pull(orders, false);
        }

        click(index.findViewById(R.id.tab_service));
        PullToRefreshListView services = fragment(ServiceServiceFragment.class).getView().findViewById(R.id.content_list);
        waitFor(() -> services.getRefreshableView().getChildCount() == 4);
        // The same check runs for the service list's paging.
        ApiServer.fail("service/search", 0);
        ContentJobsTest.pull(services, true);
        ApiServer.reset();
        ContentJobsTest.pull(services, true);
        assertTrue(ContentJobsTest.lastRequest("/Service/Search").contains("pageindex=2"));
    }

    /** Account replies without a body leave the header as it is instead of crashing. */
    @Test
    public void accountRepliesWithoutBodyLeaveTheHeader() throws Exception {
        // The first account reply must have arrived before the failure is switched on.
        waitFor(() -> index.m.getCurrentUser() != null);
        // The next account request is answered with 204, which has no body.
        ApiServer.fail("users/get", 204);
        IndexActivity again = start(IndexActivity.class);
        click(again.findViewById(R.id.tab_more));
        ContentJobsTest.settleRequests();
        // The second main activity's header must not show the seed user's name. It is not filled
        // from the empty reply.
        assertFalse(text(find(again.getSupportFragmentManager(), MainServiceFragment.class).getView(), R.id.user_name).equals("张明"));
        // Switches the failure off before the test ends.
        ApiServer.reset();
    }

    @Test
    public void healthRecordTabsSwitchPages() {
        click(index.findViewById(R.id.tab_contact));
        // The second tab of the contacts screen holds the contact list.
        click(index.findViewById(R.id.tab2));
        ListView list = fragment(ContactListFragment.class).getView().findViewById(R.id.contact_list);
        waitFor(() -> list.getChildCount() > 1);
        // Index 1 skips the list's first child.
        click(list.getChildAt(1).findViewById(R.id.avatar_container));
        Activity card = start(nextStarted(index));
        click(card.findViewById(R.id.phr));
        PHRActivity phr = start(nextStarted(card));
        ViewPager pager = phr.findViewById(R.id.phr_pager);
        PHRRecordFragment record = find(phr.getSupportFragmentManager(), PHRRecordFragment.class);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(phr.findViewById(R.id.tab_phr_record).isSelected());
        assertTrue(record.getView().findViewById(R.id.record_list).isShown());
        click(phr.findViewById(R.id.tab_phr_chart));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(phr.findViewById(R.id.tab_phr_chart).isSelected() && !phr.findViewById(R.id.tab_phr_record).isSelected());
        // The chart page is a plain text view showing the empty-chart string.
        assertEquals(phr.getString(R.string.phr_pager_chart_empty), ((TextView) pager.getChildAt(1)).getText().toString());
        click(phr.findViewById(R.id.tab_phr_record));
        assertEquals(0, pager.getCurrentItem());
    }
}
