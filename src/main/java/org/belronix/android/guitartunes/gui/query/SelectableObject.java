/*
 * Holds one list entry's label and whether the user has selected it; it starts unselected.
 */
package org.belronix.android.guitartunes.gui.query;

public class SelectableObject {
	
	public String text;
	public boolean selected = false;
	
	public SelectableObject(String string) {
		text = string;
	}

	public void setSelected(boolean b) {
		selected = b;
	}
	
	
}
