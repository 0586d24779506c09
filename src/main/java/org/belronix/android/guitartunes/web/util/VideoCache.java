/*
 * Keeps the most recently added videos keyed by id, evicting the oldest once the id list exceeds
 * MAX_CACHE; all state is static and shared.
 */
package org.belronix.android.guitartunes.web.util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.belronix.android.guitartunes.model.Video;

public class VideoCache {

    private static final int MAX_CACHE = 20;

    private static Hashtable<String, Video> videoCache = new Hashtable<String, Video>();
    /**
     * Holds ids in insertion order; index 0 is the oldest and is evicted first.
     */
    private static ArrayList<String> videosIdCache = new ArrayList<String>();

    public static Video getFromCache(String videoId) {
        return videoCache.get(videoId);
    }

    public static boolean contains(String videoId) {
        return videoCache.get(videoId) != null;
    }

    public static void addToCache(Video video) {
        videoCache.put(video.getId(), video);
        videosIdCache.add(video.getId());
        // Adding the 21st id drops the first-added one, so the list never holds more than 20.
        if (videosIdCache.size() > MAX_CACHE) {
            String videoId = videosIdCache.get(0); //get the oldest
            videosIdCache.remove(0);
            videoCache.remove(videoId);
        }
    }
}
