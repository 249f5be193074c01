/*
 * Starts the app through its launcher intent, as Android does, and checks what the launcher's
 * icons do. It checks that the first-run help dialog appears once, that each tool icon starts its
 * window service and finishes the launcher, and that recorder and music refuse a second copy. It
 * also checks that the pro icons show a dialog that links to the store. Each test launches fresh
 * activities with launch() and taps icons with click().
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.StandOutWindow;

/** The launcher, the tools it opens and the pro dialog. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Starts the app as Android does: the manifest's launcher entry. This is the README's start. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		// The launcher activity is not named in the test. It is read from the package manager's
		// launch intent, so a change to the manifest's launcher entry is followed automatically.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() moves the activity through create, start and resume, so its views and any dialog
		// shown at start exist before the test looks at them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void launcherShowsHelpOnFirstRunOnlyAndBackLeaves() throws Exception {
		Activity first = launch();
		int[] icons = { R.id.main_note, R.id.main_recorder, R.id.main_paint, R.id.main_music, R.id.main_calculator,
				R.id.main_browser, R.id.main_widgets, R.id.main_options, R.id.main_buy };
		for (int icon : icons) {
			assertTrue(first.findViewById(icon).isShown());
		}
		// On the first launch the latest dialog is the help dialog that the launcher shows at
		// start.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog ignores back; only its close icon dismisses it.
		help.onBackPressed();
		assertTrue("only the close icon shuts the help", help.isShowing());
		help.findViewById(R.id.dialog_close).performClick();
		assertFalse(help.isShowing());

		// The dialog record is reset so that any dialog found after the second launch must come
		// from that launch. The first-run state is still kept from the first launch within this
		// test.
		ShadowDialog.reset();
		Activity second = launch();
		assertNull("no help on the next launch", ShadowDialog.getLatestDialog());
		// With no help showing, back finishes the launcher.
		second.onBackPressed();
		assertTrue(second.isFinishing());
	}

	@Test
	public void toolIconsStartTheirWindowServices() throws Exception {
		Class<?>[] tools = { Notes.class, Recorder.class, Paint.class, Music.class, Calculator.class };
		int[] icons = { R.id.main_note, R.id.main_recorder, R.id.main_paint, R.id.main_music, R.id.main_calculator };
		// A fresh launcher is needed for each icon because a tap that starts a tool finishes the
		// activity.
		for (int i = 0; i < icons.length; i++) {
			Activity activity = launch();
			click(activity, icons[i]);
			// getNextStartedService takes the oldest started service intent off the queue, so each
			// pass sees only the intent from its own tap.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(tools[i].getName(), started.getComponent().getClassName());
			assertEquals(StandOutWindow.ACTION_SHOW, started.getAction());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void recorderAndMusicOpenOnlyOnce() throws Exception {
		// The fake list of running services makes the launcher see a recorder and a music service
		// already running before any icon is tapped.
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager manager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo recorder = new ActivityManager.RunningServiceInfo();
		recorder.service = new ComponentName(app, Recorder.class);
		ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
		music.service = new ComponentName(app, Music.class);
		shadowOf(manager).setServices(Arrays.asList(recorder, music));

		Activity activity = launch();
		click(activity, R.id.main_recorder);
		assertEquals("Only one recorder allowed!", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.main_music);
		assertEquals("Only one musicplayer allowed!", ShadowToast.getTextOfLatestToast());
		// No service was started and the launcher stays open, so a refused tap only shows the
		// toast.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void proDialogOpensTheStoreAndClosesByItsIcon() throws Exception {
		Activity activity = launch();
		for (int icon : new int[] { R.id.main_browser, R.id.main_widgets, R.id.main_buy }) {
			// Resetting before each tap ensures that the latest dialog is the one this icon
			// opened, not the one from the previous pass.
			ShadowDialog.reset();
			click(activity, icon);
			Dialog pro = ShadowDialog.getLatestDialog();
			assertNotNull(pro.findViewById(R.id.dialog_buybutton));
			assertTrue(pro.isShowing());
			pro.findViewById(R.id.dialog_buybutton).performClick();
			// The buy button starts an ACTION_VIEW intent to the store page and leaves the dialog
			// open; only the close icon shuts it.
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.zalrivex.tinyapps", store.getDataString());
			assertTrue(pro.isShowing());
			pro.findViewById(R.id.dialog_close).performClick();
			assertFalse(pro.isShowing());
		}
		// The last pro dialog still has a non-empty title after the loop.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().length() > 0);
	}
}
