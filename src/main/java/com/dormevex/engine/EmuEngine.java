/*
 * Wraps the native GBA engine behind generic EMU_* names, so shared emulator code can use one set
 * of constants and calls. Button constants map to the GBA bit masks. Buttons and a second pad that
 * the GBA lacks are 0, so OR-ing them into a key state changes nothing. openROM must come first:
 * it passes the app's own signing certificate and the size of its CERT.RSA entry to initEngine,
 * then opens the ROM. closeROM undoes both in reverse order, and the remaining methods adapt
 * native getters to the shared interface.
 */
package com.dormevex.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class EmuEngine extends GbaEngine {
	/**
	 * The bitmap type range holds the single value 0, and the type argument of getBitmapWidth and
	 * getBitmapHeight is ignored.
	 */
	public static final int EMU_BITMAP_TYPE_MIN = 0;
	public static final int EMU_BITMAP_TYPE_CUR = 0;
	public static final int EMU_BITMAP_TYPE_MAX = 0;
	public static final int EMU_BITMAP_TYPE_DEF = 0;
	
	public static final int EMU_BITMAP_FORMAT_RGB565 = GbaEngine.GBA_BITMAP_FORMAT_RGB565;
	public static final int EMU_BITMAP_FORMAT_RGBA8888 = GbaEngine.GBA_BITMAP_FORMAT_RGBA8888;
	public static final int EMU_FRAME_UPDATE_ERROR = GbaEngine.GBA_FRAME_UPDATE_ERROR;
	public static final int EMU_FRAME_UPDATE_GRAPHIC = GbaEngine.GBA_FRAME_UPDATE_GRAPHIC;
	public static final int EMU_FRAME_UPDATE_SOUND = GbaEngine.GBA_FRAME_UPDATE_SOUND;
	public static final int EMU_FRAME_LICENSE_ERROR = GbaEngine.GBA_FRAME_LICENSE_ERROR;
	
	public static final int EMU_PAD1_BUTTON_PRESS_A = GbaEngine.GBA_BUTTON_PRESS_A;
	public static final int EMU_PAD1_BUTTON_PRESS_B = GbaEngine.GBA_BUTTON_PRESS_B;
	public static final int EMU_PAD1_BUTTON_PRESS_SELECT = GbaEngine.GBA_BUTTON_PRESS_SELECT;
	public static final int EMU_PAD1_BUTTON_PRESS_START = GbaEngine.GBA_BUTTON_PRESS_START;
	public static final int EMU_PAD1_BUTTON_PRESS_RIGHT = GbaEngine.GBA_BUTTON_PRESS_RIGHT;
	public static final int EMU_PAD1_BUTTON_PRESS_LEFT = GbaEngine.GBA_BUTTON_PRESS_LEFT;
	public static final int EMU_PAD1_BUTTON_PRESS_UP = GbaEngine.GBA_BUTTON_PRESS_UP;
	public static final int EMU_PAD1_BUTTON_PRESS_DOWN = GbaEngine.GBA_BUTTON_PRESS_DOWN;
	public static final int EMU_PAD1_BUTTON_PRESS_R = GbaEngine.GBA_BUTTON_PRESS_R;
	public static final int EMU_PAD1_BUTTON_PRESS_L = GbaEngine.GBA_BUTTON_PRESS_L;
	public static final int EMU_PAD1_BUTTON_PRESS_X = 0;
	public static final int EMU_PAD1_BUTTON_PRESS_Y = 0;
	
	public static final int EMU_PAD2_BUTTON_PRESS_A = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_B = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_SELECT = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_START = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_RIGHT = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_LEFT = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_UP = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_DOWN = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_R = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_L = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_X = 0;
	public static final int EMU_PAD2_BUTTON_PRESS_Y = 0;
	
	/**
	 * Returns the bytes of the first signing certificate in this app's own package info, or null
	 * when that list is empty or the lookup throws.
	 */
	private static byte[] getSignature(Context context){
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
			if(info.signatures.length == 0)
				return null;
			
			return info.signatures[0].toByteArray();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Opens the installed APK as a zip, finds the META-INF/CERT.RSA entry and counts its
	 * uncompressed bytes in 2048-byte reads; the result stays 0 if the entry is missing or any
	 * step throws.
	 */
	private static long getCertSize(Context context){
		long size = 0;
		byte[] buf = new byte[0x800];
		
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
		    ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(new FileInputStream(info.applicationInfo.sourceDir)));
		    ZipEntry zipentry;
		    int len;

		    // get RSA
		    while((zipentry = zipinputstream.getNextEntry()) != null) {
		    	if(zipentry.isDirectory()) continue;
		    	if(zipentry.getName().equals("META-INF/CERT.RSA") == false) continue;
		    	
		    	while((len = zipinputstream.read(buf)) != -1)
		    		size += len;
		    	// Only the first matching entry is measured.
		    	break;
		    }
		    zipinputstream.close();
		} catch (Exception e) {
		}
		
		return size;
	}
	
	static public boolean openROM(Context context, String path, String saveRoot){
		// A failed initEngine only shows a toast here; the ROM is still opened and that result is
		// returned.
		boolean ret = initEngine(getSignature(context),getCertSize(context));
		if(ret == false){
			Toast.makeText(context, "invalid apk (cracked apk?)" + "\n" +
								"This app will stop after a minute.", Toast.LENGTH_LONG).show();
		}
		
		// Resolves to the inherited two-argument native openROM, not to this method.
		return openROM(path,saveRoot);
	}
	
	static public void closeROM(){
		// The GbaEngine qualifier is required, because an unqualified closeROM() here would call
		// this method again and recurse.
		GbaEngine.closeROM();
		uninitEngine();
	}
	
	static public int getSoundLastWrittenSize(){
		return getSoundBufferLength();
	}
	
	static public String getROMFullPath(){
		if(isOpened() == false)
			return null;
		// Gives null when no ROM is open, so callers must check isOpened first or handle null.
		return getROMPath() + getROMNameExt();
	}
	
	static public int getBitmapWidth(int type){
		return getBitmapWidth();
	}
	
	static public int getBitmapHeight(int type){
		return getBitmapHeight();
	}
}
