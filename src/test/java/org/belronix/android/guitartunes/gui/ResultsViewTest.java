/*
 * Tests the results screen and the info screen. Before each activity is built, the results of a
 * search with empty filters are put in SharedState, the favorites and history lists start empty,
 * and previews are off, so rows drop their preview image. The tests cover paging by ten, row text,
 * playing and the history it keeps, toggling favorites, the info screen and the email export. One
 * test turns previews on and waits for them to load.
 */
package org.belronix.android.guitartunes.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.belronix.android.guitartunes.AppTest;
import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.info.InfoView;
import org.belronix.android.guitartunes.gui.results.ResultsView;
import org.belronix.android.guitartunes.model.Video;
import org.belronix.android.guitartunes.web.YouTubeApi;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The results screen over an unfiltered search of the stand-in's catalog, and the info screen. */
public class ResultsViewTest extends AppTest {

    ResultsView view;
    ListView list;

    @Before
    public void openResults() throws Exception {
        // ResultsView takes its list and title from SharedState, so both must be set before the
        // activity is built.
        SharedState.results = YouTubeApi.searchVideo("", List.of(), List.of(), List.of());
        SharedState.resultsTitle = "Search Results";
        SharedState.favoriteVideos = new ArrayList<>();
        SharedState.lastPlayedVideos = new ArrayList<>();
        prefs().edit().putBoolean(BaseActivity.PREF_LOAD_PREVIEWS, false).commit();
        view = Robolectric.buildActivity(ResultsView.class).setup().get();
        list = view.findViewById(R.id.rList);
    }

    Video shown(int pos) {
        return (Video) list.getAdapter().getItem(pos);
    }

