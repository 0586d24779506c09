/*
 * Holds one video's metadata plus a lazily fetched preview image. loadPreview downloads the image
 * only when none is held, and resetPreview drops it so the next call fetches it again. Likes,
 * dislikes and view count start null and are set separately, as strings.
 */
package org.belronix.android.guitartunes.model;

import android.graphics.drawable.Drawable;

import org.belronix.android.guitartunes.web.YouTubeApi;

public class Video {
	
	public final static double INVALID_RATE = -1.0;
	
	private String id;
	private String name;
    private String description;
	private String url;
    /**
     * ResultsAdapter treats -1 as unknown and shows no duration for it.
     */
    private int duration;  // In seconds
    private String previewUrl;
    private Drawable preview;
    private String author;
    private double avgRate;

    /**
     * Null means not known; ResultsAdapter then shows a dash.
     */
    private String likes=null, dislikes=null, viewCount=null;
	
	public Video(String id, String name, String description, String url, int duration, String author,  String previewUrl, double avgRate){
	   this.id = id;
	   this.name = name;	
   	   this.url = url;
   	   this.duration = duration;
   	   this.previewUrl = previewUrl;
   	   this.author = author;
   	   this.avgRate = avgRate;
       this.description = description;
	}	

	public String getName() {
		return name;
	}

    public String getDescription() {
        return description;
    }

	public String getUrl() {
		return url;
	}

	public int getDuration() {
		return duration;
	}
	
	public String getId() {
		return id;
	}

    public String getPreviewUrl() {
        return previewUrl;
    }
    
    public Drawable getPreview() {
    	return preview;
    }

	public String getAuthor() {
		return author;
	}

	public double getAvgRate() {
		return avgRate;
	}

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setLikes(String likes) {this.likes=likes;}

    public String getLikes() {return likes;}

    public void setDislikes(String dislikes) {this.dislikes=dislikes;}

    public String getDislikes() {return dislikes;}

    public void setViewCount(String viewCount) {this.viewCount=viewCount;}

    public String getViewCount() {return viewCount;}

    public void resetPreview() {
    	this.preview = null;
    }

	/**
	 * Calls fetchImage synchronously on the caller's thread, so ResultsView runs it on a
	 * background thread. It does nothing if the image is already loaded or there is no URL. A
	 * failure leaves preview null, so a later call tries again.
	 */
	public void loadPreview() {
		if (preview == null && previewUrl != null) {
			try {
				this.preview = YouTubeApi.fetchImage(getPreviewUrl());
			} catch (Exception e) {}
		}
	}
}
