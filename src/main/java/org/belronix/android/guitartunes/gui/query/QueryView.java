/*
 * Builds the search screen from three multi-select lists (styles, scales, roots) plus a free-text
 * field. It runs a search, the favorites list or the history on a worker thread while a progress
 * dialog is showing. Each worker puts its list in SharedState.results and starts ResultsView. A
 * failing worker stores a message and an optional exception in fields and posts mUpdateResults to
 * the handler, so the error shows on the UI thread. Favorites and history are fetched once and
 * kept in SharedState. Selections and query text are saved before every action and restored on
 * create and after a settings change.
 */
package org.belronix.android.guitartunes.gui.query;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.BaseActivity;
import org.belronix.android.guitartunes.gui.SharedState;
import org.belronix.android.guitartunes.gui.config.ConfigView;
import org.belronix.android.guitartunes.gui.results.ResultsView;
import org.belronix.android.guitartunes.web.YouTubeApi;
import org.json.JSONException;

/**
 * 
 * Class responsible of all query manipulation and interface tasks.
 * 
 */
public class QueryView extends BaseActivity {
	
	/**
	 * 21 fixed roots: seven naturals, then seven sharps, then seven flats. This order is the order
	 * shown in the roots list.
	 */
	private static final String[] ROOTS = { "C", "D", "E", "F", "G", "A", "B", "C#", "D#", "E#", "F#", "G#", "A#", "B#", "Cb", "Db", "Eb", "Fb", "Gb", "Ab", "Bb" };
	/**
	 * The same id is passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	private static final int ID_DIALOG_SEARCHING = 1;
	
	/**
	 * These arrays are replaced whenever initializeLists runs. The click listeners read the fields
	 * at click time, so they always act on the current arrays.
	 */
	private SelectableObject[] styles;
	private SelectableObject[] scales;
	private SelectableObject[] roots;
	/**
	 * Each adapter wraps the array of the same name. Both are rebuilt together, so a toggle
	 * followed by notifyDataSetChanged redraws the right list.
	 */
	private ValuesAdapter stylesAdapter;
	private ValuesAdapter scalesAdapter;
	private ValuesAdapter rootsAdapter;
	/**
	 * Created while the activity is constructed, on the UI thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Reads e and message when it runs, not when it is posted. Workers set both fields just before
	 * posting. A null exception shows the message alone.
	 */
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
           if(e != null)
        	   error(message, e);
           else
        	   error(message);
        }
    };
    private Exception e;
    private String message;
    
	
	/**
	 * Initializes query window and performs view action bindings.
	 */
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // set the main view
	    setContentView(R.layout.query_screen);
	    
	    // load last played and favorites in the background
	    Thread t = new Thread() {
			
			@Override
			public void run() {
				// Warms the favorites and history caches. A failure here is ignored and leaves the
				// SharedState field null, so a later button press retries the fetch. If the
				// history fetch throws, favorites are not attempted in this thread.
				try{
					loadLastPlayedDirectly();
					loadFavoritesDirectly();
				}catch(Exception e){ // swallow
				}
			}
		};
		// The fetch runs while the lists below are being built. The synchronized loaders keep it
		// from overlapping a fetch started by a button.
		t.start();
	    
	    // get handles on xml view objects
	    final ListView stylesList = (ListView) findViewById(R.id.stylesList);
	    final ListView scalesList = (ListView) findViewById(R.id.scalesList);
	    final ListView rootsList = (ListView) findViewById(R.id.rootsList);
	    
	    // initialize lists
	    initializeLists();
	    
	    // initiate ads
	    initAdds();
	    
	    // set click listeners
	    stylesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Toggles the tapped entry in place. notifyDataSetChanged makes the adapter redraw
				// it, and the header colour is then rechecked.
				styles[pos].setSelected(!styles[pos].selected);
                stylesAdapter.notifyDataSetChanged();
                
                final TextView stylesListTitle = (TextView) findViewById(R.id.stylesListTitle);
                checkHeaderHighlight(styles, stylesListTitle);
			}
        });
	    scalesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				scales[pos].setSelected(!scales[pos].selected);
                scalesAdapter.notifyDataSetChanged();
                
                final TextView scalesListTitle = (TextView) findViewById(R.id.scalesListTitle);
                checkHeaderHighlight(scales, scalesListTitle);
			}
        });
	    rootsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				roots[pos].setSelected(!roots[pos].selected);
                rootsAdapter.notifyDataSetChanged();
                
                final TextView rootsListTitle = (TextView) findViewById(R.id.rootsListTitle);
                checkHeaderHighlight(roots, rootsListTitle);
			}
        });
	    
	    // setup Query button
	    final Button query = (Button) findViewById(R.id.queryButton);
		// User state is saved first, so the selections persist even when the search later fails.
		query.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// save user entries
            	saveUserState();
            	
            	// get the user entries
            	final List<String> selectedStyles = getSelectedStyles();
            	final List<String> selectedScales = getSelectedScales();
            	final List<String> selectedRoots = getSelectedRoots();
            	final EditText queryText = (EditText) findViewById(R.id.queryAditional);
            	final String query = queryText.getText().toString();
            	
            	// set title
            	SharedState.resultsTitle = "Search Results";
            	
            	// launch search operation
            	search(query, selectedRoots, selectedStyles, selectedScales);
            }
        });
		
		// add listener to favorites button
		final Button favorites = (Button) findViewById(R.id.favoritesButton);
		favorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
            	// save user entries
            	saveUserState();
            	
            	// The results title "Favorites" is set inside the worker, and only when a list was
            	// obtained.
            	loadFavorites();
            	
            }
        });
		
		// add listener to last played button
		final Button lastPlayed = (Button) findViewById(R.id.lastPlayedButton);
		lastPlayed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// set title
            	SharedState.resultsTitle = "History";
            	
            	// save user entries
            	saveUserState();
            	
            	// The "History" title is set before the worker starts, so it changes even if
            	// loading fails.
            	loadLastPlayed();
            }            
        });
		
		// update view entries (roots, scales, styles)
		setLastUserState();
	    
	}
	
	/**
	 * Highlights selected header title
	 * @param objects - list to check
	 * @param header - list title 
	 */
	private void checkHeaderHighlight(SelectableObject[] objects,
			TextView header) {
		// Turns the header white as soon as one entry is selected, otherwise grey. For example,
		// [false, true] turns white at index 1, while an empty or all-false array stays grey.
		for(int i=0; i != objects.length; i++){
			if(objects[i].selected){
				header.setTextColor(Color.WHITE);
				return;
			}
		}
		
		header.setTextColor(Color.parseColor("#bbbbbb"));
	}
	
	/**
	 * Initializes the styles, scales and roots lists
	 */
	private void initializeLists() {
		// get handles on xml view objects
	    final ListView stylesList = (ListView) findViewById(R.id.stylesList);
	    final ListView scalesList = (ListView) findViewById(R.id.scalesList);
	    final ListView rootsList = (ListView) findViewById(R.id.rootsList);
	    
	    // build selectable objects
	    styles = getObjects(getStyles());
	    // Like styles above, each list gets new, unselected objects, so earlier selections are
	    // lost until setLastUserState marks them again.
	    scales = getObjects(getScales());
	    roots = getObjects(ROOTS);
	    
	    // set adapters
	    stylesAdapter = new ValuesAdapter(this, android.R.layout.simple_list_item_1, styles);
	    scalesAdapter = new ValuesAdapter(this, android.R.layout.simple_list_item_1, scales);
	    rootsAdapter = new ValuesAdapter(this, android.R.layout.simple_list_item_1, roots);
	    
	    // set adapters to view
	    scalesList.setAdapter(scalesAdapter);
	    stylesList.setAdapter(stylesAdapter);
	    rootsList.setAdapter(rootsAdapter);
	    
	}

	/**
	 * Extracts selected scales names
	 */
	private List<String> getSelectedScales(){
		// Keeps list order and returns an empty list when nothing is selected. The roots and
		// styles versions below work the same way.
		List<String> selectedScales = new ArrayList<String>();
		for(SelectableObject obj : scales)
			if(obj.selected)
				selectedScales.add(obj.text);
		return selectedScales;
	}
	
	/**
	 * Extracts selected root names
	 */
	private List<String> getSelectedRoots(){
		List<String> selectedRoots = new ArrayList<String>();
		for(SelectableObject obj : roots)
			if(obj.selected)
				selectedRoots.add(obj.text);
		return selectedRoots;
	}

	/**
	 * Extracts selected styles names
	 */
	private List<String> getSelectedStyles(){
		List<String> selectedStyles = new ArrayList<String>();
		for(SelectableObject obj : styles)
			if(obj.selected)
				selectedStyles.add(obj.text);
		
		return selectedStyles;
	}
	
	/**
	 * Launches search based on passed parameters.
	 * Note: activity spawns on another thread.
	 */
	private void search(final String query, final List<String> roots, final List<String> styles, final List<String> scales) {
		
		// spawn dialog
		showDialog(ID_DIALOG_SEARCHING);		
		
		// run in another thread
		Thread t = new Thread() {			
			public void run() {
				
				// load favorites and last played if needed
				try{
					// The same cache warm-up as at startup, so a search also fills favorites and
					// history. Failures are ignored and do not stop the search.
					loadFavoritesDirectly();
					loadLastPlayedDirectly();
				}catch(Exception e){ // swallow
				}
				
				try { 
					// get videos from youtube
					SharedState.results = YouTubeApi.searchVideo(query, roots, styles, scales);
					
					// if there aren't results
					if(SharedState.results == null){
						// A null result from the API is reported as a fetch failure with no
						// exception attached.
						dismissDialog(ID_DIALOG_SEARCHING);
						e = null;
						message = "Cannot fetch results!";
						mHandler.post(mUpdateResults);
						return;
					}
					
					// spawn result view
					Intent i = new Intent(QueryView.this, ResultsView.class);
					// The results travel through SharedState.results, set above, not through the
					// intent.
					startActivity(i);
				}catch (JSONException e1) {
					// A JSON parsing failure is reported as "no results" rather than as an error
					// with an exception.
					e1.printStackTrace();
					dismissDialog(ID_DIALOG_SEARCHING);
					e = null;
					message = "No results found!";
					mHandler.post(mUpdateResults);
					return;
				}catch (Exception e2) {
					dismissDialog(ID_DIALOG_SEARCHING);
					e = e2;
					message = "Cannot fetch results!";	
					mHandler.post(mUpdateResults);
					return;
				}
				
				// no need for dialog anymore
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();
	}
	
	/**
	 * Initializes SelectableObjects collection from strings
	 */
	private SelectableObject[] getObjects(String[] strings){
		// One unselected object per string, in the same order. An empty input gives an empty
		// array.
		SelectableObject[] objs = new SelectableObject[strings.length];
		for(int i=0; i != strings.length; i++)
			objs[i] = new SelectableObject(strings[i]);
		return objs;
	}
	
	/**
	 * Loads favorites in the same thread
	 */
	private synchronized void loadFavoritesDirectly() throws Exception{
		// Fetches only while the cache is null, so favorites are loaded at most once after a
		// successful fetch. The method is synchronized on the activity, and so is
		// loadLastPlayedDirectly, so the startup thread and a button's worker never fetch at the
		// same time.
		if(SharedState.favoriteVideos != null)
			return;
		
		// load
		SharedState.favoriteVideos = YouTubeApi.fetchVideos(getFavVideos());
	}
	
	/**
	 * Loads favorites in another thread
	 */
	private void loadFavorites() {
		// spawn dialog
		showDialog(ID_DIALOG_SEARCHING);	
				
		Thread t = new Thread() {			
			public void run() {
				try{
					loadFavoritesDirectly();
					
					// The results and the favorites cache now point to the same list object.
					SharedState.results = SharedState.favoriteVideos;
					
					// if there aren't results
					if(SharedState.results == null){
						// The fetch may return null without throwing; this is reported like a
						// failed fetch.
						dismissDialog(ID_DIALOG_SEARCHING);
						e = null;
						message = "Cannot fetch results!";
						mHandler.post(mUpdateResults);
						return;
					}
					
					SharedState.resultsTitle = "Favorites";
					
					// show it
					Intent i = new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} catch (Exception e1) {
					dismissDialog(ID_DIALOG_SEARCHING);	
					e = e1;
					message = "Cannot fetch data!";
					mHandler.post(mUpdateResults);
				}
				
				// no need for dialog anymore
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();
	}
	
	/**
	 * Loads last played objects
	 */
	private synchronized void loadLastPlayedDirectly() throws Exception{
		// The same fetch-once cache rule as for favorites, applied to the history list.
		if(SharedState.lastPlayedVideos != null)
			return;
		
		// load
		SharedState.lastPlayedVideos = YouTubeApi.fetchVideos(getLastPlayedVideos());
	}
	
	/**
	 * Loads the last played objects
	 */
	private void loadLastPlayed() {
		// spawn dialog
		showDialog(ID_DIALOG_SEARCHING);	
		
		Thread t = new Thread() {			
			public void run() {
				try{
					loadLastPlayedDirectly();
					
					// As with favorites, the results refer to the same list object as the history
					// cache.
					SharedState.results = SharedState.lastPlayedVideos;
					
					// if there aren't results
					if(SharedState.results == null){
						e = null;
						message = "Cannot fetch data!";
						dismissDialog(ID_DIALOG_SEARCHING);	
						mHandler.post(mUpdateResults);
						return;
					}
					
					// show it
					Intent i = new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} catch (Exception e1) {
					dismissDialog(ID_DIALOG_SEARCHING);	
					e = e1;
					message = "Cannot fetch data!";
					mHandler.post(mUpdateResults);
					return;
				}
				
				dismissDialog(ID_DIALOG_SEARCHING);	
			}
		};
		t.start();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// ensure proper state of the application
		try{
			// dismissDialog throws when the dialog was never shown on this activity, so the catch
			// covers the case of no search in progress.
			dismissDialog(ID_DIALOG_SEARCHING);			
		} catch(Exception e){
			// swallow obviously progress dialog is not activated
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is indeterminate and cancelable. Cancelling only closes the dialog; nothing
		// stops the worker thread, which may still open the results.
		if (id == ID_DIALOG_SEARCHING) {
	        ProgressDialog dialog = new ProgressDialog(this);  
		     
	        dialog.setTitle("Please wait...");
	        dialog.setMessage("Fetching data...");
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(true);		  
	     
	        return dialog;
	    }
	    return super.onCreateDialog(id);
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
	    switch (item.getItemId()) {
	        // Opens the settings screen. When it returns, onResume checks the refresh flag that
	        // Save sets.
	        case R.id.settings:
	        	// start config activity
				Intent i = new Intent(QueryView.this, ConfigView.class);
				startActivity(i);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Rebuilds the lists only when settings were saved, then restores the saved selections. The
	 * flag is cleared afterwards, so later resumes keep the current lists.
	 */
	protected void onResume(){
		super.onResume();
		
		// if the config screen has indicated that the view should be refreshed
        // then initialize the collections
		if(SharedState.refreshView){
	 	
        	// initialize lists
        	initializeLists();
        	
        	// set values
        	setLastUserState();
        	
        	// no need for further refreshes
        	SharedState.refreshView = false;
		}
	}
	
	/**
	 * Collects the same values the query button uses and stores them through saveLastValues, so
	 * setLastUserState can restore them.
	 */
	private void saveUserState() {
    	final List<String> selectedStyles = getSelectedStyles();
    	final List<String> selectedScales = getSelectedScales();
    	final List<String> selectedRoots = getSelectedRoots();
    	final EditText queryText = (EditText) findViewById(R.id.queryAditional);
    	final String query = queryText.getText().toString();
    	
    	// save
		saveLastValues(query, selectedRoots, selectedStyles, selectedScales);
	}

	/**
	 * Marks an entry selected only when its exact text is among the saved values. Saved values no
	 * longer present in a list are ignored; for example, saved roots ["C#"] select only the C#
	 * entry.
	 */
	private void setLastUserState(){
		List<String> lastRoots = getLastRoots();
		List<String> lastStyles = getLastStyles();
		List<String> lastScales = getLastScales();
		
		// set selected objects
		for(SelectableObject root : roots)
			root.selected = lastRoots.contains(root.text);
		for(SelectableObject style : styles)
			style.selected = lastStyles.contains(style.text);
		for(SelectableObject scale : scales)
			scale.selected = lastScales.contains(scale.text);
		
		// set query
		final EditText queryText = (EditText) findViewById(R.id.queryAditional);
		queryText.setText(getLastQuery());
		
		// checks and updates header titles text color
		final TextView scalesListTitle = (TextView) findViewById(R.id.scalesListTitle);
        final TextView stylesListTitle = (TextView) findViewById(R.id.stylesListTitle);
        final TextView rootsListTitle = (TextView) findViewById(R.id.rootsListTitle);
        
		// Headers are recoloured after restoring, since selections changed without any click.
		checkHeaderHighlight(scales, scalesListTitle);
        checkHeaderHighlight(styles, stylesListTitle);
        checkHeaderHighlight(roots, rootsListTitle);
	}
}
