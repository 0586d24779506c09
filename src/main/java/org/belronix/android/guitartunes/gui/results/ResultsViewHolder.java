/*
 * Holds the child views of one results row, so ResultsAdapter looks them up once per inflated row
 * and reuses them when the row is recycled.
 */
package org.belronix.android.guitartunes.gui.results;

import android.widget.ImageView;
import android.widget.TextView;

public class ResultsViewHolder {
    public TextView videoText;
    public TextView authorText;
    public TextView descriptionText;
    public TextView durationText;
    public ImageView favorite;
    public ImageView preview;
    public TextView likesText;
    public TextView dislikesText;
    public TextView viewsCountText;
    }
