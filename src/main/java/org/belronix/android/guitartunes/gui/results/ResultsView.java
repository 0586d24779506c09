/*
 * Activity that pages through SharedState.results, STEP videos at a time. onCreate copies the
 * results into allVideos and calls loadNext. loadNext copies the page starting at showingIndex
 * into currentlyShowing, moves showingIndex past it, builds a new adapter and updates the buttons.
 * When previews are enabled it also starts a thread that fetches images and posts adapter
 * refreshes through mHandler. Tapping a row plays it, a long press opens an options dialog, and
 * the menu exports all results by email.
 */
package org.belronix.android.guitartunes.gui.results;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.BaseActivity;
import org.belronix.android.guitartunes.gui.SharedState;
import org.belronix.android.guitartunes.gui.info.InfoView;
import org.belronix.android.guitartunes.model.Video;

public class ResultsView extends BaseActivity{

    /**
     * Page size: the number of videos shown at once and the distance showingIndex moves on each
     * page change.
     */
    private static final int STEP = 10;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int OPTIONS_DIALOG = 0;

    private ResultsAdapter adapter;
    /**
     * After each loadNext, this is the index of the first video after the page on screen, not the
     * first one shown.
     */
    private int showingIndex = 0;
    /**
     * Backs the current adapter. It is replaced with a new list on every page change.
     */
    private List<Video> currentlyShowing;
    private List<Video> allVideos;
    /**
     * Row last long-pressed, as an index into currentlyShowing. The dialog's click handler reads
     * it when an option is picked.
     */
    private int longClickPos;
    /**
     * These labels are shown as the dialog items and also compared in the click handler to choose
     * the action, so the display text and the logic must stay equal.
     */
    private static final String FAVORITE="Set / Unset Favorite";
    private static final String PLAY="Play";
    private static final String INFO="Information";

    /**
     * Created with the activity on the main thread, so runnables posted from the preview thread
     * run on the UI thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Posted once per loaded preview so the list redraws and shows the new image.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.results);

        // Without results the method returns before any listener is set, and allVideos stays null.
        if (SharedState.results == null) return;

        // Paging works on this snapshot of the list; the Video objects themselves are shared with
        // SharedState.results.
        allVideos = new ArrayList<Video>(SharedState.results);

        loadNext();


        TextView title = (TextView)findViewById(R.id.title);

        title.setText(SharedState.resultsTitle);

        Button close = (Button)findViewById(R.id.closeButton);

        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });


        Button nextButton = (Button)findViewById(R.id.nButton);

        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	loadNext();
            }
        });


        Button previousButton = (Button)findViewById(R.id.pButton);

        previousButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
          	   // Because showingIndex already points one page past the shown page, it goes back
          	   // two pages, and loadNext then moves it forward one. Example: showing 10–19, index
          	   // 20 becomes 0, items 0–9 load and the index becomes 10. The result is clamped at
          	   // 0.
          	   showingIndex = showingIndex - 2*STEP;
           	   if ( showingIndex < 0) showingIndex = 0;
          	   loadNext();
            }
        });
        calculateButtonState();
        initAdds();
    }

    /**
     * Next is enabled while unshown videos remain past showingIndex. Previous is enabled only when
     * showingIndex is beyond the first page. Example with 25 videos: after the third page (20–24)
     * the index is 30, so Next is disabled and Previous stays enabled.
     */
    private void calculateButtonState() {
        Button nextButton = (Button) findViewById(R.id.nButton);

        nextButton.setEnabled(showingIndex < allVideos.size());


        Button previousButton = (Button) findViewById(R.id.pButton);

        previousButton.setEnabled(showingIndex > STEP);
    }

