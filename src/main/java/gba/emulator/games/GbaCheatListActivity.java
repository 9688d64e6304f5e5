/*
 * Edits one cheat entry in a dialog and turns what the user typed into the form the native engine
 * accepts. Input first passes through convertCodeForm, which regroups whitespace-separated tokens
 * into one code per line. Each line is then cut down to hex digits, re-formatted for its cheat
 * type, and must pass EmuEngine.isValidCheatCode. When the type is unknown, detectCode guesses
 * from the first line and the other types are tried in turn. The chosen type is shared with the
 * dialog's spinner through mCheatType.
 */
package gba.emulator.games;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dormevex.common.CheatListActivity;
import com.dormevex.common.EmuCheat;
import com.dormevex.engine.EmuEngine;

public class GbaCheatListActivity extends CheatListActivity {
	/**
	 * These values double as spinner positions in title_array_cheat_code_type, so their order must
	 * match that array.
	 */
	public static final int GBA_CHEAT_CODE_UNKNOWN = 0;
	public static final int GBA_CHEAT_CODE_RAW = 1;
	public static final int GBA_CHEAT_CODE_GS = 2;
	public static final int GBA_CHEAT_CODE_GS3 = 3;
	public static final int GBA_CHEAT_CODE_CB = 4;
	
	private int mCheatType = GBA_CHEAT_CODE_UNKNOWN;
	
	/**
	 * Keeps only the characters 0-9 and uppercase A-F, so lowercase letters, dashes and spaces
	 * vanish; for example 12ab-CD becomes 12CD.
	 */
	private static String convertHex(String text){
		String newText = "";
		for(int i = 0; i < text.length(); i++)
			switch(text.charAt(i)){
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
				newText += text.charAt(i);
				break;
			}
		return newText.trim();
	}
	

	/**
	 * Tries the detected type first, then GS3, GS, CB and RAW, skipping the one already tried.
	 * Each attempt passes allowError false, so at most one toast appears, and null means no type
	 * fit.
	 */
	public String convertUnknownCode(String text){
		int type = detectCode(text);
		
		String newText;
		if(type != GBA_CHEAT_CODE_UNKNOWN){
			newText = convertCode(type,text,false);
			if(newText != null) return newText;
		}
		
		if(type != GBA_CHEAT_CODE_GS3){
			newText = convertCode(GBA_CHEAT_CODE_GS3,text,false);
			if(newText != null) return newText;
		}
		
		if(type != GBA_CHEAT_CODE_GS){
			newText = convertCode(GBA_CHEAT_CODE_GS,text,false);
			if(newText != null) return newText;
		}
		
		if(type != GBA_CHEAT_CODE_CB){
			newText = convertCode(GBA_CHEAT_CODE_CB,text,false);
			if(newText != null) return newText;
		}
			
		if(type != GBA_CHEAT_CODE_RAW){
			newText = convertCode(GBA_CHEAT_CODE_RAW,text,false);
			if(newText != null) return newText;
		}

		Toast.makeText(this, getResources().getString(R.string.msg_error_invalid_cheat_code2), Toast.LENGTH_SHORT).show();
		return null;
	}

	/**
	 * Uppercases, then splits every line on single spaces into non-empty tokens. A token shorter
	 * than 9 characters is joined with the token after it on one line, and longer tokens stand
	 * alone. Example: 0200000a 1 and aabbccdd11223344 on two lines give 0200000A 1 on one line and
	 * AABBCCDD11223344 on the next.
	 */
	private static String convertCodeForm(String text){
		String newText = "";
		
		text = text.trim().toUpperCase();
		String[] list = text.split("\n");
		
		String paredText = "";
		for(int i = 0; i < list.length; i++){
			String[] list2 = list[i].replace("\r", "").split(" ");
			for(int j = 0; j < list2.length; j++)
				if(list2[j].length() != 0)
					paredText += list2[j] + "\n";
		}
		
		list = paredText.split("\n");
		for(int i = 0; i < list.length; i++){
			if(list[i].length() == 0) continue;

			if(list[i].length() < 9){
				if(newText.length() != 0)
					newText += "\n";
				newText += list[i];

				// Takes the next token as the second half, so it is not tested again as the start
				// of a line.
				i++;
				if(i < list.length)
					newText += " " + list[i];
			} else {
				if(newText.length() != 0)
					newText += "\n";
				newText += list[i];
			}
		}
		
		return newText;
	}

	/**
	 * Converts every non-empty line with the converter for type and joins the results with
	 * newlines. The first line that fails conversion or native validation makes the whole result
	 * null, with a toast only when allowError is set.
	 */
	public String convertCode(int type, String text, boolean allowError){
		if(type == GBA_CHEAT_CODE_UNKNOWN)
			return null;
		
		text = convertCodeForm(text);
		String[] list = text.split("\n");
		if(list == null) return null;
		if(list.length == 0) return null;
		
		String newText = "";
		for(int i = 0; i < list.length; i++){
			text = list[i].trim();
			if(text.length() == 0) continue;
			
			switch(type){
			case GBA_CHEAT_CODE_RAW:
				text = convertToRaw(text);
				break;
			case GBA_CHEAT_CODE_GS:
				text = convertToGS(text);
				break;
			case GBA_CHEAT_CODE_CB:
				text = convertToCB(text);
				break;
			case GBA_CHEAT_CODE_GS3:
				text = convertToGS3(text);
				break;
			default:
				return null;
			}
			
			if(text == null){
				if(allowError)
					Toast.makeText(this, getResources().getString(R.string.msg_error_invalid_cheat_code), Toast.LENGTH_SHORT).show();
				return null;
			}
			
			if(EmuEngine.isValidCheatCode(text) == false){
				if(allowError)
					Toast.makeText(this, getResources().getString(R.string.msg_error_invalid_cheat_code), Toast.LENGTH_SHORT).show();
				return null;
			}
			
			if(newText.length() != 0) newText += "\n";
			newText += text;
		}
		
		return newText;
	}
	
