/*
 * Drives the cheat list screen the way a user does. Each test starts the emulator on a generated
 * ROM and opens the list from the main menu. It then works the list's add and edit dialog, its
 * context menu and its check boxes. The helpers fill the newest dialog (type, add), fake a
 * context-menu row (context) and print the whole list as one string (rows), so one assertion can
 * compare a whole list. Cheats survive destroying and reopening the list. They reach the engine
 * when the main activity receives the list's result, not before.
 */
package gba.emulator.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dormevex.common.EmuCheat;
import com.dormevex.engine.ShadowGbaEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static gba.emulator.games.GbaCheatListActivity.*;
import static gba.emulator.games.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheatTest {
	private File mRom;
	private ActivityController<MainActivity> mEmuController;
	private MainActivity mEmu;
	/**
	 * Kept by openList so a test can hand the list's result back to the emulator with the same
	 * intent.
	 */
	private ShadowActivity.IntentForResult mRequest;

	@Before
	public void setUp() throws IOException {
		// rom() also resets ShadowGbaEngine, so each test starts from a fresh engine.
		mRom = rom("game.gba");
		mEmuController = start(mRom);
		mEmu = mEmuController.get();
	}

	/**
	 * Checks the request (code 4, with the ROM path as the "path" extra) and builds the list from
	 * that same intent, so a reopened list shows the same cheats.
	 */
	private ActivityController<GbaCheatListActivity> openList() {
		menu(mEmu, R.id.menu_main_cheat);
		mRequest = shadowOf(mEmu).getNextStartedActivityForResult();
		assertEquals(4, mRequest.requestCode);
		assertEquals(mRom.getPath(), mRequest.intent.getStringExtra("path"));
		return Robolectric.buildActivity(GbaCheatListActivity.class, mRequest.intent).setup();
	}

	/**
	 * Fills the newest dialog, which is the add or edit dialog just opened, and presses OK. It
	 * returns that dialog so a caller can check that it stays open after a refusal.
	 */
	private static AlertDialog type(String name, String code, int type) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextCheatName)).setText(name);
		((EditText) dialog.findViewById(R.id.editTextCheatCode)).setText(code);
		Spinner spinner = dialog.findViewById(R.id.spinnerType);
		spinner.setSelection(type);
		// Calls the spinner's selection listener directly, so the dialog takes the chosen type
		// before OK is pressed.
		shadowOf(spinner).getItemSelectedListener().onItemSelected(spinner, null, type, type);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted work, such as the refreshed list or a toast, before anything is asserted.
		idle(0);
		return dialog;
	}

	private static AlertDialog add(GbaCheatListActivity list, String name, String code, int type) {
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cheatlist_add));
		return type(name, code, type);
	}

	/**
	 * A RoboMenuItem has no menu info, so it is subclassed to return an AdapterContextMenuInfo
	 * whose position (and id) picks the row.
	 */
	private static void context(GbaCheatListActivity list, int id, final int position) {
		list.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/**
	 * Each row becomes '+' or '-' for its check state, then the item's text, '=' and its stored
	 * code, ending with ';'. A checked raw cheat gives "+Raw=02000000:12;", and an empty list
	 * gives "".
	 */
	private static String rows(GbaCheatListActivity list) {
		ListView view = list.findViewById(R.id.listView_cheat);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); ++i) {
			EmuCheat.CheatCode code = (EmuCheat.CheatCode) view.getAdapter().getItem(i);
			rows.append(view.isItemChecked(i) ? "+" : "-").append(code).append('=').append(code.code).append(';');
		}
		return rows.toString();
	}

	@Test
	public void cheatsOfEachTypeAreAddedEditedEnabledDeletedAndKept() {
		ActivityController<GbaCheatListActivity> controller = openList();
		GbaCheatListActivity list = controller.get();
		// Each new cheat comes out checked and normalised. Raw "02000000 12" gains a colon, the
		// spaced GS input is stored unspaced, the unspaced GS3 input gains a space, and lower-case
		// hex becomes upper case.
		add(list, "Raw", "02000000 12", GBA_CHEAT_CODE_RAW);
		add(list, "GS", "12345678 90abcdef", GBA_CHEAT_CODE_GS);
		add(list, "GS3", "1234567890ABCDEF", GBA_CHEAT_CODE_GS3);
		add(list, "CB", "12345678 9abc", GBA_CHEAT_CODE_CB);
		add(list, "Auto", "02000000:1234\n03000000:12345678", GBA_CHEAT_CODE_UNKNOWN);
		assertEquals("+Raw=02000000:12;+GS=1234567890ABCDEF;+GS3=12345678 90ABCDEF;+CB=12345678 9ABC;"
				+ "+Auto=02000000:1234\n03000000:12345678;", rows(list));

		// Row 3 is the CB cheat, so the edit dialog must come up filled with its stored code and
		// type.
		context(list, R.id.menu_cheatlist_edit, 3);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("12345678 9ABC", ((EditText) edit.findViewById(R.id.editTextCheatCode)).getText().toString());
		assertEquals(GBA_CHEAT_CODE_CB, ((Spinner) edit.findViewById(R.id.spinnerType)).getSelectedItemPosition());
		type("CodeBreaker", "87654321 4321", GBA_CHEAT_CODE_CB);
		// Clicking row 1 unchecks GS. Deleting row 0 then removes Raw, so every later row moves up
		// one place.
		shadowOf((ListView) list.findViewById(R.id.listView_cheat)).performItemClick(1);
		context(list, R.id.menu_cheatlist_delete, 0);
		String kept = "-GS=1234567890ABCDEF;+GS3=12345678 90ABCDEF;+CodeBreaker=87654321 4321;+Auto=02000000:1234\n03000000:12345678;";
		assertEquals(kept, rows(list));

		// The list is destroyed and a new one is opened; the same rows and check states must come
		// back.
		controller.pause().stop().destroy();
		assertEquals(kept, rows(openList().get()));
	}

	@Test
	public void invalidOrEmptyCodeIsRefusedWithItsToast() {
		GbaCheatListActivity list = openList().get();
		// This raw code is refused with the first message, and its dialog stays open so the user
		// can correct it.
		AlertDialog dialog = add(list, "Bad", "02000000 1234567", GBA_CHEAT_CODE_RAW);
		assertEquals(list.getString(R.string.msg_error_invalid_cheat_code), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Auto-detection that finds no known form gives a second message, and an empty code gives
		// a third; nothing is added in any of these cases.
		add(list, "Bad", "not a code", GBA_CHEAT_CODE_UNKNOWN);
		assertEquals(list.getString(R.string.msg_error_invalid_cheat_code2), ShadowToast.getTextOfLatestToast());
		add(list, "Empty", "", GBA_CHEAT_CODE_GS);
		assertEquals(list.getString(R.string.msg_error_add_cheat), ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(list));
	}

	@Test
	public void backAsksFirstOnlyWhileACheatIsEnabled() {
		ActivityController<GbaCheatListActivity> controller = openList();
		GbaCheatListActivity list = controller.get();
		add(list, "Raw", "02000000:12", GBA_CHEAT_CODE_RAW);
		// With a checked cheat, back shows a confirmation instead of finishing.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.msg_cheat_confirm), shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(list.isFinishing());
		controller.pause().stop().destroy();

		GbaCheatListActivity second = openList().get();
		// The reopened list still has the cheat checked; unchecking it lets back finish at once.
		shadowOf((ListView) second.findViewById(R.id.listView_cheat)).performItemClick(0);
		second.onBackPressed();
		assertTrue(second.isFinishing());
	}

	@Test
	public void enabledCodesReachTheEngineOnReturnAndLeaveItOnExit() {
		ActivityController<GbaCheatListActivity> controller = openList();
		GbaCheatListActivity list = controller.get();
		add(list, "Two lines", "02000000:12\n03000000:1234", GBA_CHEAT_CODE_RAW);
		add(list, "Off", "12345678 9ABC", GBA_CHEAT_CODE_CB);
		add(list, "GS", "1234567890ABCDEF", GBA_CHEAT_CODE_GS);
		// Unchecks "Off", the CB cheat.
		shadowOf((ListView) list.findViewById(R.id.listView_cheat)).performItemClick(1);
		controller.pause().stop().destroy();
		// Closing the list alone hands nothing to the engine.
		assertEquals(Arrays.asList(), ShadowGbaEngine.getCheatCodes());
		// RESULT_OK reaches the main activity, and each checked cheat goes to the engine one line
		// per entry, in list order. The two-line raw cheat gives two entries, and the unchecked CB
		// cheat gives none.
		shadowOf(mEmu).receiveResult(mRequest.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("02000000:12", "03000000:1234", "1234567890ABCDEF"), ShadowGbaEngine.getCheatCodes());
		// Closing the emulator leaves the engine with no cheat codes.
		mEmuController.pause().stop().destroy();
		assertEquals(Arrays.asList(), ShadowGbaEngine.getCheatCodes());
	}

	@Test
	public void codeConversionRules() {
		GbaCheatListActivity list = openList().get();
		// the detected type goes first, then GS3, GS, CB and RAW
		assertEquals("1234567890ABCDEF", list.convertUnknownCode("1234567890ABCDEF"));
		assertEquals("12345678 90ABCDEF", list.convertUnknownCode("12345678 90abcdef"));
		// Twelve digits with no separator come out in CB layout, "02000000 1234", because CB is
		// tried before RAW. Ten digits fit RAW only and gain a colon.
		assertEquals("02000000 1234", list.convertUnknownCode("020000001234"));
		assertEquals("02000000:1234", list.convertUnknownCode("02000000:1234"));
		assertEquals("02000000:12", list.convertUnknownCode("0200000012"));
		// short tokens pair with the next one; one bad line fails the whole code
		assertEquals("02000000:12\n03000000:34", list.convertCode(GBA_CHEAT_CODE_RAW, "02000000 12 03000000\r\n34", true));
		// One malformed line is enough to reject a two-line code. In the line above, "\r\n" splits
		// tokens like a space does: 02000000 pairs with 12 and 03000000 with 34.
		assertNull(list.convertCode(GBA_CHEAT_CODE_RAW, "02000000:12\n0300:1", false));
		// Asked for the UNKNOWN type, convertCode gives null; a CB-shaped code asked for as GS
		// gives null too.
		assertNull(list.convertCode(GBA_CHEAT_CODE_UNKNOWN, "02000000:12", true));
		assertNull(list.convertCode(GBA_CHEAT_CODE_GS, "12345678 9ABC", true));
	}
}
