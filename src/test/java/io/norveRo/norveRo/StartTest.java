/*
 * Covers the launch. The tests check Splash's animation and its hand-over to MainActivity, leaving
 * during the splash, starting with no network, and the Parse push-open broadcast. Each test builds
 * its activity with Robolectric and keeps MainActivity's controller in the shared controller
 * field. The hand-over is found with getNextStartedActivity, and the push test reads what was
 * logged under the "story" tag.
 */
package io.norveRo.norveRo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.activities.Splash;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 18: the start, no network at start, an opened push. */
public class StartTest extends AppCase {

    @Test
    public void splashAnimatesThenOpensMainActivityWithTheCoinList() {
        final Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) splash.findViewById(R.id.image)).getDrawable();
        assertEquals(91, animation.getNumberOfFrames());
        // A one-slot array lets the anonymous supplier keep the intent once found;
        // getNextStartedActivity removes it, so a second call would return null.
        final Intent[] next = new Intent[1];
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Splash's thread starts MainActivity, then finishes.
                return (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null) && splash.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The MainActivity built from Splash's intent shows its action bar and, once the list is
        // loaded, five coins.
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        assertTrue(controller.get().getActionBar().isShowing());
        final ListView list = (ListView) controller.get().findViewById(R.id.coinList);
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getCount() == 5;
            }
        });
    }

    @Test
    public void backDuringTheSplashLeavesTheAppWithoutOpeningMainActivity() throws Exception {
        // Back is pressed before the hand-over. Sleeping 5.5 s runs past Splash's 5 s wait, and
        // idling runs anything queued, yet nothing is started.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        Thread.sleep(5500);
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheDialogAndOkClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes MainActivity show the "No Network" dialog as it is built,
        // and the neutral button finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Network", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anOpenedPushIsCheckedForPostID() {
        Context app = RuntimeEnvironment.getApplication();
        // Two opens are sent in order, the first with a postID and the second without, so the
        // "story" log gets "exists" and then "doesn't exist".
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"news\",\"postID\":\"7\"}"));
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"news\"}"));
        idle();
        assertEquals(2, ShadowLog.getLogsForTag("story").size());
        assertEquals("exists", ShadowLog.getLogsForTag("story").get(0).msg);
        assertEquals("doesn't exist", ShadowLog.getLogsForTag("story").get(1).msg);
    }
}
