package com.dalnevio.spyrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnevio.spyrec.file.FileInfo;

import java.io.File;
import java.util.Arrays;

/**
 * Lists recordings from internal storage and, when it differs, SD-card storage, and plays one at a
 * time through a single MediaPlayer.
 */
public class PlayerActivity extends Activity {

	/**
	 * The time interval between progress bar updates.
	 */
	final int updateInterval = 200;
	/**
	 * player, uri, playing and position are rebuilt in onStart after onStop releases the player,
	 * so they must stay in step with the saved instance state.
	 */
	MediaPlayer player;
	Uri uri;
	FileInfo selected = null;
	boolean playing;
	int position;
	/**
	 * Runs progressUpdater on the UI thread every updateInterval ms while playback is running.
	 */
	Handler handler = new Handler();
	private Intent intent;
	/**
	 * Click listeners for player controls.
	 */
	private View.OnClickListener playClickListener = new PlayButtonClickListener(this);
	
	private View.OnClickListener stopClickListener = new StopPlaybackClickListener(this);

	private View.OnClickListener shareClickListener = new ShareClickListener(this);

	private View.OnClickListener deleteClickListener = new DeleteClickListener(this);

	private View.OnClickListener backClickListener = new CloseClickListener(this);
	/**
	 * The seek listener for the playback progress.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new PlaybackSeekListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new RecordingItemClickListener(this);
	/**
	 * Updates the progress bar.
	 */
	Runnable progressUpdater = new PlaybackProgressUpdater(this);

