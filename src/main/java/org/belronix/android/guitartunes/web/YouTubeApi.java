/*
 * Searches YouTube for backing-track videos and fetches single videos or thumbnails over HTTP.
 * URLs come from YouTubeQueryUrlEncoder, getData downloads each response body as one string, and
 * JSonParser turns it into Video objects. A search drops results that match an exclusion term,
 * then makes one more request per kept video to fill in its duration. All requests go through
 * getConnection, which uses a fixed HTTP proxy only while the static useProxy flag is true.
 */
package org.belronix.android.guitartunes.web;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.belronix.android.guitartunes.model.Video;
import org.belronix.android.guitartunes.web.util.JSonParser;

public class YouTubeApi {
	private static final String PROXY_IP = "10.0.2.2";
	private static final int PROXY_PORT = 5865;
	private static boolean useProxy = false;

	private static URLConnection getConnection(String urlString)
			throws Exception {

		InetSocketAddress sockAddr = new InetSocketAddress(PROXY_IP, PROXY_PORT);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, sockAddr);

		URL url = new URL(urlString);
		return useProxy ? url.openConnection(proxy) : url.openConnection();
	}

	/**
	 * Request count is one search plus one per accepted video: 10 results with 2 rejected make 1 +
	 * 8 = 9 requests.
	 */
	public static List<Video> searchVideo(String query, List<String> roots,
			List<String> style, List<String> scales) throws Exception {
		String queryUrl = YouTubeQueryUrlEncoder.buildSearchUrl(query, roots,
				style, scales);
		String s = getData(queryUrl);

		List<Video> results = JSonParser.parseResponse(s);
		// Filter out videos containing any exclusion terms
		List<Video> filtered = new ArrayList<Video>();
		// Filtering runs before the duration lookups so rejected videos cost no extra request.
		for (Video v : results)
			if (acceptVideo(v))
				filtered.add(v);

		// now lookup the duration
		for (Video v : filtered) {
			String response = getData(YouTubeQueryUrlEncoder
					.buildSearchUrlContent(v.getId()));
			JSonParser.parseResponseDuration(v, response);
		}

		return filtered;
	}

	/**
	 * Lines are joined with no separator, so line breaks in the body are dropped. The reader is
	 * closed in the finally block even when a read fails.
	 */
	private static String getData(String queryUrl) throws Exception {
		URLConnection con = getConnection(queryUrl);

		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				con.getInputStream()));

		String line = null;
		try {
			while ((line = reader.readLine()) != null)
				builder.append(line);
		} finally {
			reader.close();
		}
		return builder.toString();
	}

	/**
	 * Title and description are lowercased and the exclusion terms are lowercase, so matching
	 * ignores case: "Me Playing over a blues" contains "me playing" and is rejected.
	 */
	private static boolean acceptVideo(Video v) {
		String title = v.getName().toLowerCase();
		String description = v.getDescription().toLowerCase();
		for (String s : YouTubeQueryUrlEncoder.EXCLUSION_TERMS)
			if (title.contains(s) || description.contains(s))
				return false;

		return true;
	}

	public static Video fetchVideo(String id) throws Exception {
		String queryUrl = YouTubeQueryUrlEncoder.buildSearchUrl(id);
		Video v = JSonParser.parseVideo(id, getData(queryUrl));
		// Now lookup the duration
		String response = getData(YouTubeQueryUrlEncoder
				.buildSearchUrlContent(v.getId()));
		JSonParser.parseResponseDuration(v, response);
		return v;
	}

	/**
	 * An id whose fetch throws is logged and skipped, so the result keeps input order but may be
	 * shorter than the input list.
	 */
	public static List<Video> fetchVideos(List<String> videos) throws Exception {
		List<Video> videosList = new ArrayList<Video>();
		for (String s : videos)
			try {
				videosList.add(fetchVideo(s));
			} catch (Exception e) {
				Log.i("Web", "Cannot fetch video", e);
			}
		return videosList;
	}

	public static Drawable fetchImage(String url) throws Exception {
		URLConnection connection = getConnection(url);
		InputStream is = connection.getInputStream();
		Drawable d = Drawable.createFromStream(is, "src");
		is.close();
		return d;
	}

}
