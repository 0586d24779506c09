/*
 * Tests the query screen, which shows roots, scales and styles as selectable lists. A list's
 * header turns white once any of its items is selected and is grey otherwise. The helpers read
 * list contents through each list's adapter and click items by position. The tests cover the
 * starting lists, toggling an item, restoring the last selections and free text from preferences,
 * reloading the lists after settings are saved from the menu, and empty settings.
 */
package org.belronix.android.guitartunes.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.belronix.android.guitartunes.AppTest;
import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.config.ConfigView;
import org.belronix.android.guitartunes.gui.query.QueryView;
import org.belronix.android.guitartunes.gui.query.SelectableObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QueryViewTest extends AppTest {

    /**
     * The header color of a list with no selected item; a list with a selection shows Color.WHITE
     * instead.
     */
    static final int GREY = Color.parseColor("#bbbbbb");

    static String[] texts(QueryView view, int listId) {
        ListView list = view.findViewById(listId);
        // The size comes from the adapter's count, and each entry is the text of the
        // SelectableObject at that position.
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) texts[i] = item(view, listId, i).text;
        return texts;
    }

    static SelectableObject item(QueryView view, int listId, int pos) {
        return (SelectableObject) ((ListView) view.findViewById(listId)).getAdapter().getItem(pos);
    }

    static int headerColor(QueryView view, int titleId) {
        return ((TextView) view.findViewById(titleId)).getCurrentTextColor();
    }

    static void click(QueryView view, int listId, int pos) {
        ListView list = view.findViewById(listId);
        // A null view is enough to fire the list's item click listener, which toggles the item at
        // pos; the id passed is the position too.
        list.performItemClick(null, pos, pos);
    }

    @Test
    public void start() {
        QueryView view = Robolectric.buildActivity(QueryView.class).setup().get();

        String[] roots = texts(view, R.id.rootsList);
        assertEquals(21, roots.length);
        assertEquals("C", roots[0]);
        assertEquals("Bb", roots[20]);
        assertEquals("Major", texts(view, R.id.scalesList)[0]);
        assertEquals("Locrian", texts(view, R.id.scalesList)[9]);
        String[] styles = texts(view, R.id.stylesList);
        assertEquals("Blues", styles[0]);
        assertEquals("Rock", styles[styles.length - 1]);
        // On a first start there is no saved free text and nothing selected, so every header is
        // grey.
        assertEquals("", text(view, R.id.queryAditional));
        assertEquals(GREY, headerColor(view, R.id.rootsListTitle));
        assertEquals(GREY, headerColor(view, R.id.stylesListTitle));
        assertEquals("Ad", text(view, R.id.adView));
    }

    @Test
    public void clickFlipsSelectionBulletAndHeader() {
        QueryView view = Robolectric.buildActivity(QueryView.class).setup().get();
        ListView roots = view.findViewById(R.id.rootsList);

        click(view, R.id.rootsList, 5);
        assertTrue(item(view, R.id.rootsList, 5).selected);
        // getView with a null convertView inflates a fresh row, so the bullet reflects the item's
        // current selected flag rather than a recycled row.
        ImageView bullet = roots.getAdapter().getView(5, null, roots).findViewById(R.id.bullet);
        assertEquals(R.drawable.bullet_on, shadowOf(bullet.getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, headerColor(view, R.id.rootsListTitle));
        // Only the clicked list's header changes; the scales header stays grey.
        assertEquals(GREY, headerColor(view, R.id.scalesListTitle));

        // A second click on the same item clears it, and the header goes back to grey because no
        // other root is selected.
        click(view, R.id.rootsList, 5);
        assertFalse(item(view, R.id.rootsList, 5).selected);
        bullet = roots.getAdapter().getView(5, null, roots).findViewById(R.id.bullet);
        assertEquals(R.drawable.bullet_off, shadowOf(bullet.getDrawable()).getCreatedFromResId());
        assertEquals(GREY, headerColor(view, R.id.rootsListTitle));
    }

    @Test
    public void lastSelectionsAndTextComeBack() throws Exception {
        QueryView first = Robolectric.buildActivity(QueryView.class).setup().get();
        click(first, R.id.rootsList, 5);
        click(first, R.id.rootsList, 7);
        click(first, R.id.scalesList, 1);
        ((EditText) first.findViewById(R.id.queryAditional)).setText("slow");
        // The history button is what stores the selections here. Positions 5 and 7 are A and C#,
        // saved in list order with a comma after each: "A,C#,".
        first.findViewById(R.id.lastPlayedButton).performClick();
        assertEquals("A,C#,", prefs().getString(BaseActivity.PREF_LAST_ROOTS, null));
        // A saved name that is no longer listed is dropped.
        prefs().edit().putString(BaseActivity.PREF_LAST_STYLES, "Gone,").commit();

        // A new activity restores the saved selections and text when it is created. The unknown
        // style "Gone" matches no listed item, so no style is selected and that header stays grey.
        QueryView second = Robolectric.buildActivity(QueryView.class).setup().get();
        assertTrue(item(second, R.id.rootsList, 5).selected);
        assertTrue(item(second, R.id.rootsList, 7).selected);
        assertFalse(item(second, R.id.rootsList, 0).selected);
        assertTrue(item(second, R.id.scalesList, 1).selected);
        assertEquals("slow", text(second, R.id.queryAditional));
        assertEquals(Color.WHITE, headerColor(second, R.id.rootsListTitle));
        assertEquals(Color.WHITE, headerColor(second, R.id.scalesListTitle));
        assertEquals(GREY, headerColor(second, R.id.stylesListTitle));
    }

    @Test
    public void settingsFromMenuRefreshTheLists() {
        // The controller is kept so the query screen can be paused while the settings screen runs
        // and then resumed, in the order Android would use.
        ActivityController<QueryView> query = Robolectric.buildActivity(QueryView.class).setup();
        shadowOf(query.get()).clickMenuItem(R.id.settings);
        Intent next = shadowOf(query.get()).getNextStartedActivity();
        assertEquals(ConfigView.class.getName(), next.getComponent().getClassName());
        query.pause();

        // The settings screen is started with the intent the menu produced.
        ConfigView config = Robolectric.buildActivity(ConfigView.class, next).setup().get();
        ((EditText) config.findViewById(R.id.stylesText)).setText("Rock,Blues,Funk");
        ((EditText) config.findViewById(R.id.scalesText)).setText("Minor,Dorian");
        ((EditText) config.findViewById(R.id.lastPlayedText)).setText("5");
        // One click turns previews from their default on to off, which the stored false confirms
        // below.
        config.findViewById(R.id.loadPreviews).performClick();
        config.findViewById(R.id.save).performClick();
        assertTrue(config.isFinishing());
        assertEquals(5, prefs().getInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 0));
        assertFalse(prefs().getBoolean(BaseActivity.PREF_LOAD_PREVIEWS, true));

        // The new settings appear only after resume, and the refresh flag is false again by then.
        query.resume();
        // Styles come sorted, scales in their stored order.
        assertEquals("[Blues, Funk, Rock]", Arrays.toString(texts(query.get(), R.id.stylesList)));
        assertEquals("[Minor, Dorian]", Arrays.toString(texts(query.get(), R.id.scalesList)));
        assertFalse(SharedState.refreshView);
    }

    @Test
    public void emptyStylesGiveAnEmptyList() {
        // Empty strings rather than missing keys: both lists come out with no items and the styles
        // header stays grey.
        prefs().edit().putString(BaseActivity.PREF_STYLES, "").putString(BaseActivity.PREF_SCALES, "").commit();
        QueryView view = Robolectric.buildActivity(QueryView.class).setup().get();
        assertEquals(0, texts(view, R.id.stylesList).length);
        assertEquals(0, texts(view, R.id.scalesList).length);
        assertEquals(GREY, headerColor(view, R.id.stylesListTitle));
    }
}
