/*
 * Checks the search URL built by YouTubeQueryUrlEncoder and how JSonParser reads ISO 8601
 * durations and statistics. The q helper cuts the q parameter out of the URL, between "&q=" and
 * "&maxResults=45", so the expectations hold only the encoded search terms.
 */
package org.belronix.android.guitartunes.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.belronix.android.guitartunes.AppTest;
import org.belronix.android.guitartunes.model.Video;
import org.belronix.android.guitartunes.web.util.JSonParser;
import org.junit.Test;

/** The search query the app sends, and how it reads durations and counts. */
public class YouTubeQueryTest extends AppTest {

    /**
     * Three quoted phrases joined by an encoded "|" (%7c), with %22 for quotes and + for spaces.
     * Every query starts with them.
     */
    static final String TERMS = "%22Guitar+Backing+Track%22%7c%22Guitar+Back+Track%22%7c%22Guitar+Practice+Track%22";

    static String q(String text, List<String> roots, List<String> styles, List<String> scales) {
        String url = YouTubeQueryUrlEncoder.buildSearchUrl(text, roots, styles, scales);
        return url.substring(url.indexOf("&q=") + 3, url.indexOf("&maxResults=45"));
    }

    @Test
    public void searchQueryGroups() {
        // The URL begins with a space and then the base taken from the youtube.api property.
        assertTrue(YouTubeQueryUrlEncoder.buildSearchUrl("", List.of(), List.of(), List.of())
                .startsWith(" " + System.getProperty("youtube.api") + "search?part=snippet&q="));
        assertEquals(TERMS, q("", List.of(), List.of(), List.of()));
        // Without scales each root has four alternatives, and the roots are alternatives of one group.
        assertEquals(TERMS + "+Am%7cAminor%7c%22A+minor%22%7c%22A+major%22%7cC%23m%7cC%23minor%7c%22C%23+minor%22%7c%22C%23+major%22",
                q(null, List.of("A", "C#"), List.of(), List.of()));
        // Groups are joined by +. The free text comes quoted first. The roots follow as
        // alternatives, each with the first scale's name, "A minor" | "E minor". Then the scales
        // are quoted alternatives, and then the styles.
        assertEquals(TERMS + "+%22slow+blues%22+%22A+minor%22%7c%22E+minor%22+%22Minor%22%7c%22Dorian%22+%22Hard+Rock%22",
                q("slow blues", List.of("A", "E"), List.of("Hard Rock"), List.of("Minor", "Dorian")));
        // A scale that is neither major nor minor leaves the bare root.
        assertEquals(TERMS + "+D+%22Dorian%22", q("", List.of("D"), List.of(), List.of("Dorian")));
    }

    @Test
    public void durationsAndCounts() throws Exception {
        // 4×60+13 = 253, and 3600+2×60+3 = 3723.
        assertEquals(253, (int) JSonParser.parseISO8601Duration("PT4M13S"));
        assertEquals(3723, (int) JSonParser.parseISO8601Duration("PT1H2M3S"));
        assertEquals(3600, (int) JSonParser.parseISO8601Duration("PT1H"));
        assertEquals(58, (int) JSonParser.parseISO8601Duration("PT58S"));

        Video v = new Video("x", "t", "d", "u", -1, "a", null, Video.INVALID_RATE);
        // "PT4" has no unit, so the duration stays at -1 while the statistics are still read.
        JSonParser.parseResponseDuration(v, "{\"items\":[{\"contentDetails\":{\"duration\":\"PT4\"},"
                + "\"statistics\":{\"likeCount\":\"5\",\"dislikeCount\":\"1\",\"viewCount\":\"90\"}}]}");
        assertEquals(-1, v.getDuration());
        assertEquals("5", v.getLikes());
        // This answer has no dislikeCount, so none of the counts is read: viewCount keeps "90"
        // despite the 99 here, while the duration becomes 2×60 = 120.
        JSonParser.parseResponseDuration(v, "{\"items\":[{\"contentDetails\":{\"duration\":\"PT2M\"},"
                + "\"statistics\":{\"viewCount\":\"99\"}}]}");
        assertEquals(120, v.getDuration());
        assertEquals("90", v.getViewCount());
    }
}
