/*
 * Binds SelectableObjects to rows inflated from values_row. Each new row caches its text and
 * bullet views in a ViewHolder kept as the view's tag, so a recycled row only gets its text reset
 * and its bullet switched between on and off by the item's selected flag.
 */
package org.belronix.android.guitartunes.gui.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.belronix.android.guitartunes.R;

/**
 * Shows SelectableObjects as rows of text with a bullet telling selected from unselected.
 */
public class ValuesAdapter extends ArrayAdapter<SelectableObject> {

	/**
	 * Fetched once in the constructor from the adapter's context and reused for every row this
	 * adapter inflates.
	 */
	private final LayoutInflater vi;

	public ValuesAdapter(Context context, int textViewResourceId, SelectableObject[] objects) {
		super(context, textViewResourceId, objects);
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// A new row is inflated only when the list has no view to recycle. A recycled convertView
		// already carries its holder in its tag, so the findViewById lookups are skipped.
		if (v == null) {
			v = vi.inflate(R.layout.values_row, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) v.findViewById(R.id.text);
			holder.bullet = (ImageView) v.findViewById(R.id.bullet);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		SelectableObject obj = getItem(position);
		holder.text.setText(obj.text);
		holder.bullet.setImageResource(obj.selected ? R.drawable.bullet_on : R.drawable.bullet_off);
		return v;
	}
}
