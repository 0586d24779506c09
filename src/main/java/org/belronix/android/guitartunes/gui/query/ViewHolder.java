/*
 * Holds one row's text view and bullet image view together.
 */
package org.belronix.android.guitartunes.gui.query;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{
	public TextView text;
	public ImageView bullet;
}
