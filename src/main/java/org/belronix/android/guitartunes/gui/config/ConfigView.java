/*
 * Runs the settings screen. It fills the form from the stored values and writes the edited values
 * to the activity's private shared preferences only when Save succeeds. Save has to parse the
 * history size as an integer before anything is committed. On success it sets
 * SharedState.refreshView, so the query screen rebuilds its lists the next time it resumes. Cancel
 * and Defaults never write preferences: Cancel just closes, and Defaults only refills the fields,
 * which still need Save.
 */
package org.belronix.android.guitartunes.gui.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.StringTokenizer;

import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.BaseActivity;
import org.belronix.android.guitartunes.gui.SharedState;

public class ConfigView extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
	    
	    // get handles on view objects
		final CheckBox loadPreviewsCheck = (CheckBox) findViewById(R.id.loadPreviews);
		final EditText lastPlayedText = (EditText) findViewById(R.id.lastPlayedText);
		final EditText scalesText = (EditText) findViewById(R.id.scalesText);
		final EditText stylesText = (EditText) findViewById(R.id.stylesText);
		final Button saveButton = (Button) findViewById(R.id.save);
		final Button cancelButton = (Button) findViewById(R.id.cancel);
		final Button defaultButton = (Button) findViewById(R.id.defaults);
		
		// export favorites to sd card
        final Button exportSdButton = (Button) findViewById(R.id.exportSdButton);
        exportSdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	exportFavToSdCard();
            }
        });
		
		// import favorites from sd card
        final Button importSdButton = (Button) findViewById(R.id.importFromSdButton);
        importSdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	importFavFromSdCard();
            }
        });
		
        // initialize views with values
		loadPreviewsCheck.setChecked(getLoadPreviews());
		stylesText.setText(getStylesText());
		// The stored history size is an int, so it is turned into text for the edit field; Save
		// parses it back.
		lastPlayedText.setText(Integer.toString(getLastPlayedNumber()));
		scalesText.setText(getScalesText());

		// set listeners
		saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	
            	// retrieve preferences
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            	SharedPreferences.Editor editor = settings.edit();
            	
            	// retrieve values
            	String scale = scalesText.getText().toString();
            	String style = stylesText.getText().toString();
            	
            	// set values
        		editor.putString(PREF_SCALES, scale);
        		editor.putString(PREF_STYLES, style);
        		editor.putBoolean(PREF_LOAD_PREVIEWS, loadPreviewsCheck.isChecked());
        		
        		// try to set history size
        		try{
        			String lastPlayedNumberText = lastPlayedText.getText().toString();
        			// Integer.parseInt rejects anything that is not a plain optional sign followed
        			// by digits, so inputs such as " 10", "10.5" or "" throw and land in the
        			// catch.
        			int lastPlayedNumber = Integer.parseInt(lastPlayedNumberText);
        			editor.putInt(PREF_NUMBER_LAST_PLAYED, lastPlayedNumber);
        		}
        		catch(Exception e){
        			error("Invalid last played number! Insert an integer!");
        			// Returning here skips commit and finish, so every edit made to the editor
        			// above is discarded and the screen stays open for correction.
        			return;
        		}

        		// indicate to other windows to refresh their state
        		SharedState.refreshView = true;
        		
        		// The editor's changes reach storage only here. The refresh flag is set just
        		// before, and both happen only after the history size has parsed.
        		editor.commit();
            	
            	// Closing returns to the previous screen. If that is the query screen, its
            	// onResume sees the refresh flag.
            	finish();
            }        	
        });
		
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	finish();
            }        	
        });
        
        defaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// set default values
                scalesText.setText(getDefaultsScalesText());
                stylesText.setText(getDefaultsStylesText());
                loadPreviewsCheck.setChecked(true);
                // Defaults only change the widgets. Pressing Cancel afterwards leaves the stored
                // preferences as they were.
                lastPlayedText.setText("10");
            }
        });
	}
	
	/**
	 * Splits on single spaces only and joins the pieces, so "a b  c" becomes "abc". Tabs and other
	 * whitespace are kept.
	 */
	public String removeSpaces(String s) {
		  StringTokenizer st = new StringTokenizer(s," ",false);
		  String t=""; 
		  while (st.hasMoreElements()) t += st.nextElement();
		  return t;
	}
}
