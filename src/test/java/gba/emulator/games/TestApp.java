package gba.emulator.games;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dormevex.common.EmuView;
import com.dormevex.engine.ShadowGbaEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do and works its screens.
 */
final class TestApp {
	private TestApp() {
	}

	/**
	 * Makes a ROM file; the engine starts afresh for each test.
	 */
	static File rom(String name) throws IOException {
		ShadowGbaEngine.reset();
		File file = new File(Environment.getExternalStorageDirectory(), name);
		byte[] bytes = new byte[4096];
		for (int i = 0; i < bytes.length; ++i) bytes[i] = (byte) (i * 31);
		Files.write(file.toPath(), bytes);
		return file;
	}

	static ActivityController<MainActivity> start(File rom) {
		Intent intent = new Intent(Intent.ACTION_VIEW, (rom == null) ? null : Uri.fromFile(rom));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		return controller.setup().windowFocusChanged(true);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void menu(MainActivity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
	}

	/**
	 * Picks an item of the newest list dialog, such as a state slot.
	 */
	static void pick(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		idle(0);
	}

	/**
	 * The frame count that the engine stand-in wrote into a state slot.
	 */
	static int savedFrame(File rom, int slot) throws IOException {
		String name = rom.getName().substring(0, rom.getName().lastIndexOf('.'));
		File state = new File(Environment.getExternalStorageDirectory(), EmuDef.STATE_PATH + name + EmuDef.STATE_EXT_PREFIX + slot);
		String[] lines = new String(Files.readAllBytes(state.toPath())).split("\n");
		return Integer.parseInt(lines[2]);
	}

	static boolean touch(View view, int action, float[] point) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, point[0], point[1], 0);
		boolean ret = view.dispatchTouchEvent(event);
		event.recycle();
		return ret;
	}

	/**
	 * Finds a point of the pad that presses exactly the given button.
	 */
	static float[] find(EmuView view, int mask) {
		for (int y = 0; y < view.getHeight(); y += 4) {
			for (int x = 0; x < view.getWidth(); x += 4) {
				float[] point = {x, y};
				touch(view, MotionEvent.ACTION_DOWN, point);
				int keys = view.getKeyState();
				touch(view, MotionEvent.ACTION_UP, point);
				if (keys == mask) return point;
			}
		}
		throw new AssertionError("no pad button " + mask);
	}
}
