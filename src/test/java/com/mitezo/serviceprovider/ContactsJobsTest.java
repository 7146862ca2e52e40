/*
 * Drives the contact and group screens reached from IndexActivity under Robolectric, against the
 * test API server started by AppTestBase. Each test logs in through login(), acts only through the
 * views (click and itemClick wait out xUtils' double-click guard), waits on the main looper with
 * waitFor, and checks what the screens show and what ApiServer.requests() logged. ApiServer.fail
 * makes chosen calls fail until ApiServer.reset, so tests that set failures reset in a finally
 * block to keep later tests unaffected. Helpers such as contactList, row, groupList, groupRow and
 * members find loaded lists and scroll a row into view, because ListView only has child views for
 * visible rows. Suffixes taken from System.nanoTime keep the names and mobiles that tests add
 * apart from the server's fixed contacts.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mitezo.entity.Contact;
import com.mitezo.fragments.ContactListFragment;
import com.mitezo.stub.ApiServer;
import com.like.sortlist.SideBar;
import com.like.entity.EventWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts and groups of IndexActivity's contact tab. */
public class ContactsJobsTest extends AppTestBase {

    /** The fragment of this class anywhere under the activity. */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Searches the activity's support fragment manager and every nested child manager, so a
        // fragment inside a tab's own fragment is found too; returns null when none matches.
        return find(a.getSupportFragmentManager(), c);
    }

    /**
     * Reads names from the adapter, not from the child views, so rows scrolled out of view are
     * included.
     */
    static List<String> names(ListView list) {
        List<String> n = new ArrayList<>();
        // Casts every adapter item to Contact, so this only suits lists whose adapter holds
        // Contact items.
        for (int i = 0; i < list.getAdapter().getCount(); i++) n.add(((Contact) list.getAdapter().getItem(i)).name);
        return n;
    }

    /** The contact tab's list of all contacts, loaded. */
    static ListView contactList(IndexActivity index, int count) {
        // Tapping the second tab is what brings ContactListFragment onto the screen, so the
        // fragment lookup must come after this click.
        click(index.findViewById(R.id.tab2));
        ListView list = fragment(index, ContactListFragment.class).getView().findViewById(R.id.contact_list);
        // A negative count means "any non-empty list"; otherwise the wait lasts until exactly that
        // many rows are loaded, or times out after 15 s.
        waitFor(() -> list.getAdapter() != null && (count < 0 ? list.getAdapter().getCount() > 0 : list.getAdapter().getCount() == count));
        return list;
    }

    /**
     * Scrolls the named contact into view and returns its row view; a name not in the list gives
     * -1, which no visible range contains, so the wait times out.
     */
    static View row(ListView list, String name) {
        int p = names(list).indexOf(name);
        // setSelection only asks for the scroll; the layout happens when the looper runs, which is
        // why the visible range is polled before a child is read.
        list.setSelection(p);
        waitFor(() -> p >= list.getFirstVisiblePosition() && p <= list.getLastVisiblePosition());
        // Child views are indexed from the first visible row, so position 5 with row 3 first on
        // screen is child 2.
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /**
     * The server's seven contacts must come back sorted, the side bar must jump, a row tap must
     * open chat, the phone button must dial, and a confirmed delete must leave six.
     */
    @Test
    public void contactListSortsJumpsOpensCallsAndDeletes() {
        // Clears earlier failures and requests so the seven-contact list below is the server's
        // starting data.
        ApiServer.reset();
        IndexActivity index = login();
        ListView list = contactList(index, 7);
        assertEquals(Arrays.asList("Alice Wong", "陈杰", "李秀英", "刘芳", "王强", "杨丽", "张伟"), names(list));

        // the side bar jumps to the first contact of a letter
        SideBar bar = fragment(index, ContactListFragment.class).getView().findViewById(R.id.sidebar);
        // The side bar is taken as 27 equal slots, one for '#' and one for each letter; 'W' is
        // index 23, so the touch lands at 23.5 × height / 27, the middle of its slot.
        float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('W') + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        // Position 4 is the fifth of the seven sorted names, the first one under W, so the jump
        // must bring it to the top.
        waitFor(() -> list.getFirstVisiblePosition() == 4);

        // tap → chat with that contact; phone → the dialler
        View zhang = row(list, "张伟");
        // Position 6 is the last contact, the same row whose view was fetched just above; the tap
        // must start ChatActivity from the index screen.
        itemClick(list, 6);
        assertEquals(ChatActivity.class.getName(), nextStarted(index).getComponent().getClassName());
        click(zhang.findViewById(R.id.phone));
        // The dial intent is read from the application's shadow, and must carry ACTION_DIAL and a
        // tel: URI holding the contact's number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // delete → confirm → gone after the reload
        click(row(list, "王强").findViewById(R.id.btn_delete));
        // The confirm dialog is a DialogFragment added under the tag "delete" on the index
        // screen's fragment manager.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                index.getSupportFragmentManager().findFragmentByTag("delete");
        assertNotNull(dialog);
        click(dialog.getDialog().findViewById(R.id.delete));
        // The reload after a confirmed delete shows one row fewer than the seven loaded above.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertTrue(!names(list).contains("王强"));
    }

    /**
     * Returns the dialog of the fragment tagged "delete"; it fails with a NullPointerException
     * when no such dialog is showing.
     */
    static android.app.Dialog deleteDialog(IndexActivity index) {
        return ((android.support.v4.app.DialogFragment) index.getSupportFragmentManager().findFragmentByTag("delete")).getDialog();
    }

    /** Both pages hear the one confirm dialog: a delete cancelled on one page is not done by a confirm on the other. */
    @Test
    public void cancelledDeleteIsNotDoneByTheOtherPagesConfirm() {
        // Clears earlier failures and the request log, so the request checks below only see this
        // test's calls.
        ApiServer.reset();
        IndexActivity index = login();
        ListView list = contactList(index, -1);
        // The suffix is the low four digits of System.nanoTime, so the contact added here is new
        // to this run.
        String name = addContact(index, "取消" + System.nanoTime() % 10000);
        waitFor(() -> names(list).contains(name));
        // The contact's server id is taken from the list so the request log can be searched for
        // its exact DELETE path.
        String contactId = ((Contact) list.getAdapter().getItem(names(list).indexOf(name))).id;
        click(row(list, name).findViewById(R.id.btn_delete));
        click(deleteDialog(index).findViewById(R.id.cancel));
        // Opens the group tab while the contact delete was cancelled, so the same "delete" dialog
        // tag is now used by the other page.
        ListView groups = groupList(index);
        click(groupRow(groups, "糖尿病管理组").findViewById(R.id.delete));
        click(deleteDialog(index).findViewById(R.id.delete));
        waitFor(() -> !groupNames(groups).contains("糖尿病管理组"));
        // Confirming the group delete must send no DELETE for the contact whose delete was
        // cancelled earlier.
        assertTrue(!ApiServer.requests().contains("DELETE /api/Contacts/Delete/" + contactId));

        // Checks the opposite order: a cancelled group delete, then a confirmed contact delete on
        // the contact page.
        click(groupRow(groups, "高血压随访组").findViewById(R.id.delete));
        click(deleteDialog(index).findViewById(R.id.cancel));
        click(index.findViewById(R.id.tab2));
        click(row(list, name).findViewById(R.id.btn_delete));
        click(deleteDialog(index).findViewById(R.id.delete));
        waitFor(() -> !names(list).contains(name));
        // Reads the group's id from the group list, which was left open on the other tab, to
        // search the log for its DELETE path.
        String groupId = ((com.mitezo.entity.GroupContact) groups.getAdapter().getItem(groupNames(groups).indexOf("高血压随访组"))).id;
        assertTrue(!ApiServer.requests().contains("DELETE /api/ContactsGroup/Delete/" + groupId));
        // Resets again so the changed data and request log do not reach the next test.
        ApiServer.reset();
    }

    /** A tap on a list row (after xUtils' double-click guard, as click does). */
    static void itemClick(ListView l, int p) {
        // The anonymous View exists only so click() can be reused: click sleeps past the 300 ms
        // guard, calls performClick, then idles the looper.
        click(new View(l.getContext()) {
            @Override
            public boolean performClick() {
                // Passes the visible child for position p, with p as both position and id, the way
                // a real tap on that row reaches the list's item-click listener.
                return l.performItemClick(l.getChildAt(p - l.getFirstVisiblePosition()), p, p);
            }
        });
    }

    /**
     * Sets the EditText's text directly; any text watchers on the field run at once.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the first row of AddressChoiceActivity's list until it posts the address and finishes. */
    static void chooseAddress(android.app.Activity from) {
        // The picker is started from the intent that the given activity last sent, so the address
        // field must have been clicked first.
        AddressChoiceActivity choice = start(nextStarted(from));
        ListView l = choice.findViewById(R.id.choice_list);
        // Each pass handles one level of the region list; the picker finishes by itself once a
        // level's choice completes the address.
        while (!choice.isFinishing()) {
            // Waits for the picker to finish or for a list that has items and drawn rows, since
            // itemClick needs a child view for position 0.
            waitFor(() -> choice.isFinishing() || l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getChildCount() > 0);
            if (!choice.isFinishing()) {
                // The first item is remembered by reference, so a new level is detected when item
                // 0 becomes a different object.
                Object first = l.getAdapter().getItem(0);
                itemClick(l, 0);
                // If a level's reply never replaces item 0 and the picker stays open, this wait
                // times out after 15 s.
                waitFor(() -> choice.isFinishing() || l.getAdapter().getItem(0) != first);
            }
        }
    }

    /** A refused province or city list leaves the picker open, a tap on the provinces still shown does nothing, and a refused community list ends with three levels. */
    @Test
    public void regionPickerOutlivesRefusedListsAndEarlyTaps() throws Exception {
        // Covers three failing replies in turn: provinces, cities, then communities, each on a
        // fresh opening of the picker.
        IndexActivity index = login();
        // The add button opens a popup window; the item inside it is looked up from the
        // application's latest popup.
        click(index.findViewById(R.id.ac_add));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_add));
        AddContactActivity add = start(nextStarted(index));
        try {
            // With the province list refused the picker must stay open; it is closed by hand
            // before the next try.
            ApiServer.fail("GetProvince", 500);
            click(add.findViewById(R.id.address));
            AddressChoiceActivity none = start(nextStarted(add));
            ContentJobsTest.settleRequests();
            assertTrue(!none.isFinishing());
            close(none);
            // With the city list refused, the first province is tapped twice; the second tap lands
            // on the province list still shown and must not finish the picker.
            ApiServer.fail("GetCity", 500);
            click(add.findViewById(R.id.address));
            AddressChoiceActivity choice = start(nextStarted(add));
            ListView l = choice.findViewById(R.id.choice_list);
            waitFor(() -> l.getAdapter() != null && l.getChildCount() > 0);
            itemClick(l, 0);
            ContentJobsTest.settleRequests();
            itemClick(l, 0);
            assertTrue(!choice.isFinishing());
            close(choice);
            // With only the community list refused, the picker must still finish and fill in the
            // address from the three levels already chosen.
            ApiServer.fail("GetCommunity", 500);
            click(add.findViewById(R.id.address));
            chooseAddress(add);
            // The whole text must be exactly three names and two spaces, so no fourth level was
            // added.
            assertEquals("广东省 广州市 天河区", ((TextView) add.findViewById(R.id.address)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so no refused call reaches the next test.
            ApiServer.reset();
        }
    }

    /**
     * One test walks the add screen from validation through save, duplicate refusal, the group
     * button and the contact card.
     */
    @Test
    public void addContactValidatesSavesRefusesTakenMobileAndGroups() throws Exception {
        IndexActivity index = login();
        ListView list = contactList(index, -1);
        // The count before adding is kept so the reload after the save can be checked as one more
        // row.
        int before = list.getAdapter().getCount();
        click(index.findViewById(R.id.ac_add));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_add));
        AddContactActivity add = start(nextStarted(index));

        // the validator's refusals
        String[][] refusals = {
                {"", "13912345678", "", "", "联系人姓名不能为空"},
                {"赵敏", "1234", "", "", "手机格式不正确"},
                {"赵敏", "13912345678", "123456", "", "身份证号码错误"},
                {"赵敏", "13912345678", "", "zm@", "邮箱格式错误"}};
        // Every row sets all four fields, so nothing typed for one refusal carries over to the
        // next; each save must show that row's toast.
        for (String[] r : refusals) {
            type(add, R.id.contact_name, r[0]);
            type(add, R.id.mobile, r[1]);
            type(add, R.id.id_no, r[2]);
            type(add, R.id.email, r[3]);
            click(add.findViewById(R.id.save));
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
        }
        // nanoTime may be negative, so adding 100000000 and taking the remainder again gives a
        // value in 0..99999999; with 12345 this is "13912345", then padded to "13912345000".
        String mobile = "139" + (System.nanoTime() % 100000000 + 100000000L) % 100000000;
        while (mobile.length() < 11) mobile += "0";
        // The name field keeps the valid name typed by the last refusal row, so only mobile, id
        // number and email are set here.
        type(add, R.id.mobile, mobile);
        // A valid id number and email replace the values that were refused above.
        type(add, R.id.id_no, "11010519491231002X");
        type(add, R.id.email, "zm@example.com");

        // birthday picker, address, avatar
        click(add.findViewById(R.id.birthday));
        // The birthday field opens a DatePickerDialog, read back as the latest dialog Robolectric
        // saw.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May, which the field shows as 05.
        picker.updateDate(1990, 4, 3);
        click(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990年05月03日", ((TextView) add.findViewById(R.id.birthday)).getText().toString());
        click(add.findViewById(R.id.address));
        chooseAddress(add);
        // Only the first 11 characters are compared, the three region names and their two spaces,
        // because the chosen address may go on past them.
        assertEquals("广东省 广州市 天河区", ((TextView) add.findViewById(R.id.address)).getText().toString().substring(0, 11));
        click(add.findViewById(R.id.btn_avatar));
        // The avatar button shows a DialogFragment tagged "select_photo"; choosing from file
        // starts an activity for a result.
        click(((android.support.v4.app.DialogFragment) add.getSupportFragmentManager().findFragmentByTag("select_photo"))
                .getDialog().findViewById(R.id.from_file));
        // A real 40×40 PNG is written to a temp file so the app gets a readable image URI back.
        java.io.File png = java.io.File.createTempFile("avatar", ".png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the activity started for a result with RESULT_OK and the file URI, as an image
        // picker would.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png)));

        // save → the contact is in the list, with its birthday and address on its card
        click(add.findViewById(R.id.save));
        // The add succeeds only after the image upload; the log below must hold the upload
        // request.
        waitFor(() -> "添加联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        String last = ApiServer.requests().toString();
        assertTrue(last.contains("POST /api/upload/headImage"));
        // the same mobile again is refused
        click(add.findViewById(R.id.save));
        waitFor(() -> "手机号码已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The group button must start SelectGroupActivity from the add screen; that screen is not
        // opened here.
        click(add.findViewById(R.id.save_group));
        assertEquals(SelectGroupActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        close(add);
        // Closing the add screen must lead the contact list to reload with the new contact.
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        // The avatar area of the row opens the contact's card (ContactInfoActivity).
        click(row(list, "赵敏").findViewById(R.id.avatar_container));
        ContactInfoActivity card = start(nextStarted(index));
        waitFor(() -> "赵敏".equals(((TextView) card.findViewById(R.id.contact_name)).getText().toString()));
        String shown = visibleText(card.getWindow().getDecorView());
        // The card shows the birthday as 1990-05-03, unlike the add screen's own format.
        assertTrue(shown, shown.contains("1990-05-03") && shown.contains(mobile) && shown.contains("zm@example.com")
                && shown.contains("广东省 广州市 天河区"));
    }

    /**
     * The visible text of the whole window, one text view per line, from visibleText.
     */
    static String shown(android.app.Activity a) {
        return visibleText(a.getWindow().getDecorView());
    }

    /** A contact of its own (unique mobile) added through the add screen; returns its name. */
    static String addContact(IndexActivity index, String name) {
        click(index.findViewById(R.id.ac_add));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_add));
        AddContactActivity add = start(nextStarted(index));
        type(add, R.id.contact_name, name);
        // %08d pads the remainder to eight digits, so 1234 gives "13700001234", an 11-digit
        // mobile.
        type(add, R.id.mobile, "137" + String.format("%08d", System.nanoTime() % 100000000));
        click(add.findViewById(R.id.save));
        // Waits for the success toast, then closes the add screen so the list behind it can
        // reload.
        waitFor(() -> "添加联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        close(add);
        return name;
    }

    /**
     * Checks the card's buttons, then that an edit shows both on the reopened card and in the
     * list.
     */
    @Test
    public void cardShowsDetailsAndEditUpdatesCardAndList() {
        IndexActivity index = login();
        ListView list = contactList(index, -1);
        String name = addContact(index, "编辑" + System.nanoTime() % 10000);
        waitFor(() -> names(list).contains(name));
        click(row(list, name).findViewById(R.id.avatar_container));
        // The card is built here rather than with start() so its controller stays at hand for the
        // pause and resume below; it is not in the list that closeAll closes.
        org.robolectric.android.controller.ActivityController<ContactInfoActivity> card =
                org.robolectric.Robolectric.buildActivity(ContactInfoActivity.class, nextStarted(index)).setup();
        // visibleText puts a newline after each text view, so this needs a view ending with the
        // name followed by one starting with the same prefix.
        waitFor(() -> shown(card.get()).contains(name + "\n编辑"));
        // the card's own buttons: send message and health record
        click(card.get().findViewById(R.id.send));
        assertEquals(ChatActivity.class.getName(), nextStarted(card.get()).getComponent().getClassName());
        click(card.get().findViewById(R.id.phr));
        assertEquals(PHRActivity.class.getName(), nextStarted(card.get()).getComponent().getClassName());

        click(card.get().findViewById(R.id.edit));
        EditContactActivity edit = start(nextStarted(card.get()));
        assertEquals(name, ((TextView) edit.findViewById(R.id.contact_name)).getText().toString());
        type(edit, R.id.contact_name, name + "改");
        type(edit, R.id.email, "new@example.com");
        click(edit.findViewById(R.id.rdo_female));
        click(edit.findViewById(R.id.save));
        // The edit screen finishes itself after a successful save; the toast is checked once it
        // has.
        waitFor(() -> edit.isFinishing());
        assertEquals("更新联系人成功", ShadowToast.getTextOfLatestToast());
        close(edit);
        // Pausing and resuming the card is what a return from the edit screen does; the card must
        // show the edit after it.
        card.pause().resume();
        waitFor(() -> shown(card.get()).contains(name + "改\n编辑") && shown(card.get()).contains("new@example.com"));
        // The card's radio button must show the gender picked on the edit screen.
        assertTrue(((android.widget.RadioButton) card.get().findViewById(R.id.rdo_female)).isChecked());
        // The list must hold only the new name; the old one must be gone after its reload.
        waitFor(() -> names(list).contains(name + "改") && !names(list).contains(name));
    }

    /**
     * Adds a contact to two groups and checks each group's member tabs, then removes it from one
     * group.
     */
    @Test
    public void chosenGroupsGetTheContactAndRemovalTakesItOut() {
        IndexActivity index = login();
        ListView list = contactList(index, -1);
        String name = addContact(index, "分组" + System.nanoTime() % 10000);
        waitFor(() -> names(list).contains(name));
        click(row(list, name).findViewById(R.id.btn_group));
        SelectGroupActivity select = start(nextStarted(index));
        ListView groups = select.findViewById(R.id.contact_list);
        // Waits for at least three groups with drawn rows, since rows are tapped through their
        // child views.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() >= 3 && groups.getChildCount() > 0);
        List<String> groupNames = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            groupNames.add(((com.mitezo.entity.GroupContact) groups.getAdapter().getItem(i)).groupName);
        }
        // Each group is scrolled into view before its row is tapped, as row() does for contacts.
        for (String g : new String[]{"签约居民", "高血压随访组"}) {
            int p = groupNames.indexOf(g);
            groups.setSelection(p);
            waitFor(() -> p <= groups.getLastVisiblePosition() && p >= groups.getFirstVisiblePosition());
            // The "front" view of a group row is the part whose tap marks the group as chosen.
            click(groups.getChildAt(p - groups.getFirstVisiblePosition()).findViewById(R.id.front));
        }
        click(select.findViewById(R.id.save));
        waitFor(select::isFinishing);
        String sent = "";
        // Keeps the last matching request, so only this save's request body is checked.
        for (String r : ApiServer.requests()) if (r.startsWith("POST /api/Contacts/Group ")) sent = r;
        // The body must hold a groupIds array of exactly two non-empty quoted ids, one for each
        // chosen group.
        assertTrue(sent, sent.matches(".*\"groupIds\":\\[\"[^\"]+\",\"[^\"]+\"\\].*"));

        // the group tab → manage: the contact is in both tabs of each chosen group
        for (String g : new String[]{"签约居民", "高血压随访组"}) {
            // Opens the group's manage screen from the group tab; members() selects tab 0 or 1 and
            // waits for it.
            GroupManageActivity manage = manage(index, g);
            ListView all = members(manage, 0), recent = members(manage, 1);
            assertTrue(memberNames(all).contains(name) && memberNames(recent).contains(name));
            String titles = shown(manage);
            // The tab titles must state the number of rows each tab's list holds, in full-width
            // parentheses.
            assertTrue(titles, titles.contains("全部（" + all.getAdapter().getCount() + "）")
                    && titles.contains("新增（" + recent.getAdapter().getCount() + "）"));
            // Only this group had members before, so only here are the older members and the
            // removal checked.
            if (g.equals("高血压随访组")) {
                // the 全部 tab keeps the older members too
                assertTrue(memberNames(all).contains("张伟") && !memberNames(recent).contains("张伟"));
                int p = memberNames(all).indexOf(name);
                all.setSelection(p);
                waitFor(() -> p <= all.getLastVisiblePosition() && p >= all.getFirstVisiblePosition());
                // The exit button of the member's row removes it from the group.
                click(all.getChildAt(p - all.getFirstVisiblePosition()).findViewById(R.id.exit));
                waitFor(() -> !memberNames(all).contains(name));
                close(manage);
                // A fresh manage screen reloads from the server, so the removal must show in both
                // tabs there too.
                GroupManageActivity again = manage(index, g);
                assertTrue(!memberNames(members(again, 0)).contains(name) && !memberNames(members(again, 1)).contains(name));
                close(again);
            } else {
                close(manage);
            }
        }
    }

    /** A second exit tapped before the first reply comes takes out its own member. */
    @Test
    public void twoExitsBeforeTheRepliesRemoveTheirOwnMembers() throws Exception {
        // Resets so the group's members are the server's starting set.
        ApiServer.reset();
        ListView all = members(manage(login(), "高血压随访组"), 0);
        List<String> before = memberNames(all);
        // click() would idle the looper after the first tap and handle its reply, so this tap
        // sleeps past the guard and calls performClick itself.
        Thread.sleep(310); // as click(), but with no reply handled before the second tap
        all.getChildAt(0).findViewById(R.id.exit).performClick();
        // The list has not reloaded yet, so child 1 is still the second member as first shown.
        click(all.getChildAt(1).findViewById(R.id.exit));
        waitFor(() -> all.getAdapter().getCount() == before.size() - 2);
        // Both of the first two members must be gone, and all others kept in their order.
        assertEquals(before.subList(2, before.size()), memberNames(all));
    }

    /**
     * Both member tabs hold Contact items, so this reads names as names() does.
     */
    static List<String> memberNames(ListView l) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) n.add(((Contact) l.getAdapter().getItem(i)).name);
        return n;
    }

    /** The group tab's list, loaded. */
    static ListView groupList(IndexActivity index) {
        // The third tab brings ContactGroupFragment onto the screen; its list is looked up only
        // after the click.
        click(index.findViewById(R.id.tab3));
        ListView l = fragment(index, com.mitezo.fragments.ContactGroupFragment.class).getView().findViewById(R.id.contact_list);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    static View groupRow(ListView l, String name) {
        // Waits for the name first, since after an add or a delete the group list may still be
        // reloading.
        waitFor(() -> groupNames(l).contains(name));
        int p = groupNames(l).indexOf(name);
        l.setSelection(p);
        waitFor(() -> p >= l.getFirstVisiblePosition() && p <= l.getLastVisiblePosition());
        return l.getChildAt(p - l.getFirstVisiblePosition());
    }

    static List<String> groupNames(ListView l) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) n.add(((com.mitezo.entity.GroupContact) l.getAdapter().getItem(i)).groupName);
        return n;
    }

    /**
     * Goes through the group tab each time, so the index screen shows that tab afterwards.
     */
    static GroupManageActivity manage(IndexActivity index, String group) {
        click(groupRow(groupList(index), group).findViewById(R.id.manage));
        return start(nextStarted(index));
    }

    /** The member list of tab 0 (全部) or 1 (新增), loaded. */
    static ListView members(GroupManageActivity manage, int tab) {
        // Tab 0 is reached with R.id.tab1 and tab 1 with R.id.tab2.
        click(manage.findViewById(tab == 0 ? R.id.tab1 : R.id.tab2));
        // GroupManageFragment instances are gathered from the child managers of each top-level
        // fragment, in the order the managers list them.
        List<com.mitezo.fragments.GroupManageFragment> fs = new ArrayList<>();
        for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
            if (f != null) for (Fragment c : f.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
                    : f.getChildFragmentManager().getFragments()) if (c instanceof com.mitezo.fragments.GroupManageFragment) fs.add((com.mitezo.fragments.GroupManageFragment) c);
        }
        // Takes the tab number as an index into that order, so the first such fragment is tab 0
        // (全部).
        ListView l = fs.get(tab).getView().findViewById(R.id.contact_list);
        // The tab title with its count shows once the members are loaded.
        waitFor(() -> l.getAdapter() != null && shown(manage).contains(tab == 0 ? "全部（" : "新增（"));
        // Lets the app's own short delays run so the rows are laid out before callers read them.
        runDelays(100);
        return l;
    }

    /** The device's phone book: a contacts provider holding a few rows of its own. */
    public static class PhoneBook extends android.content.ContentProvider {
        /**
         * Shared static rows of name and number; a test clears and refills them before registering
         * the provider.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the URI, selection and sort order; every query returns all rows in ROWS.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String s, String[] a, String o) {
            // The cursor has exactly the columns asked for, so the app reads them by its own
            // projection.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (String[] r : ROWS) {
                Object[] row = new Object[projection.length];
                // Only the display name and number columns are filled; any other column asked for
                // stays null.
                for (int i = 0; i < projection.length; i++) {
                    if (projection[i].equals(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) row[i] = r[0];
                    if (projection[i].equals(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER)) row[i] = r[1];
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * The other provider operations do nothing and return null or zero.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importPhoneContactsSortsSendsAndInvites() {
        // One suffix is shared by the three names and numbers; the numbers are n, n+1 and n+2
        // padded to eight digits after 136.
        long n = System.nanoTime() % 10000;
        PhoneBook.ROWS.clear();
        PhoneBook.ROWS.add(new String[]{"赵" + n, "136" + String.format("%08d", n)});
        PhoneBook.ROWS.add(new String[]{"Bob" + n, "136" + String.format("%08d", n + 1)});
        PhoneBook.ROWS.add(new String[]{"钱" + n, "136" + String.format("%08d", n + 2)});
        // Registers PhoneBook for the contacts authority, so the import screen's queries reach
        // ROWS.
        org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        IndexActivity index = login();
        ListView list = contactList(index, -1);
        click(index.findViewById(R.id.ac_add));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_import));
        ImportContactActivity imp = start(nextStarted(index));
        ListView phone = imp.findViewById(R.id.contact_list);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < phone.getAdapter().getCount(); i++) order.add(((com.mitezo.entity.PhoneContact) phone.getAdapter().getItem(i)).name);
        // The import screen shows the Latin name first, then the two Chinese names in this order,
        // whatever order ROWS holds.
        assertEquals(Arrays.asList("Bob" + n, "钱" + n, "赵" + n), order);
        waitFor(() -> phone.getChildCount() == 3);
        // Rows 0 and 2 are ticked, so the middle name must not be imported.
        click(phone.getChildAt(0).findViewById(R.id.check));
        click(phone.getChildAt(2).findViewById(R.id.check));
        click(imp.findViewById(R.id.import_contact));
        // The result dialog is a DialogFragment tagged "import_contact", added once the import
        // finishes.
        waitFor(() -> imp.getSupportFragmentManager().findFragmentByTag("import_contact") != null);
        android.support.v4.app.DialogFragment done = (android.support.v4.app.DialogFragment) imp.getSupportFragmentManager().findFragmentByTag("import_contact");
        assertEquals("有 2 个用户成功导入到通讯录", ((TextView) done.getDialog().findViewById(R.id.confirm_text)).getText().toString());
        click(done.getDialog().findViewById(R.id.determine));
        // Confirming the result opens SendInviteActivity, which must show the count 2.
        SendInviteActivity invite = start(nextStarted(imp));
        assertTrue(shown(invite).contains("2"));
        close(imp);
        // After the import screen closes, the list must hold the two ticked names and not the one
        // left out.
        waitFor(() -> names(list).contains("Bob" + n) && names(list).contains("赵" + n) && !names(list).contains("钱" + n));
    }

    /**
     * One search must return contacts, messages and groups, survive a failed search, and open chat
     * from a contact.
     */
    @Test
    public void searchFindsContactsMessagesAndGroupsAndOpensChat() {
        IndexActivity index = login();
        SearchActivity search = searchBloodPressure(index);
        ListView result = search.findViewById(R.id.result_list);
        String text = shown(search);
        assertTrue(text, text.contains("复查血压") && text.contains("义诊"));
        // a search the server fails keeps the results shown
        ApiServer.fail("api/System/Search", 500);
        try {
            type(search, R.id.search_text, "复查");
            MessagesChatTest.settle();
        } finally {
            ApiServer.reset();
        }
        // The group hit from the earlier search is still shown after the failed one.
        assertTrue(shown(search).contains("高血压随访组"));
        type(search, R.id.search_text, "张伟");
        // A search for the contact must replace the earlier results, so the group hit must be
        // gone.
        waitFor(() -> shown(search).contains("张伟") && !shown(search).contains("高血压随访组"));
        // Type 0 rows are contacts; the first one is tapped.
        itemClick(result, firstOfType(result, 0));
        assertEquals(ChatActivity.class.getName(), nextStarted(search).getComponent().getClassName());
        // The chat screen's peer is passed as a sticky EventWrapper, whose data must be the
        // contact id "11".
        EventWrapper<?> e = de.greenrobot.event.EventBus.getDefault().getStickyEvent(EventWrapper.class);
        assertEquals("11", e.data);
    }

    /** From the contacts tab, searches for "血压" and waits for its results. */
    private SearchActivity searchBloodPressure(IndexActivity index) {
        click(index.findViewById(R.id.tab2));
        click(index.findViewById(R.id.search));
        SearchActivity search = start(nextStarted(index));
        type(search, R.id.search_text, "血压");
        ListView result = search.findViewById(R.id.result_list);
        // Waits until the adapter is set and the group hit is shown.
        waitFor(() -> result.getAdapter() != null && shown(search).contains("高血压随访组"));
        return search;
    }

    /** A message row takes no name from a lookup made for the row it showed before; a deleted peer's lookup leaves the row standing. */
    @Test
    public void searchMessageRowsShowOnlyTheirOwnPeer() throws Exception {
        ApiServer.reset();
        IndexActivity index = login();
        SearchActivity search = searchBloodPressure(index);
        ListView result = search.findViewById(R.id.result_list);
        // Type 1 rows are message rows; the existing comment gives their order.
        int group = firstOfType(result, 1); // newest first: the group's message, then the one to 张伟
        // Builds a fresh row view for the message one below, which starts a name lookup for that
        // row.
        View v = result.getAdapter().getView(group + 1, null, result);
        Thread.sleep(500); // 张伟's reply is back and waits for the main thread
        ApiServer.fail("api/ContactsGroup/Detail/", 0); // the group's reply does not come
        // The same view is reused for another position, as a scrolled ListView does; a late reply
        // for the old position must not write its name into it.
        result.getAdapter().getView(group, v, result); // scrolled: the row now shows the group's message
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!"张伟".equals(((TextView) v.findViewById(R.id.name)).getText().toString()));
        ApiServer.reset();

        // Goes back to the contacts tab to delete the contact that the message was sent to.
        ListView list = contactList(index, -1);
        click(row(list, "张伟").findViewById(R.id.btn_delete));
        click(deleteDialog(index).findViewById(R.id.delete));
        waitFor(() -> !names(list).contains("张伟"));
        // Counts the lookups of contact 11, so a new one can be told apart from those already
        // made.
        java.util.concurrent.Callable<Long> asked = () -> ApiServer.requests().stream().filter(r -> r.contains("Contacts/Get/11")).count();
        long before = asked.call();
        type(search, R.id.search_text, "复查");
        // A new search must ask for contact 11 again, even though it is now deleted.
        waitFor(() -> asked.call() > before);
        // The sleep lets the failed lookup's reply come back; runDelays then runs the app's
        // delayed work on the main looper.
        Thread.sleep(500);
        runDelays(100);
        // The message row must still show after the lookup for its deleted peer failed.
        assertTrue(shown(search).contains("张伟您好，明天上午记得来社区复查血压"));
    }

    /**
     * Returns the first position whose view type matches, or -1 if there is none.
     */
    static int firstOfType(ListView l, int type) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (l.getAdapter().getItemViewType(i) == type) return i;
        return -1;
    }

    /**
     * Follows one new dynamic group through add, edit, edit by id, chat and delete.
     */
    @Test
    public void groupIsAddedDynamicEditedOpenedAndDeleted() {
        IndexActivity index = login();
        ListView groups = groupList(index);
        // The same popup item used for contacts opens the group add screen here, because the group
        // tab is showing.
        click(index.findViewById(R.id.ac_add));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_add));
        AddEditContactGroupActivity add = start(nextStarted(index));
        click(add.findViewById(R.id.save));
        // Saving with no name must be refused first.
        assertEquals("组名不能为空", ShadowToast.getTextOfLatestToast());
        String name = "动态组" + System.nanoTime() % 10000;
        type(add, R.id.group_name, name);
        // Dynamic mode shows a category picker and a list of properties to choose from.
        click(add.findViewById(R.id.dynamic_mode));
        click(add.findViewById(R.id.cate));
        // The category picker is a popup window holding a list of three categories.
        ListView cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_list);
        waitFor(() -> cates.getAdapter() != null && cates.getAdapter().getCount() == 3 && cates.getChildCount() > 0);
        // Choosing the second category must load that category's two properties into pro_list.
        click(cates.getChildAt(1).findViewById(R.id.name));
        ListView pros = add.findViewById(R.id.pro_list);
        waitFor(() -> pros.getAdapter() != null && pros.getAdapter().getCount() == 2 && pros.getChildCount() > 0);
        click(pros.getChildAt(0).findViewById(R.id.check));
        // of two images picked, only the second is uploaded
        for (int i = 0; i < 2; i++) {
            // Each pass opens the photo choice again and answers it with a different PNG from the
            // cache directory.
            click(add.findViewById(R.id.avatar_panel));
            click(((android.support.v4.app.DialogFragment) add.getSupportFragmentManager().findFragmentByTag("select_photo"))
                    .getDialog().findViewById(R.id.from_file));
            java.io.File png = new java.io.File(add.getCacheDir(), "group" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(png)));
        }
        click(add.findViewById(R.id.save));
        waitFor(() -> "添加组成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> log = ApiServer.requests();
        // Counts uploads only after the last GET of group properties, the start of this screen's
        // requests; exactly one upload means only the second image was sent.
        assertEquals(1, log.subList(lastIndex(log, "GET /api/ContactsGroup/Properties"), log.size())
                .stream().filter(r -> r.startsWith("POST /api/upload/headImage")).count());
        close(add);

        // editing shows the group's own values
        click(groupRow(groups, name).findViewById(R.id.btn_edit));
        AddEditContactGroupActivity edit = start(nextStarted(index));
        // Waits until the loaded properties are shown, then checks the name and mode.
        waitFor(() -> shown(edit).contains("签约情况"));
        assertEquals(name, ((TextView) edit.findViewById(R.id.group_name)).getText().toString());
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.dynamic_mode)).isChecked());
        close(edit);
        // so does editing it by id (as from a system message)
        String id = ((com.mitezo.entity.GroupContact) groups.getAdapter().getItem(groupNames(groups).indexOf(name))).id;
        // A sticky EventWrapper with the group id, the target class and REQUEST_EDIT_GROUP_ID
        // makes the screen load the group by id when it starts.
        de.greenrobot.event.EventBus.getDefault().postSticky(new EventWrapper(id, AddEditContactGroupActivity.class,
                AddEditContactGroupActivity.REQUEST_EDIT_GROUP_ID));
        // The activity is started by class alone, with no extras; only the sticky event tells it
        // which group to load.
        AddEditContactGroupActivity byId = start(AddEditContactGroupActivity.class);
        waitFor(() -> shown(byId).contains("签约情况") && name.equals(((TextView) byId.findViewById(R.id.group_name)).getText().toString()));
        close(byId);

        // tap → the group chat, as a group
        itemClick(groups, groupNames(groups).indexOf(name));
        // A tap on a group row must start chat with the isGroup extra set to true.
        assertTrue(nextStarted(index).getBooleanExtra("isGroup", false));
        // delete with confirm → gone
        click(groupRow(groups, name).findViewById(R.id.delete));
        // The group page uses the same "delete" dialog tag as the contact page.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                index.getSupportFragmentManager().findFragmentByTag("delete");
        click(dialog.getDialog().findViewById(R.id.delete));
        waitFor(() -> !groupNames(groups).contains(name));
    }

    /**
     * Searches from the end, so the most recent request with this prefix is found; -1 if none.
     */
    static int lastIndex(List<String> log, String prefix) {
        for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).startsWith(prefix)) return i;
        return -1;
    }

    /** The group screen without its data saves nothing: no property to pick, or a group whose detail failed. */
    @Test
    public void groupScreenWithoutItsDataSavesNothing() {
        // login() is only needed for its signed-in state; the group screen is started directly.
        login();
        try {
            // With the properties call never answered, the category name still shows and a dynamic
            // group has nothing to pick, so save must be refused.
            ApiServer.fail("api/ContactsGroup/Properties", 0);
            AddEditContactGroupActivity add = start(AddEditContactGroupActivity.class);
            waitFor(() -> "健康状况".equals(((TextView) add.findViewById(R.id.cate_name)).getText().toString()));
            type(add, R.id.group_name, "无属性组");
            click(add.findViewById(R.id.dynamic_mode));
            click(add.findViewById(R.id.save));
            assertEquals("请选择组属性", ShadowToast.getTextOfLatestToast());
            close(add);
            // A detail call that never answers, and one refused with 500, must each close the edit
            // screen with the failure toast.
            ApiServer.fail("api/ContactsGroup/Detail", 0);
            editByIdCloses("31");
            ApiServer.fail("api/ContactsGroup/Detail", 500);
            editByIdCloses("31");
        } finally {
            ApiServer.reset();
        }
        editByIdCloses("999"); // a group deleted since
    }

    /**
     * Opens the edit screen by id through the sticky event and needs it to finish itself with the
     * failure toast.
     */
    static void editByIdCloses(String id) {
        // Clears earlier toasts so the assertion below can only match a toast from this screen.
        ShadowToast.reset();
        de.greenrobot.event.EventBus.getDefault().postSticky(new EventWrapper(id, AddEditContactGroupActivity.class,
                AddEditContactGroupActivity.REQUEST_EDIT_GROUP_ID));
        AddEditContactGroupActivity edit = start(AddEditContactGroupActivity.class);
        // The screen must finish by itself; waitFor times out after 15 s if it stays open.
        waitFor(edit::isFinishing);
        assertEquals("获取组信息失败", ShadowToast.getTextOfLatestToast());
        close(edit);
    }
}