	/**
	 * Accepts 10, 12 or 16 hex digits and puts a colon after the first 8: 0200000012 becomes
	 * 02000000:12.
	 */
	private static String convertToRaw(String text){
		text = convertHex(text);
		int len = text.length();
		if(len != 10 && len != 12 && len != 16) 
			return null;
		
		return text.substring(0,8) + ":" + text.substring(8);
	}
	
	private static String convertToGS(String text){
		text = convertHex(text);
		if(text.length() != 16)
			return null;
		
		return text;
	}
	
	/**
	 * Needs exactly 16 digits, split 8 and 8 by a space.
	 */
	private static String convertToGS3(String text){
		text = convertHex(text);
		if(text.length() != 16)
			return null;
		
		return text.substring(0,8) + " " + text.substring(8);
	}
	
	/**
	 * Needs exactly 12 digits, split 8 and 4 by a space, so 320000011234 becomes 32000001 1234.
	 */
	private static String convertToCB(String text){
		text = convertHex(text);
		if(text.length() != 12)
			return null;
		
		return text.substring(0,8) + " " + text.substring(8);
	}
	
	/**
	 * Inspects only the first raw line, before any regrouping. A colon means RAW; with a space,
	 * length 13 (8+1+4) means CB and 17 (8+1+8) means GS3; exactly 16 characters means GS. Lines
	 * under 9 characters and all other shapes give UNKNOWN.
	 */
	private static int detectCode(String text){
		String[] list = text.split("\n");
		if(list == null) return GBA_CHEAT_CODE_UNKNOWN;
		if(list.length == 0) return GBA_CHEAT_CODE_UNKNOWN;
		
		text = list[0];
		if(text.length() < 9) return GBA_CHEAT_CODE_UNKNOWN;
		
		if(text.contains(":"))
			return GBA_CHEAT_CODE_RAW;
		if(text.contains(" ")){
			if(text.length() == 13) return GBA_CHEAT_CODE_CB;
			if(text.length() == 17) return GBA_CHEAT_CODE_GS3;
		}
		if(text.length() == 16) return GBA_CHEAT_CODE_GS;
		
		return GBA_CHEAT_CODE_UNKNOWN;
	}
	
	@Override
	protected void showCheatCodeDialog(final EmuCheat.CheatCode code){
		LinearLayout view = (LinearLayout)(LayoutInflater.from(this).inflate(R.layout.cheat_dialog_gba, null));
		final EditText textName = (EditText)(view.findViewById(R.id.editTextCheatName));
		final EditText textCode = (EditText)(view.findViewById(R.id.editTextCheatCode));
		Spinner spinnerType = (Spinner)(view.findViewById(R.id.spinnerType));
		
		// Reset for each dialog so an earlier choice does not carry over; an existing code then
		// preselects its detected type.
		mCheatType = GBA_CHEAT_CODE_UNKNOWN;
		// Set initial value.
		textName.setText(R.string.title_new_cheat_code);
		if(code != null){
			if(code.name != null)
				textName.setText(code.name);
			if(code.code != null){
				textCode.setText(code.code);
				mCheatType = detectCode(code.code);
			}
		}
		textName.selectAll();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.title_array_cheat_code_type));
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerType.setAdapter(adapter);
	    spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCheatType = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mCheatType = GBA_CHEAT_CODE_UNKNOWN;
			}
		});
	    // Selects the detected type; from here on mCheatType follows the spinner.
	    spinnerType.setSelection(mCheatType);
	    
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setView(view);
		dlg.setTitle((code==null) ? R.string.menu_add : R.string.menu_edit);
		dlg.setPositiveButton(R.string.button_ok, null);
		dlg.setNeutralButton(R.string.menu_help, null);
		dlg.setNegativeButton(R.string.button_cancel, null);
		// Buttons exist only after show(). The OK and Help listeners below replace the defaults,
		// so those buttons no longer dismiss the dialog on their own, and OK closes it only after
		// a valid code is stored.
		final AlertDialog dlg2 = dlg.show();

		// set callback
		dlg2.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = textName.getText().toString();
				String newCode = textCode.getText().toString();

				if(mCheatType == GBA_CHEAT_CODE_UNKNOWN)
					newCode = convertUnknownCode(newCode);
				else 
					newCode = convertCode(mCheatType,newCode,true);

				if(newCode == null) return;

				if(code == null){
					if(mCheat.add(name, newCode, true) == false){
						Toast.makeText(GbaCheatListActivity.this, R.string.msg_error_add_cheat, Toast.LENGTH_SHORT).show();
						return;
					}

					// A successful add appends the entry, so the new one sits at the last index;
					// this local code shadows the parameter, which is null in this branch.
					int i = mCheat.getCount()-1;
					EmuCheat.CheatCode code = mCheat.getCheatCode(i);
					mAdapter.add(code);
					mAdapter.notifyDataSetChanged();
					if(code.enabled){
						ListView listView = (ListView)(findViewById(R.id.listView_cheat));
						listView.setItemChecked(i, true);
					}
				} else {
					// Editing changes the existing entry in place and refreshes the list.
					code.name = name;
					code.code = newCode;
					mAdapter.notifyDataSetChanged();
				}
				dlg2.dismiss();
			}
		});

		// Help opens over the edit dialog without dismissing it.
		dlg2.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
	}
}
