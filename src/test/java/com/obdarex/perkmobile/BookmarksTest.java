package com.obdarex.perkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.obdarex.perkmobile.constants.UrlConstants;
import com.obdarex.perkmobile.fragments.BookmarksFragment;
import com.obdarex.perkmobile.models.BookmarkItem;
import com.obdarex.perkmobile.models.PerkWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Bookmark this Page, and the bookmarks list with its long-press menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private String token;

	@Before
	public void logIn() throws Exception {
		// The nanoTime in the address gives each test its own account, and so an empty bookmark
		// list, on the shared server that AppTestSupport starts once.
		token = StandInAccount.signUp("bm" + System.nanoTime() + "@example.com").token;
	}

	private JSONArray onServer() throws Exception {
		// The response is parsed as a JSON array of bookmark objects; the tests read their id,
		// title and url fields.
		return new JSONArray(StandInAccount.call("GET", UrlConstants.bookmark_url + ".json?access_token=" + token, null));
	}

	private void addOnServer(String title, String url) throws Exception {
		// The form body is built without URL-encoding, so the titles and addresses seeded here
		// must hold no & or =; the ones in this class are plain words and simple addresses.
		StandInAccount.call("POST", UrlConstants.bookmark_url + ".json", "access_token=" + token + "&title=" + title + "&url=" + url);
	}

	private static AlertDialog newDialog(AlertDialog before) throws InterruptedException {
		// Comparing with the previous dialog skips the one already shown, and isShowing waits
		// until the new one is up; passing null accepts the first dialog of the test.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The bookmarks screen as the launcher's menu opens it, once the server's list is shown. */
	private static BookmarksHistoryActivity openList(MobileLauncherActivity browser, int rows) throws InterruptedException {
		// fromMenu returns the intent the launcher started, so the screen is built with the same
		// extras the menu set.
		BookmarksHistoryActivity host = Robolectric.buildActivity(BookmarksHistoryActivity.class,
				fromMenu(browser, "Bookmarks and History")).setup().get();
		// The adapter is set only once the server's list arrives, so the wait covers both the
		// adapter and the expected row count.
		waitFor(() -> list(host).getAdapter() != null && list(host).getCount() == rows);
		return host;
	}

	private static ListView list(BookmarksHistoryActivity host) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			// Returns null while no BookmarksFragment is attached.
			if (f instanceof BookmarksFragment) return (ListView) f.getView().findViewById(R.id.list);
		}
		return null;
	}

	private static BookmarkItem row(BookmarksHistoryActivity host, int i) {
		return (BookmarkItem) list(host).getAdapter().getItem(i);
	}

	private static void longPressMenu(BookmarksHistoryActivity host, int position, int item) {
		ListView list = list(host);
		// Calls the long-press listener directly with a null view. By the tests below, menu items
		// are 0 open, 1 edit, 2 copy, 3 share and 4 delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if the app has sent no broadcast.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void bookmarkThisPageSavesTheTitledPageThenUpdatesIt() throws Exception {
		MobileLauncherActivity browser = launcher();
		// The query string with & checks that the address reaches the dialog and the server
		// unchanged.
		String page = UrlConstants.BASE_URL + "/earn.html?from=menu&tab=1";
		type(browser, page);
		fromMenu(browser, "Bookmark this Page");
		AlertDialog add = newDialog(null);
		EditText title = (EditText) add.findViewById(R.id.name);
		assertEquals("Earn Points", title.getText().toString());
		assertEquals(page, ((EditText) add.findViewById(R.id.address)).getText().toString());
		// The & and : in this title must survive the app's request body and come back exactly from
		// the server.
		title.setText("Fish & Chips: a Guide");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save runs in the background; a failed server call during polling counts as not yet
		// saved.
		waitFor(() -> { try { return onServer().length() == 1; } catch (Exception e) { return false; } });
		assertEquals("Fish & Chips: a Guide", onServer().getJSONObject(0).getString("title"));
		assertEquals(page, onServer().getJSONObject(0).getString("url"));

		fromMenu(browser, "Bookmark this Page"); // the same page again: the edit dialog
		// Passing the add dialog makes the wait skip it and return the new edit dialog.
		AlertDialog edit = newDialog(add);
		EditText name = (EditText) edit.findViewById(R.id.name);
		assertEquals("Fish & Chips: a Guide", name.getText().toString());
		name.setText("Points & more");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> { try { return onServer().getJSONObject(0).getString("title").equals("Points & more"); }
				catch (Exception e) { return false; } });
		assertEquals(page, onServer().getJSONObject(0).getString("url"));
		// One record still on the server shows the update changed it instead of adding a second.
		assertEquals(1, onServer().length());
	}

	@Test
	public void bookmarkThisPageSaysSoWhenTheSaveOrUpdateDoesNotReachTheServer() throws Exception {
		MobileLauncherActivity browser = launcher();
		type(browser, UrlConstants.BASE_URL + "/earn.html");
		String api = UrlConstants.bookmark_url;
		try {
			fromMenu(browser, "Bookmark this Page");
			AlertDialog add = newDialog(null);
			UrlConstants.bookmark_url = "http://localhost:1/v1/bookmarks"; // the network is gone
			add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Port 1 on localhost refuses the connection, so the app's failure toast comes without
			// a long timeout.
			waitFor(() -> "Error while adding bookmark".equals(ShadowToast.getTextOfLatestToast()));

			UrlConstants.bookmark_url = api;
			// With the real address back, this seeded bookmark makes the same page count as
			// bookmarked, so the menu opens the edit dialog.
			addOnServer("Earn", UrlConstants.BASE_URL + "/earn.html");
			fromMenu(browser, "Bookmark this Page");
			AlertDialog edit = newDialog(add);
			UrlConstants.bookmark_url = "http://localhost:1/v1/bookmarks";
			edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "Error while updating bookmark".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			UrlConstants.bookmark_url = api;
		}
	}

	@Test
	public void tapAndOpenAskTheBrowserForANewTab() throws Exception {
		addOnServer("One", "http://one.example/");
		addOnServer("Two", "http://two.example/");
		MobileLauncherActivity browser = launcher();
		BookmarksHistoryActivity host = openList(browser, 2);
		// Position 1 is expected to be "Two", the second one added.
		list(host).performItemClick(null, 1, 0);
		assertEquals(MobileLauncherActivity.PERK_CREATE_NEW_TAB, lastBroadcast().getAction());
		assertEquals("http://two.example/", lastBroadcast().getStringExtra("open_url"));
		// The list screen closes once it has handed the address to the launcher.
		assertTrue(host.isFinishing());

		BookmarksHistoryActivity again = openList(browser, 2);
		longPressMenu(again, 0, 0);
		assertEquals("http://one.example/", lastBroadcast().getStringExtra("open_url"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void editSavesTitleAndAddressOnTheServerAndTheListReloads() throws Exception {
		addOnServer("Old", "http://old.example/");
		BookmarksHistoryActivity host = openList(launcher(), 1);
		// The server's id is kept to check that the edit updated this record rather than creating
		// a new one.
		String id = row(host, 0).getID();
		longPressMenu(host, 0, 1);
		// The edit item starts EditBookmarkActivity for a result; its intent carries the row's id,
		// title and address, which the built screen shows.
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, asked.intent).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.name), address = (EditText) edit.findViewById(R.id.address);
		assertEquals("Old", name.getText().toString());
		assertEquals("http://old.example/", address.getText().toString());
		name.setText("New & noted");
		address.setText("http://new.example/?a=1&b=2");
		edit.findViewById(R.id.save).performClick();
		// The screen finishes only after the server accepts the update.
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		JSONObject saved = onServer().getJSONObject(0);
		assertEquals(id, saved.getString("id"));
		assertEquals("New & noted", saved.getString("title"));
		assertEquals("http://new.example/?a=1&b=2", saved.getString("url"));

		// Hands the edit screen's result back to the list, as the system would after it finishes;
		// the list then reloads from the server.
		shadowOf(host).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> list(host).getCount() == 1 && row(host, 0).getTitle().equals("New & noted"));
		// The static update flag must be false again once the list has handled the result.
		assertFalse(UrlConstants._isBookmarkUpdated);
	}

	@Test
	public void editRefusesEmptyFieldsAndKeepsTheScreenWhenTheServerRefuses() throws Exception {
		// An earlier test may leave this static flag set.
		UrlConstants._isBookmarkUpdated = false;
		// Id 999999 belongs to no bookmark of this new account, and the empty label hits the title
		// check first.
		Intent intent = new Intent(app, EditBookmarkActivity.class).putExtra("EXTRA_ID", "999999")
				.putExtra("EXTRA_LABEL", "").putExtra("EXTRA_URL", "http://gone.example/");
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
		edit.findViewById(R.id.save).performClick();
		// The empty title is refused before any request, so no wait is needed.
		assertEquals("Enter a valid title", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.name)).setText("Gone");
		edit.findViewById(R.id.save).performClick();
		// The server refuses the unknown id: the screen stays open and the flag stays false.
		waitFor(() -> "Error while updating bookmark".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertFalse(UrlConstants._isBookmarkUpdated);
	}

	@Test
	public void copyPutsTheAddressOnTheClipboardAndShareSendsIt() throws Exception {
		addOnServer("Copied", "http://copy.example/");
		BookmarksHistoryActivity host = openList(launcher(), 1);
		longPressMenu(host, 0, 2);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://copy.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longPressMenu(host, 0, 3);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		// Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://copy.example/", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Copied", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void deleteRemovesItOnTheServerInTheListAndFromTheTabsShowingIt() throws Exception {
		addOnServer("Keep", "http://keep.example/");
		addOnServer("Drop", "http://drop.example/");
		MobileLauncherActivity browser = launcher();
		List<PerkWebView> tabs = new ArrayList<PerkWebView>();
		for (String url : new String[] {"http://drop.example/", "http://keep.example/"}) {
			// Each broadcast opens a new tab, as a bookmark tap does; idling lets the launcher's
			// receiver show it, so shown returns that tab.
			app.sendBroadcast(new Intent(MobileLauncherActivity.PERK_CREATE_NEW_TAB).putExtra("open_url", url));
			idle(100);
			PerkWebView tab = shown(browser);
			tab._bookmarkUrl = url; // a bookmarked page's tab; the launcher never marks one
			tab._bookmarkID = "id";
			tab.isBookmark = true;
			tabs.add(tab);
		}

		BookmarksHistoryActivity host = openList(browser, 2);
		// Item 4 on row 1 deletes "Drop", the second bookmark added.
		longPressMenu(host, 1, 4);
		waitFor(() -> list(host).getCount() == 1 && row(host, 0).getTitle().equals("Keep"));
		assertEquals(1, onServer().length());
		assertEquals("Keep", onServer().getJSONObject(0).getString("title"));
		PerkWebView dropped = tabs.get(0), kept = tabs.get(1);
		// The tab whose bookmark address matched the deleted one is cleared to empty strings; the
		// other tab keeps its values.
		assertEquals("", dropped._bookmarkUrl);
		assertEquals("", dropped._bookmarkID);
		assertFalse(dropped.isBookmark);
		assertEquals("http://keep.example/", kept._bookmarkUrl);
		assertTrue(kept.isBookmark);
	}
}
