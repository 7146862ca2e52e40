/*
 * Robolectric tests drive the app's content screens end to end against the ApiServer stub. They
 * cover the home grid's stored order of types, the content list's three tabs (paging, filters,
 * search, ticks, delete, reference), adding and editing content with a cover, template, image and
 * colour, preview and share, sending to contacts and groups, and pool and account publishing with
 * their histories. Static helpers at the top walk from login to a screen, end pull-to-refresh
 * gestures through the list's own listener, count rows without header and footer views, and read
 * ApiServer's request log. State shared across steps includes that log and its failure rules,
 * Robolectric's latest toast, dialog and popup, and WXAPIFactory.sLastReq, so many tests call
 * ApiServer.reset() first.
 */
package com.mitezo.serviceprovider;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.fragments.ThreeTabFragment;
import com.mitezo.stub.ApiServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers from AppTestBase, such as login, click, waitFor, start, nextStarted, runDelays,
 * visibleText and close, are used throughout without being redefined here.
 */
public class ContentJobsTest extends AppTestBase {

    /** Logs in, opens the content tab and taps the grid cell at position, returning the screen it opens. */
    static <T extends android.app.Activity> T openFromHome(int position) {
        // The tab_mail click shows the content grid that the rest of this helper reads.
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_mail));
        GridView grid = index.findViewById(R.id.content_grid);
        // The child count must exceed position before the tap, so the cell exists. For example,
        // position 6 needs at least 7 children.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > position);
        tapItem(grid, position);
        // T is inferred from the caller's assignment, so a position that opens a different screen
        // surfaces as a ClassCastException at the call site, not here.
        return start(nextStarted(index));
    }

    /** The list of the content list screen's shown tab, once loaded. */
    static PullToRefreshListView shownList(ContentListActivity a) {
        // Each tab holds its own list with the same content_list id. Looking the list up under the
        // shown tab's view picks that tab's list rather than another tab's.
        PullToRefreshListView list = shownTab(a).findViewById(R.id.content_list);
        settle(list);
        return list;
    }

    static View shownTab(ContentListActivity a) {
        // The cast assumes the container holds a ThreeTabFragment. Anything else there throws
        // ClassCastException.
        ThreeTabFragment tabs = (ThreeTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        return tabs.getCurrentFragment().getView();
    }

    /** A pull gesture's end on a pull-to-refresh list: it is refreshing, and down reloads, up loads the next page. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView list, boolean up) throws Exception {
        // The library keeps the two-way listener in a private field. Reading it by reflection lets
        // the test call the app's callback directly instead of faking a touch drag.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        // The cast is unchecked. It only holds if the app registered an OnRefreshListener2, which
        // is what gives separate up and down callbacks.
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        // The list is put in its refreshing state first, as a real pull would. The following
        // settle then only returns once the app's callback has ended that refresh.
        list.setRefreshing(false);
        if (up) l.onPullUpToRefresh(list); else l.onPullDownToRefresh(list);
        settle(list);
    }

    /** Waits until the list has loaded and its refresh (ended 500 ms after a page) is over. */
    static void settle(PullToRefreshListView list) {
        waitFor(() -> {
            // runDelays is called on every check so delayed work, such as the refresh end posted
            // after a page, gets a chance to run while waiting.
            runDelays(100);
            // The adapter null check covers the first load, before any page has been bound.
            return list.getRefreshableView().getAdapter() != null && !list.isRefreshing();
        });
    }

    static int rows(PullToRefreshListView list) {
        // The wrapped adapter counts header and footer views too, so both are subtracted. For
        // example, an adapter count of 17 with one header and one footer gives 15 rows.
        return list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
                - list.getRefreshableView().getFooterViewsCount();
    }

    /** Row i's view of a loaded list (laid out on demand). */
    static View row(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        // Positions are shifted by the header count because the wrapped adapter puts headers
        // first. Passing null as convertView builds a fresh view each time. Clicks on it still
        // reach the listeners the adapter binds in getView, though the view is not the one on
        // screen.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static android.widget.PopupWindow popup() {
        // Returns the most recent popup window the application shadow has seen, such as the member
        // or team filter opened by the previous click.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ContentListActivity listOf(android.app.Activity from) {
        return start(nextStarted(from));
    }

    /** Taps row i of the list's selection area (the row's own container). */
    static void select(PullToRefreshListView list, int i) {
        click(row(list, i).findViewById(R.id.container));
    }

    /** Taps an item of a list or grid (after xUtils' double-click guard, as click() does). */
    static void tapItem(android.widget.AdapterView<?> v, int position) {
        // Pending looper work is flushed before the pause so the previous action has finished.
        runDelays(0);
        try {
            // This is a real sleep, not looper time, so the pause also counts for checks that read
            // the clock. An interruption is rethrown unchecked so callers need no throws clause.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The click is passed a null view and an id of 0, so the app's item listener can only rely
        // on the position.
        v.performItemClick(null, position, 0);
        // Runs whatever the item click posted, such as starting the next activity.
        runDelays(0);
    }

    /** Waits until the app has no Retrofit request in flight and its replies have been handled. */
    static void settleRequests() throws Exception {
        // The app's Retrofit instance sits in a private static field. It must already be built,
        // because a null value here would make the dereference below throw.
        java.lang.reflect.Field f = com.mitezo.network.RetrofitUtil.class.getDeclaredField("sRetrofit");
        f.setAccessible(true);
        okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) f.get(null)).callFactory()).dispatcher();
        // Waiting for the OkHttp dispatcher's running count to reach zero means every call the app
        // has made so far has completed.
        waitFor(() -> d.runningCallsCount() == 0);
    }

    static String lastRequest(String part) {
        String found = null;
        // The loop keeps overwriting found, so the last matching request wins, not the first. The
        // result is null when nothing matches, which tests use to assert that a request was never
        // sent.
        for (String r : ApiServer.requests()) if (r.contains(part)) found = r;
        return found;
    }

    @Test
    public void homeShowsTheStoredOrderOfTypes() {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_mail));
        GridView grid = index.findViewById(R.id.content_grid);
        // Seven cells appear here. Cell 6, tapped next, opens the screen that customises the order
        // of types.
        waitFor(() -> grid.getChildCount() == 7);
        tapItem(grid, 6);
        CustomeContentActivity c = start(nextStarted(index));
        GridView added = c.findViewById(R.id.added_grid);
        ListView rest = c.findViewById(R.id.not_added_list);
        waitFor(() -> added.getAdapter() != null && rest.getAdapter() != null);
        // Six types start out added.
        assertEquals(6, added.getAdapter().getCount());
        // Each tap acts on whatever is first in the added grid at that moment, so the two taps on
        // position 0 hit two different types.
        tapItem(added, 0);
        tapItem(added, 0);
        tapItem(rest, 1);
        click(c.findViewById(R.id.commit));
        // The stored order holds five type ids after the edits.
        assertEquals("3,4,5,6,2", com.like.likeutils.storage.SPUtils.get(c, "content_index", ""));
        close(c);
        // With five types plus the cell that opened the customise screen, the home grid drops from
        // seven cells to six.
        waitFor(() -> grid.getChildCount() == 6);
        String home = visibleText(grid);
        // The home text must begin with the first stored type's label and count, and include a
        // later pair in the new order.
        assertTrue(home, home.startsWith("健康教育\n3\n知识") && home.contains("新闻\n16\n健康吧\n2"));
    }

    static android.support.v4.app.Fragment shownFragment(ContentListActivity a) {
        return ((ThreeTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).getCurrentFragment();
    }

    static View dialog(android.support.v4.app.FragmentManager fm, String tag) {
        return ((android.support.v4.app.DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    static String title(PullToRefreshListView list, int i) {
        return ((android.widget.TextView) row(list, i).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void contentListPagesFiltersSearchesAndManages() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        PullToRefreshListView own = shownList(a);
        // The first page holds 15 rows. One pull-up adds the single item of page two, and a
        // further pull-up adds nothing, so the count stays at 16.
        assertEquals(15, rows(own));
        pull(own, true);
        assertEquals(16, rows(own));
        pull(own, true);
        assertEquals(16, rows(own));

        click(a.findViewById(R.id.tab2));
        PullToRefreshListView team = shownList(a);
        assertEquals(3, rows(team));
        // The team_member view opens a popup filter. Its first entry narrows the team tab from 3
        // rows to 2.
        click(shownTab(a).findViewById(R.id.team_member));
        ListView members = popup().getContentView().findViewById(R.id.text_list);
        // The popup row's name view is clicked directly, because the row built by getView carries
        // the click listener.
        click(members.getAdapter().getView(0, null, members).findViewById(R.id.name));
        settle(team);
        assertEquals(2, rows(team));
        assertTrue(visibleText(shownTab(a)).contains("李娜"));

        click(a.findViewById(R.id.tab3));
        PullToRefreshListView unit = shownList(a);
        click(shownTab(a).findViewById(R.id.team));
        ListView teams = popup().getContentView().findViewById(R.id.text_list);
        // In the unit tab, the second team in the popup filter leaves 2 rows, and the first row's
        // name is checked.
        click(teams.getAdapter().getView(1, null, teams).findViewById(R.id.name));
        settle(unit);
        assertEquals(2, rows(unit));
        assertEquals("赵磊", ((android.widget.TextView) row(unit, 0).findViewById(R.id.name)).getText().toString());

        click(a.findViewById(R.id.tab1));
        ((android.widget.EditText) a.findViewById(R.id.search_text)).setText("急救");
        // Setting the search text is enough to start a search, with no submit step.
        waitFor(() -> rows(own) == 1);
        assertEquals("社区开展急救技能培训", title(own, 0));
        ((android.widget.EditText) a.findViewById(R.id.search_text)).setText("");
        // Clearing the search reloads only the first page, so the count returns to 15, not 16.
        waitFor(() -> rows(own) == 15);

        click(row(own, 0).findViewById(R.id.show_public_check));
        // Ticking show_public_check sends a SetWeixinShow request. After a pull-down reload the
        // box is still ticked, so its state comes back from the server rather than staying only in
        // the view.
        waitFor(() -> lastRequest("SetWeixinShow") != null);
        assertTrue(lastRequest("SetWeixinShow").contains("isShow=1"));
        pull(own, false);
        assertTrue(((android.widget.CheckBox) row(own, 0).findViewById(R.id.show_public_check)).isChecked());

        click(row(own, 0).findViewById(R.id.delete));
        // The delete dialog lives in the shown tab fragment's child fragment manager under the
        // delete_content tag, not in the activity's.
        click(dialog(shownFragment(a).getChildFragmentManager(), "delete_content").findViewById(R.id.delete));
        waitFor(() -> "删除内容成功".equals(ShadowToast.getTextOfLatestToast()));
        settle(own);
        // After the delete, the next item moves up to row 0.
        assertEquals("夏季防暑降温健康提示", title(own, 0));

        click(a.findViewById(R.id.tab2));
        String theirs = title(team, 0);
        // The reference button copies the team item. The manage button in its dialog, which lives
        // in the activity's fragment manager, opens the edit screen showing that item's title.
        click(row(team, 0).findViewById(R.id.refrence));
        waitFor(() -> "引用成功".equals(ShadowToast.getTextOfLatestToast()));
        click(dialog(a.getSupportFragmentManager(), "refrence_dialog").findViewById(R.id.manage));
        AddEditContentActivity edit = start(nextStarted(a));
        waitFor(() -> visibleText(edit.getWindow().getDecorView()).contains(theirs));
        close(edit);
        click(a.findViewById(R.id.tab1));
        settle(own);
        // The referenced item then heads the own list.
        assertEquals(theirs, title(own, 0));
    }

    /** A search carries no tick onto the other content now at the ticked row's place. */
    @Test
    public void searchCarriesNoTickOntoOtherContent() {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        PullToRefreshListView own = shownList(a);
        // Row 0 is ticked before the search, so the single search result lands at the ticked row's
        // place.
        select(own, 0);
        ((android.widget.EditText) a.findViewById(R.id.search_text)).setText("防暑");
        waitFor(() -> rows(own) == 1 && title(own, 0).equals("夏季防暑降温健康提示"));
        assertTrue(!((android.widget.CheckBox) row(own, 0).findViewById(R.id.check)).isChecked());
        click(a.findViewById(R.id.send));
        // Send refuses with a toast when nothing is ticked, which shows the tick was not carried
        // over.
        assertEquals("请选择要发送的内容", ShadowToast.getTextOfLatestToast());
    }

    /** Service items (type 1, ServiceContentAdapter): preview, edit and delete from the own list. */
    @Test
    public void serviceItemsPreviewEditAndDelete() {
        ApiServer.reset();
        ContentListActivity a = openFromHome(0);
        PullToRefreshListView own = shownList(a);
        // The count is taken before the delete so the result can be compared as one fewer.
        int before = rows(own);
        click(row(own, 0).findViewById(R.id.preview));
        // The preview screen is opened and closed straight away, so only its start is checked.
        close(start(nextStarted(a)));
        click(row(own, 0).findViewById(R.id.edit));
        AddEditContentActivity edit = start(nextStarted(a));
        waitFor(() -> visibleText(edit.getWindow().getDecorView()).contains(title(own, 0)));
        close(edit);
        click(row(own, 0).findViewById(R.id.delete));
        click(dialog(shownFragment(a).getChildFragmentManager(), "delete_content").findViewById(R.id.delete));
        waitFor(() -> "删除内容成功".equals(ShadowToast.getTextOfLatestToast()));
        settle(own);
        assertEquals(before - 1, rows(own));
    }

    static android.view.ViewGroup findPicker(View v) {
        // A depth-first walk in child order returns the first ColorPickerView found, or null when
        // the tree holds none.
        if (v instanceof com.flask.colorpicker.ColorPickerView) return (android.view.ViewGroup) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.ViewGroup found = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button that opens the photo dialog, picks a file there and hands it back as the system would. */
    static void pickImage(android.app.Activity a, int button, int requestCode) throws Exception {
        click(a.findViewById(button));
        // The dialog's from_file choice must start an activity for result whose request code
        // matches the button's. Here that is 100 for the cover and 1 for the camera button.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.from_file));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        // A real 40 by 30 PNG is written to the cache directory so the app can decode the file the
        // returned URI points at. A second pick with the same request code overwrites the same
        // file.
        java.io.File png = new java.io.File(a.getCacheDir(), "pick" + requestCode + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered with RESULT_OK and the file URI as data, matching the intent
        // that was started.
        org.robolectric.Shadows.shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));
    }

    @Test
    public void contentIsAddedWithTemplateAndColourThenEdited() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(2);
        PullToRefreshListView own = shownList(a);
        click(a.findViewById(R.id.add));
        AddEditContentActivity add = start(nextStarted(a));
        ((android.widget.EditText) add.findViewById(R.id.content_title)).setText("秋季养生讲座");
        ((android.widget.EditText) add.findViewById(R.id.author)).setText("张医生");
        pickImage(add, R.id.cover, 100);
        click(add.findViewById(R.id.tab2));
        GridView types = add.findViewById(R.id.template_type_grid);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        tapItem(types, 0);
        // a type's view that the grid recycled for another row is not handed out for its first row again
        com.mitezo.entity.TemplateType type = (com.mitezo.entity.TemplateType) types.getAdapter().getItem(0);
        com.mitezo.adapter.TemplateTypeAdapter typeAdapter = new com.mitezo.adapter.TemplateTypeAdapter(java.util.Arrays.asList(type, type));
        View first = typeAdapter.getView(0, null, types);
        typeAdapter.getView(1, first, types);
        assertTrue(first != typeAdapter.getView(0, null, types));
        GridView names = add.findViewById(R.id.template_grid);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() > 0);
        // Clicking the first template's type_name loads that template into the editor. The wait
        // that follows ends once the editor holds HTML.
        click(names.getAdapter().getView(0, null, names).findViewById(R.id.type_name));
        jp.wasabeef.richeditor.RichEditor editor = add.findViewById(R.id.editor);
        waitFor(() -> editor.getHtml() != null && !editor.getHtml().isEmpty());
        org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(editor);
        // The test reports the editor page as loaded itself, so the app can go on to inject script
        // into it.
        page.getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        runDelays(100);
        pickImage(add, R.id.cam, 1);
        waitFor(() -> {
            runDelays(100);
            // The app asks the page, through evaluated JavaScript, to insert the uploaded image at
            // a URL under the stub server's upload/img path. The loop advances delays until that
            // script appears.
            return String.valueOf(page.getLastEvaluatedJavascript()).contains("RE.insertImage('" + ApiServer.start() + "upload/img");
        });
        // Splitting on single quotes and taking index 1 yields the text between the first pair of
        // quotes, which is the image URL passed to insertImage.
        String url = page.getLastEvaluatedJavascript().split("'")[1];
        // The editor page's script inserts the image and hands back its HTML, as the WebView would.
        page.getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + android.net.Uri.encode(editor.getHtml() + "<img src=\"" + url + "\" alt=\"img\">"));
        // This HTML is what the edit screen must show again later.
        String body = editor.getHtml();
        click(add.findViewById(R.id.text_color));
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup swatches = findPicker(picker.getWindow().getDecorView());
        // The picker's swatches may sit in a nested group or directly under it. In either case the
        // second child is tapped.
        click(swatches.getChildAt(0) instanceof android.view.ViewGroup ? ((android.view.ViewGroup) swatches.getChildAt(0)).getChildAt(1) : swatches.getChildAt(1));
        click(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The positive button must close the dialog.
        assertTrue(!picker.isShowing());
        click(add.findViewById(R.id.save));
        waitFor(() -> add.isFinishing());
        close(add);
        // The trailing space narrows the match to a logged request where /Add is followed by a
        // space. The JSON body starts at the first brace.
        String sent = lastRequest("/Add ");
        com.google.gson.JsonObject saved = com.google.gson.JsonParser.parseString(sent.substring(sent.indexOf('{'))).getAsJsonObject();
        // The saved image is a bare file name of the form img...png, not a URL. The content keeps
        // the inserted img tag.
        assertTrue(sent, saved.get("image").getAsString().matches("img\\w+\\.png") && saved.get("content").getAsString().contains("<img src=\"" + url));
        settle(own);
        assertEquals("秋季养生讲座", title(own, 0));

        click(row(own, 0).findViewById(R.id.manage));
        AddEditContentActivity edit = start(nextStarted(a));
        click(edit.findViewById(R.id.tab2));
        jp.wasabeef.richeditor.RichEditor editor2 = edit.findViewById(R.id.editor);
        // The edit screen loads the same body that was saved.
        waitFor(() -> body.equals(editor2.getHtml()));
        ((android.widget.EditText) edit.findViewById(R.id.content_title)).setText("秋季养生讲座（更新）");
        click(edit.findViewById(R.id.save));
        waitFor(() -> edit.isFinishing());
        close(edit);
        // The update sends the cover name from the add, since no new cover was picked.
        assertTrue(lastRequest("/Update ").contains("\"image\":\"" + saved.get("image").getAsString() + "\""));
        settle(own);
        assertEquals("秋季养生讲座（更新）", title(own, 0));
    }

    /** A failed cover upload saves nothing and keeps the last cover picked, which the next save uploads alone. */
    @Test
    public void failedCoverUploadKeepsTheLastCoverPicked() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(2);
        shownList(a);
        click(a.findViewById(R.id.add));
        AddEditContentActivity add = start(nextStarted(a));
        ((android.widget.EditText) add.findViewById(R.id.content_title)).setText("冬季养生");
        pickImage(add, R.id.cover, 100);
        // The cover is picked twice, so only the second pick should be uploaded in the end.
        pickImage(add, R.id.cover, 100);
        click(add.findViewById(R.id.tab2));
        ((jp.wasabeef.richeditor.RichEditor) add.findViewById(R.id.editor)).setHtml("<p>多喝热水</p>");
        // A failure rule with status 500 is set on the cover upload path.
        ApiServer.fail("upload/contentimage", 500);
        click(add.findViewById(R.id.save));
        waitFor(() -> "封面上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed upload, the screen stays open and no request carrying the title is sent.
        assertTrue(!add.isFinishing() && lastRequest("冬季养生") == null);
        ApiServer.reset();
        click(add.findViewById(R.id.save));
        waitFor(add::isFinishing);
        String sent = lastRequest("冬季养生");
        assertTrue(sent, sent.contains("/Add ") && sent.matches(".*\"image\":\"img\\w+\\.png\".*"));
        // the uploads that this save sent come right before it
        java.util.List<String> log = ApiServer.requests();
        // The walk starts just before the saving request and counts consecutive upload entries
        // backwards. It stops at the first entry of any other kind.
        int i = log.lastIndexOf(sent), uploads = 0;
        while (log.get(--i).contains("Upload/contentImage")) uploads++;
        // Exactly one upload precedes the save, so the first pick is not sent again alongside the
        // second.
        assertEquals(1, uploads);
    }

    /** An item gone from the server opens for editing with an empty body instead of crashing. */
    @Test
    public void editingAnItemGoneFromTheServer() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(2);
        PullToRefreshListView own = shownList(a);
        com.mitezo.entity.IContent item = (com.mitezo.entity.IContent) own.getRefreshableView()
                .getItemAtPosition(own.getRefreshableView().getHeaderViewsCount());
        // The item is deleted straight on the stub server, using the item's getContentEngName path
        // and id and the Authorization value read from the activity.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ApiServer.start() + "api/"
                + item.getContentEngName() + "/Delete/" + item.getId()).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("Authorization", a.m.getAuthorization());
        // The list is not reloaded, so row 0 still shows the deleted item.
        assertTrue(c.getResponseCode() == 200 && title(own, 0).equals(item.getTitle()));
        click(row(own, 0).findViewById(R.id.manage));
        AddEditContentActivity edit = start(nextStarted(a));
        click(edit.findViewById(R.id.tab2));
        // Once every request has finished, a Detail request for the item must have been made. The
        // test passing means the screen handled the reply without crashing.
        settleRequests();
        assertTrue(lastRequest("/Detail/" + item.getId()) != null);
    }

    /** A failed search or page ends the refresh, and the next pull asks for the same page. */
    @Test
    public void failedSearchAndPagesEndTheRefresh() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        PullToRefreshListView own = shownList(a);
        android.widget.EditText search = a.findViewById(R.id.search_text);
        search.setText("急救");
        waitFor(() -> rows(own) == 1);
        // Delays are advanced past the point where the search page's refresh ends, so the failing
        // pull starts from an ended refresh.
        runDelays(500); // the search page's refresh ends
        ApiServer.fail("news/search", 0);
        // The pull-down only returns once its refresh has ended, even though the request failed. A
        // network error toast is shown.
        pull(own, false);
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
        ApiServer.reset();
        search.setText("");
        waitFor(() -> rows(own) == 15);
        settle(own);
        ApiServer.fail("news/get", 0);
        // The page-two request is made to fail once. The next pull-up must ask for page two again:
        // 15 plus its one item gives 16. Had the failure moved on to page three, which holds
        // nothing, the count would have stayed at 15.
        pull(own, true);
        ApiServer.reset();
        pull(own, true);
        assertEquals(16, rows(own));
    }

    /** Taps the view that shows the label. */
    static void tapLabel(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the label. The first match is
        // tapped, and an empty result throws IndexOutOfBoundsException.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }

    @Test
    public void previewAndShareGoWhereTheButtonsSay() throws Exception {
        ContentListActivity a = openFromHome(3);
        PullToRefreshListView own = shownList(a);
        String title = title(own, 0);
        click(row(own, 0).findViewById(R.id.preview));
        ContentDetailActivity detail = start(nextStarted(a));
        // The preview's WebView must load a knowledgecontent detail page from the stub server.
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.detail_content)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApiServer.start() + "knowledgecontent/detail/"));
        // The page is fetched directly to check that its h1 holds the row's title.
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("<h1>" + title + "</h1>"));
        close(detail);

        // The row is ticked first, since sharing works on the ticked content.
        select(own, 0);
        click(a.findViewById(R.id.share));
        tapLabel(dialog(a.getSupportFragmentManager(), "share_dialog"), "分享给微信好友");
        // WXAPIFactory.sLastReq holds the last request handed to the share API. The session scene
        // is checked here, and the timeline scene after the second share option.
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req = com.tencent.mm.sdk.openapi.WXAPIFactory.sLastReq;
        assertEquals(com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req.WXSceneSession, req.scene);
        // The shared web page URL is the same one the preview loaded.
        assertEquals(url, ((com.tencent.mm.sdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(title, req.message.title);
        click(a.findViewById(R.id.share));
        tapLabel(dialog(a.getSupportFragmentManager(), "share_dialog"), "分享到朋友圈");
        assertEquals(com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline, com.tencent.mm.sdk.openapi.WXAPIFactory.sLastReq.scene);
    }

    @Test
    public void chosenContentGoesToContactsAndGroups() {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        PullToRefreshListView own = shownList(a);
        String title = title(own, 0);
        select(own, 0);
        click(a.findViewById(R.id.send));
        SendContentActivity send = start(nextStarted(a));
        ListView contacts = send.findViewById(R.id.send_contact_container).findViewById(R.id.contact_list);
        ListView groups = send.findViewById(R.id.send_group_container).findViewById(R.id.contact_list);
        waitFor(() -> contacts.getAdapter() != null && groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        // a row recycled from 刘芳 (second under L, no header) for 王强 (first under W) shows W's header
        View recycled = contacts.getAdapter().getView(3, null, contacts);
        contacts.getAdapter().getView(4, recycled, contacts);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.letter_header).getVisibility());
        // The front view of the first contact ticks it. The first group is ticked the same way
        // after switching tabs.
        click(contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.front));
        click(send.findViewById(R.id.tab_groups));
        click(groups.getAdapter().getView(0, null, groups).findViewById(R.id.front));
        click(send.findViewById(R.id.send));
        waitFor(send::isFinishing);
        java.util.List<String> sent = ApiServer.sentMessages();
        // Two messages go out, one for the contact and one for the group. Each must carry the
        // content's title and news type.
        assertEquals(2, sent.size());
        for (String m : sent) assertTrue(m, m.contains(title) && m.contains("news"));

        // both chats hold the content, and the recent chats list them
        String contact = ((com.mitezo.entity.Contact) contacts.getAdapter().getItem(0)).name;
        String group = ((com.mitezo.entity.GroupContact) groups.getAdapter().getItem(0)).groupName;
        IndexActivity index = login();
        // MessagesChatTest's helpers read the recent chats list on a fresh login.
        ListView recent = MessagesChatTest.list(index, com.mitezo.fragments.CommonContactListFragment.class);
        // The group's row in recent chats marks its last message as news.
        assertTrue(visibleText(MessagesChatTest.row(recent, group)).contains("[NEWS]"));
        for (String name : new String[]{contact, group}) {
            // Opening each chat must show the content's title in its message list.
            MessagesChatTest.tap(recent, name);
            ChatActivity chat = start(nextStarted(index));
            waitFor(() -> visibleText(chat.findViewById(R.id.chat_list)).contains(title));
            close(chat);
        }
    }

    /** When the contacts fail to load, the content still goes to a chosen group. */
    @Test
    public void contentGoesToAGroupWhenContactsFailToLoad() {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        select(shownList(a), 0);
        // The failure rule is set only after the list was shown and a row ticked, so only the send
        // screen's contacts load fails.
        ApiServer.fail("contacts/getall", 0);
        click(a.findViewById(R.id.send));
        SendContentActivity send = start(nextStarted(a));
        ListView groups = send.findViewById(R.id.send_group_container).findViewById(R.id.contact_list);
        View failed = send.findViewById(R.id.send_contact_container).findViewById(R.id.img);
        // The img view under the contact container becomes visible on failure. The groups still
        // load.
        waitFor(() -> failed.getVisibility() == View.VISIBLE && groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        ApiServer.reset();
        click(send.findViewById(R.id.tab_groups));
        click(groups.getAdapter().getView(0, null, groups).findViewById(R.id.front));
        click(send.findViewById(R.id.send));
        waitFor(send::isFinishing);
        // With only a group ticked, exactly one message is sent.
        assertEquals(1, ApiServer.sentMessages().size());
    }

    @Test
    public void poolAndAccountPublishingShowInTheHistoryOnce() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        PullToRefreshListView own = shownList(a);
        select(own, 0);
        // Rows 0 and 1 go to the pool, and row 2 is published to the account on its own.
        select(own, 1);
        click(a.findViewById(R.id.pool_publish));
        waitFor(() -> "发布到集中发布成功".equals(ShadowToast.getTextOfLatestToast()));

        select(own, 2);
        click(a.findViewById(R.id.publish));
        PublishContentActivity pub = start(nextStarted(a));
        waitFor(() -> visibleText(pub.getWindow().getDecorView()).contains("阳光社区健康"));
        click(pub.findViewById(R.id.send));
        waitFor(pub::isFinishing);
        // The account publish sends a message containing weixin_all.
        assertTrue(ApiServer.sentMessages().get(0).contains("weixin_all"));
        close(pub);
        close(a);

        IndexActivity index = login();
        click(index.findViewById(R.id.tab_mail));
        click(index.findViewById(R.id.pool_publish));
        PoolRecordActivity pool = start(nextStarted(index));
        PullToRefreshListView records = pool.findViewById(R.id.record_list);
        waitFor(() -> records.getRefreshableView().getAdapter() != null && rows(records) > 0);
        // The first pool record is ticked and sent through the same publish screen, which must
        // make a Content/Publish request.
        click(row(records, 0).findViewById(R.id.container));
        click(pool.findViewById(R.id.send));
        PublishContentActivity pub2 = start(nextStarted(pool));
        waitFor(() -> visibleText(pub2.getWindow().getDecorView()).contains("阳光社区健康"));
        click(pub2.findViewById(R.id.send));
        waitFor(pub2::isFinishing);
        assertTrue(lastRequest("Content/Publish") != null);

        click(index.findViewById(R.id.publish_record));
        PublishRecordActivity history = start(nextStarted(index));
        PullToRefreshListView list = history.findViewById(R.id.record_list);
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list) > 0);
        int count = rows(list);
        pull(list, true);
        // After one pull-up, a page-two request must have been made and rows added.
        waitFor(() -> lastRequest("pageindex=2") != null && rows(list) > count);
        // The set compares by identity, so only the same record object shown twice collapses. Rows
        // that are equal but distinct still count separately.
        java.util.Set<Object> shown = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (int i = 0; i < rows(list); i++) shown.add(list.getRefreshableView().getItemAtPosition(i + list.getRefreshableView().getHeaderViewsCount()));
        // Equal sizes mean no record object appears twice across the two pages.
        assertEquals(rows(list), shown.size());
        pull(list, false);
        // After a pull-down, the list must return to the first page's count, with no rows kept
        // from page two.
        runDelays(500);
        waitFor(() -> rows(list) > 0);
        assertEquals(count, rows(list));
        assertTrue(visibleText(row(list, 0)).contains("发布人：张明"));
        click(row(list, 0).findViewById(R.id.detail));
        ContentDetailActivity detail = start(nextStarted(history));
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.detail_content)).getLastLoadedUrl();
        // A history entry's detail opens a news detail page on the stub server.
        assertTrue(url, url.startsWith(ApiServer.start() + "news/detail/"));
    }

    /** A reload of the pool after a publish carries no ticks onto the records now at the sent ones' places. */
    @Test
    public void poolReloadTicksNoOtherRecords() {
        ApiServer.reset();
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_mail));
        click(index.findViewById(R.id.pool_publish));
        org.robolectric.android.controller.ActivityController<PoolRecordActivity> pool =
                org.robolectric.Robolectric.buildActivity(PoolRecordActivity.class, nextStarted(index)).setup();
        PullToRefreshListView records = pool.get().findViewById(R.id.record_list);
        // The pool starts with 4 records.
        waitFor(() -> records.getRefreshableView().getAdapter() != null && rows(records) == 4);
        select(records, 0);
        select(records, 1);
        click(pool.get().findViewById(R.id.send));
        PublishContentActivity pub = start(nextStarted(pool.get()));
        waitFor(() -> visibleText(pub.getWindow().getDecorView()).contains("阳光社区健康"));
        click(pub.findViewById(R.id.send));
        waitFor(pub::isFinishing);
        close(pub);
        // Pausing and resuming the pool reloads it, leaving the 2 records that were not sent.
        pool.pause().resume();
        waitFor(() -> rows(records) == 2);
        for (int i = 0; i < 2; i++) {
            // Neither remaining record may carry a tick from the sent records.
            assertTrue(!((android.widget.CheckBox) row(records, i).findViewById(R.id.check)).isChecked());
        }
        click(pool.get().findViewById(R.id.send));
        // Send refuses with a toast when no record is ticked.
        assertEquals("请选择要发送的记录", ShadowToast.getTextOfLatestToast());
        pool.pause().stop().destroy();
    }

    /** A pull-up past the last page ends the refresh and leaves the rows shown, with no empty view over them. */
    @Test
    public void publishHistoryRefreshEndsAfterTheLastPage() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_mail));
        click(index.findViewById(R.id.publish_record));
        PublishRecordActivity history = start(nextStarted(index));
        PullToRefreshListView list = history.findViewById(R.id.record_list);
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list) > 0);
        int count;
        // The loop pulls up until a pull adds no rows. count then holds the final row total, which
        // must still be above zero.
        do {
            count = rows(list);
            pull(list, true);
        } while (rows(list) > count);
        assertTrue(count > 0);
        // The empty view's img staying GONE shows no empty view covers the rows after the last
        // page.
        View empty = history.getSupportFragmentManager().findFragmentById(R.id.empty_server_fragment).getView();
        assertEquals(View.GONE, empty.findViewById(R.id.img).getVisibility());
    }

    /** A refused pool publish, account info or send leaves the screen open, and a refused one says so. */
    @Test
    public void refusedPublishingKeepsTheScreens() throws Exception {
        ApiServer.reset();
        ContentListActivity a = openFromHome(5);
        select(shownList(a), 0);
        // The finally block resets ApiServer so the failure rules set here do not reach later
        // tests.
        try {
            ApiServer.fail("publishPool", 500);
            click(a.findViewById(R.id.pool_publish));
            waitFor(() -> "发布到集中发布失败".equals(ShadowToast.getTextOfLatestToast()));
            ApiServer.fail("Message/WeChat", 500);
            click(a.findViewById(R.id.publish));
            PublishContentActivity pub = start(nextStarted(a));
            // All requests finish before send is tapped, so the failed account info reply has been
            // handled by then.
            settleRequests();
            click(pub.findViewById(R.id.send));
            assertTrue(!pub.isFinishing());
            close(pub);
            ApiServer.fail("sendMessage", 500);
            click(a.findViewById(R.id.publish));
            PublishContentActivity pub2 = start(nextStarted(a));
            waitFor(() -> visibleText(pub2.getWindow().getDecorView()).contains("阳光社区健康"));
            click(pub2.findViewById(R.id.send));
            // A refused send shows a toast and keeps the publish screen open.
            waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!pub2.isFinishing());
        } finally {
            ApiServer.reset();
        }
    }

    /** A refused or unanswered pull ends its refresh, and the next pull-up asks for the same page. */
    @Test
    public void failedPullsEndAndAskForTheSamePageAgain() throws Exception {
        IndexActivity index = login();
        click(index.findViewById(R.id.tab_mail));
        click(index.findViewById(R.id.pool_publish));
        PoolRecordActivity pool = start(nextStarted(index));
        click(index.findViewById(R.id.publish_record));
        PublishRecordActivity history = start(nextStarted(index));
        try {
            // Both record screens use the same record_list id, and each is paired with the request
            // path its list loads from.
            for (android.app.Activity a : new android.app.Activity[]{pool, history}) {
                String path = a == pool ? "PublishPoolRecord" : "MassHistory";
                PullToRefreshListView list = a.findViewById(R.id.record_list);
                settle(list);
                // Each of the two failure statuses, 500 and 0, is tried on each screen.
                for (int status : new int[]{500, 0}) {
                    ApiServer.fail(path, status);
                    // A failing pull-down and a failing pull-up must each end their refresh, or
                    // the pull helper would not return.
                    pull(list, false);
                    pull(list, true);
                    ApiServer.reset();
                    pull(list, true);
                    // The successful pull-up after the failures asks for page two, so the failed
                    // attempt did not move the page forward.
                    assertTrue(lastRequest(path).contains("pageindex=2"));
                }
            }
        } finally {
            ApiServer.reset();
        }
    }

    /** The edit screen recreated, its sticky content taken when it opened, shows that content again. */
    @Test
    public void recreatedEditScreenShowsItsContent() {
        ContentListActivity a = openFromHome(5);
        PullToRefreshListView own = shownList(a);
        String title = title(own, 0);
        click(row(own, 0).findViewById(R.id.manage));
        org.robolectric.android.controller.ActivityController<AddEditContentActivity> edit =
                org.robolectric.Robolectric.buildActivity(AddEditContentActivity.class, nextStarted(a)).setup();
        // Recreating the activity replays its creation without the list screen starting it again,
        // so the title must come from what it took when it first opened.
        edit.recreate();
        assertEquals(title, ((android.widget.TextView) edit.get().findViewById(R.id.content_title)).getText().toString());
        edit.pause().stop().destroy();
    }
}
