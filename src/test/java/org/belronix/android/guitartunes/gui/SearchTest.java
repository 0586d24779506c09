/*
 * Drives the query screen's Query, Favorites and History buttons through to ResultsView. Query
 * searches with the selected roots, scales, styles and free text. Favorites and History load the
 * videos whose ids are stored in preferences. Each button puts the list and its title in
 * SharedState before starting ResultsView. The work finishes off the main thread, so the helpers
 * wait for the started activity or the Problem dialog. One test points the youtube.api system
 * property at failing endpoints to check the error messages.
 */
package org.belronix.android.guitartunes.gui;

import static org.belronix.android.guitartunes.gui.QueryViewTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.belronix.android.guitartunes.AppTest;
import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.query.QueryView;
import org.belronix.android.guitartunes.gui.results.ResultsView;
import org.belronix.android.guitartunes.model.Video;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search, Favorites and History, from the launcher's buttons to the results screen. */
public class SearchTest extends AppTest {

    /**
     * Also used by ResultsViewTest to find a video's position by id.
     */
    static List<String> ids(List<Video> videos) {
        List<String> ids = new ArrayList<>();
        for (Video v : videos) ids.add(v.getId());
        return ids;
    }

    /** Clicks the button and waits for the results screen it opens. */
    static Intent openResults(QueryView view, int buttonId) throws Exception {
        view.findViewById(buttonId).performClick();
        // peek waits without consuming; the get that follows consumes the intent, so a later call
        // sees only newer activity starts.
        await(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(ResultsView.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Clicks Query and waits for the "Problem" dialog. */
    static String searchError(QueryView view) throws Exception {
        view.findViewById(R.id.queryButton).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Problem".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // On an error no results screen is started.
        assertNull(shadowOf(view).getNextStartedActivity());
        return dialog.getMessage().toString();
    }

    @Test
    public void searchFindsMatchingTracksLessExcluded() throws Exception {
        QueryView view = Robolectric.buildActivity(QueryView.class).setup().get();
        click(view, R.id.rootsList, 2); // E
        click(view, R.id.rootsList, 5); // A
        click(view, R.id.scalesList, 1); // Minor
        click(view, R.id.stylesList, 0); // Blues
        ((EditText) view.findViewById(R.id.queryAditional)).setText("slow");

        Intent next = openResults(view, R.id.queryButton);
        // The C minor track, the excluded "me playing" one and the channel are left out.
        assertEquals(List.of("slowBluesAm", "slowBluesEm"), ids(SharedState.results));
        Video first = SharedState.results.get(0);
        // 372 seconds is 6:12, the duration the results row shows as "06:12".
        assertEquals(372, first.getDuration());
        assertEquals("1520", first.getLikes());
        assertEquals("31", first.getDislikes());
        assertEquals("254000", first.getViewCount());
        // The query saves the roots in list order, E then A, with trailing commas.
        assertEquals("E,A,", prefs().getString(BaseActivity.PREF_LAST_ROOTS, null));
        assertEquals("slow", prefs().getString(BaseActivity.PREF_LAST_QUERY, null));

        ResultsView results = Robolectric.buildActivity(ResultsView.class, next).setup().get();
        assertEquals("Search Results", text(results, R.id.title));
    }

    @Test
    public void favoritesAndHistoryComeBackAfterRestart() throws Exception {
        // Both lists use the same comma-terminated id format the app writes.
        prefs().edit().putString(BaseActivity.PREF_FAV_VIDEOS, "rockEMajor,jazzAm,")
                .putString(BaseActivity.PREF_LAST_PLAYED, "danceAm,funkEm9,").commit();
        QueryView view = Robolectric.buildActivity(QueryView.class).setup().get();

        openResults(view, R.id.favoritesButton);
        assertEquals("Favorites", SharedState.resultsTitle);
        assertEquals(List.of("rockEMajor", "jazzAm"), ids(SharedState.results));
        // 253 seconds is 4 minutes 13 seconds.
        assertEquals(253, SharedState.results.get(0).getDuration());

        openResults(view, R.id.lastPlayedButton);
        assertEquals("History", SharedState.resultsTitle);
        assertEquals(List.of("danceAm", "funkEm9"), ids(SharedState.results));
        // danceAm hides its dislikes, so none of its counts is set.
        assertNull(SharedState.results.get(0).getLikes());
        assertEquals("Four on the floor dance groove.", SharedState.results.get(0).getDescription());
    }

    @Test
    public void failedFetchAndBadAnswerShowAProblem() throws Exception {
        // The current API base is kept so the finally block can restore it for the other tests.
        String api = System.getProperty("youtube.api");
        // Port 0 lets the system choose a free port. Every request is answered with status 200 and
        // an HTML body.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notJson.createContext("/", ex -> {
            byte[] body = "<html>Service unavailable</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        notJson.start();
        try {
            QueryView view = Robolectric.buildActivity(QueryView.class).setup().get();
            // The property is changed after the activity exists, so it is read at query time.
            // Nothing is expected to listen on port 1, so the fetch fails and the message starts
            // with "Error occured: ".
            System.setProperty("youtube.api", "http://127.0.0.1:1/youtube/v3/");
            assertTrue(searchError(view).startsWith("Error occured: "));

            System.setProperty("youtube.api", "http://127.0.0.1:" + notJson.getAddress().getPort() + "/");
            // Clears the earlier dialog, which has the same title, so the wait sees only the new
            // one.
            ShadowAlertDialog.reset();
            // A body that is not JSON yields no results rather than an error message.
            assertEquals("No results found!", searchError(view));
        } finally {
            System.setProperty("youtube.api", api);
            notJson.stop(0);
        }
    }
}