    /**
     * Takes up to STEP videos from showingIndex, so the last page may be shorter, and advances the
     * index by a full STEP either way.
     */
    private void loadNext(){
        currentlyShowing = new ArrayList<Video>();

        for(int i = showingIndex; i < showingIndex + STEP && i < allVideos.size(); i++){
            currentlyShowing.add(allVideos.get(i));
        }

 	   showingIndex+=STEP;

       initList();

 	   calculateButtonState();

       // Clearing every preview, not only this page's, forces loadPreview to fetch again, because
       // it only downloads when no preview is held.
       for (Video v: SharedState.results) {
           v.resetPreview();
       }
       if(getLoadPreviews()){
           loadPreviews();
       }
    }

    /**
     * A new adapter over the new page list is created each time, and both click listeners are
     * attached again to the same ListView.
     */
    private void initList() {
        ListView list = (ListView) findViewById(R.id.rList);

        adapter = new ResultsAdapter(this, android.R.layout.simple_list_item_1, currentlyShowing, getLoadPreviews());

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // pos indexes currentlyShowing because the adapter is backed by that same list.
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                Video v = currentlyShowing.get(pos);
                play(v);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                longClickPos = pos;

                // Activity.showDialog builds the dialog once and then reuses it, so the handler
                // reads longClickPos at click time instead of capturing a video.
                showDialog(OPTIONS_DIALOG);

                // Returning true consumes the long press, so the normal item click and playback
                // don't also fire.
                return true;
            }
        });

    }

    /**
     * Records the video through addLastPlayed, then hands its URL to whatever app handles
     * ACTION_VIEW for it.
     */
    private void play(Video v) {

        addLastPlayed(v);

        // Launch Video view directly
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(v.getUrl())));
    }


    /**
     * Runs off the UI thread because loadPreview downloads synchronously. It iterates a snapshot
     * of the page, posts a refresh after each video and pauses 200 ms between videos.
     * Interruptions of the sleep are ignored.
     */
    private void loadPreviews() {
        Thread t = new Thread() {
            public void run() {

                ArrayList<Video> copy = new ArrayList<Video>(currentlyShowing);

                for(Video v : copy){
                    v.loadPreview();
                    mHandler.post(mUpdateResults);
                    try {
                        Thread.sleep(200);
                    } catch(Exception e) {}
                }
            }
        };
        t.start();
    }


    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
        case OPTIONS_DIALOG:
            final CharSequence[] items = {FAVORITE, PLAY, INFO};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Options");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Video v = currentlyShowing.get(longClickPos);
                    // Toggles favorite state: removes the video if it is already a favorite,
                    // otherwise adds it. Either way it saves and refreshes the adapter so the
                    // row's marker updates.
                    if (items[item].equals(FAVORITE)){

                        //if video is already favorite, remove it

                        if (isVideoFavorite(v)) {
                            SharedState.favoriteVideos.remove(v);
                            saveFavorites();
                            adapter.notifyDataSetChanged();
                        } else {
                            SharedState.favoriteVideos.add(v);
                            saveFavorites();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (items[item].equals(PLAY)) {
                        play(v);
                    }

                    // The selected video is handed over through SharedState.videoInfo, which must
                    // be set before InfoView starts.
                    if (items[item].equals(INFO)) {
                        SharedState.videoInfo = v;
                        Intent i = new Intent(ResultsView.this, InfoView.class);
                        startActivity(i);
                    }
                }
            });
            dialog = builder.create();
            break;
        }
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.query_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {
        // Exports every result, not just the current page. The subject is the app name, looked up
        // by resource name at runtime, followed by the results title.
        case R.id.exportToEmail:

            if (SharedState.results != null) {
                Resources appR = getApplicationContext().getResources();
                CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", getApplicationContext().getPackageName()));

                ArrayList<Video> copy = new ArrayList<Video>(SharedState.results);

                exportVideosEmail(txt + ": " + SharedState.resultsTitle, copy);
            }

            break;

        default:
            // Unhandled items fall through to BaseActivity, whose return value is passed on.
            success = super.onOptionsItemSelected(item);
            break;
        }
        return success;
    }

}
