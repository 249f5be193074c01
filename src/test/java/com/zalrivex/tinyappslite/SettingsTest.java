/*
 * Drives the settings screen end to end. The launcher's options button must start Settings, which
 * is then built from that same intent. Three preferences are tapped in turn: the licence dialog
 * must open and close, contact must start a mail chooser whose body carries the Android and app
 * versions, and rate must open the store page.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen from the launcher's options icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Calls the listener directly instead of clicking a list row; a preference with no listener
	 * gets null here and throws NullPointerException.
	 */
	static void tap(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsShowLicenceContactAndRate() throws Exception {
		Activity launcher = LauncherTest.launch();
		// Clears Robolectric's dialog record so getLatestDialog below cannot return a dialog left
		// from launching.
		ShadowDialog.reset();
		LauncherTest.click(launcher, R.id.main_options);
		Intent intent = shadowOf(launcher.getApplication()).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the preferences exist before findPreference
		// looks them up.
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();

		tap(settings.findPreference("software"));
		Dialog licence = ShadowDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		licence.findViewById(R.id.dialog_software_license_cancel).performClick();
		assertFalse(licence.isShowing());

		tap(settings.findPreference("contact"));
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real mail intent, which travels as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must carry the SDK level that this test environment reports, 35.
		assertTrue(body, body.contains("Androidversion: 35"));
		assertTrue(body, body.contains("Appversion: Tiny Apps Lite 1.0"));

		tap(settings.findPreference("rate"));
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.zalrivex.tinyappslite", rate.getDataString());
	}
}
