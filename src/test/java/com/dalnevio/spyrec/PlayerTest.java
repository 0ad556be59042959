package com.dalnevio.spyrec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnevio.spyrec.file.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	File ogg;
	File wav;
	PlayerActivity player;

	/**
	 * Records an OGG, then a newer WAV, on the recorder screen, and opens the player from it.
	 */
	@Before
	public void record() throws Exception {
		Harness.microphone();
		Harness.amplitude = 8000;
		Harness.speed = 10;
		RecorderService service = Harness.bindService();
		RecorderActivity recorder = Harness.openRecorder();
		ogg = recordOne(recorder, service);
		recorder.findViewById(R.id.recorder_hq).performClick();
		recorder.findViewById(R.id.recorder_encoding).performClick();
		wav = recordOne(recorder, service);
		ShadowAudioRecord.clearSource();
		// Playback knows a WAV's length from its header; an OGG's is taken as 2 s.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(Harness.app(), Uri.fromFile(wav))) ? wavMillis() : 2000, 0));
		recorder.findViewById(R.id.recorder_archive).performClick();
		player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
	}

	static File recordOne(RecorderActivity recorder, RecorderService service) throws Exception {
		recorder.findViewById(R.id.recorder_record).performClick();
		Thread.sleep(200);
		recorder.findViewById(R.id.recorder_stop).performClick();
		return new File(service.getFilePath());
	}

	int wavMillis() {
		try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
			return RecordingTest.intAt(file, 40) / 32;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	ListView list() {
		return player.findViewById(R.id.player_recordslist);
	}

	View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	void tap(int position) {
		list().performItemClick(row(position), position, 0);
	}

	void contextItem(int id, int position) {
		View row = row(position);
		player.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, 0);
			}
		});
		Harness.idle(0);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRecordingsNewestFirstWithSizes() {
		assertEquals(2, list().getCount());
		assertEquals(wav.getName(), text(row(0), R.id.record_item_name));
		assertEquals(new FileInfo(wav).formatSize(), text(row(0), R.id.record_item_length));
		assertEquals(ogg.getName(), text(row(1), R.id.record_item_name));
	}

	@Test
	public void tapPlaysProgressFollowsDragSeeksStopAndPlay() {
		tap(1);
		// As on a device: a call that the player's state does not allow puts it in its error state.
		shadowOf(player.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertEquals(ogg.getName(), text(player.getWindow().getDecorView(), R.id.player_filename));
		assertTrue(player.player.isPlaying());
		Harness.idle(600);
		SeekBar position = player.findViewById(R.id.player_position);
		assertEquals(2000, position.getMax());
		assertTrue(position.getProgress() >= 400);
		RecorderScreenTest.drag(position, 1500);
		Harness.idle(0);
		assertEquals(1500, player.player.getCurrentPosition());
		player.findViewById(R.id.player_stop).performClick();
		assertFalse(player.player.isPlaying());
		assertFalse(position.isEnabled());
		player.findViewById(R.id.player_play).performClick();
		assertTrue(player.player.isPlaying());
	}

	@Test
	public void damagedWavHeaderIsMendedAndPlayedAndOggLeftUntouched() throws Exception {
		byte[] header = new byte[44];
		try (RandomAccessFile file = new RandomAccessFile(wav, "rw")) {
			file.readFully(header);
			file.seek(40);
			file.writeInt(0);
		}
		tap(0);
		assertTrue(player.player.isPlaying());
		assertTrue(player.player.getDuration() > 0);
		byte[] mended = new byte[44];
		try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
			file.readFully(mended);
		}
		assertArrayEquals(header, mended);

		byte[] before = Files.readAllBytes(ogg.toPath());
		AudioRecorder.fixWavHeader(ogg);
		assertArrayEquals(before, Files.readAllBytes(ogg.toPath()));
	}

	@Test
	public void deleteAsksFirstAndContextMenuDeletesPlayingRecording() {
		tap(0);
		player.findViewById(R.id.player_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(wav.exists());
		player.findViewById(R.id.player_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle(0);
		assertFalse(wav.exists());
		assertEquals(1, list().getCount());

		tap(0);
		contextItem(R.id.menu_delete, 0);
		assertFalse(ogg.exists());
		assertFalse(player.player.isPlaying());
		assertEquals(0, list().getCount());
	}

	@Test
	public void shareSendsTheFileFromButtonAndContextMenu() {
		tap(1);
		player.findViewById(R.id.player_share).performClick();
		Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(ogg), send.getParcelableExtra(Intent.EXTRA_STREAM));
		contextItem(R.id.menu_share, 0);
		send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(wav), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameReplacesCharactersNotAllowedAndKeepsTheExtension() {
		contextItem(R.id.menu_rename, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals(StorageUtils.stripExtension(wav.getName()), name.getText().toString());
		name.setText("a/b:c?");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle(0);
		assertFalse(wav.exists());
		assertTrue(new File(wav.getParentFile(), "a#b#c#.wav").exists());
		assertEquals("a#b#c#.wav", text(row(0), R.id.record_item_name));
	}

	@Test
	public void restartWithAPlayingStateWhoseFileIsGoneOpensWithoutPlaying() {
		Uri gone = Uri.fromFile(new File(wav.getParentFile(), "gone.wav"));
		ShadowMediaPlayer.addException(DataSource.toDataSource(Harness.app(), gone), new IOException("missing"));
		Bundle saved = new Bundle();
		saved.putBoolean("isPlaying", true);
		saved.putString("uri", gone.toString());
		PlayerActivity restarted = Robolectric.buildActivity(PlayerActivity.class).setup(saved).get();
		assertNull(restarted.player);
		assertEquals(2, ((ListView) restarted.findViewById(R.id.player_recordslist)).getCount());
	}

	@Test
	public void backClosesThePlayer() {
		player.findViewById(R.id.player_back).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void anotherAppOpensAnAudioFileToPlay() {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(wav), "audio/x-wav");
		assertEquals(PlayerActivity.class.getName(), player.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		PlayerActivity opened = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
		assertEquals(StorageUtils.stripExtension(wav.getName()), text(opened.getWindow().getDecorView(), R.id.player_filename));
		opened.findViewById(R.id.player_play).performClick();
		assertTrue(opened.player.isPlaying());
	}
}
