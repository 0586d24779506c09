/*
 * Base for the app's Robolectric tests. Before each test it nulls SharedState's static fields, so
 * every test starts as after a fresh launch. Its helpers read the app's SharedPreferences, read a
 * TextView's text by id from a view or an activity, and wait for work that runs on other threads.
 */
package org.belronix.android.guitartunes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.belronix.android.guitartunes.gui.BaseActivity;
import org.belronix.android.guitartunes.gui.SharedState;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs under Robolectric with the app's shared state cleared, as after a fresh start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void clearSharedState() {
        // Static fields keep their values from one test to the next in the same process, so each
        // one is reset here before every test.
        SharedState.results = null;
        SharedState.resultsTitle = null;
        SharedState.lastPlayedVideos = null;
        SharedState.videoInfo = null;
        SharedState.favoriteVideos = null;
        SharedState.refreshView = false;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lets worker threads and what they post to the main looper run until done holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with a 50 ms sleep, about 15 seconds in all. Each pass drains the
        // main looper so that callbacks posted by worker threads run. The final idle and assert
        // fail the test if done never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
