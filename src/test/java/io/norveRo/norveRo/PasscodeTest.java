/*
 * Exercises the Login activity in three roles, setting, unlocking and turning off a passcode. Each
 * test presses the digit buttons and reads the prompt, the error view, the lit dots and the
 * "password" preference. Login is built from the intent MainActivity started, so that intent's
 * extras decide its role, and the intent Login starts in return carries the outcome. When a code
 * is set it is entered twice, and the preference changes only once both entries match.
 */
package io.norveRo.norveRo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import io.norveRo.norveRo.activities.Login;
import io.norveRo.norveRo.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the passcode. */
public class PasscodeTest extends AppCase {

    /**
     * Indexed by digit, so KEYS[d] is the button for d.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private static Login login(Intent intent) {
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    private static void type(Login login, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its index: '7' − '0' = 7. Any other
            // character gives an index outside 0–9 and throws.
            login.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /**
     * Compares constant states because getDrawable returns a new Drawable object on each call,
     * while drawables from the same resource share one constant state.
     */
    private static boolean lit(Login login, int dot) {
        return ((ImageView) login.findViewById(dot)).getDrawable().getConstantState()
                .equals(login.getResources().getDrawable(R.drawable.passcode_button_on).getConstantState());
    }

    @Test
    public void setTwiceWithAMismatchStartingAgain() {
        MainActivity activity = launch();
        menu(activity, 4);
        ((Switch) activity.findViewById(R.id.passcodeSwitch)).setChecked(true);
        // Turning the switch on finishes MainActivity and starts Login, whose intent is then used
        // to build it.
        assertTrue(activity.isFinishing());
        Login login = login(shadowOf(activity).getNextStartedActivity());
        assertEquals("Enter your preferred 4 digit passcode", text(login, R.id.enterCodeText));
        type(login, "1234");
        assertEquals("Verify your 4 digit passcode", text(login, R.id.enterCodeText));
        // "1235" fails verification, so the error shows and the prompt returns to the first entry
        // with nothing saved.
        type(login, "1235");
        assertEquals(View.VISIBLE, login.findViewById(R.id.incorrectPass).getVisibility());
        assertEquals("Enter your preferred 4 digit passcode", text(login, R.id.enterCodeText));
        assertNull(prefs().getString("password", null));
        // Eight digits in a row: the first four set the code and the last four confirm it.
        type(login, "12341234");
        assertEquals("1234", prefs().getString("password", null));
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals("settings", back.getStringExtra("nextActivity"));
        assertTrue(back.getBooleanExtra("loggedIn", false));
    }

    @Test
    public void unlockAtStartSaysWhenWrongAndDeleteTakesADigit() {
        prefs().edit().putString("password", "1234").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        Intent locked = shadowOf(controller.get()).getNextStartedActivity();
        // getBooleanExtra defaults to true here, so false proves the extra was set to false rather
        // than left out.
        assertFalse(locked.getBooleanExtra("registration", true));
        Login login = login(locked);
        assertEquals("Enter your passcode to use this app", text(login, R.id.enterCodeText));
        // Cancel is off at start-up, so the lock can be left only with the right code.
        assertFalse(login.findViewById(R.id.buttonCancel).isClickable());
        type(login, "1111");
        assertEquals(View.VISIBLE, login.findViewById(R.id.incorrectPass).getVisibility());
        // A wrong code clears the entry, so the first dot is dark again.
        assertFalse(lit(login, R.id.passOne));
        type(login, "12");
        assertTrue(lit(login, R.id.passTwo));
        // After "1" and "2" comes a delete, which leaves one digit, so "234" completes 1234 and
        // unlocks.
        login.findViewById(R.id.buttonDelete).performClick();
        assertFalse(lit(login, R.id.passTwo));
        assertTrue(lit(login, R.id.passOne));
        type(login, "234");
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("loggedIn", false));
    }

    @Test
    public void changeAsksTheCurrentCodeFirst() {
        prefs().edit().putString("password", "1234").commit();
        // registration true with a saved code asks for the current code before a new one can be
        // set.
        Login login = login(new Intent().putExtra("registration", true));
        assertEquals("Verify your current passcode", text(login, R.id.enterCodeText));
        type(login, "9999");
        assertEquals(View.VISIBLE, login.findViewById(R.id.incorrectPass).getVisibility());
        type(login, "1234");
        assertEquals("Enter your preferred 4 digit passcode", text(login, R.id.enterCodeText));
        type(login, "56785678");
        assertEquals("5678", prefs().getString("password", null));
    }

    @Test
    public void turnOffVerifiesThenTheCodeIsGone() {
        prefs().edit().putString("password", "1234").commit();
        launchLoggedIn();
        menu(controller.get(), 4);
        ((Switch) controller.get().findViewById(R.id.passcodeSwitch)).setChecked(false);
        Login login = login(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Enter your passcode to turn off this feature", text(login, R.id.enterCodeText));
        // A wrong code leaves the saved one in place.
        type(login, "4321");
        assertEquals("1234", prefs().getString("password", null));
        type(login, "1234");
        Intent back = shadowOf(login).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("turnOff", false));
        // MainActivity is closed and rebuilt from Login's reply. Its turnOff extra makes the
        // activity drop the saved code and show the switch off.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, back).setup();
        idle();
        assertNull(prefs().getString("password", null));
        assertFalse(((Switch) controller.get().findViewById(R.id.passcodeSwitch)).isChecked());
    }

    /**
     * Starts MainActivity with loggedIn set, the extra Login adds on success, so a saved code does
     * not send it to Login first.
     */
    private void launchLoggedIn() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("loggedIn", true)).setup();
        idle();
    }

    @Test
    public void forgotShowsTwoDialogs() {
        Login login = login(new Intent());
        // Forgot shows "Oh No!", continue leads to "Are you sure?", and cancel there closes the
        // dialog.
        login.findViewById(R.id.forgotPasscode).performClick();
        assertEquals("Oh No!", text(dialog().getWindow().getDecorView(), R.id.dialog_title));
        dialog().findViewById(R.id.continueButton).performClick();
        assertEquals("Are you sure?", text(dialog().getWindow().getDecorView(), R.id.dialog_title));
        dialog().findViewById(R.id.cancel).performClick();
        assertFalse(dialog().isShowing());
    }
}