    View row(int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** Long-presses a row and picks an item of the options dialog: 0 favorite, 1 play, 2 information. */
    void option(int pos, int item) {
        // Calls the long-click listener directly with a null view, then picks an item of the
        // dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void pagesOfTenWithRows() {
        // 24 catalog items less 3 excluded videos and 2 items that are not videos.
        assertEquals(19, SharedState.results.size());
        assertEquals("Search Results", text(view, R.id.title));
        Button next = view.findViewById(R.id.nButton);
        Button previous = view.findViewById(R.id.pButton);
        // The 19 results split into 10 rows on the first page and 9 on the second. Next is
        // disabled on the last page and Previous on the first.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(next.isEnabled());
        assertFalse(previous.isEnabled());

        next.performClick();
        assertEquals(9, list.getAdapter().getCount());
        // assertSame shows that the second page starts at results index 10 with the same object,
        // not a copy.
        assertSame(SharedState.results.get(10), shown(0));
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());

        previous.performClick();
        assertSame(SharedState.results.get(0), shown(0));
        assertFalse(previous.isEnabled());

        View first = row(0);
        assertEquals("Slow Blues Guitar Backing Track in A minor", text(first, R.id.videoTitle));
        assertEquals("Backing Lab", text(first, R.id.author));
        assertEquals("06:12", text(first, R.id.videoDuration));
        assertEquals("1520", text(first, R.id.likesText));
        assertEquals("254000", text(first, R.id.viewCountText));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.favorite).getVisibility());
        // Previews are off: the preview is taken out of the row.
        assertNull(first.findViewById(R.id.preview));

        next.performClick();
        // danceAm's index in the full results minus 10 gives its row on the second page.
        int dance = SearchTest.ids(SharedState.results).indexOf("danceAm") - 10;
        assertEquals("-", text(row(dance), R.id.dislikesText));
        // A count that is not set is shown as "-".
        assertEquals("-", text(row(dance), R.id.likesText));
        // 58 seconds is formatted as mm:ss, giving "00:58".
        assertEquals("00:58", text(row(dance), R.id.videoDuration));
    }

    @Test
    public void previewsLoadWhenOn() throws Exception {
        prefs().edit().putBoolean(BaseActivity.PREF_LOAD_PREVIEWS, true).commit();
        view = Robolectric.buildActivity(ResultsView.class).setup().get();
        list = view.findViewById(R.id.rList);
        // Index 9 is the last row of the first page; once it has a preview the test treats loading
        // as done.
        await(() -> shown(9).getPreview() != null);
        ImageView preview = row(0).findViewById(R.id.preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void playOpensTheVideoAndKeepsHistory() {
        Video a = shown(0), b = shown(1), c = shown(2);
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play intent's data is the watch URL built from the video id.
        assertEquals("https://www.youtube.com/watch?v=" + a.getId(), play.getDataString());
        assertEquals(List.of(a), SharedState.lastPlayedVideos);

        option(1, 1);
        // Play from the options dialog opens the same URL that getUrl returns.
        assertEquals(b.getUrl(), shadowOf(view).getNextStartedActivity().getDataString());
        list.performItemClick(null, 0, 0);
        // Most recent first, no duplicates.
        assertEquals(List.of(a, b), SharedState.lastPlayedVideos);
        // History is stored as ids, each followed by a comma, in list order.
        assertEquals(a.getId() + "," + b.getId() + ",", prefs().getString(BaseActivity.PREF_LAST_PLAYED, null));

        // Cut to the history size setting.
        prefs().edit().putInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 2).commit();
        list.performItemClick(null, 2, 2);
        // Playing c with a size of 2 puts c first and drops b, the oldest, giving [c, a]. The size
        // setting takes effect even though it changed after the activity started.
        assertEquals(List.of(c, a), SharedState.lastPlayedVideos);
    }

    @Test
    public void favoriteToggles() {
        Video a = shown(0);
        option(0, 0);
        assertEquals(List.of(a), SharedState.favoriteVideos);
        assertEquals(a.getId() + ",", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, null));
        // A freshly inflated row shows the favorite star for a favorite video.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.favorite).getVisibility());

        option(0, 0);
        assertTrue(SharedState.favoriteVideos.isEmpty());
        // Removing the last favorite stores an empty string rather than removing the key.
        assertEquals("", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, null));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void informationShowsTheVideoAndTogglesFavorite() {
        Video a = shown(0);
        option(0, 2);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(InfoView.class.getName(), next.getComponent().getClassName());
        // The info screen gets its video through SharedState.videoInfo, the same object as the
        // row's.
        assertSame(a, SharedState.videoInfo);

        // Built from the intent the options dialog started.
        InfoView info = Robolectric.buildActivity(InfoView.class, next).setup().get();
        assertEquals(a.getName(), text(info, R.id.titleText));
        assertEquals("Author: Backing Lab", text(info, R.id.author));
        assertEquals("Duration: 06:12", text(info, R.id.videoDuration));
        assertEquals(a.getDescription(), text(info, R.id.descriptionText));
        assertEquals("31", text(info, R.id.dislikesText));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.favoriteIcon).getVisibility());

        CheckBox favorite = info.findViewById(R.id.favorite);
        // The checkbox updates the same favorites list and preference that the options dialog
        // uses.
        favorite.performClick();
        assertEquals(List.of(a), SharedState.favoriteVideos);
        assertEquals(a.getId() + ",", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, null));
        assertEquals(View.VISIBLE, info.findViewById(R.id.favoriteIcon).getVisibility());
        favorite.performClick();
        assertTrue(SharedState.favoriteVideos.isEmpty());

        info.findViewById(R.id.playButton).performClick();
        assertEquals(a.getUrl(), shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.closeButton).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void exportToEmailListsEveryVideo() throws Exception {
        shadowOf(view).clickMenuItem(R.id.exportToEmail);
        // The email body is built before the chooser starts, so the test waits for the started
        // activity.
        await(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The subject is "Guitar Backing Tracks: " followed by the results title.
        assertEquals("Guitar Backing Tracks: Search Results", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Index 18 is the last of the 19 results. The body holds every result, not only the
        // current page, each as its name, its URL and a blank line.
        Video last = SharedState.results.get(18);
        assertTrue(body.startsWith(shown(0).getName() + "\n" + shown(0).getUrl() + "\n\n"));
        assertTrue(body.endsWith(last.getName() + "\n" + last.getUrl() + "\n\n"));
    }
}
