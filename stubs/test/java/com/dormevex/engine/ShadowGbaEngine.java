/*
 * Stand-in for the native gbaengine library, which is not here: a Robolectric shadow of
 * GbaEngine's native methods. It is not an emulator. It keeps the opened ROM's path, name and
 * bytes, computes a 240x160 RGB565 picture from those bytes, the frame count and the pressed keys,
 * gives silence of one frame's length, keeps its own small state files and a list of cheat codes.
 * initEngine always refuses, and from then on frames report GBA_FRAME_LICENSE_ERROR once a minute
 * (3600 frames) has been played.
 */
package com.dormevex.engine;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all its state in static fields shared by every call, and Robolectric's resetter clears
 * them between tests. openROM reads the whole file and sets the frame count back to zero, and
 * doFrameDirect returns GBA_FRAME_UPDATE_ERROR until a ROM is open. saveState writes only the
 * ROM's name and the frame count, and loadState accepts a file only when its name line matches the
 * open ROM. Tests can read, through getCheatCodes, each code that addCheatCode accepted after the
 * same pattern check that isValidCheatCode makes.
 */
@Implements(value = GbaEngine.class, isInAndroidSdk = false)
public class ShadowGbaEngine {
	private static final int WIDTH = 240;
	private static final int HEIGHT = 160;
	private static final int SAMPLE_RATE = 32768;
	private static final int CHANNELS = 2;
	private static final float FRAME_RATE = 59.7275f;
	private static final int LICENSE_FRAMES = 3600;
	private static final String STATE_MAGIC = "GBA-STAND-IN-STATE";

	private static boolean sRefused = false;
	private static boolean sSound = false;
	private static File sRom = null;
	private static byte[] sRomBytes = null;
	private static int sFrame = 0;
	private static final List<String> sCheats = new ArrayList<String>();

	@Resetter
	public static void reset() {
		sRefused = false;
		sSound = false;
		sRom = null;
		sRomBytes = null;
		sFrame = 0;
		sCheats.clear();
	}

	/**
	 * The cheat codes the app has handed to the engine, in order.
	 */
	public static List<String> getCheatCodes() {
		return new ArrayList<String>(sCheats);
	}

	@Implementation
	protected static boolean initEngine(byte[] publicKey, long spkSize) {
		sRefused = true;
		return false;
	}

	@Implementation
	protected static void uninitEngine() {
	}

	@Implementation
	protected static boolean openROM(String romPath, String autostatePath) {
		File file = new File(romPath);
		closeROM();
		try {
			sRomBytes = Files.readAllBytes(file.toPath());
		} catch (IOException | RuntimeException e) {
			return false;
		}
		sRom = file.getAbsoluteFile();
		sFrame = 0;
		return true;
	}

	@Implementation
	protected static void closeROM() {
		sRom = null;
		sRomBytes = null;
	}

	@Implementation
	protected static boolean isOpened() {
		return sRom != null;
	}

	@Implementation
	protected static float getFrameRate() {
		return FRAME_RATE;
	}

	@Implementation
	protected static int doFrameDirect(int keyState, ByteBuffer videoBuffer, byte[] soundBuffer, int soundBufferSoundStartPos) {
		if (sRom == null) return GbaEngine.GBA_FRAME_UPDATE_ERROR;
		if (sRefused && sFrame >= LICENSE_FRAMES) return GbaEngine.GBA_FRAME_LICENSE_ERROR;
		sFrame++;

		videoBuffer.order(ByteOrder.LITTLE_ENDIAN);
		for (int y = 0; y < HEIGHT; ++y) {
			for (int x = 0; x < WIDTH; ++x) {
				int tile = (y / 8) * (WIDTH / 8) + x / 8 + sFrame / 4;
				int b = (sRomBytes.length == 0) ? 0 : sRomBytes[tile % sRomBytes.length] & 0xFF;
				int r5 = b >> 3;
				int g6 = (b ^ (keyState * 5)) & 0x3F;
				int b5 = ((x + y + sFrame) >> 3) & 0x1F;
				videoBuffer.putShort((y * WIDTH + x) * 2, (short) ((r5 << 11) | (g6 << 5) | b5));
			}
		}
		int ret = GbaEngine.GBA_FRAME_UPDATE_GRAPHIC;
		if (sSound) {
			java.util.Arrays.fill(soundBuffer, soundBufferSoundStartPos, soundBufferSoundStartPos + getSoundBufferLength(), (byte) 0);
			ret |= GbaEngine.GBA_FRAME_UPDATE_SOUND;
		}
		return ret;
	}

