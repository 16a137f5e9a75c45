/*
 * Checks the sliding menu, held in MainActivity's static sm field, and the back button. The tag of
 * the fragment in your_placeholder serves as the name of the current screen. Tests move with
 * AppCase's menu(activity, position) and read screen() after each step, and idle() runs queued
 * fragment changes before a tag is read.
 */
package io.norveRo.norveRo;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import io.norveRo.norveRo.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the sliding menu and the back button's ways. */
public class MenuTest extends AppCase {

    /**
     * Throws NullPointerException while no fragment is in the placeholder, so it is read only
     * after a screen has been shown.
     */
    private static String screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.your_placeholder).getTag();
    }

    @Test
    public void theMenuOpensFromTheActionBarAndLeadsToEachScreen() {
        MainActivity activity = launch();
        View button = activity.getActionBar().getCustomView().findViewById(R.id.sliding_menu);
        button.performClick();
        assertTrue(MainActivity.sm.isMenuShowing());
        button.performClick();
        assertFalse(MainActivity.sm.isMenuShowing());

        // Indexed by menu position. Slot 0 is never read because the loop visits only 1 to 4, and
        // it ends on 1, which returns to the coin list.
        String[] screens = {null, "coin", "altfolio", "alertmgr", "settings"};
        for (int position : new int[]{2, 3, 4, 1}) {
            menu(activity, position);
            assertEquals(screens[position], screen(activity));
            assertFalse(MainActivity.sm.isMenuShowing());
        }
        // Reopens the menu so the label of row 3 can be read from its adapter.
        button.performClick();
        ListView menu = (ListView) activity.findViewById(R.id.listView);
        assertEquals("Alert Manager", text(menu.getAdapter().getView(3, null, menu), R.id.textView));
    }

    @Test
    public void backClosesTheMenuThenReturnsAlongEachWay() {
        MainActivity activity = launch();
        // Puts ETH in the first altfolio with amount 1, so the altfolio screen has a row to open.
        hold(activity, "ETH", R.id.alt1, "1");
        activity.getActionBar().getCustomView().findViewById(R.id.sliding_menu).performClick();
        // While the menu is open, the first back only closes it and the coin screen stays.
        activity.onBackPressed();
        assertFalse(MainActivity.sm.isMenuShowing());
        assertEquals("coin", screen(activity));

        menu(activity, 2);
        ListView holdings = (ListView) activity.findViewById(R.id.your_placeholder).findViewById(R.id.listView);
        holdings.getAdapter().getView(0, null, holdings).findViewById(R.id.relativeLayout).performClick();
        idle();
        assertEquals("detail", screen(activity));
        activity.onBackPressed();
        idle();
        assertEquals("altfolio", screen(activity));

        menu(activity, 3);
        ListView alerts = (ListView) activity.findViewById(R.id.your_placeholder).findViewById(R.id.listView);
        alerts.getAdapter().getView(0, null, alerts).performClick();
        idle();
        assertEquals("newalert", screen(activity));
        activity.onBackPressed();
        idle();
        assertEquals("alertmgr", screen(activity));

        // From settings, back goes to the coin screen, and only back on the coin screen finishes
        // the activity.
        menu(activity, 4);
        activity.onBackPressed();
        idle();
        assertEquals("coin", screen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
