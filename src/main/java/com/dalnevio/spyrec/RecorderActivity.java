package com.dalnevio.spyrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnevio.spyrec.component.LevelMeter;

import java.io.File;
import java.util.Calendar;

/**
 * Main recording screen; it binds to RecorderService and keeps recording settings in
 * "SpyRecorderPrefs" and in the instance state.
 */
public class RecorderActivity extends Activity {

	/**
	 * threshold runs from 0 to 100 and pauseTime from 0 to 60000 ms, matching the seek bar
	 * maximums set in onCreate.
	 */
	int threshold;
	int pauseTime;
	boolean autoPause;
	boolean bound;
	int timerHour;
	int timerMinute;
	int recordLimit;
	RecordQuality quality;
	RecordFormat format;
	String recordingName;
	/**
	 * Listener removed from the recorder service when the activity stops.
	 */
	RecordingStartedCallback listener;
	/**
	 * Set by serviceConnection and null until binding completes; methods that call it without a
	 * check must only run after that.
	 */
	RecorderService service;
	/**
	 * Listener for record button.
	 */
	private View.OnClickListener recordClickListener = new RecordClickListener(this);
	private View.OnClickListener pauseClickListener = new PauseToggleListener(this);
	/**
	 * Listener for the calibrate button.
	 */
	private View.OnClickListener calibrateClickListener = new CalibrateClickListener(this);
	private View.OnClickListener stopClickListener = new StopRecordingClickListener(this);
	private View.OnClickListener archiveClickListener = new OpenPlayerClickListener(this);
	private CompoundButton.OnCheckedChangeListener autoPauseCheckListener = new AutoPauseCheckedListener(this);
	private CompoundButton.OnCheckedChangeListener autoStartCheckListener = new AutoStartCheckedListener(this);
	private CompoundButton.OnCheckedChangeListener qualityCheckListener = new RecordQualityCheckedListener(this);
	private CompoundButton.OnCheckedChangeListener encodingCheckListener = new RecordFormatCheckedListener(this);
	/**
	 * Listener for dragging pause time seek bar.
	 */
	SeekBar.OnSeekBarChangeListener pauseTimeSeekListener = new PauseTimeSeekListener(this);
	/**
	 * Listener for dragging threshold seek bar.
	 */
	SeekBar.OnSeekBarChangeListener thresholdSeekListener = new ThresholdSeekListener(this);
	View.OnClickListener timerClickListener = new ShowDialogClickListener(this);

	Runnable levelUpdater = new RecorderUiUpdater(this);

	Handler handler = new Handler();
	/**
	 * Callback for binding to the recorder service.
	 */
	private ServiceConnection serviceConnection = new RecorderServiceConnection(this);

	Html.ImageGetter imageGetter = new AssetImageGetter(this);

	static {
		// Load native libs.
		System.loadLibrary("ogg");
		System.loadLibrary("vorbis");
		System.loadLibrary("vorbis-stream");
	}

	void showPauseTime(int value) {
		TextView pauseTimeText = (TextView) findViewById(R.id.recorder_pausetimetext);
		// value is in milliseconds and is shown as whole seconds, so 3500 shows as "3s".
		pauseTimeText.setText(this.getResources().getText(R.string.txt_pausetime) + " " + Integer.toString(value / 1000) + "s");
	}

	/**
	 * Requires a bound service. Quality and format are locked while recording, because the file
	 * name and extension are already fixed when recording starts.
	 */
	final void showRecordingUi() {
		Log.v(getClass().getName(), "setUIRecording called");
		LevelMeter meter = (LevelMeter) findViewById(R.id.recorder_level);
		meter.setMax(service.getMaxLevel());
		// Start updating the recording level.
		handler.postDelayed(levelUpdater, 200);
		ImageButton recordButton = (ImageButton) findViewById(R.id.recorder_record);
		ImageButton pauseButton = (ImageButton) findViewById(R.id.recorder_pause);
		recordButton.setEnabled(false);
		pauseButton.setEnabled(true);
		// Disable encoding and quality toggle buttons.
		ToggleButton encodingButton = (ToggleButton) findViewById(R.id.recorder_encoding);
		ToggleButton hqButton = (ToggleButton) findViewById(R.id.recorder_hq);
		encodingButton.setEnabled(false);
		hqButton.setEnabled(false);
	}

