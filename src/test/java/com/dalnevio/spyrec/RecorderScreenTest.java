/*
 * Checks the recorder screen under Robolectric. It checks that the screen restores its controls
 * from the "SpyRecorderPrefs" preferences and shows the welcome dialog only once per version. It
 * checks that each control change is written back and that settings survive recreation. It also
 * checks that the menu opens the help and about dialogs and flips the notification and SD card
 * options. Each test seeds or reads the same preferences object and relies on the service bound in
 * bind(). It then drives the activity through clicks, seek bar listener calls and menu items, and
 * reads results back from views, dialogs, toasts and preferences.
 */
package com.dalnevio.spyrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecorderScreenTest {

	/**
	 * Same preferences file the activity reads and writes, so a test can seed settings before
	 * opening the screen and check what the screen saved.
	 */
	SharedPreferences prefs;

	@Before
	public void bind() {
		prefs = Harness.app().getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
		// Bound before every test so the activity has a service to attach to; the first test
		// asserts the bound flag and the IDLE state.
		Harness.bindService();
	}

	/**
	 * Reads the title through the Robolectric shadow, since AlertDialog has no public getter for
	 * it.
	 */
	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void opensWithSavedSettingsBoundServiceAndWelcomeOncePerVersion() throws Exception {
		// commit() writes synchronously, so the values are in place before the activity reads them
		// on creation.
		prefs.edit().putInt("Threshold", 30).putInt("PauseTime", 5000).putBoolean("AutoPause", true).putString("RecordQuality", "LQ").putString("RecordFormat", "WAVE").commit();
		RecorderActivity activity = Harness.openRecorder();
		assertTrue(activity.bound);
		assertEquals(RecorderState.IDLE, activity.service.getState());
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.recorder_threshold)).getProgress());
		// PauseTime is stored in milliseconds and the label shows whole seconds: 5000 becomes
		// "5s".
		assertEquals("Pause time: 5s", ((TextView) activity.findViewById(R.id.recorder_pausetimetext)).getText().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.recorder_autopause)).isChecked());
		// Quality LQ leaves the HQ toggle off and format WAVE leaves the encoding toggle off.
		assertFalse(((ToggleButton) activity.findViewById(R.id.recorder_hq)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.recorder_encoding)).isChecked());
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", title(welcome));
		// The version the welcome was shown for is saved, which is what lets a later launch skip
		// it.
		assertEquals("1.0", prefs.getString("LastVersion", null));

		// With LastVersion already saved, a second launch shows no new dialog, so the latest
		// dialog is still the first welcome.
		Harness.openRecorder();
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Moves a seek bar as a user's drag does.
	 */
	static void drag(SeekBar bar, int progress) {
		// setProgress alone reports the change as not coming from the user, so the listener is
		// also called with fromUser true, as a touch would.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	@Test
	public void keepsSettingsInPrefsAndInstanceState() throws Exception {
		// Kept as a controller so the same activity can be recreated further down.
		ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class).setup();
		Harness.idle(0);
		RecorderActivity activity = controller.get();
		// Each click flips one toggle; the asserts below show they map to quality LQ, format WAVE
		// and auto pause on.
		activity.findViewById(R.id.recorder_hq).performClick();
		activity.findViewById(R.id.recorder_encoding).performClick();
		activity.findViewById(R.id.recorder_autopause).performClick();
		drag(activity.findViewById(R.id.recorder_pausetime), 7000);
		drag(activity.findViewById(R.id.recorder_threshold), 25);
		assertEquals("LQ", prefs.getString("RecordQuality", null));
		assertEquals("WAVE", prefs.getString("RecordFormat", null));
		assertTrue(prefs.getBoolean("AutoPause", false));
		assertEquals(7000, prefs.getInt("PauseTime", 0));
		assertEquals(25, prefs.getInt("Threshold", 0));

		// The instance state wins over the preferences when the screen is recreated.
		prefs.edit().putString("RecordQuality", "HQ").putInt("PauseTime", 1000).commit();
		activity = controller.recreate().get();
		assertEquals(RecordQuality.LQ, activity.quality);
		assertEquals(RecordFormat.WAVE, activity.format);
		assertTrue(activity.autoPause);
		assertEquals(7000, activity.pauseTime);
		assertEquals(25, activity.threshold);
		assertFalse(((ToggleButton) activity.findViewById(R.id.recorder_hq)).isChecked());
		// The label is rebuilt from the restored 7000 ms, not from the 1000 written to the
		// preferences.
		assertEquals("Pause time: 7s", ((TextView) activity.findViewById(R.id.recorder_pausetimetext)).getText().toString());
	}

	@Test
	public void menuShowsHelpWithImagesAboutAndTogglesNotificationAndSdCard() throws Exception {
		RecorderActivity activity = Harness.openRecorder();
		// A PopupMenu supplies a real Menu to fill, so the test holds the item objects it later
		// selects and inspects.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		// Items 2 and 3 are found by position, so this depends on the order onCreateOptionsMenu
		// adds them; each title names the action the item would take.
		assertEquals("Hide notification", menu.getItem(2).getTitle().toString());
		assertEquals("Save to SD card", menu.getItem(3).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", title(help));
		Spanned text = (Spanned) ((TextView) help.findViewById(R.id.helpText)).getText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		// The help text carries three inline images, and the first is drawn 60 pixels wide.
		assertEquals(3, images.length);
		assertEquals(60, images[0].getDrawable().getBounds().width());

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		assertEquals("About Spy Recorder", title(ShadowAlertDialog.getLatestAlertDialog()));

		// Selecting the item flips the stored flag, shows a toast and retitles the same item to
		// the opposite action.
		activity.onOptionsItemSelected(menu.getItem(2));
		assertFalse(prefs.getBoolean("ShowNotification", true));
		assertEquals("Notification off", ShadowToast.getTextOfLatestToast());
		assertEquals("Show notification", menu.getItem(2).getTitle().toString());

		activity.onOptionsItemSelected(menu.getItem(3));
		assertTrue(prefs.getBoolean("SDCard", false));
		assertEquals("Save to internal storage", menu.getItem(3).getTitle().toString());
		// With the SD card flag on, a storage directory is still returned.
		assertNotNull(StorageUtils.getStorageDir(activity, activity.isSdCardEnabled()));

		// A second volume that is listed but not mounted has no files dir: primary storage is used.
		Context unmounted = new ContextWrapper(activity) {
			@Override
			public File[] getExternalFilesDirs(String type) {
				// Keeps the primary entry and reports the second volume as null.
				return new File[] { super.getExternalFilesDirs(type)[0], null };
			}
		};
		// Asking this context for SD card storage yields the same directory as asking for primary
		// storage.
		assertEquals(StorageUtils.getStorageDir(activity, false), StorageUtils.getStorageDir(unmounted, true));
	}
}
