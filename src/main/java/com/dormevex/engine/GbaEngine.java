/*
 * Declares the JNI bridge to the native library gbaengine: every engine operation is a static
 * native method, and the only Java state is the load flag. The static initializer loads the
 * library from the default search path. If that fails, loadLib(Context) can load it from the app's
 * data directory, and it must do so before any native method is used. Button constants are one bit
 * each, so a frame's pressed keys travel to doFrameDirect as one OR-ed int.
 */
package com.dormevex.engine;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class GbaEngine {
	public static final int GBA_BITMAP_FORMAT_RGB565 = 0;
	public static final int GBA_BITMAP_FORMAT_RGBA8888 = 1;
	public static final int GBA_FRAME_UPDATE_ERROR = -1;
	public static final int GBA_FRAME_UPDATE_GRAPHIC = 1;
	public static final int GBA_FRAME_UPDATE_SOUND = 2;
	public static final int GBA_FRAME_LICENSE_ERROR = -100;
	
	/**
	 * Example: A plus START is 0x1 | 0x8 = 0x9.
	 */
	public static final int GBA_BUTTON_PRESS_A = 0x1;
	public static final int GBA_BUTTON_PRESS_B = 0x2;
	public static final int GBA_BUTTON_PRESS_SELECT = 0x4;
	public static final int GBA_BUTTON_PRESS_START = 0x8;
	public static final int GBA_BUTTON_PRESS_RIGHT = 0x10;
	public static final int GBA_BUTTON_PRESS_LEFT = 0x20;
	public static final int GBA_BUTTON_PRESS_UP = 0x40;
	public static final int GBA_BUTTON_PRESS_DOWN = 0x80;
	public static final int GBA_BUTTON_PRESS_R = 0x100;
	public static final int GBA_BUTTON_PRESS_L = 0x200;
	
	/**
	 * True once either load path has succeeded; loadLib(Context) then returns at once.
	 */
	private static boolean loadLib = false;
   	private static final String LIBNAME = "gbaengine";
       
   	static {
   		try {
   			System.loadLibrary(LIBNAME);
   			loadLib = true;
		} catch (UnsatisfiedLinkError e) {
			loadLib = false;
		}
   	}

   	public static void loadLib(Context context){
   		if(loadLib == true) return;
   		// For package name a.b this loads /data/data/a.b/lib/libgbaengine.so; if that fails
   		// System.load throws before the flag is set.
   		System.load("/data/data/" + context.getPackageName() + "/lib/lib" + LIBNAME + ".so");
   		loadLib = true;
   	}
   	
	public native static boolean initEngine(byte[] publicKey, long spk_size);
	public native static void uninitEngine();
	public native static boolean openROM(String romPath, String autostatePath);
	public native static void closeROM();
	public native static boolean isOpened();
	public native static void reset();
	public native static float getFrameRate();
	/**
	 * The two frame calls differ only in whether the sound buffer is a byte array or a ByteBuffer.
	 */
	public native static int doFrameDirect(int keyState, ByteBuffer videoBuffer, byte[] soundBuffer, int soundBufferSoundStartPos);
	public native static int doFrameDirect2(int keyState, ByteBuffer videoBuffer, ByteBuffer soundBuffer, int soundBufferSoundStartPos);
	public native static boolean convertTexBufToBitmap(ByteBuffer textureBuffer, Bitmap buffer);
	public native static int getBitmapWidth();
	public native static int getBitmapHeight();
	public native static void setSoundEnabled(boolean flag);
	public native static int getSoundSampleRate();
	public native static int getSoundChannels();
	public native static int getSoundBufferLength();
	public native static void flushSaveRAM();
	public native static boolean isROM(String romPath);
	public native static String getROMPath();
	public native static String getROMName();
	public native static String getROMNameExt();
	public native static String getROMSaveBasePath(String autostatePath);
	public native static int getROMSize(String romPath);
	public native static void setEmulationThread();
	public native static boolean loadState(String path);
	public native static boolean saveState(String path);
	public native static boolean getStateBitmap(String path, Bitmap bitmap);
	public native static boolean isValidCheatCode(String cheatCode);
	public native static boolean addCheatCode(String cheatCode);
	public native static void clearCheatCode();
}