	final void startRecording() {
		ToggleButton autoStartButton = (ToggleButton) findViewById(R.id.recorder_autostart);
		Log.v(getLocalClassName(), "Starting recording with format: " + format.name());
		// A new file is started only from IDLE or UNINITIALIZED, and a PAUSED recording is
		// resumed; in any other state the call does nothing.
		if (service.getState() == RecorderState.IDLE || service.getState() == RecorderState.UNINITIALIZED) {
			// The name is the timestamp followed by the quality name, for example "<timestamp>HQ".
			recordingName = StorageUtils.getTimestamp() + quality.name();
			// The extension is picked by format.ordinal(), so FILE_EXTENSIONS must follow
			// RecordFormat's declaration order. The SD-card choice is read here, so toggling it
			// only affects the next recording.
			File outputFile = new File(StorageUtils.getStorageDir(this, isSdCardEnabled()), recordingName + StorageUtils.FILE_EXTENSIONS[format.ordinal()]);
			service.startRecording(outputFile.getAbsolutePath(), threshold, pauseTime, autoPause, autoStartButton.isChecked(), Integer.MAX_VALUE, quality, format);
			// If the state is still UNINITIALIZED after the call, the audio input could not be
			// opened.
			if (service.getState() != RecorderState.UNINITIALIZED) {
				showRecordingUi();
				Toast.makeText(
						this,
						String.format(getString(R.string.txt_recording) + " %dHz, %dbit, %s, %s", service.getSampleRate(), service.getSampleSize() * 8,
								service.isStereo() ? "stereo" : "mono", format.name()), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, String.format(getString(R.string.txt_error_noaudio)), Toast.LENGTH_SHORT).show();
			}
		} else if (service.getState() == RecorderState.PAUSED) {
			service.resumeRecording();
		}
	}

