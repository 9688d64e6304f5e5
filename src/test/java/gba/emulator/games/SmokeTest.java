package gba.emulator.games;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		File rom = File.createTempFile("game", ".gba");
		Files.write(rom.toPath(), new byte[]{1,2,3,4,5,6,7,8});
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(rom)))
			.create().start().resume().visible().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.emu_view));
		assertTrue(com.dormevex.engine.EmuEngine.isOpened());
		System.out.println("name " + com.dormevex.engine.EmuEngine.getROMFullPath());
	}
}
