/*
 * Drives the alert screens of MainActivity against the back end that AppCase starts for each test.
 * Each test opens the Alert Manager from the sliding menu and taps the list footer to open a new
 * alert. It then sets the coin, frequency, day, time or high/low limits and saves. save waits
 * until the back end has logged exactly one more event and the list has grown by one row, then
 * returns that event for the assertions. The time tests compute the expected seconds-until-fire
 * from the device clock, so they compare offsets rather than fixed instants.
 */
package io.norveRo.norveRo;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.Alerts;
import io.norveRo.norveRo.fragments.NewAlert;
import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: alerts, from the Alert Manager to a new alert and back. */
public class AlertTest extends AppCase {

    /**
     * The Alert Manager's list and the coin picker's list sit under the same placeholder, so this
     * returns whichever screen is showing; callers idle after navigating before reading it.
     */
    private static ListView alerts(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.your_placeholder).findViewById(R.id.listView);
    }

    /** Taps the Alert Manager's footer, which opens a new alert. */
    private static void newAlert(MainActivity activity) {
        ListView list = alerts(activity);
        // The footer is the adapter's last position, count - 1; getView with a null convert view
        // builds a fresh row for the click.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        idle();
    }

    private static void setTime(MainActivity activity, int hour, int minute) {
        activity.findViewById(R.id.timePicker).performClick();
        // dialog() returns the most recently shown dialog, so this must run straight after the tap
        // that opens the time picker.
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the alert on screen and returns what the back end received. */
    private JsonObject save(final MainActivity activity) {
        // Counting events first lets the wait require exactly one new event, which then sits at
        // index before.
        final int before = backend.getEvents().size();
        activity.findViewById(R.id.saveButton).performClick();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The list holds one row per saved alert plus the footer, so after the first save
                // (before 0) it has 2 rows; the null check covers the moment the screen is
                // switching back.
                return backend.getEvents().size() == before + 1 && alerts(activity) != null
                        && alerts(activity).getAdapter().getCount() == before + 2;
            }
        });
        return backend.getEvents().get(before);
    }

    private static String row(MainActivity activity, int position) {
        ListView list = alerts(activity);
        // The alert list's rows are themselves TextViews, so the cast reads the whole row text.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void aWeeklyCoinAlertAndAHighLowAltfolioAlertAreSavedAndListed() {
        MainActivity activity = launch();
        // Menu position 3 is the Alert Manager, as the title check confirms.
        menu(activity, 3);
        assertEquals("ALERT MANAGER", text(activity.getActionBar().getCustomView(), R.id.title_text));
        newAlert(activity);
        assertEquals("CREATE NEW ALERT", text(activity.getActionBar().getCustomView(), R.id.title_text));
        activity.findViewById(R.id.coinPicker).performClick();
        idle();
        ListView coins = alerts(activity);
        // The coin picker reuses the listView id; position 1 is Ethereum, which the item click
        // below selects with position and id both 1.
        assertEquals("Ethereum (ETH)", ((android.widget.TextView) coins.getAdapter().getView(1, null, coins)).getText().toString());
        coins.performItemClick(coins.getAdapter().getView(1, null, coins), 1, 1);
        idle();
        assertEquals("ETH", text(activity, R.id.coinName));
        ((Spinner) activity.findViewById(R.id.alertDaySpinner)).setSelection(1);
        // 21:05 is expected to read 9:05PM in the row text below.
        setTime(activity, 21, 5);
        JsonObject sent = save(activity);
        assertEquals("coinReminder", sent.get("type").getAsString());
        assertEquals("ETH", sent.get("coin").getAsString());
        // Day spinner index 1 is Monday, since the day loop later shows index d maps to
        // DAY_OF_WEEK d + 1 (Sunday is 1); choosing a day gives a weekly interval.
        assertEquals("weekly", sent.get("interval").getAsString());
        assertEquals("ETH: Weekly on Monday at 9:05PM", row(activity, 0));

        newAlert(activity);
        // Switching to an altfolio alert makes the coin picker show altfolio buttons; alt2 becomes
        // altfolioId "altfolio2" in the sent event.
        activity.findViewById(R.id.altfolioAlert).performClick();
        activity.findViewById(R.id.coinPicker).performClick();
        dialog().findViewById(R.id.alt2).performClick();
        // With high/low chosen, freqEdit holds the high and dayEdit the low, as the sent fields
        // below show.
        activity.findViewById(R.id.highLow).performClick();
        // In a locale whose currency is not the dollar the limits are still dollars as typed.
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the assertions below check that the
        // sent limits and row text keep a dot and dollar grouping anyway.
        Locale.setDefault(Locale.GERMANY);
        try {
            ((EditText) activity.findViewById(R.id.freqEdit)).setText("150000");
            ((EditText) activity.findViewById(R.id.dayEdit)).setText("10000");
            ((EditText) activity.findViewById(R.id.dayEdit)).append("0");
            // Digits are read as cents: 150000 becomes 1500.00, and the low, typed as 10000 then
            // extended to 100000 by the appended 0, becomes 1000.00.
            sent = save(activity);
        } finally {
            // Restored in finally so a failed save cannot leave later tests running under the
            // German locale.
            Locale.setDefault(locale);
        }
        assertEquals("altfolioEvent", sent.get("type").getAsString());
        assertEquals("altfolio2", sent.get("altfolioId").getAsString());
        assertEquals("1500.00", sent.get("high").getAsString());
        assertEquals("1000.00", sent.get("low").getAsString());
        // Row 1 is the second saved alert; both limits are shown with a dollar sign and thousands
        // separator.
        assertEquals("altfolio2: High $1,500.00, Low $1,000.00", row(activity, 1));
    }

    @Test
    public void anEmptyHighOrLowFieldSaysMissingFieldAndSendsNothing() {
        MainActivity activity = launch();
        menu(activity, 3);
        newAlert(activity);
        // Both limit fields are empty here, so saving asks for High and Low; after only the low
        // (dayEdit) is filled, the message names the High field alone.
        activity.findViewById(R.id.highLow).performClick();
        activity.findViewById(R.id.saveButton).performClick();
        Dialog missing = dialog();
        assertEquals("Missing Field", text(missing.getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("Please enter the text for the High and Low field.", text(missing.getWindow().getDecorView(), R.id.dialog_desc));
        missing.findViewById(R.id.continueButton).performClick();
        ((EditText) activity.findViewById(R.id.dayEdit)).setText("100");
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Please enter the text for the High field.", text(dialog().getWindow().getDecorView(), R.id.dialog_desc));
        idle();
        // The screen stays open and neither the back end nor Realm received an alert, so
        // validation stops the save before anything is sent or written.
        assertTrue(NewAlert.isVisible);
        assertEquals(0, backend.getEvents().size());
        assertEquals(0, Realm.getInstance(activity).where(Alerts.class).findAll().size());
    }

    @Test
    public void timesParseWith12AMAnd12PMAndDaysStepToTheWeekdayOrDate() {
        MainActivity activity = launch();
        menu(activity, 3);
        // 0:30 is 12:30AM and 12:30 is 12:30PM, the two hours where 12-hour conversion differs
        // from the plain rule; 21:05 is an ordinary evening time.
        int[][] daily = {{0, 30}, {12, 30}, {21, 5}};
        for (int[] time : daily) {
            newAlert(activity);
            ((Spinner) activity.findViewById(R.id.freqSpinner)).setSelection(0);
            // Frequency index 0 is daily, so no day is chosen.
            idle();
            setTime(activity, time[0], time[1]);
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, time[0]);
            at.set(Calendar.MINUTE, time[1]);
            at.set(Calendar.SECOND, 0);
            // A time already passed today is sent for tomorrow.
            if (at.getTimeInMillis() / 1000 <= System.currentTimeMillis() / 1000) {
                at.add(Calendar.DATE, 1);
            }
            // Expected is seconds from now in whole seconds on both sides: at 20:00:00.4, a 21:05
            // alert expects 3900.
            long expected = at.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000;
            assertEquals(expected, save(activity).get("time").getAsLong());
        }
        // Day indexes 0 to 6 map to DAY_OF_WEEK 1 to 7, Sunday to Saturday; each weekly alert must
        // land on that weekday within seven days.
        for (int day = 0; day < 7; day++) {
            newAlert(activity);
            ((Spinner) activity.findViewById(R.id.alertDaySpinner)).setSelection(day);
            setTime(activity, 12, 0);
            Calendar when = sentDate(save(activity));
            assertEquals(day + 1, when.get(Calendar.DAY_OF_WEEK));
            // For today's weekday, a noon alert is 0 days ahead if noon is still to come and 7 if
            // it has passed; after() rules out a time already gone.
            assertTrue(when.after(Calendar.getInstance()) && daysAhead(when) <= 7);
        }
        newAlert(activity);
        ((Spinner) activity.findViewById(R.id.freqSpinner)).setSelection(2);
        // Frequency index 2 is monthly, and the day spinner then lists the dates 1 to 31.
        idle();
        Spinner date = (Spinner) activity.findViewById(R.id.alertDaySpinner);
        assertEquals(31, date.getAdapter().getCount());
        // Index 14 is the 15th of the month.
        date.setSelection(14);
        setTime(activity, 12, 0);
        JsonObject sent = save(activity);
        assertEquals("monthly", sent.get("interval").getAsString());
        Calendar when = sentDate(sent);
        assertEquals(15, when.get(Calendar.DATE));
        assertTrue(when.after(Calendar.getInstance()) && daysAhead(when) <= 31);
        // After three daily and seven weekly alerts this is the eleventh, so it sits at row 10; no
        // coin was picked and the row shows BTC.
        assertEquals("BTC: Monthly on 15 at 12:00PM", row(activity, 10));

        // The time shown first is the current minute, already begun: a daily alert starts
        // tomorrow, a weekly one on today's weekday next week.
        newAlert(activity);
        ((Spinner) activity.findViewById(R.id.freqSpinner)).setSelection(0);
        // Saving without setTime keeps the shown minute, whose seconds have already begun, so the
        // next fire is just under a day away; the bounds leave an hour either side.
        idle();
        long first = save(activity).get("time").getAsLong();
        assertTrue(first > 23 * 3600 && first <= 25 * 3600);
        newAlert(activity);
        ((Spinner) activity.findViewById(R.id.alertDaySpinner)).setSelection(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        // Index DAY_OF_WEEK - 1 picks today's weekday, so the fire is a week away less the seconds
        // already elapsed, hence 6 days up to 7 days plus an hour.
        first = save(activity).get("time").getAsLong();
        assertTrue(first > 6 * 86400 && first <= 7 * 86400 + 3600);
    }

    /**
     * Adds the sent offset to now in whole seconds, the same truncation the expected values use,
     * to recover the fire date.
     */
    private static Calendar sentDate(JsonObject sent) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis((System.currentTimeMillis() / 1000 + sent.get("time").getAsLong()) * 1000);
        return when;
    }

    /**
     * Measuring from today's noon and rounding gives whole days for a noon alert, so an hour of
     * clock-change drift still rounds to the right count, e.g. 6 days 23 hours gives 7.
     */
    private static long daysAhead(Calendar when) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return Math.round((when.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }
}
