/*
 * Provides shared behavior for the app's activities: reading and writing comma-separated lists in
 * a private preferences file, and keeping the in-memory recent and favorite video lists in
 * SharedState in step with it. Favorites and recently played videos are stored as comma-joined
 * ids. The save methods read the static lists in SharedState, so those lists must be set before
 * saving. Export, import and e-mail sharing run on background threads behind a progress dialog,
 * and they report back through displayToastMessage, which posts a toast to the UI thread via a
 * Handler.
 */
package org.belronix.android.guitartunes.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.model.Video;
import org.belronix.android.guitartunes.utils.FileIO;

/**
 * Base for the app's screens: preference storage of styles, scales, favorites and last-played ids,
 * plus dialogs, toasts, export and import.
 */
public class BaseActivity extends Activity {

    /**
     * Reads whether previews should be loaded, which defaults to true when the preference was
     * never written.
     */
    protected boolean getLoadPreviews() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getBoolean(PREF_LOAD_PREVIEWS, true);
    }

    public static final String PREF_LOAD_PREVIEWS = "PREVIEWS";

    public static final String PREF_STYLES = "STYLES";
    /**
     * Fallback used only when no styles value is stored; an empty stored string is kept and yields
     * no styles rather than these defaults.
     */
    private static final String DEFAULT_STYLES = "Blues,Jazz,Rock,Hard Rock,Pop,Metal,Dance,Country,Funk,Fusion,Latin,Rap,Hip Hop";
    protected String getDefaultsStylesText() {
        return DEFAULT_STYLES;
    }
    protected String getStylesText() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getString(PREF_STYLES, DEFAULT_STYLES);
    }
    /**
     * Splits the stored styles on the separator and sorts them alphabetically, so "Rock,Blues"
     * gives [Blues, Rock]. An empty string is handled on its own because splitting it would give
     * one empty entry.
     */
    protected String[] getStyles() {
        String styles = getStylesText();
        String[] stylesArray;
        if (styles.length() == 0) {
            stylesArray = new String[0];
        } else {
            stylesArray = styles.split(SEPARATOR);
            Arrays.sort(stylesArray);
        }
        return stylesArray;
    }

    public static final String PREF_SCALES = "SCALESN";
    private static final String DEFAULT_SCALES = "Major,Minor,Pentatonic,Ionian,Dorian,Phrygian,Lydian,Mixolydian,Aeolian,Locrian";
    protected String getDefaultsScalesText() {
        return DEFAULT_SCALES;
    }
    protected String getScalesText() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getString(PREF_SCALES, DEFAULT_SCALES);
    }
    /**
     * Parses the same way as getStyles but keeps the stored order, so the defaults come back as
     * Major, Minor, Pentatonic and so on.
     */
    protected String[] getScales() {
        String scales = getScalesText();
        String[] scalesArray;
        if (scales.length() == 0) {
            scalesArray = new String[0];
        } else {
            scalesArray = scales.split(SEPARATOR);
        }
        return scalesArray;
    }

    // Last played
    public static final String PREF_LAST_PLAYED = "LAST_PLAYED";
    public static final String PREF_NUMBER_LAST_PLAYED = "LAST_PLAYED_NUMBER";
    /**
     * Maximum length of the recently played list, which is 10 when the preference is unset.
     */
    protected int getLastPlayedNumber(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getInt(PREF_NUMBER_LAST_PLAYED, 10);
    }
    /**
     * Turns a comma-joined id string into a mutable list. A trailing comma adds no empty entry
     * because String.split drops trailing empty strings, so "a,b," gives [a, b].
     */
    private List<String> parseVideos(String idsString){
        List<String> idsList = null;
        if(idsString.length() == 0){
            idsList = new ArrayList<String>();
        } else{
            String[] ids = idsString.split(SEPARATOR);
            idsList = new ArrayList<String>();
            for(String s : ids){
                idsList.add(s);
            }
        }
        return idsList;
    }
    /**
     * Returns ids only, not Video objects; an absent preference gives an empty list.
     */
    protected List<String> getFavVideos() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String favoritesString = settings.getString(PREF_FAV_VIDEOS, "");
        return parseVideos(favoritesString);
    }
    protected List<String> getLastPlayedVideos() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String playedString = settings.getString(PREF_LAST_PLAYED, "");
        return  parseVideos(playedString);
    }
    /**
     * Appends each video id followed by the separator, so ids a and b become "a,b,", which is the
     * form parseVideos reads back.
     */
    private String buildIdsString(List<Video> videos){
        StringBuilder string = new StringBuilder();
        for(int i=0; i!=videos.size(); i++){
            string.append(videos.get(i).getId());
            if(i<videos.size()){
                string.append(SEPARATOR);
            }
        }
        return string.toString();
    }
    /**
     * Persists the ids of SharedState.favoriteVideos. That list must be non-null here, since
     * buildIdsString calls size() on it, and commit() writes synchronously.
     */
    protected void saveFavorites() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        List<Video> favVideos = SharedState.favoriteVideos;
        String string = buildIdsString(favVideos);
        editor.putString(PREF_FAV_VIDEOS, string);
        editor.commit();
    }
    protected void saveLastPlayed() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        List<Video> lastPlayed = SharedState.lastPlayedVideos;
        String string = buildIdsString(lastPlayed);
        editor.putString(PREF_LAST_PLAYED, string);
        editor.commit();
    }
    /**
     * Moves v to the front of the recent list. Every entry equal to v is removed first so that v
     * appears once, then v is inserted at index 0 and at most one entry is dropped from the end.
     * With a limit of 10 and ten entries, a new video makes eleven and the oldest one is removed.
     * The list is saved after each call.
     */
    protected void addLastPlayed(Video v) {
        if(SharedState.lastPlayedVideos == null){
            SharedState.lastPlayedVideos = new ArrayList<Video>();
        }
        while(SharedState.lastPlayedVideos.contains(v)){
            SharedState.lastPlayedVideos.remove(v);
        }
        SharedState.lastPlayedVideos.add(0, v);
        if(SharedState.lastPlayedVideos.size() > getLastPlayedNumber()){
            SharedState.lastPlayedVideos.remove(SharedState.lastPlayedVideos.size() - 1);
        }
        saveLastPlayed();
    }

    public static final String PREF_FAV_VIDEOS = "FAV_VIDEOS";
    public static final String PREF_LAST_QUERY = "LAST_QUERY_ADITIONAL";
    protected String getLastQuery() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getString(PREF_LAST_QUERY, "");
    }

    public static final String PREF_LAST_ROOTS = "LAST_ROOTS";
    public static final String PREF_LAST_SCALES = "LAST_SCALES";
    public static final String PREF_LAST_STYLES = "LAST_STYLES";

    /**
     * Stores the last search selections. Each list is written with a trailing separator by
     * getString, and the extra query text is stored as given.
     */
    protected void saveLastValues(String aditionalQuery, List<String> lastRoots, List<String> lastStyles,  List<String> lastScales) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_LAST_ROOTS, getString(lastRoots));
        editor.putString(PREF_LAST_STYLES, getString(lastStyles));
        editor.putString(PREF_LAST_SCALES, getString(lastScales));
        editor.putString(PREF_LAST_QUERY, aditionalQuery);
        editor.commit();
    }
    public List<String> getLastScales() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String string = settings.getString(PREF_LAST_SCALES, "");
        return getStringList(string);
    }
    public List<String> getLastStyles() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String string = settings.getString(PREF_LAST_STYLES, "");
        return getStringList(string);
    }
    public List<String> getLastRoots() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String string = settings.getString(PREF_LAST_ROOTS, "");
        return getStringList(string);
    }
    private String getString(List<String> values){
        StringBuilder sb = new StringBuilder();
        for(String v : values){
            sb.append(v);
            sb.append(SEPARATOR);
        }
        return sb.toString();
    }
    /**
     * Reverses getString, so "A,C," gives [A, C].
     */
    private List<String> getStringList(String s){
        String[] values = s.split(SEPARATOR);
        List<String> list = new ArrayList<String>(values.length);
        for(String v : values){
            list.add(v);
        }
        return list;
    }

    protected void error(String message, Exception e1) {
        e1.printStackTrace();
        error("Error occured: " + e1.getMessage());
    }

    /**
     * Shows an alert titled "Problem"; the OK listener does nothing, so the button only closes the
     * dialog.
     */
    protected void error(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Problem");
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Matches by video name, not by id, using a linear scan; a null favorites list counts as
     * having no favorites.
     */
    protected boolean isVideoFavorite(Video v) {
        if (SharedState.favoriteVideos == null) {
            return false;
        }
        for (int i = 0; i != SharedState.favoriteVideos.size(); i++) {
            if (v.getName().equals(SharedState.favoriteVideos.get(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a plain-text e-mail with one block per video (its name, its URL, then a blank line)
     * and opens the system chooser. The work runs on a new thread, and the progress dialog is
     * dismissed after the chooser is started.
     */
    protected void exportVideosEmail(String title, List<Video> videos){
        final ProgressDialog progressbarDialog = ProgressDialog.show(BaseActivity.this, "Please wait", "Exporting Videos", true);
        Thread t = new Thread() {
            public void run() {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);

                String body = "";
                for (Video v : videos) {
                    String name = v.getName();
                    String url = v.getUrl();
                    body = body + name + "\n" + url + "\n\n";
                }
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

                startActivity(Intent.createChooser(emailIntent, "Emailfile"));
                progressbarDialog.dismiss();
            }
        };
        t.start();

    }

    /**
     * Folder on external storage used by both export and import; FAV_FILENAME is appended to it.
     */
    private static final String PATH = "/GuitarBackingTracks/";
    private static final String FAV_FILENAME = "favorites.csv";
    public static final String PREFS_NAME = "GuitarTunes";
    /**
     * Separator used for every stored list in this class and for the exported favorites file.
     */
    public static final String SEPARATOR = ",";

    /**
     * Writes the stored favorite ids to the SD card file, each followed by a comma. This matches
     * the preference format, so importFavFromSdCard can store the text directly. The progress
     * dialog is dismissed on each of the three paths: folder failure, write failure or success.
     */
    public void exportFavToSdCard() {
        final ProgressDialog progressbarDialog = ProgressDialog.show(BaseActivity.this, "Please wait", "Exporting to the SD card...", true);
        Thread t = new Thread() {
            public void run() {

                boolean success = FileIO.ensureSdCardFolderExists(PATH);
                if (!success) {
                    displayToastMessage("Cannot create folder " + PATH + " in the SD card! Cannot export!");
                    progressbarDialog.dismiss();
                } else {
                    String filename = PATH + FAV_FILENAME;
                    try {
                        File f = FileIO.openSDCardFile(filename);
                        BufferedWriter bw = new BufferedWriter(new FileWriter(f));

                        try {
                            List<String> favVideos = getFavVideos();
                            for (String id : favVideos) {
                                bw.write(id);
                                bw.write(SEPARATOR);
                            }
                        } finally {
                            // Closing in finally releases the writer even if a write throws; that
                            // exception then reaches the outer catch.
                            bw.close();
                        }
                        displayToastMessage("Successfuly exported file " + filename);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressbarDialog.dismiss();
                        displayToastMessage("Cannot create file " + filename + ".\n " + e.getMessage());
                        return;
                    }
                    progressbarDialog.dismiss();
                }
            }
        };
        t.start();
    }

    /**
     * Once the user confirms, reads the whole file and replaces the stored favorites string with
     * its text; choosing "NO" just closes the dialog.
     */
    protected void importFavFromSdCard() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirmation!")
                .setMessage("This will overwrite your favorites! Sure?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progressbarDialog = ProgressDialog.show(BaseActivity.this, "Please wait", "Importing from SD card...", true);
                        Thread t = new Thread() {
                            public void run() {
                                String filename = PATH + FAV_FILENAME;
                                try {
                                    File f = FileIO.openSDCardFile(filename);
                                    FileInputStream fis = new FileInputStream(f);
                                    DataInputStream in = new DataInputStream(fis);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                    String strLine;
                                    String total = "";
                                    try {
                                        while ((strLine = br.readLine()) != null) {
                                            // Lines are joined without line breaks, so a
                                            // single-line file written by exportFavToSdCard is
                                            // stored unchanged.
                                            total += strLine;
                                        }
                                    } finally {
                                        br.close();
                                        in.close();
                                        fis.close();
                                    }

                                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();

                                    editor.putString(PREF_FAV_VIDEOS, total);

                                    editor.commit();
                                    // Clears the in-memory favorites so that stale Video objects
                                    // are not used. Until the list is rebuilt, isVideoFavorite
                                    // returns false.
                                    SharedState.favoriteVideos = null;
                                } catch (Exception e) {
                                    progressbarDialog.dismiss();
                                    displayToastMessage("Cannot load file " + filename + ".\n " + e.getMessage());
                                    return;
                                }
                                progressbarDialog.dismiss();
                                displayToastMessage("Succesfully Imported!");
                            }
                        };
                        t.start();
                    }
                })
                .setNegativeButton("NO", null).show();
    }


    /**
     * Created on the thread that constructs the activity, normally the UI thread, so runnables
     * posted to it run there. The background export and import threads use it to show toasts.
     */
    final Handler mHandler = new Handler();
    protected String message = "";

    /**
     * Reads the message field when it runs, not when it is posted, so a later displayToastMessage
     * call made before it runs replaces the text shown.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    };

    protected void displayToastMessage(String message) {
        this.message = message;
        mHandler.post(mUpdateResults);
    }

	/**
	 * Needs a layout containing the adView id to be set as the content view first; otherwise
	 * findViewById returns null.
	 */
	protected void initAdds() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

}