	@Implementation
	protected static boolean convertTexBufToBitmap(ByteBuffer textureBuffer, Bitmap buffer) {
		textureBuffer.order(ByteOrder.LITTLE_ENDIAN);
		int[] pixels = new int[WIDTH * HEIGHT];
		for (int i = 0; i < pixels.length; ++i) {
			int c = textureBuffer.getShort(i * 2) & 0xFFFF;
			pixels[i] = 0xFF000000 | ((c >> 11) << 19) | (((c >> 5) & 0x3F) << 10) | ((c & 0x1F) << 3);
		}
		buffer.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		return true;
	}

	@Implementation
	protected static int getBitmapWidth() {
		return WIDTH;
	}

	@Implementation
	protected static int getBitmapHeight() {
		return HEIGHT;
	}

	@Implementation
	protected static void setSoundEnabled(boolean flag) {
		sSound = flag;
	}

	@Implementation
	protected static int getSoundSampleRate() {
		return SAMPLE_RATE;
	}

	@Implementation
	protected static int getSoundChannels() {
		return CHANNELS;
	}

	/**
	 * The bytes of one frame's sound: 16-bit samples for each channel.
	 */
	@Implementation
	protected static int getSoundBufferLength() {
		return sSound ? (int) (SAMPLE_RATE / FRAME_RATE) * CHANNELS * 2 : 0;
	}

	@Implementation
	protected static void flushSaveRAM() {
	}

	@Implementation
	protected static String getROMPath() {
		return (sRom == null) ? null : sRom.getParent() + File.separator;
	}

	@Implementation
	protected static String getROMNameExt() {
		return (sRom == null) ? null : sRom.getName();
	}

	@Implementation
	protected static String getROMName() {
		String name = getROMNameExt();
		if (name == null || name.lastIndexOf('.') <= 0) return name;
		return name.substring(0, name.lastIndexOf('.'));
	}

	@Implementation
	protected static boolean saveState(String path) {
		if (sRom == null) return false;
		try {
			Files.write(new File(path).toPath(), (STATE_MAGIC + "\n" + sRom.getName() + "\n" + sFrame).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static boolean loadState(String path) {
		if (sRom == null) return false;
		try {
			String[] lines = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\n");
			if (lines.length != 3 || !lines[0].equals(STATE_MAGIC) || !lines[1].equals(sRom.getName())) return false;
			sFrame = Integer.parseInt(lines[2]);
			return true;
		} catch (IOException | NumberFormatException e) {
			return false;
		}
	}

	/**
	 * RAW "XXXXXXXX:" with 2, 4 or 8 hex digits; GameShark's 16 hex digits; GameShark v3's 8 + space
	 * + 8; CodeBreaker's 8 + space + 4.
	 */
	@Implementation
	protected static boolean isValidCheatCode(String cheatCode) {
		return cheatCode != null && cheatCode.matches(
				"[0-9A-F]{8}:([0-9A-F]{2}|[0-9A-F]{4}|[0-9A-F]{8})|[0-9A-F]{16}|[0-9A-F]{8} ([0-9A-F]{8}|[0-9A-F]{4})");
	}

	@Implementation
	protected static boolean addCheatCode(String cheatCode) {
		if (!isValidCheatCode(cheatCode)) return false;
		sCheats.add(cheatCode);
		return true;
	}

	@Implementation
	protected static void clearCheatCode() {
		sCheats.clear();
	}
}
