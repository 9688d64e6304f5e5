/*
 * Adds GBA-specific menus to the shared emulator activity. One opens the cheat list for the loaded
 * ROM, and a controller dialog edits the virtual pad, turbo and L/R toggle settings.
 */
package gba.emulator.games;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormevex.common.CheatListActivity;
import com.dormevex.common.EmuActivity;
import com.dormevex.engine.EmuEngine;

public class GbaActivity extends EmuActivity {

	@Override
	protected void showCheatListActivity() {
		// goto GbaCheatListActivity
		if(!EmuEngine.isOpened()) return;
		if(!mEnableCheat) return;
		
		// The cheat screen receives the ROM's full path, and its result comes back under
		// REQUEST_CHEAT.
		Intent i = new Intent(this,GbaCheatListActivity.class);
		i.putExtra(CheatListActivity.INTENT_ROMPATH, EmuEngine.getROMFullPath());
		startActivityForResult(i, REQUEST_CHEAT);
	}

	@Override
	protected void showControllerDlg() {
		if(!EmuEngine.isOpened()) return;
		
		boolean checkItemA = (mTurboKeyState & EmuEngine.EMU_PAD1_BUTTON_PRESS_A) != 0;
		boolean checkItemB = (mTurboKeyState & EmuEngine.EMU_PAD1_BUTTON_PRESS_B) != 0;
		// The order must match the entries of title_array_controller_settings, because the
		// listener below switches on the same index.
		boolean[] checkedItems = {mHideVPad, checkItemA, checkItemB, mToggleLR};
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		dlg.setTitle(R.string.menu_main_controller);
		dlg.setPositiveButton(R.string.button_ok, null);
		dlg.setMultiChoiceItems(R.array.title_array_controller_settings, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				switch(which){
				case 0:
					mHideVPad = isChecked;
					// setVPadEnabled gets the inverse because the flag means hidden.
					setVPadEnabled(!mHideVPad);
					break;
				case 1:
					if(isChecked){
						// Turbo flags are GBA button bits: with only A set (0x1), checking B gives
						// 0x3, and unchecking A then leaves 0x2.
						mTurboKeyState |= EmuEngine.EMU_PAD1_BUTTON_PRESS_A;
					} else {
						mTurboKeyState &= ~EmuEngine.EMU_PAD1_BUTTON_PRESS_A;
					}
					setTurbo(mTurboKeyState);
					break;
				case 2:
					if(isChecked){
						mTurboKeyState |= EmuEngine.EMU_PAD1_BUTTON_PRESS_B;
					} else {
						mTurboKeyState &= ~EmuEngine.EMU_PAD1_BUTTON_PRESS_B;
					}
					setTurbo(mTurboKeyState);
					break;
				case 3:
					mToggleLR = isChecked;
					mView.setEnableToggleLR(mToggleLR);
					break;
				}
			}
		});
		dlg.show();
	}
}
