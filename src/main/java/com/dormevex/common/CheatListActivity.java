/*
 * An Activity screen for viewing and editing the cheat codes of one ROM, whose path arrives as the
 * "path" intent extra. An EmuCheat instance owns the codes. The ArrayAdapter holds the same
 * CheatCode objects in the same order, and each row's check mark mirrors that code's enabled flag,
 * so one index means the same code in all three. Cheats can be added, edited, toggled and deleted.
 * Changes are saved to file on every pause and released on destroy. Leaving with any cheat enabled
 * asks for confirmation first.
 */
package com.dormevex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gba.emulator.games.R;

public class CheatListActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String INTENT_ROMPATH = "path";

    /**
     * Shared by every handler below and set to null in onDestroy, so nothing may use it after
     * that.
     */
    protected EmuCheat mCheat = new EmuCheat();
    /**
     * Holds the same CheatCode instances that mCheat returns. Edits made to an object therefore
     * show up after notifyDataSetChanged, without re-adding it.
     */
    protected ArrayAdapter<EmuCheat.CheatCode> mAdapter = null;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.cheatlist);

        this.findViewById(R.id.buttonAdd).setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                showCheatCodeDialog(null);
            }
        });
        this.findViewById(R.id.buttonHelp).setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        // The add and help actions can still be reached through the options menu, which offers
        // both.
        boolean bHide = EmuEnvironment.isHoneycombOrLater() && EmuEnvironment.isExistTouchScreen(this);
        if (bHide) {
            this.findViewById(R.id.buttonAdd).setVisibility( View.GONE );
            this.findViewById(R.id.buttonHelp).setVisibility( View.GONE );
        }

        String rompath = this.getIntent().getStringExtra( CheatListActivity.INTENT_ROMPATH );
        mCheat.init(rompath, false);
        initCheatList();
    }

    @Override
    public void onPause() {
        // Saving here also covers leaving through the back confirmation, since finish() leads to
        // onPause.
        mCheat.saveFile();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mCheat.uninit(false);
        mCheat = null;
        super.onDestroy();
    }

    /**
     * Rows show each CheatCode's toString() text with a checkbox.
     */
    private void initCheatList() {
        mAdapter = new ArrayAdapter<EmuCheat.CheatCode>(this,
                android.R.layout.simple_list_item_multiple_choice);

        ListView lv = ((ListView)this.findViewById(R.id.listView_cheat));
        lv.setOnItemClickListener( this );
        lv.setOnCreateContextMenuListener(this);
        // In multiple-choice mode a row tap toggles its check mark before onItemClick runs, which
        // then copies that state into the cheat.
        lv.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
        // Keeps focus off row contents so that taps reach the list's item click handling.
        lv.setItemsCanFocus( false );

        int count = mCheat.getCount();
        for (int i=0; i<count; ++i) {
            EmuCheat.CheatCode code = mCheat.getCheatCode(i);
            mAdapter.add( code );
        }
        // Check marks are set only after the adapter is attached, since positions refer to its
        // rows.
        lv.setAdapter( mAdapter );
        mAdapter.notifyDataSetChanged();
        for (int i=0; i<count; ++i) {
            lv.setItemChecked( i, mCheat.getCheatCode(i).enabled );
        }
    }

    protected void showHelpDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout)inflater.inflate( R.layout.help_dialog, null );
        ((TextView)layout.findViewById(R.id.textView_help)).setText( R.string.msg_cheat_help);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle( R.string.menu_help );
        builder.setPositiveButton(R.string.button_ok, null);
        builder.show();
    }

    /**
     * The loop asks EmuCheat for successive lines until it returns null. It drops empty ones and
     * joins the rest, each trimmed, with a single "\n".
     */
    protected String formatCode(String code) {
        String result = "";
        // Example: "ab12 cd34\r\nef56" becomes "AB12\nCD34\nEF56", so parts separated by spaces
        // are treated as separate lines.
        code = code.toUpperCase().replace("\r", "").replace(" ", "\n");
        for (int index=0; ; ++index) {
            String strCheatLine = EmuCheat.getStringLine(code, index);
            if (strCheatLine == null) {
                break;
            }
            if (strCheatLine.length()==0) {
                continue;
            }
            if (result.length() != 0) {
                result = result + "\n";
            }
            result += strCheatLine.trim();
        }
        return result;
    }

    /**
     * Passing null opens an empty dialog that appends a new cheat. Passing an existing code edits
     * that object in place.
     */
    protected void showCheatCodeDialog(EmuCheat.CheatCode cheatCode) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout)inflater.inflate( R.layout.cheat_dialog, null );
        final EditText editTextName = ((EditText) layout.findViewById(R.id.editTextCheatName));
        final EditText editTextCode = ((EditText) layout.findViewById(R.id.editTextCheatCode));

        // The default name is set first and then selected, so typing replaces it unless an
        // existing name overrides it.
        editTextName.setText(R.string.title_new_cheat_code);
        if (cheatCode != null) {
            if (cheatCode.name != null) {
                editTextName.setText( cheatCode.name );
            }
            if (cheatCode.code != null) {
                editTextCode.setText( cheatCode.code );
            }
        }
        editTextName.selectAll();

        AlertDialog.Builder builder = new AlertDialog.Builder(CheatListActivity.this);
        builder.setView(layout);
        builder.setTitle( cheatCode == null ? R.string.menu_add : R.string.menu_edit );
        builder.setPositiveButton(R.string.button_ok, null);  // for keeping dialog after click button
        builder.setNeutralButton(R.string.menu_help, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        final AlertDialog dlg = builder.show();
        // The button handlers can only be replaced after show(), because the buttons exist from
        // then on. The replacement here dismisses only when the code is valid and has been stored,
        // so the entered text survives an error toast.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener( new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                String name = editTextName.getText().toString();
                String code = editTextCode.getText().toString();
                code = formatCode(code);
                if (!EmuCheat.isValidCheatCode(code)) {
                    Toast.makeText(CheatListActivity.this, R.string.msg_error_invalid_cheat_code, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The name is not checked, so it may be empty.
                if (cheatCode == null) {

                    if (!mCheat.add(name, code, true)) {
                        Toast.makeText(CheatListActivity.this, R.string.msg_error_add_cheat, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The new code is the last entry in mCheat, and the adapter's add puts it at
                    // the same index, which is why that index is used for the check mark.
                    int index = mCheat.getCount() - 1;
                    EmuCheat.CheatCode newCode = mCheat.getCheatCode( index );
                    mAdapter.add( newCode );
                    mAdapter.notifyDataSetChanged();
                    if (newCode.enabled) {
                        ((ListView) findViewById(R.id.listView_cheat)).setItemChecked( index, true );
                    }
                }
                else {
                    // Only the name and code change. The enabled flag and the row's check mark
                    // stay as they were.
                    cheatCode.name = name;
                    cheatCode.code = code;
                    mAdapter.notifyDataSetChanged();
                }

                dlg.dismiss();
            }
        });
        // Shows help on top without closing this dialog, unlike the default neutral-button
        // behaviour.
        dlg.getButton( AlertDialog.BUTTON_NEUTRAL ).setOnClickListener( new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    ///////////////
    // options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.cheatlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_cheatlist_add:
                showCheatCodeDialog(null);
                break;
            case R.id.menu_cheatlist_help:
                showHelpDialog();
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        // Writes the toggled state back into the cheat, so the next save or back press sees it.
        mCheat.getCheatCode( position ).enabled = lv.isItemChecked( position );
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        this.getMenuInflater().inflate( R.menu.cheatlist_ctx, menu );
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Edit and delete both act on the row that was long-pressed. The code is fetched before
        // the switch.
        AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        EmuCheat.CheatCode code = mCheat.getCheatCode( cmi.position );

        switch( item.getItemId() ) {
            case R.id.menu_cheatlist_delete:
                // The adapter removes by object and mCheat by index. Both lists shrink by one at
                // the same position, so the indexes still match.
                mAdapter.remove( code );
                mCheat.remove( cmi.position );
                // The rows below move up one, so their check marks are set from the cheats again.
                ListView lv = (ListView)this.findViewById(R.id.listView_cheat);
                // The bound reaches the new count so the old last row is cleared too. Example:
                // three cheats, delete row 0, count becomes 2; rows 0 and 1 copy the flags of the
                // former rows 1 and 2, and row 2 is set unchecked.
                for (int i=0; i<=mCheat.getCount(); ++i) {
                    lv.setItemChecked( i, i < mCheat.getCount() && mCheat.getCheatCode(i).enabled );
                }
                break;
            case R.id.menu_cheatlist_edit:
                showCheatCodeDialog( code );
                break;
        }

        return super.onContextItemSelected(item);
    }

    //// Back key

    private boolean isEnableCheat() {
        // Stops at the first enabled cheat and returns false for an empty list.
        for (int i=0; i<mCheat.getCount(); ++i) {
            if (mCheat.getCheatCode( i ).enabled)
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The confirmation appears only when at least one cheat is enabled. Cancel keeps the
        // screen open.
        if (!isEnableCheat()) {
            super.onBackPressed();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle( R.string.title_cheat );
            builder.setMessage( R.string.msg_cheat_confirm );
            builder.setNegativeButton( R.string.button_cancel, null );
            builder.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            } );
            builder.show();
        }
    }
}
