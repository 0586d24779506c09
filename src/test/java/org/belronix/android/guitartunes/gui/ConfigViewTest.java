/*
 * Tests the settings screen. A history size that is not an integer blocks saving. Cancel discards
 * whatever Defaults refilled. The export and import buttons copy the favorites string between
 * SharedPreferences and favorites.csv under external storage. Export and import finish with a
 * toast, so those tests wait for its text with await before checking the file or the preferences.
 */
package org.belronix.android.guitartunes.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.belronix.android.guitartunes.AppTest;
import org.belronix.android.guitartunes.R;
import org.belronix.android.guitartunes.gui.config.ConfigView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigViewTest extends AppTest {

    /**
     * The path that export writes and import reads, under Robolectric's external storage
     * directory.
     */
    static File favoritesFile() {
        return new File(Environment.getExternalStorageDirectory(), "GuitarBackingTracks/favorites.csv");
    }

    @Test
    public void invalidHistorySizeSavesNothing() {
        ConfigView view = Robolectric.buildActivity(ConfigView.class).setup().get();
        ((EditText) view.findViewById(R.id.stylesText)).setText("Rock");
        ((EditText) view.findViewById(R.id.lastPlayedText)).setText("ten");
        view.findViewById(R.id.save).performClick();

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Problem", dialog.getTitle().toString());
        assertEquals("Invalid last played number! Insert an integer!", dialog.getMessage().toString());
        assertFalse(view.isFinishing());
        // The styles field was edited before saving, so the missing PREF_STYLES key shows that no
        // field was written.
        assertFalse(prefs().contains(BaseActivity.PREF_STYLES));
        assertFalse(SharedState.refreshView);
    }

    @Test
    public void cancelKeepsAndDefaultsRefill() {
        // The stored values differ from the defaults (3 against 10, previews off against on), so
        // the fields show which source filled them.
        prefs().edit().putString(BaseActivity.PREF_SCALES, "Minor").putInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 3)
                .putBoolean(BaseActivity.PREF_LOAD_PREVIEWS, false).commit();
        ConfigView view = Robolectric.buildActivity(ConfigView.class).setup().get();
        assertEquals("Minor", text(view, R.id.scalesText));
        assertEquals("3", text(view, R.id.lastPlayedText));

        // Defaults only refill the fields on screen; the stored values checked after Cancel show
        // that nothing was written.
        view.findViewById(R.id.defaults).performClick();
        assertTrue(text(view, R.id.scalesText).startsWith("Major,Minor,Pentatonic"));
        assertTrue(text(view, R.id.stylesText).startsWith("Blues,Jazz,Rock"));
        assertEquals("10", text(view, R.id.lastPlayedText));
        assertTrue(((CheckBox) view.findViewById(R.id.loadPreviews)).isChecked());

        view.findViewById(R.id.cancel).performClick();
        assertTrue(view.isFinishing());
        assertEquals("Minor", prefs().getString(BaseActivity.PREF_SCALES, null));
        assertEquals(3, prefs().getInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 0));
    }

    @Test
    public void exportWritesStoredFavorites() throws Exception {
        prefs().edit().putString(BaseActivity.PREF_FAV_VIDEOS, "rockEMajor,jazzAm,").commit();
        // The in-memory favorites list is left empty, while the file must end up holding the
        // string stored in preferences.
        SharedState.favoriteVideos = new ArrayList<>();
        ConfigView view = Robolectric.buildActivity(ConfigView.class).setup().get();
        view.findViewById(R.id.exportSdButton).performClick();

        // The success toast marks the end of the export; the file is read only after it appears.
        await(() -> "Successfuly exported file /GuitarBackingTracks/favorites.csv".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rockEMajor,jazzAm,", new String(Files.readAllBytes(favoritesFile().toPath())));
    }

    @Test
    public void importReplacesFavoritesAfterConfirmation() throws Exception {
        prefs().edit().putString(BaseActivity.PREF_FAV_VIDEOS, "old,").commit();
        SharedState.favoriteVideos = new ArrayList<>();
        favoritesFile().getParentFile().mkdirs();
        // The file's content differs from the stored "old," string, so a replacement can be told
        // apart from no change.
        Files.write(favoritesFile().toPath(), "popCMajor,latinAm,".getBytes());
        ConfigView view = Robolectric.buildActivity(ConfigView.class).setup().get();

        view.findViewById(R.id.importFromSdButton).performClick();
        // Import first asks for confirmation, and the positive button is what starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Succesfully Imported!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("popCMajor,latinAm,", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, null));
        // The cached favorites list is dropped, not updated in place.
        assertNull(SharedState.favoriteVideos);

        // A missing file leaves the favorites as they are.
        favoritesFile().delete();
        view.findViewById(R.id.importFromSdButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast text into "null", so startsWith cannot throw while
        // waiting. The earlier success toast stays the latest until the failure toast replaces it.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Cannot load file /GuitarBackingTracks/favorites.csv"));
        assertEquals("popCMajor,latinAm,", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, null));
    }
}
