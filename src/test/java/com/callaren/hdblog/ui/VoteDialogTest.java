/*
 * Checks when the request to rate the app appears, using the launch counter in the default shared
 * preferences. Starting the counter at 2, the next launch only raises it to 3 and shows no dialog.
 * The launch after that shows VoteDialog, whose Go button starts a market ACTION_VIEW intent for
 * the app and leaves the counter at 22.
 */
package com.callaren.hdblog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request to rate the app, shown on the fourth launch. */
@RunWith(RobolectricTestRunner.class)
public class VoteDialogTest {
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void shownOnTheLaunchThatFindsThreeAndGoOpensTheMarket() throws Exception {
		portal.data();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so the activity launched next reads 2.
		prefs.edit().putInt("entryTimes", 2).commit();
		// This launch raises the counter to 3 without adding a VoteDialog.
		assertNull(voteDialog(Robolectric.buildActivity(HDblogActivity.class).setup().get()));
		assertEquals(3, prefs.getInt("entryTimes", 0));

		HDblogActivity fourth = Robolectric.buildActivity(HDblogActivity.class).setup().get();
		VoteDialog dialog = voteDialog(fourth);
		assertTrue(dialog.getDialog().isShowing());
		dialog.getView().findViewById(R.id.vote_dialog_go).performClick();
		Intent market = shadowOf(fourth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.callaren.hdblog", market.getDataString());
		// Tapping Go sets the counter to 22.
		assertEquals(22, prefs.getInt("entryTimes", 0));
	}

	private static VoteDialog voteDialog(HDblogActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof VoteDialog) return (VoteDialog) f;
		}
		return null;
	}
}
