/*
 * Runs the main emulator screen on a generated ROM and checks what a player sees: the layout and
 * ads, opening a ROM from a picker, frame pace and sound, the drawn picture, touch and key input,
 * controller options, state slots, fast-forward, exit and the licence check. Time passes only when
 * idle advances the main looper. Progress is read from the frame count the engine writes into a
 * state slot (savedFrame). Pad points are found by scanning the view (find), so no test depends on
 * fixed coordinates.
 */
package gba.emulator.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dormevex.ads.AdFrameLayout;
import com.dormevex.common.EmuLayout;
import com.dormevex.common.EmuView;
import com.dormevex.engine.EmuEngine;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static gba.emulator.games.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmuActivityTest {
	/**
	 * Pad bit masks, compared with view.getKeyState(), which ORs together the bits of all pressed
	 * buttons.
	 */
	private static final int A = EmuEngine.EMU_PAD1_BUTTON_PRESS_A;
	private static final int L = EmuEngine.EMU_PAD1_BUTTON_PRESS_L;
	private static final int UP = EmuEngine.EMU_PAD1_BUTTON_PRESS_UP;

	private File mRom;

	@Before
	public void setUp() throws IOException {
		mRom = rom("game.gba");
	}

	/**
	 * Resolves a string resource so it can be compared with toast and dialog texts.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void startShowsTheEmulatorScreenOnTheRomAndCloseItOnDestroy() {
		ActivityController<MainActivity> controller = start(mRom);
		MainActivity activity = controller.get();

		assertTrue(activity.findViewById(R.id.emu_layout) instanceof EmuLayout);
		assertTrue(activity.findViewById(R.id.emu_view) instanceof EmuView);
		assertTrue(activity.findViewById(R.id.adViewPortrait) instanceof AdView);
		assertTrue(activity.findViewById(R.id.frame_nadbase_landscape) instanceof AdFrameLayout);
		assertEquals(mRom.getPath(), EmuEngine.getROMFullPath());
		// Starting also creates the save directory on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), EmuDef.SAVE_PATH).isDirectory());

		controller.pause().stop().destroy();
		assertFalse(EmuEngine.isOpened());
	}

	@Test
	public void withoutUriAsksForRomAndOpensTheCopyOfWhatComesBack() throws IOException {
		// With no ROM URI the activity asks for one with ACTION_GET_CONTENT under request code 1,
		// and opens nothing yet.
		MainActivity activity = start(null).get();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals(1, request.requestCode);
		assertFalse(EmuEngine.isOpened());

		// The encoded document id decodes to "primary:roms/quest.gba". The returned content is
		// copied into the cache directory under its file name, "quest.gba", and the engine opens
		// that copy.
		Uri uri = Uri.parse("content://roms/document/primary%3Aroms%2Fquest.gba");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(mRom));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(new File(activity.getCacheDir(), "quest.gba").getPath(), EmuEngine.getROMFullPath());
		assertEquals(mRom.length(), new File(activity.getCacheDir(), "quest.gba").length());
	}

	@Test
	public void romThatCannotBeOpenedShowsToastAndNoGame() {
		start(new File(mRom.getParent(), "missing.gba"));
		// Gives the failed open time to post its toast.
		idle(1000);
		assertEquals(text(R.string.msg_error_open_rom), ShadowToast.getTextOfLatestToast());
		assertFalse(EmuEngine.isOpened());
	}

	@Test
	public void playRunsFramesWithSoundUntilPause() throws IOException {
		final int[] soundBytes = {0};
		// Adds up the bytes written to any AudioTrack while the game runs.
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> soundBytes[0] += data.length);
		ActivityController<MainActivity> controller = start(mRom);
		idle(1000);
		// Dividing by the size of the last write counts writes of that size. One second of play
		// must give about 60, from 55 to 65.
		int soundFrames = soundBytes[0] / EmuEngine.getSoundLastWrittenSize();
		assertTrue("sound of frames " + soundFrames, soundFrames >= 55 && soundFrames <= 65);
		menu(controller.get(), R.id.menu_main_save_state);
		pick(0);
		// The frame count saved to slot 0 must also come to about 60 for that second.
		int frames = savedFrame(mRom, 0);
		assertTrue("frames " + frames, frames >= 55 && frames <= 65);

		// While paused for a second, frames stop: fewer than 5 more are counted after resume.
		controller.pause();
		idle(1000);
		controller.resume();
		menu(controller.get(), R.id.menu_main_save_state);
		pick(1);
		assertTrue(savedFrame(mRom, 1) - frames < 5);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureFollowsFramesAndKeysAndIsNotEnlargedWhileRestricted() throws IOException {
		EmuView view = start(mRom).get().findViewById(R.id.emu_view);
		idle(100);
		Bitmap first = draw(view);
		// Lies 8 pixels left of a centred 240-wide picture; at width 480 the picture starts at
		// 120, so x is 112 and x+16 is 128. x is lit only when the picture is drawn wider than
		// 240.
		int x = (view.getWidth() - 240) / 2 - 8;
		assertNotEquals(0xFF000000, first.getPixel(x, 40));
		idle(500);
		// Half a second of frames must change the picture.
		assertFalse(first.sameAs(draw(view)));

		// Airplane mode with no active network puts the next start in its restricted mode: a
		// toast, and the picture drawn at 240 pixels wide, leaving x black and x+16 lit.
		Settings.Global.putInt(view.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		shadowOf((ConnectivityManager) view.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		EmuView restricted = start(mRom).get().findViewById(R.id.emu_view);
		idle(100);
		assertEquals(text(R.string.msg_main_lite_restriction), ShadowToast.getTextOfLatestToast());
		Bitmap picture = draw(restricted);
		assertEquals(0xFF000000, picture.getPixel(x, 40));
		assertNotEquals(0xFF000000, picture.getPixel(x + 16, 40));
	}

	/**
	 * Renders the view into a new ARGB bitmap of its own size, so pixels can be read.
	 */
	private static Bitmap draw(EmuView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void touchesOfSeveralFingersAndHardwareKeysSetPadBitsInEitherOrientation() {
		ActivityController<MainActivity> controller = start(mRom);
		MainActivity activity = controller.get();
		EmuView view = activity.findViewById(R.id.emu_view);
		float[] portraitA = find(view, A);
		// Switches to landscape through qualifiers and a configuration change; idle lets the new
		// layout run.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(activity.getResources().getConfiguration());
		idle(0);
		assertTrue(view.getWidth() > view.getHeight());
		float[] a = find(view, A);
		// In landscape, A sits further right and higher than it does in portrait.
		assertTrue(a[0] > portraitA[0] && a[1] < portraitA[1]);
		float[] up = find(view, UP);

		// Pointer 0 is on A, and pointer 1 (id 1) is on UP.
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = a[0];
		coords[0].y = a[1];
		coords[1].x = up[0];
		coords[1].y = up[1];
		touch(view, MotionEvent.ACTION_DOWN, a);
		// ACTION_POINTER_DOWN with index 1 shifted into the action adds the second finger, so both
		// bits are set.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(A | UP, view.getKeyState());
		// ACTION_POINTER_UP with no index shift lifts pointer 0, the A finger, which leaves only
		// UP.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(UP, view.getKeyState());
		touch(view, MotionEvent.ACTION_UP, up);

		// Hardware keys set the same pad bits as touches; releasing START clears only its own bit.
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_START, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(EmuEngine.EMU_PAD1_BUTTON_PRESS_START | EmuEngine.EMU_PAD1_BUTTON_PRESS_LEFT, view.getKeyState());
		activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_START, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START));
		assertEquals(EmuEngine.EMU_PAD1_BUTTON_PRESS_LEFT, view.getKeyState());
	}

	@Test
	public void controllerSettingsTurboToggleLRAndHidePad() {
		MainActivity activity = start(mRom).get();
		EmuView view = activity.findViewById(R.id.emu_view);
		float[] a = find(view, A);
		float[] l = find(view, L);
		menu(activity, R.id.menu_main_controller);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// Item 1 turns turbo on; the same item is clicked again after the check to turn it off.
		shadowOf(dialog).clickOnItem(1);
		touch(view, MotionEvent.ACTION_DOWN, a);
		StringBuilder turbo = new StringBuilder();
		// Reads the key state 12 times without idling. With turbo, A shows up in runs of three
		// reads, such as 111000111000, and the run can start at either phase.
		for (int i = 0; i < 12; ++i) turbo.append(view.getKeyState() == A ? '1' : '0');
		assertTrue(turbo.toString(), turbo.toString().matches("(111000)+|(000111)+|.*111000111.*|.*000111000.*"));
		touch(view, MotionEvent.ACTION_UP, a);
		shadowOf(dialog).clickOnItem(1);

		// Item 3 makes L a toggle: the first tap holds it and the second tap lets it go.
		shadowOf(dialog).clickOnItem(3);
		touch(view, MotionEvent.ACTION_DOWN, l);
		touch(view, MotionEvent.ACTION_UP, l);
		assertEquals(L, view.getKeyState());
		touch(view, MotionEvent.ACTION_DOWN, l);
		touch(view, MotionEvent.ACTION_UP, l);
		assertEquals(0, view.getKeyState());

		shadowOf(dialog).clickOnItem(0);
		// Item 0 hides the pad, so touches are no longer handled and set no bits.
		assertFalse(touch(view, MotionEvent.ACTION_DOWN, a));
		assertEquals(0, view.getKeyState());
	}

	@Test
	public void stateSlotsSaveLoadAndQuickLoadTheNewest() throws IOException {
		MainActivity activity = start(mRom).get();
		// L2 is the quick load; before any save it only reports that the state is empty.
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_L2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2));
		assertEquals(text(R.string.msg_state_empty), ShadowToast.getTextOfLatestToast());

		idle(500);
		menu(activity, R.id.menu_main_save_state);
		assertEquals(EmuDef.STATE_MAX, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		pick(3);
		assertEquals(text(R.string.msg_state_saved), ShadowToast.getTextOfLatestToast());
		int saved = savedFrame(mRom, 3);

		idle(1000);
		menu(activity, R.id.menu_main_load_state);
		pick(4);
		assertEquals(text(R.string.msg_state_empty), ShadowToast.getTextOfLatestToast());
		menu(activity, R.id.menu_main_load_state);
		// Loading slot 3 goes back to its frame. Saving to slot 5 right away must give a frame
		// count within one frame of it.
		pick(3);
		assertEquals(text(R.string.msg_state_loaded), ShadowToast.getTextOfLatestToast());
		menu(activity, R.id.menu_main_save_state);
		pick(5);
		assertTrue(savedFrame(mRom, 5) - saved <= 1);

		// Slot 1 is saved last, then time passes. L2 loads the newest slot, so slot 0, saved just
		// after, must hold slot 1's frame count.
		idle(1000);
		menu(activity, R.id.menu_main_save_state);
		pick(1);
		int newest = savedFrame(mRom, 1);
		idle(1000);
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_L2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2));
		menu(activity, R.id.menu_main_save_state);
		pick(0);
		assertEquals(newest, savedFrame(mRom, 0));
	}

	@Test
	public void fastForwardRunsSeveralFramesPerTick() throws IOException {
		MainActivity activity = start(mRom).get();
		menu(activity, R.id.menu_main_fastforward);
		idle(1000);
		menu(activity, R.id.menu_main_save_state);
		pick(0);
		// Fast-forward runs well over 200 frames in one second.
		assertTrue(savedFrame(mRom, 0) > 200);

		// R2 turns fast-forward off again, so the next second adds fewer than 100 frames.
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_R2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2));
		idle(1000);
		menu(activity, R.id.menu_main_save_state);
		pick(1);
		assertTrue(savedFrame(mRom, 1) - savedFrame(mRom, 0) < 100);
	}

	@Test
	public void exitFinishes() {
		MainActivity activity = start(mRom).get();
		menu(activity, R.id.menu_main_exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedLicenceStopsPlayAfterAMinuteAndClosesTheScreen() {
		MainActivity activity = start(mRom).get();
		// The licence check fails under test and warns that play stops after a minute.
		assertTrue(ShadowToast.showedToast("invalid apk (cracked apk?)\nThis app will stop after a minute."));
		idle(50000);
		// The dialog open at 50 seconds is kept, so the one shown by the minute mark can be told
		// apart from it.
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		idle(10000);
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(consent, licence);
		assertEquals(text(R.string.button_later), licence.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Choosing "later" on the licence dialog closes the emulator screen.
		licence.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}
}
