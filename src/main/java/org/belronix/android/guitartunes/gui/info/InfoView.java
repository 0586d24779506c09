/*
 * Shows the details of the video held in SharedState.videoInfo, which must be set before this
 * screen opens. It fills title, preview, duration, author, rating and description straight from
 * that object. Likes, dislikes and view count show "-" when missing. The favorite checkbox adds
 * the video to or removes it from SharedState.favoriteVideos, saves the list and refreshes the
 * favorite icon through update(). Play hands the video URL to the system with a view intent, so
 * another app opens it.
 */
package org.belronix.android.guitartunes.gui.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.BaseActivity;
import org.belronix.android.guitartunes.gui.SharedState;
import org.belronix.android.guitartunes.utils.DateUtils;

/**
 * 
 *	Class responsible of all info window interface tasks 
 *	such as video information manipulation and display.
 *
 */
public class InfoView extends BaseActivity {
	
	
	/**
	 * Initializes info window and performs view action bindings.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // set view 
	    setContentView(R.layout.info_screen);
	    
	    // get view controls handles
	    final TextView titleText = (TextView) findViewById(R.id.titleText);
	    final TextView authorText = (TextView) findViewById(R.id.author);
	    final ImageView preview = (ImageView) findViewById(R.id.preview);
	    final TextView durationText = (TextView) findViewById(R.id.videoDuration);
	    final RatingBar ratingText = (RatingBar) findViewById(R.id.ratingbar);
		final TextView descriptionText = (TextView) findViewById(R.id.descriptionText);		
		final CheckBox favorite = (CheckBox) findViewById(R.id.favorite);
		final TextView likesText = (TextView) findViewById(R.id.likesText);		
		final TextView dislikesText = (TextView) findViewById(R.id.dislikesText);		
		final TextView viewCountText = (TextView) findViewById(R.id.viewCountText);
		
		// set video title
		titleText.setText(SharedState.videoInfo.getName());
		
	    // set video preview image
	    preview.setImageDrawable(SharedState.videoInfo.getPreview());
	    
	    // set duration text
	    durationText.setText("Duration: " + DateUtils.millisToShortDHMS(SharedState.videoInfo.getDuration() * DateUtils.ONE_SECOND));
	    
	    // set author text
	    authorText.setText("Author: " + SharedState.videoInfo.getAuthor());
	    
	    // set star rating value
	    ratingText.setRating((float) SharedState.videoInfo.getAvgRate());
	    
	    // set the video description text
	    descriptionText.setText(SharedState.videoInfo.getDescription());
	    
	    // add favorite support
	    boolean fav = isVideoFavorite(SharedState.videoInfo);
		// The initial state is set before the listener is attached, so showing an existing
		// favorite does not fire a toggle that would remove it.
		favorite.setChecked(fav);
	    favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				// The branch is chosen by the video's current membership in the favorites, not by
				// isChecked, so each change flips membership once.
				boolean fav = isVideoFavorite(SharedState.videoInfo);
				
				if(fav){
					// Removal relies on the list's remove, so it matches by the video object's
					// equality with the stored entry.
					SharedState.favoriteVideos.remove(SharedState.videoInfo);
					saveFavorites();
					update();
				}else{
					SharedState.favoriteVideos.add(SharedState.videoInfo);
					// The list is saved after every change, and update() then shows or hides the
					// favorite icon to match.
					saveFavorites();
					update();
				}
			}		   
	    });
	    
	    // set likes
	    if(SharedState.videoInfo.getLikes() != null)
	    	likesText.setText(SharedState.videoInfo.getLikes());
	    else
	    	likesText.setText("-");
	    
	    // set dislikes
	    if(SharedState.videoInfo.getDislikes() != null)
	    	dislikesText.setText(SharedState.videoInfo.getDislikes());
	    else
	    	dislikesText.setText("-");
	    
	    // set viewcount
	    if(SharedState.videoInfo.getViewCount() != null)
	    	viewCountText.setText(SharedState.videoInfo.getViewCount());
	    else
	    	viewCountText.setText("-");
	    
	    // add close button support
	    final Button close = (Button) findViewById(R.id.closeButton);
	    close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }        	
        });
	    
	    // add play video support
	    final Button play = (Button) findViewById(R.id.playButton);
	    play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// ACTION_VIEW with the video URL lets the system pick the app that plays it. This
            	// screen stays on the back stack underneath.
            	InfoView.this.startActivity(new Intent(Intent.ACTION_VIEW, 
            			Uri.parse(SharedState.videoInfo.getUrl())));
            }        	
        });
	    
	    // update view
	    update();
	    
	    // add adds
	    initAdds();
	}
	
	/**
	 * Update favorites status.
	 */
	private void update(){
		
		// get view controls handles
		final ImageView favorite = (ImageView) findViewById(R.id.favoriteIcon);
		
		// show favorites icon if necessary
		boolean fav = isVideoFavorite(SharedState.videoInfo);
		// INVISIBLE hides the icon but keeps its space, so the layout does not shift when the
		// favorite state changes.
		if(fav)
			favorite.setVisibility(View.VISIBLE);
		else
			favorite.setVisibility(View.INVISIBLE);
	}
}
