/*
 * The app's start under Robolectric, its host here (a stand-in for a device): starts MainActivity
 * with a VIEW Intent for the ROM file given as -Drom=FILE, takes it through create, start, resume,
 * visible and window focus, runs the main looper for -Dseconds=N (default 3), prints what the
 * screen shows (title, open dialog, toasts) and writes the window to -Dpng=FILE (default
 * target/screen.png). Kept out of the normal test run: mvn -q test -Dtest=Launch -Drom=FILE
 */
package gba.emulator.games;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (System.getProperty("rom") != null) {
			intent.setData(Uri.fromFile(new File(System.getProperty("rom")).getAbsoluteFile()));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent)
				.create().start().resume().visible().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 3)));

		System.out.println("Title: " + activity.getTitle());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("Dialog: " + ((dialog instanceof AlertDialog) ? shadowOf((AlertDialog) dialog).getTitle() : "")
					+ " / " + ((message != null) ? message.getText() : ""));
		}
		System.out.println("Toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
