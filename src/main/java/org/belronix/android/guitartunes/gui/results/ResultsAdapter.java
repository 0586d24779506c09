/*
 * Builds each row of the results list from a Video. A row is inflated once and its child views are
 * cached in a ResultsViewHolder stored as the row's tag. Every call then refills the title,
 * description, author, duration, preview, like, dislike and view counts, and a favorite marker. A
 * video counts as favorite when its title matches one in SharedState.favoriteVideos. When previews
 * are turned off, the preview image is taken out of the row's master layout.
 */
package org.belronix.android.guitartunes.gui.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.SharedState;
import org.belronix.android.guitartunes.model.Video;
import org.belronix.android.guitartunes.utils.DateUtils;

public class ResultsAdapter extends ArrayAdapter<Video> {

    /**
     * Fetched once from the context's system service and reused for every inflated row.
     */
    private final LayoutInflater vi;
    /**
     * Fixed at construction; when false, getView removes the preview image from each row it
     * returns.
     */
    private boolean loadPreviews;

    public ResultsAdapter(Context context, int textViewResourceId, List<Video> items, boolean loadPreviews) {
        super(context, textViewResourceId, items);
        vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadPreviews = loadPreviews;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ResultsViewHolder holder;

        // Only a brand-new row inflates the layout and looks up its children. A recycled
        // convertView gets its holder back from the tag, so setTag below must run for every new
        // row.
        if (v == null) {
            v = vi.inflate(R.layout.results_row, parent, false);

            holder = new ResultsViewHolder();
            holder.videoText = (TextView)v.findViewById(R.id.videoTitle);
            holder.descriptionText = (TextView)v.findViewById(R.id.videoDescription);
            holder.authorText = (TextView)v.findViewById(R.id.author);
            holder.favorite = (ImageView)v.findViewById(R.id.favorite);
            holder.durationText = (TextView)v.findViewById(R.id.videoDuration);
            holder.preview = (ImageView)v.findViewById(R.id.preview);
            holder.likesText = (TextView)v.findViewById(R.id.likesText);
            holder.dislikesText = (TextView)v.findViewById(R.id.dislikesText);
            holder.viewsCountText = (TextView)v.findViewById(R.id.viewCountText);

            v.setTag(holder);
        } else {
            holder = (ResultsViewHolder)v.getTag();
        }

        Video video = getItem(position);
        String title = video.getName();
        boolean fav = false;

        // Favorites are matched by title, not by object identity, so two videos sharing a title
        // both show the marker. A null list means nothing is marked.
        if (SharedState.favoriteVideos != null) {
            for (Video favoriteVideo : SharedState.favoriteVideos) {
                if (title.equals(favoriteVideo.getName())) {
                    fav = true;
                }
            }
        }
        // Visibility is set in both branches because a recycled row may still carry the previous
        // video's state. INVISIBLE keeps the icon's space in the layout.
        if (fav) holder.favorite.setVisibility(View.VISIBLE);
        else holder.favorite.setVisibility(View.INVISIBLE);

        holder.videoText.setText(title);
        holder.descriptionText.setText(video.getDescription());
        holder.authorText.setText(video.getAuthor());

        // A duration of -1 means unknown and leaves the text blank. Otherwise the stored seconds
        // are multiplied by DateUtils.ONE_SECOND to get the unit millisToShortDHMS takes.
        if (video.getDuration() != -1) holder.durationText.setText(DateUtils.millisToShortDHMS(video.getDuration() * DateUtils.ONE_SECOND));
        else holder.durationText.setText("");

        // The preview stays null until the background load in ResultsView reaches this video, so
        // the row first shows no image and gets one on a later refresh.
        if (video.getPreview() != null) {
            holder.preview.setImageDrawable(video.getPreview());
            holder.preview.setVisibility(View.VISIBLE);
        } else {
            holder.preview.setVisibility(View.INVISIBLE);
        }

        // Counts are strings that may be null when unknown; a dash is shown in their place.
        if (video.getLikes() != null) {
            holder.likesText.setText(video.getLikes());
        } else {
            holder.likesText.setText("-");
        }
        if (video.getDislikes() != null) {
            holder.dislikesText.setText(video.getDislikes());
        } else {
            holder.dislikesText.setText("-");
        }
        if (video.getViewCount() != null) {
            holder.viewsCountText.setText(video.getViewCount());
        } else {
            holder.viewsCountText.setText("-");
        }

        // With previews off, the image view is removed from the row itself, so the row's other
        // views take up its width.
        if(!loadPreviews){
            LinearLayout masterLayout=(LinearLayout)v.findViewById(R.id.masterLayout);
            ImageView image = (ImageView)v.findViewById(R.id.preview);
            masterLayout.removeView(image);
        }

        return v;
    }
}
