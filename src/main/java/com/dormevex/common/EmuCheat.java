package com.dormevex.common;

import android.os.Environment;

import com.dormevex.engine.EmuEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import gba.emulator.games.EmuDef;

/**
 * The cheat list of one ROM, kept as a plain text file under EmuDef.CHEAT_PATH. Each cheat is a
 * line "+name" (enabled) or "-name" (disabled) followed by the lines of its code.
 */
public class EmuCheat {
	public static final String CHEAT_EXT = ".cht";

	public static class CheatCode {
		public String name;
		public String code;
		public boolean enabled;

		@Override
		public String toString() {
			return name;
		}
	}

	private final ArrayList<CheatCode> mList = new ArrayList<CheatCode>();
	private File mFile = null;

	/**
	 * Loads the cheat file of the ROM at romPath. With applyToEngine the enabled codes are handed
	 * to the engine.
	 */
	public boolean init(String romPath, boolean applyToEngine) {
		mList.clear();
		if (romPath == null) return false;

		String name = new File(romPath).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		mFile = new File(Environment.getExternalStorageDirectory().getPath() + EmuDef.CHEAT_PATH + name + CHEAT_EXT);

		if (mFile.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
				CheatCode code = null;
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("+") || line.startsWith("-")) {
						code = new CheatCode();
						code.enabled = line.startsWith("+");
						code.name = line.substring(1);
						code.code = "";
						mList.add(code);
					} else if (code != null && line.trim().length() != 0) {
						code.code += (code.code.length() == 0 ? "" : "\n") + line.trim();
					}
				}
			} catch (IOException e) {
				return false;
			}
		}

		if (applyToEngine) {
			EmuEngine.clearCheatCode();
			for (CheatCode code : mList) {
				if (!code.enabled) continue;
				String line;
				for (int i = 0; (line = getStringLine(code.code, i)) != null; ++i) {
					EmuEngine.addCheatCode(line);
				}
			}
		}
		return true;
	}

	public void uninit(boolean applyToEngine) {
		if (applyToEngine) EmuEngine.clearCheatCode();
		mList.clear();
		mFile = null;
	}

	public boolean saveFile() {
		if (mFile == null) return false;
		mFile.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(mFile)) {
			for (CheatCode code : mList) {
				writer.write((code.enabled ? "+" : "-") + code.name + "\n" + code.code + "\n");
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int getCount() {
		return mList.size();
	}

	public CheatCode getCheatCode(int index) {
		return mList.get(index);
	}

	public boolean add(String name, String code, boolean enabled) {
		if (!isValidCheatCode(code)) return false;

		CheatCode cheat = new CheatCode();
		cheat.name = name;
		cheat.code = code;
		cheat.enabled = enabled;
		mList.add(cheat);
		return true;
	}

	public void remove(int index) {
		mList.remove(index);
	}

	/**
	 * Line number index of text, or null past its last line.
	 */
	public static String getStringLine(String text, int index) {
		String[] lines = text.split("\n", -1);
		return (index < lines.length) ? lines[index] : null;
	}

	/**
	 * True when the code has at least one line and the engine accepts every line.
	 */
	public static boolean isValidCheatCode(String code) {
		if (code == null || code.length() == 0) return false;
		String line;
		for (int i = 0; (line = getStringLine(code, i)) != null; ++i) {
			if (!EmuEngine.isValidCheatCode(line)) return false;
		}
		return true;
	}
}
