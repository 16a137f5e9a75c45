/*
 * Runs the whole start as one Robolectric test and prints what it sees. It starts a Backend that
 * serves stubs/coins.json and writes the server and socket URLs into the "Prefs" preferences. It
 * then launches Splash with the launcher intent, builds MainActivity from the intent Splash
 * starts, and prints each row of the coin list. Both waits stop after ten seconds, and the back
 * end is stopped at the end.
 */
package io.norveRo.norveRo;

import android.content.Intent;
import android.widget.ListView;

import io.norveRo.backend.Backend;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.activities.Splash;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by README's start command: the stand-in back end, the settings pointed at
 * it, Splash launched as Android would, its hand-over to MainActivity, and the coin list printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Backend backend = new Backend(Paths.get("stubs/coins.json"));
        backend.start();
        // Written before any activity is built, so the values are in place when Splash and
        // MainActivity start.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit()
                .putString("serverUrl", backend.getServerUrl())
                .putString("socketUrl", backend.getSocketUrl()).commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        System.out.println("Splash shows its animation; it hands over after 5 s");
        Intent next = null;
        // Keeps the first started intent once found, because getNextStartedActivity removes it.
        // The loop runs every 100 ms until Splash is also finishing or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; (next == null || !splash.isFinishing()) && System.currentTimeMillis() < end; Thread.sleep(100)) {
            next = next != null ? next : shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash started " + next.getComponent().getShortClassName() + ", finishing: " + splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) main.findViewById(R.id.coinList);
        // Idles the main looper every 100 ms until the list has rows or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; list.getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(main.getMainLooper()).idle();
        }
        System.out.println("MainActivity, action bar shown: " + main.getActionBar().isShowing() + "; the coin list:");
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + AppCase.text(row, R.id.pos) + "  " + AppCase.text(row, R.id.coinName) + "  "
                    + AppCase.text(row, R.id.coinSym) + "  " + AppCase.text(row, R.id.coinValue));
        }
        backend.stop();
    }
}