	final void confirmDelete() {
		DeleteDialogListener deleteDialogListener = new DeleteDialogListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.txt_areyousure);
		builder.setPositiveButton(R.string.txt_yes, deleteDialogListener);
		builder.setNegativeButton(R.string.txt_no, deleteDialogListener);
		builder.show();
	}

	final void deleteRecording(FileInfo recording) {
		File file = new File(recording.path);
		file.delete();
	}

	/**
	 * Cancels progress updates and releases any earlier player before creating a new one, so only
	 * one player holds the audio output.
	 */
	final void playRecording(FileInfo recording) {
		File file = new File(recording.path);
		uri = Uri.fromFile(file);
		if (player != null) {
			handler.removeCallbacks(progressUpdater);
			player.stop();
			player.release();
			playing = false;
		}
		player = MediaPlayer.create(this, uri);
		// A null player or a zero duration is treated as a damaged WAV header; the header is
		// rewritten and creation is retried once. The retry may still give null, and startPlayback
		// then does nothing.
		if (player == null || player.getDuration() == 0) {
			// Try to fix headers.
			AudioRecorder.fixWavHeader(file);
			if (player != null) {
				player.release();
			}
			player = MediaPlayer.create(this, uri);
		}
		playing = true;
		startPlayback();
	}

	/**
	 * Returns an empty array, never null, when no directory can be listed.
	 */
	private FileInfo[] loadRecordings() {
		// Load files.
		File[] mainFiles = null;
		File sdCardFiles = null;
		File storageDir = StorageUtils.getStorageDir(this, false);
		if (storageDir != null) {
			// listFiles returns null for a missing directory, so the directory is created first.
			if (storageDir.exists() == false) {
				storageDir.mkdir();
			}
			mainFiles = storageDir.listFiles();
		} else {
			Log.w(getClass().getName(), "Storage dir not available");
		}
		sdCardFiles = StorageUtils.getStorageDir(this, true);
		// Comparing absolute paths keeps the same directory from being listed twice when both
		// storage choices resolve to one place.
		if (storageDir != null && sdCardFiles != null && sdCardFiles.getAbsolutePath().compareTo(storageDir.getAbsolutePath()) != 0 && sdCardFiles.exists() && sdCardFiles.canRead()) {
			mainFiles = StorageUtils.concatFiles(mainFiles, sdCardFiles.listFiles());
		}
		FileInfo[] recordings;
		if (mainFiles != null) {
			recordings = new FileInfo[mainFiles.length];
			for (int i = 0; i < mainFiles.length; i++) {
				recordings[i] = new FileInfo(mainFiles[i]);
			}
			Arrays.sort(recordings, new ReverseNameComparator(this));
		} else {
			recordings = new FileInfo[0];
		}
		return recordings;
	}

	final void refreshList() {
		ListView list = (ListView) findViewById(R.id.player_recordslist);
		// The adapter is rebuilt from disk on every call, so deletes and renames show up at once.
		list.setAdapter(new RecordingListAdapter(this, R.layout.record_item, loadRecordings()));
	}

	final void shareRecording(FileInfo recording) {
		// This also replaces uri, which onSaveInstanceState stores and onStart reloads into the
		// player.
		uri = Uri.fromFile(new File(recording.path));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_mailtext));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_mailsubject));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, getString(R.string.txt_share)));
	}

	final void startPlayback() {
		if (player != null) {
			player.start();
			SeekBar seekBar = (SeekBar) findViewById(R.id.player_position);
			seekBar.setEnabled(true);
			// Seek bar units are milliseconds, so its maximum is the track length; the first
			// progress update follows 200 ms later.
			seekBar.setMax(player.getDuration());
			handler.postDelayed(progressUpdater, updateInterval);
		}
	}

	private void renameRecording(FileInfo recording) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.txt_recordingname);

		String name = recording.name;
		final EditText input = new EditText(this);
		final String baseName = StorageUtils.stripExtension(name);
		final String extension = StorageUtils.getExtension(name);
		alert.setView(input);
		input.setText(baseName);
		alert.setPositiveButton("Ok", new RenameDialogListener(this, input, baseName, recording, extension));
		alert.show();
	}

	/**
	 * Stops playback.
	 */
	final void stopPlayback() {
		// The player is paused and rewound, not stopped or released, so playback can start again;
		// the seek bar is reset and disabled.
		if (player != null) {
			handler.removeCallbacks(progressUpdater);
			if (player.isPlaying()) {
				player.pause();
				player.seekTo(0);
				playing = false;
			}
			SeekBar seekBar = (SeekBar) findViewById(R.id.player_position);
			seekBar.setProgress(0);
			seekBar.setEnabled(false);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		View targetView = info.targetView;
		FileInfo recording = (FileInfo) targetView.getTag();
		switch (item.getItemId()) {
		case R.id.menu_play:
			selected = recording;
			playRecording(recording);
			return true;
		case R.id.menu_delete:
			// If the recording being deleted is the one played, we must stop
			// the player.
			if (selected != null && recording.path.equals(selected.path)) {
				stopPlayback();
			}
			deleteRecording(recording);
			refreshList();
			return true;
		case R.id.menu_share:
			shareRecording(recording);
			return true;
		case R.id.menu_rename:
			renameRecording(recording);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Restored state takes precedence over the launching intent's data.
		if (savedInstanceState != null) {
			playing = savedInstanceState.getBoolean("isPlaying", false);
			position = savedInstanceState.getInt("currentPosition", 0);
			String uriString = savedInstanceState.getString("uri");
			if (uriString != null) {
				uri = Uri.parse(uriString);
			}
		} else {
			uri = intent.getData();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Since SDK 11 we use the Holo light theme.
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.player);
		// Set up buttons.
		ImageButton playButton = (ImageButton) findViewById(R.id.player_play);
		playButton.setOnClickListener(playClickListener);
		playButton.setEnabled(true);

		ImageButton stopButton = (ImageButton) findViewById(R.id.player_stop);
		stopButton.setOnClickListener(stopClickListener);

		ImageButton shareButton = (ImageButton) findViewById(R.id.player_share);
		shareButton.setOnClickListener(shareClickListener);

		ImageButton deleteButton = (ImageButton) findViewById(R.id.player_delete);
		deleteButton.setOnClickListener(deleteClickListener);

		ImageButton backButton = (ImageButton) findViewById(R.id.player_back);
		backButton.setOnClickListener(backClickListener);

		// Set up progress bar.
		SeekBar seekBar = (SeekBar) findViewById(R.id.player_position);
		seekBar.setOnSeekBarChangeListener(seekListener);

		// Set up filename.
		TextView filenameText = (TextView) findViewById(R.id.player_filename);
		if (uri != null) {
			filenameText.setText(StorageUtils.stripExtension(uri.getLastPathSegment()));
		}

		// Set up recordings list.
		ListView recordingsList = (ListView) findViewById(R.id.player_recordslist);
		recordingsList.setOnItemClickListener(itemClickListener);
		registerForContextMenu(recordingsList);
		
		// Disable until it begins playing.
		seekBar.setEnabled(false);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.recording_menu, menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is saved only when a file is loaded; otherwise onCreate falls back to not playing
		// at position 0.
		if (uri != null) {
			outState.putBoolean("isPlaying", playing);
			outState.putInt("currentPosition", position);
			outState.putString("uri", uri.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshList();
		if (uri != null) {
			// A new player is created on every start because onStop releases the old one; if
			// playback was running it resumes at the saved position. A file that can't be opened
			// gives no player.
			player = MediaPlayer.create(this, uri);
			if (playing && player != null) {
				player.seekTo(position);
				startPlayback();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Updates are cancelled before release so the updater never reaches a released player.
		handler.removeCallbacks(progressUpdater);
		if (player != null) {
			player.release();
		}
	}

}
