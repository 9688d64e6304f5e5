/*
 * Holds build-time constants for the GBA app: store and ad identifiers, file extensions and
 * storage folders for states, saves and cheats, and default settings read by shared emulator code.
 */
package gba.emulator.games;

public class EmuDef {
	// for market
	static public final String MARKET_URI = "market://details?id=" + "gba.emulator.games";

	// for ad
	static public final String AD_APP_ID = "ca-app-pub-0000000000000000/0000000000";
	static public final String IAD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	static public final String NADA_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	static public final String NADC_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	// for analytics
	static public final String ANALYTICS_PROPERTY_ID = "UA-00000000-0";
	
	// for extension
	static public final String STATE_EXT_TEMP = ".tmp";
	static public final String STATE_EXT_PREFIX = ".jg";
	static public final String STATE_BITMAP_EXT_PREFIX = ".js";
	static public final String AUTO_STATE_EXT = ".jga";
	static public final String AUTO_STATE_BITMAP_EXT = ".jsa";
	static public final String IMPORT_SAVEFILE_EXT = "";
	
	// for save path
	static public final String BASE_PATH = "/Examplesoft/";
	/**
	 * Every storage folder sits under BASE_PATH, so changing it moves states, autostates, saves
	 * and cheats together.
	 */
	static public final String STATE_PATH = BASE_PATH + "GBA/state/";
	static public final String AUTO_STATE_PATH = BASE_PATH + "GBA/autostate/";
	static public final String SAVE_PATH = BASE_PATH + "GBA/save/";
	static public final String CHEAT_PATH = BASE_PATH + "GBA/cheat/";
	
	// defaults
	static public final int STATE_MAX = 10;
	/**
	 * An opaque ARGB gray: 0xFF000000 | 0x00444444 = 0xFF444444.
	 */
	static public final int BAD_BACKCOLOR = 0xFF000000 | 0x00444444;
	/**
	 * Alpha FF, red FF, green 99 and blue 00 combine to 0xFFFF9900.
	 */
	static public final int APP_ICON_COLOR = 0xFF000000 | ((0xFF)<<16)|((0x99)<<8)|(0x00);
	static public final int LAYOUT_FLAGS = 4;
	static public final boolean BUTTON_XY = false;
	static public final boolean BUTTON_LR = true;
	static public final boolean DEF_REDIRECTDIR = false;
	static public final boolean PAD2 = false;
	static public final int EMU_INDEX = 2;
	public static final boolean LITE_VERSION = true;
	public static final boolean FIXED_PITCH = false; 	
}