	final void showRenameDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.txt_recordingname);
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setText(recordingName);
		alert.setPositiveButton(getString(R.string.txt_OK), new RenameClickListener(this, input));
		alert.show();
	}

	private void showAboutBox() {
		TextView aboutText = null;
		View layout = null;
		try {
			LayoutInflater inflater = getLayoutInflater();
			layout = inflater.inflate(R.layout.about_box, (ViewGroup) findViewById(R.id.aboutView));
			aboutText = (TextView) layout.findViewById(R.id.aboutText);
		} catch (InflateException e) {
			// Fall back to a plain text view.
			aboutText = new TextView(this);
			layout = aboutText;
		}
		aboutText.setText(Html.fromHtml(getString(R.string.txt_aboutText)));
		new AlertDialog.Builder(this).setTitle(getString(R.string.txt_about) + " " + getString(R.string.app_name)).setCancelable(true).setIcon(R.drawable.icon)
				.setPositiveButton("OK", null).setView(layout).show();
	}

	private void showHelpBox() {
		TextView helpText = null;
		View layout = null;
		try {
			LayoutInflater inflater = getLayoutInflater();
			layout = inflater.inflate(R.layout.help_box, (ViewGroup) findViewById(R.id.helpView));
			helpText = (TextView) layout.findViewById(R.id.helpText);
		} catch (InflateException e) {
			helpText = new TextView(this);
			layout = helpText;
		}
		helpText.setText(Html.fromHtml(getString(R.string.txt_helpText), imageGetter, null));
		new AlertDialog.Builder(this).setTitle(getString(R.string.txt_help)).setCancelable(true).setPositiveButton("OK", null).setView(layout).show();
	}

	private void showWelcomeIfUpdated() {
		final SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		// On first run "n/a" is compared with the real version name, so the welcome shows. Any
		// change of version string shows it again, including a downgrade.
		String lastVersion = prefs.getString("LastVersion", "n/a");
		String version = "n/a";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		if (lastVersion.compareTo(version) != 0) {
			// The version is committed before the dialog is shown, so the welcome appears once per
			// version.
			prefs.edit().putString("LastVersion", version).commit();
			// Show welcome.
			TextView welcomeText = null;
			View layout = null;
			try {
				LayoutInflater inflater = getLayoutInflater();
				layout = inflater.inflate(R.layout.help_box, (ViewGroup) findViewById(R.id.helpView));
				welcomeText = (TextView) layout.findViewById(R.id.helpText);
			} catch (InflateException e) {
				welcomeText = new TextView(this);
				layout = welcomeText;
			}
			welcomeText.setText(Html.fromHtml(getString(R.string.txt_welcomeText), imageGetter, null));
			new AlertDialog.Builder(this).setTitle(getString(R.string.txt_welcome)).setCancelable(true).setPositiveButton("OK", null).setView(layout).show();
		}
	}

	protected PendingIntent findRecordIntent() {
		Intent intent = new Intent(this, RecorderService.class);
		intent.setAction("RECORD");
		// FLAG_NO_CREATE returns null instead of creating the intent, so this only checks whether
		// a scheduled RECORD intent exists. Request code 0 and the action must match the ones used
		// when scheduling.
		PendingIntent result = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (result != null) {
			Log.v(getClass().getName(), "IntentFound");
		}
		return result;
	}

	/**
	 * Flips the preference and sets the menu title to the action the next tap will perform. It
	 * needs a bound service.
	 */
	public void toggleNotification(MenuItem item) {
		String itemLabel;
		SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		if (prefs.getBoolean("ShowNotification", true)) {
			itemLabel = getString(R.string.txt_notificationsshow);
			prefs.edit().putBoolean("ShowNotification", false).commit();
			service.hideNotification();
			Toast.makeText(getApplicationContext(), getText(R.string.txt_notificationsoff), Toast.LENGTH_SHORT).show();
		} else {
			itemLabel = getString(R.string.txt_notificationshide);
			prefs.edit().putBoolean("ShowNotification", true).commit();
			service.refreshNotification();
			Toast.makeText(getApplicationContext(), getText(R.string.txt_notificationson), Toast.LENGTH_SHORT).show();
		}
		item.setTitle(itemLabel);
	}

	public void toggleSdCard(MenuItem item) {
		String itemLabel;
		SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		if (prefs.getBoolean("SDCard", false)) {
			itemLabel = getText(R.string.txt_save_sdcard).toString();
			prefs.edit().putBoolean("SDCard", false).commit();
			Toast.makeText(getApplicationContext(), getText(R.string.txt_save_internal).toString(), Toast.LENGTH_SHORT).show();
		} else {
			itemLabel = getText(R.string.txt_save_internal).toString();
			prefs.edit().putBoolean("SDCard", true).commit();
			Toast.makeText(getApplicationContext(), getText(R.string.txt_save_sdcard).toString(), Toast.LENGTH_SHORT).show();
		}
		item.setTitle(itemLabel);
	}

	protected boolean isTimerSet() {
		SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		long millis = prefs.getLong("ScheduledTime", -1);
		// A timer counts as set only when a positive time is stored and its pending intent still
		// exists; -1 means none is stored.
		return millis > 0 && findRecordIntent() != null;
	}

	protected boolean isSdCardEnabled() {
		final SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		// The SD-card preference is ignored when no card is present.
		return prefs.getBoolean("SDCard", false) && StorageUtils.hasSdCard(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		threshold = prefs.getInt("Threshold", 10);
		pauseTime = prefs.getInt("PauseTime", 3000);
		autoPause = prefs.getBoolean("AutoPause", false);
		try {
			quality = RecordQuality.valueOf(prefs.getString("RecordQuality", RecordQuality.HQ.name()));
			format = RecordFormat.valueOf(prefs.getString("RecordFormat", RecordFormat.OGG.name()));
		} catch (IllegalArgumentException e) {
			quality = RecordQuality.HQ;
			format = RecordFormat.OGG;
		}
		if (savedInstanceState != null) {
			// Restore saved instance state.
			recordingName = savedInstanceState.getString("recordingName");
			threshold = savedInstanceState.getInt("autoPauseThreshold", threshold);
			pauseTime = savedInstanceState.getInt("autoPauseTime", pauseTime);
			// autoPause falls back to false, not to the preference, when the key is absent.
			autoPause = savedInstanceState.getBoolean("autoPauseFlag");
			String qualityString = savedInstanceState.getString("RecordQuality");
			quality = RecordQuality.valueOf(qualityString == null ? RecordQuality.HQ.name() : qualityString);
			String encodingString = savedInstanceState.getString("RecordFormat");
			format = RecordFormat.valueOf(encodingString == null ? RecordFormat.OGG.name() : encodingString);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Since SDK 11 we use the Holo light theme.
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.recorder);

		ImageButton calibrateButton = (ImageButton) findViewById(R.id.recorder_calibrate);
		calibrateButton.setOnClickListener(calibrateClickListener);

		ImageButton recordButton = (ImageButton) findViewById(R.id.recorder_record);
		recordButton.setOnClickListener(recordClickListener);
		ImageButton pauseButton = (ImageButton) findViewById(R.id.recorder_pause);
		pauseButton.setOnClickListener(pauseClickListener);
		ImageButton stopButton = (ImageButton) findViewById(R.id.recorder_stop);
		stopButton.setOnClickListener(stopClickListener);
		Button openPlayerButton = (Button) findViewById(R.id.recorder_archive);
		openPlayerButton.setOnClickListener(archiveClickListener);
		ImageButton setTimerButton = (ImageButton) findViewById(R.id.recorder_settimer);
		setTimerButton.setOnClickListener(timerClickListener);
		setTimerButton.setPressed(isTimerSet());

		ToggleButton autoPauseToggle = (ToggleButton) findViewById(R.id.recorder_autopause);
		autoPauseToggle.setOnCheckedChangeListener(autoPauseCheckListener);
		autoPauseToggle.setChecked(autoPause);
		ToggleButton autoStartToggle = (ToggleButton) findViewById(R.id.recorder_autostart);
		autoStartToggle.setOnCheckedChangeListener(autoStartCheckListener);

		// Set up record quality toggle button.
		ToggleButton qualityButton = (ToggleButton) findViewById(R.id.recorder_hq);
		qualityButton.setOnCheckedChangeListener(qualityCheckListener);
		// The listener is attached first, so it also runs here when the restored value differs
		// from the layout's initial state.
		qualityButton.setChecked(quality == RecordQuality.HQ);

		// Set up encoding toggle button.
		ToggleButton encodingButton = (ToggleButton) findViewById(R.id.recorder_encoding);
		encodingButton.setOnCheckedChangeListener(encodingCheckListener);
		encodingButton.setChecked(format == RecordFormat.OGG);

		SeekBar pauseTimeControl = (SeekBar) findViewById(R.id.recorder_pausetime);
		pauseTimeControl.setOnSeekBarChangeListener(pauseTimeSeekListener);
		// The range is 60 s, in the same millisecond units as pauseTime.
		pauseTimeControl.setMax(60000);
		pauseTimeControl.setProgress(pauseTime);

		SeekBar thresholdControl = (SeekBar) findViewById(R.id.recorder_threshold);
		thresholdControl.setOnSeekBarChangeListener(thresholdSeekListener);
		thresholdControl.setMax(100);
		thresholdControl.setProgress(threshold);

    	MenuItem optionsItem = (MenuItem) findViewById(R.id.menu_sdcard);
    	 
    	if (optionsItem != null && StorageUtils.hasSdCard(this) == false) {
    	     optionsItem.setVisible(false);
    	}

		showPauseTime(pauseTime);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		showWelcomeIfUpdated();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		// Id 1 is the timer dialog; the picker shows the stored time, or the current time if none
		// is set. Any other id returns null.
		case 1:
			Calendar cal = Calendar.getInstance();
			SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
			long millis = prefs.getLong("ScheduledTime", -1);
			if (millis > 0) {
				cal.setTimeInMillis(millis);
			}
			// Default the picker to the scheduled time, or the current time if none is set.
			timerHour = cal.get(Calendar.HOUR_OF_DAY);
			timerMinute = cal.get(Calendar.MINUTE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_timer, (ViewGroup) findViewById(R.id.dialog_timer_root));
			builder.setView(layout);
			builder.setTitle(getString(R.string.txt_schedulerecording));
			TimePicker tp = (TimePicker) layout.findViewById(R.id.dialog_timer_timepicker);
			tp.setIs24HourView(true);

			tp.setCurrentHour(timerHour);
			tp.setCurrentMinute(timerMinute);
			EditText timeLimitInput = (EditText) layout.findViewById(R.id.dialog_timer_timelimit);
			builder.setPositiveButton(getString(R.string.txt_OK), new TimerSetListener(this, tp, timeLimitInput));
			builder.setNegativeButton(getString(R.string.txt_cancel), new TimerCancelListener(this));
			result = builder.create();
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options, menu);
		SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
		String itemLabel;
		if (prefs.getBoolean("ShowNotification", true)) {
			itemLabel = getString(R.string.txt_notificationshide);
		} else {
			itemLabel = getString(R.string.txt_notificationsshow);
		}
		// Menu positions 2 and 3 depend on the item order in main_options.
		MenuItem toggleNotification = menu.getItem(2);
		toggleNotification.setTitle(itemLabel);
    	
    	if (!StorageUtils.hasSdCard(this)) {
    		 menu.getItem(3).setEnabled(false);
    		 itemLabel = getString(R.string.txt_save_sdcard);
    	} else if (prefs.getBoolean("SDCard", false)) {
    		 itemLabel = getString(R.string.txt_save_internal);
    	} else{
    		 itemLabel = getString(R.string.txt_save_sdcard);
    	}
		menu.getItem(3).setTitle(itemLabel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_help:
			showHelpBox();
			break;
		case R.id.menu_about:
			showAboutBox();
			break;
		case R.id.menu_togglenotification:
			toggleNotification(item);
			break;
		case R.id.menu_sdcard:
			toggleSdCard(item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save instance state.
		outState.putString("recordingName", recordingName);
		outState.putInt("autoPauseThreshold", threshold);
		outState.putInt("autoPauseTime", pauseTime);
		outState.putBoolean("autoPauseFlag", autoPause);
		outState.putString("RecordQuality", quality.name());
		outState.putString("RecordFormat", format.name());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bind this activity to an existing recording service or create a new one.
		Intent intent = new Intent(this, RecorderService.class);
		// Starting the service as well as binding to it keeps it alive after unbinding, so a
		// recording survives the activity stopping.
		startService(intent);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		((ImageButton) findViewById(R.id.recorder_settimer)).setPressed(isTimerSet());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (service != null) {
			// The state is read before unbinding so the decision to stop the service uses the
			// state the activity last saw.
			boolean recording = service.getState() == RecorderState.RECORDING || service.getState() == RecorderState.PAUSED;
			// Unbind from the recorder service; this activity doesn't need callbacks anymore.
			if (bound) {
				service.removeListener(listener);
				unbindService(serviceConnection);
				bound = false;
				// If not recording, stop the recorder service.
				if (!recording) {
					if (service.getState() == RecorderState.MONITORING) {
						service.stopRecorder();
					}
					stopService(new Intent(this, RecorderService.class));
				}
			}
		}
	}

}
