/*
 * Static fields hold search results, recent and favorite videos and the selected video, shared by
 * every screen in the process.
 */
package org.belronix.android.guitartunes.gui;

import java.util.List;

import org.belronix.android.guitartunes.model.Video;

public class SharedState {
    public static List<Video> results;
    public static String resultsTitle;

    public static List<Video> lastPlayedVideos;

    public static Video videoInfo;

    public static List<Video> favoriteVideos;

    public static boolean refreshView = false;
}
