/*
 * Turns YouTube JSON responses into Video objects and fills in their details. parseResponse passes
 * each search item through getVideoFromEntry, which keeps only video entries and reuses objects
 * held in the static VideoCache. parseVideo builds one Video from a single-video response.
 * parseResponseDuration later updates an existing Video in place, using parseISO8601Duration for
 * the duration text.
 */
package org.belronix.android.guitartunes.web.util;

import java.util.ArrayList;
import java.util.List;

import org.belronix.android.guitartunes.model.Video;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSonParser {


    /**
     * Returns null for items whose id kind is not a video, such as channel results, so
     * parseResponse can skip them.
     */
    private static Video getVideoFromEntry(JSONObject o) throws Exception {
        JSONObject id = (JSONObject) o.get("id");
        if(!(((String) id.get("kind")).equals("youtube#video"))){
            return null;
        }
        String videoId = (String) id.get("videoId");
        String videoUrl = "https://www.youtube.com/watch?v=" + videoId;

        // On a cache hit the snippet is not read, and the cached object is returned with any
        // duration or counts already set on it.
        Video video = VideoCache.getFromCache(videoId);

        if(video == null) {
            JSONObject snippet = o.getJSONObject("snippet");
            String title = snippet.get("title").toString();
            String description = snippet.get("description").toString();
            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
            String preview = thumbnails.getJSONObject("default").get("url").toString();
            String channelTitle = snippet.get("channelTitle").toString();

            // Duration starts at -1; parseResponseDuration can later set it on this same instance.
            video = new Video(videoId, title, description, videoUrl, -1, channelTitle, preview, Video.INVALID_RATE);
            VideoCache.addToCache(video);
        }

        return video;
    }

    public static List<Video> parseResponse(String response) throws Exception{
        List<Video> videos = new ArrayList<Video>();

        // A missing "items" key throws; an empty array yields an empty list, and the remaining
        // items keep their order.
        JSONArray arr = new JSONObject(response).getJSONArray("items");
        for (int i = 0; i != arr.length(); i++) {
            JSONObject o = (JSONObject) arr.get(i);

            Video video = getVideoFromEntry(o);
            if(video != null) videos.add(video);

        }
        return videos;
    }

    public static Video parseVideo(String videoId, String response) throws Exception{

        Video video;
        // Only the first item is used, since the loop body returns; an empty array returns null.
        JSONArray arr = new JSONObject(response).getJSONArray("items");
        for (int i = 0; i != arr.length(); i++) {
            JSONObject o = (JSONObject) arr.get(i);

            JSONObject snippet = o.getJSONObject("snippet");
            String title = snippet.get("title").toString();
            String description = snippet.get("description").toString();
            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
            String preview = thumbnails.getJSONObject("default").get("url").toString();
            String channelTitle = snippet.get("channelTitle").toString();
            String videoUrl = "https://www.youtube.com/watch?v=" + videoId;

            video = new Video(videoId, title, description, videoUrl, -1, channelTitle, preview, Video.INVALID_RATE);
            VideoCache.addToCache(video);
            return video;
        }
        return null;
    }

    /**
     * Reads only the first item, so an empty items array throws. Duration and statistics sit in
     * separate try blocks, so a failure in one still lets the other update the video.
     */
    public static void parseResponseDuration(Video video, String response) throws Exception{
        JSONObject obj = new JSONObject(response);

        JSONArray arr = obj.getJSONArray("items");
        for (int i=0; i<1; i++) {
            JSONObject item = (JSONObject) arr.get(i);
            JSONObject contentDetails = (JSONObject) item.get("contentDetails");
            String duration = contentDetails.get("duration").toString();
            try {
                int durationI = parseISO8601Duration(duration);
                video.setDuration(durationI);
            }catch(Exception ex){
                //TODO some LOG?
            }

            JSONObject statistics = (JSONObject) item.get("statistics");
            try {
                // All three counts are read before any setter runs, so one missing key, such as
                // dislikeCount, leaves all three unchanged.
                String likeCountS = statistics.get("likeCount").toString();
                String dislikeCountS = statistics.get("dislikeCount").toString();
                String viewCount = statistics.get("viewCount").toString();
                video.setLikes(likeCountS);
                video.setDislikes(dislikeCountS);
                video.setViewCount(viewCount);
            }catch(Exception ex){
                //TODO some LOG?
            }
        }
    }


    /**
     * Adds each number times its unit: H is 3600, M is 60 and any other letter is 1. For example,
     * "PT1H2M30S" gives 3600 + 120 + 30 = 3750 seconds. Each number must be followed by a letter,
     * or charAt runs past the end and throws.
     */
    public static Integer parseISO8601Duration(String dStr) {
        String digitStr;
        Integer digit;
        Integer d = 0;
        for(int i=0; i<dStr.length(); i++){
            if(Character.isDigit(dStr.charAt(i))) {
                digitStr = "";
                digitStr += dStr.charAt(i);
                i++;
                while (Character.isDigit(dStr.charAt(i))) {
                    digitStr += dStr.charAt(i);
                    i++;
                }
                digit = Integer.valueOf(digitStr);
                if(dStr.charAt(i) == 'H') {
                    d += (digit * 3600);
                }else if(dStr.charAt(i) == 'M'){
                    d += (digit * 60);
                }else{
                    d += (digit);
                }
            }
        }
        return d;
    }
}
