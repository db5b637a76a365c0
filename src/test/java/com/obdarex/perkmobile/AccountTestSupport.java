package com.obdarex.perkmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obdarex.perkmobile.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** For the screens of a user's points (Redeem, Sweepstakes and their account dialog). */
public abstract class AccountTestSupport extends AppTestSupport {

	@Before
	public void noRewardsLoaded() {
		Utils.getRewardList().clear(); // the app keeps the rewards it loaded for the rest of the process
	}

	/** Lets the server calls still under way end in this test, not in the next one. */
	@After
	public void finishServerCalls() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The address last sent to the launcher to open in a new tab, or null. */
	static String openedTab() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (MobileLauncherActivity.PERK_CREATE_NEW_TAB.equals(sent.get(i).getAction())) {
				return sent.get(i).getStringExtra("open_url");
			}
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	static String cellTitle(GridView grid, int position) {
		return text(grid.getAdapter().getView(position, null, grid), R.id.grid_item_rewardTitle);
	}

	/** Waits for the next dialog (not a progress dialog) after the given one. */
	static AlertDialog answer(AlertDialog before) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Taps the currency button in the screen's action bar and waits for the account dialog's notifications. */
	static Dialog openAccount(Activity screen) throws InterruptedException {
		waitFor(() -> screen.findViewById(R.id.currency) != null);
		screen.findViewById(R.id.currency).performClick();
		Dialog account = ShadowDialog.getLatestDialog();
		waitFor(() -> account.findViewById(R.id.progress).getVisibility() == View.GONE);
		return account;
	}
}
