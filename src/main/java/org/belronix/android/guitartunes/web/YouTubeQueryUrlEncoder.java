/*
 * Builds YouTube Data API request URLs. A search URL joins several groups with "+": fixed
 * backing-track phrases, optional free text, roots, scales and styles. Terms within a group are
 * joined by the encoded pipe OR, and exact phrases are wrapped in encoded quotes. Video lookups by
 * id ask for either the snippet or the statistics and content details. YouTubeApi reuses
 * EXCLUSION_TERMS to filter search results.
 */
package org.belronix.android.guitartunes.web;

import android.util.Log;

import java.util.List;

public class YouTubeQueryUrlEncoder {

	private static final String OR = "%7c";
	private static final String QUOTES = "%22";

	/**
	 * Base address of the YouTube Data API, read from the "youtube.api" system property on each call.
	 */
	private static String api() {
		return System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/");
	}

	private static final String[] QUERY_TERMS = { "Guitar Backing Track",
			"Guitar Back Track", "Guitar Practice Track" };
	public static final String[] EXCLUSION_TERMS = { "improvisation over",
			"jamming over", "jamming a", "jammin a", "jamming to", "jammin to",
			"me playing", "me soloing over", "response to", "another go at",
			"attempt at" };

	/**
	 * Null or empty text gives "", so no empty quotes are added. Any other text comes back as one
	 * quoted exact phrase.
	 */
	private static String encodeExactTextArgument(String query) {
		if ((query == null) || (query.length() == 0)) {
			return "";
		}

		StringBuffer url = new StringBuffer(QUOTES);
		// "+", "&" and "#" are percent-encoded, then spaces become "+". Example: Guitar Backing
		// Track becomes %22Guitar+Backing+Track%22.
		query = query.replace("+", "%2B").replace("&", "%26").replace("#", "%23").replaceAll(" ", "+");
		url.append(query);
		url.append(QUOTES);

		return url.toString();
	}

	/**
	 * Returns the OR alternatives for one root. With no scales, root A gives Am, Aminor, "A minor"
	 * and "A major". With scales ["minor"] it gives only "A minor". If scales hold neither major
	 * nor minor, it falls back to the bare root. A null root gives "".
	 */
	private static String getRoot(List<String> scales, String root) {
		if (root == null) {
			return "";
		}

		StringBuffer rootString = new StringBuffer();
		if (scales == null || scales.size() == 0) {
			rootString.append(root);
			rootString.append("m");
			rootString.append(OR);

			rootString.append(root);
			rootString.append("minor");
			rootString.append(OR);

			rootString.append(encodeExactTextArgument(root + " minor"));
			rootString.append(OR);

			rootString.append(encodeExactTextArgument(root + " major"));
			rootString.append(OR);
		}

		for (String scale : scales) {
			if (scale.equalsIgnoreCase("minor")) {
				rootString.append(encodeExactTextArgument(root
						+ " minor"));
				rootString.append(OR);
			}
			if (scale.equalsIgnoreCase("major")) {
				rootString.append(encodeExactTextArgument(root
						+ " major"));
				rootString.append(OR);
			}
		}
		if (rootString.length() == 0) {
			rootString.append(root);
			rootString.append(OR);
		}
		// Each branch leaves a trailing OR, which is cut here.
		return rootString.substring(0, rootString.length() - OR.length());

	}

	public static String buildSearchUrl(String query, List<String> roots,
			List<String> style, List<String> scales) {

		String queryUrl = " " + api() + "search?part=snippet&q=";

		for (String term : QUERY_TERMS)
			queryUrl += encodeExactTextArgument(term) + OR;

		// This cut removes the OR after the last fixed phrase, so the three backing-track phrases
		// become one alternative group.
		queryUrl = queryUrl.substring(0, queryUrl.length() - OR.length());

		if (query != null && query.length() > 0)
			queryUrl += "+" + encodeExactTextArgument(query);

		// Roots, scales and style must be non-null because size() is called on each. "#" in a root
		// is encoded before getRoot, so F# is sent as F%23.
		if (roots.size() > 0) {
			queryUrl += "+";
			for (String root : roots) {
				queryUrl += getRoot(scales, root.replace("#", "%23")) + OR;
			}
			queryUrl = queryUrl.substring(0, queryUrl.length() - OR.length());
		}

		// Add scale terms
		if (scales.size() > 0) {
			queryUrl += "+";
			for (String scale : scales) {
				queryUrl += encodeExactTextArgument(scale);
				queryUrl += OR;
			}
			queryUrl = queryUrl.substring(0, queryUrl.length() - OR.length());
		}

		// Add style terms
		if (style.size() > 0) {
			queryUrl += "+";
			for (String s : style) {
				queryUrl += encodeExactTextArgument(s);
				queryUrl += OR;
			}
			queryUrl = queryUrl.substring(0, queryUrl.length() - OR.length());
		}

		// Add the result limit and the API key
		queryUrl = queryUrl + "&maxResults=45&key=YOUR_API_KEY";
		// Log the query without the API key
		Log.w("YouTubeQueryUrlEncoder", "Query -------->  " + queryUrl.substring(0, queryUrl.lastIndexOf("&key=")));
		return queryUrl;
	}

	/**
	 * Fetches the snippet of one video. The id is inserted without encoding.
	 */
	public static String buildSearchUrl(String id) {
		return api() + "videos?part=snippet&id=" + id + "&key=YOUR_API_KEY";
	}

	/**
	 * Fetches statistics and content details, which YouTubeApi passes to
	 * JSonParser.parseResponseDuration to read the duration.
	 */
	public static String buildSearchUrlContent(String id) {
		return api() + "videos?id=" + id + "&part=statistics,contentDetails&key=YOUR_API_KEY";
	}

}
