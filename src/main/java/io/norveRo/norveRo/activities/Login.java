/*
 * Runs a four-digit passcode keypad in one of three modes set by intent extras: unlocking the app,
 * confirming the passcode to turn the feature off, or registration, which checks any stored
 * passcode and then takes a new one twice. Each button calls onButtonClick, which appends digits
 * to passCode or passCodeVerify, counts them in numbersEntered and lights one of four indicator
 * images. On delete, takeLastDrawable unlights the last of these. The fourth digit decides the
 * outcome against the passcode stored under "password". Success opens MainActivity with extras and
 * finishes; the forgot-passcode dialogs end by clearing the app's data.
 */
package io.norveRo.norveRo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.norveRo.norveRo.R;

public class Login extends Activity {
    private Button buttonCancel;
    private TextView forgotPass;
    private TextView incorrectPass;
    private TextView mainText;
    ImageView passFour;
    ImageView passOne;
    ImageView passThree;
    ImageView passTwo;
    /**
     * Digits of the first entry. In unlock, off and old-passcode checks it is compared with
     * previousPasscode; in registration it holds the new passcode until the repeat matches.
     */
    private String passCode = "";
    /**
     * Digits of the repeated new passcode; only appended while onVerify is true.
     */
    private String passCodeVerify = "";
    /**
     * Stored passcode, or empty when none is stored. Registration empties it once the old passcode
     * is typed correctly, so the next fourth digit is handled as a new passcode.
     */
    private String previousPasscode = "";
    /**
     * Count of digits in the active buffer, used by the switch to pick the next indicator. It is
     * reset to 0 after every fourth digit unless the activity finishes.
     */
    private int numbersEntered = 0;
    /**
     * True between the first and second entries of a new passcode; it makes digits and delete act
     * on passCodeVerify instead of passCode.
     */
    boolean onVerify = false;
    /**
     * Set from the "registration" extra; enables Cancel and the passcode-setting branches.
     */
    private boolean isRegistration = false;
    /**
     * Set from the "verifyOff" extra; this mode is checked before registration and unlock, so it
     * wins if both extras are set.
     */
    private boolean verifyOff = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_login);
        // The same "Prefs" file is written when a new passcode is saved.
        SharedPreferences sharedPrefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Only replaces the empty default when a value is stored, so previousPasscode never
        // becomes null.
        if (sharedPrefs.getString("password", null) != null) {
            this.previousPasscode = sharedPrefs.getString("password", null);
        }
        // A missing extra reads as false, so a launch without extras is unlock mode.
        if (getIntent().getBooleanExtra("registration", false)) {
            this.isRegistration = true;
        } else {
            this.isRegistration = false;
        }
        if (getIntent().getBooleanExtra("verifyOff", false)) {
            this.verifyOff = true;
        } else {
            this.verifyOff = false;
        }
        this.mainText = (TextView) findViewById(R.id.enterCodeText);
        this.forgotPass = (TextView) findViewById(R.id.forgotPasscode);
        this.incorrectPass = (TextView) findViewById(R.id.incorrectPass);
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);
        Button button4 = (Button) findViewById(R.id.button4);
        Button button5 = (Button) findViewById(R.id.button5);
        Button button6 = (Button) findViewById(R.id.button6);
        Button button7 = (Button) findViewById(R.id.button7);
        Button button8 = (Button) findViewById(R.id.button8);
        Button button9 = (Button) findViewById(R.id.button9);
        Button button0 = (Button) findViewById(R.id.button0);
        this.buttonCancel = (Button) findViewById(R.id.buttonCancel);
        Button buttonDelete = (Button) findViewById(R.id.buttonDelete);
        this.passOne = (ImageView) findViewById(R.id.passOne);
        this.passTwo = (ImageView) findViewById(R.id.passTwo);
        this.passThree = (ImageView) findViewById(R.id.passThree);
        this.passFour = (ImageView) findViewById(R.id.passFour);
        // Setting the listener makes a view clickable, so it comes first.
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("cancel");
            }
        });
        // Cancel works only in registration. In the other modes it shows no text and does not
        // respond to taps, leaving the keypad as the only way forward.
        if (this.isRegistration) {
            this.buttonCancel.setText("Cancel");
            this.buttonCancel.setClickable(true);
        } else {
            this.buttonCancel.setText("");
            this.buttonCancel.setClickable(false);
        }
        // The default prompt is for a first registration. The chain below overrides it: off mode
        // first, then unlock, then registration with a stored passcode, which asks for the old
        // one.
        this.mainText.setText("Enter your preferred 4 digit passcode");
        if (this.verifyOff) {
            this.mainText.setText("Enter your passcode to turn off this feature");
        } else if (!this.isRegistration) {
            this.mainText.setText("Enter your passcode to use this app");
        } else if (this.previousPasscode != null && !this.previousPasscode.equals("")) {
            this.mainText.setText("Verify your current passcode");
        }
        // Forgot-passcode path: an explanation dialog, then a confirmation dialog. Only the second
        // dialog's continue button clears data, and either cancel button just closes its dialog.
        this.forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Login.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                title.setText("Oh No!");
                TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                EditText editText = (EditText) dialog.findViewById(R.id.editText);
                desc.setText("For anonymity this app doesn\u2019t use usernames or passwords. If you\u2019ve forgotten your passcode you will have to uninstall and reinstall this app to wipe all data for security purposes. We'd highly suggest attempting to remember your password before doing this.");
                // The shared dialog layout is used here as a plain message without its text
                // field.
                editText.setVisibility(View.GONE);
                Button dialogButton = (Button) dialog.findViewById(R.id.cancel);
                Button contButton = (Button) dialog.findViewById(R.id.continueButton);
                contButton.setText("OK - Reset all data");
                contButton.setTextColor(Login.this.getResources().getColor(R.color.mainRed));
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        dialog.cancel();
                    }
                });
                contButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        // The first dialog is closed before the confirmation opens, so only one is
                        // on screen.
                        dialog.cancel();
                        final Dialog confirmDialog = new Dialog(Login.this);
                        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmDialog.setContentView(R.layout.custom_dialog);
                        TextView confirmTitle = (TextView) confirmDialog.findViewById(R.id.dialog_title);
                        confirmTitle.setText("Are you sure?");
                        TextView confirmDesc = (TextView) confirmDialog.findViewById(R.id.dialog_desc);
                        EditText confirmEditText = (EditText) confirmDialog.findViewById(R.id.editText);
                        confirmDesc.setText("If you click Yes the server will wipe all anonymous data associated with this device to keep our servers clean.");
                        confirmEditText.setVisibility(View.GONE);
                        Button confirmDialogButton = (Button) confirmDialog.findViewById(R.id.cancel);
                        Button confirmContButton = (Button) confirmDialog.findViewById(R.id.continueButton);
                        confirmContButton.setText("OK - Reset all data");
                        confirmContButton.setTextColor(Login.this.getResources().getColor(R.color.mainRed));
                        confirmDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v3) {
                                confirmDialog.cancel();
                            }
                        });
                        confirmContButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v3) {
                                // Clears the app's data; the dialog is then closed whether or not
                                // the command started.
                                Login.this.clearPreferences();
                                confirmDialog.cancel();
                            }
                        });
                        confirmDialog.show();
                    }
                });
                dialog.show();
            }
        });
        // Each digit button passes its digit as a one-character string, which onButtonClick
        // appends unchanged.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("1");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("2");
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("3");
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("4");
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("5");
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("6");
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("7");
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("8");
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("9");
            }
        });
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("0");
            }
        });
        // Delete uses the same handler, marked by the "delete" keyword.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.onButtonClick("delete");
            }
        });
    }

    /**
     * Runs the package manager's clear command for this package, which wipes the app's stored
     * data, including the "Prefs" passcode. An exception while starting the command is printed and
     * otherwise ignored.
     */
    private void clearPreferences() {
        try {
            Runtime.getRuntime().exec("pm clear io.norveRo.norveRo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off the highest-numbered indicator still showing the "on" image, checking four down to
     * one, so a delete removes the last dot. The images are compared by constant state because
     * separately loaded drawables of one resource share it, while the drawable objects differ. If
     * no dot is on, nothing changes.
     */
    public void takeLastDrawable() {
        if (this.passFour.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.passcode_button_on).getConstantState())) {
            this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
        } else if (this.passThree.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.passcode_button_on).getConstantState())) {
            this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
        } else if (this.passTwo.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.passcode_button_on).getConstantState())) {
            this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
        } else if (this.passOne.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.passcode_button_on).getConstantState())) {
            this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
        }
    }

    /**
     * Handles one keypad action: "delete", "cancel" or a digit. The two keywords are checked first
     * and return; anything else is treated as a digit and goes to the switch on numbersEntered.
     */
    public void onButtonClick(String buttonValue) {
        if (buttonValue.equals("delete")) {
            // Delete trims the buffer of the current stage and unlights one dot. If that buffer is
            // empty nothing changes, so numbersEntered cannot drop below 0 this way.
            if (this.onVerify && !this.passCodeVerify.isEmpty()) {
                this.passCodeVerify = this.passCodeVerify.substring(0, this.passCodeVerify.length() - 1);
                this.numbersEntered--;
                takeLastDrawable();
                return;
            } else if (!this.onVerify && !this.passCode.isEmpty()) {
                this.passCode = this.passCode.substring(0, this.passCode.length() - 1);
                this.numbersEntered--;
                takeLastDrawable();
                return;
            } else {
                return;
            }
        }
        if (buttonValue.equals("cancel")) {
            // Cancel goes back to MainActivity marked as logged in and asks it for the settings
            // screen; no passcode is saved.
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.putExtra("loggedIn", true);
            intent.putExtra("nextActivity", "settings");
            startActivity(intent);
            finish();
            return;
        }
        // The first three digits only light a dot and append. For example, typing 1, 2, 3 gives
        // passCode "123", numbersEntered 3 and dots one to three on.
        switch (this.numbersEntered) {
            case 0:
                this.numbersEntered++;
                this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_on));
                if (this.onVerify) {
                    this.passCodeVerify += buttonValue;
                    return;
                } else {
                    this.passCode += buttonValue;
                    return;
                }
            case 1:
                this.numbersEntered++;
                this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_on));
                if (this.onVerify) {
                    this.passCodeVerify += buttonValue;
                    return;
                } else {
                    this.passCode += buttonValue;
                    return;
                }
            case 2:
                this.numbersEntered++;
                this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_on));
                if (this.onVerify) {
                    this.passCodeVerify += buttonValue;
                    return;
                } else {
                    this.passCode += buttonValue;
                    return;
                }
            // The fourth digit completes the code. Branch order matters: off mode, then unlock,
            // then the old-passcode check, then the second and first entries of a new passcode.
            case 3:
                this.numbersEntered++;
                if (this.verifyOff) {
                    this.passCode += buttonValue;
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_on));
                    // Exact string match with the stored code. For example, stored "1234" and
                    // typed 1, 2, 3, 4 succeed, and settings opens with turnOff set.
                    if (this.passCode.equals(this.previousPasscode)) {
                        this.incorrectPass.setVisibility(View.GONE);
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("nextActivity", "settings");
                        intent.putExtra("loggedIn", true);
                        intent.putExtra("turnOff", true);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // On a mismatch the buffer, dots and counter are reset for a new try and the
                    // error text is shown.
                    this.passCode = "";
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.incorrectPass.setVisibility(View.VISIBLE);
                    this.numbersEntered = 0;
                    return;
                } else if (!this.isRegistration) {
                    this.passCode += buttonValue;
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_on));
                    if (this.passCode.equals(this.previousPasscode)) {
                        this.incorrectPass.setVisibility(View.GONE);
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("loggedIn", true);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    this.passCode = "";
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.incorrectPass.setVisibility(View.VISIBLE);
                    this.numbersEntered = 0;
                    return;
                } else if (this.previousPasscode != null && !this.previousPasscode.equals("")) {
                    this.passCode += buttonValue;
                    if (this.passCode.equals(this.previousPasscode)) {
                        this.mainText.setText("Enter your preferred 4 digit passcode");
                        this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                        this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                        this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                        this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                        this.previousPasscode = "";
                        this.passCode = "";
                        this.numbersEntered = 0;
                        this.incorrectPass.setVisibility(View.GONE);
                        return;
                    }
                    // A wrong old passcode resets the entry and shows the error; previousPasscode
                    // stays set, so the old-passcode check repeats.
                    this.numbersEntered = 0;
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.incorrectPass.setVisibility(View.VISIBLE);
                    this.passCode = "";
                    return;
                } else if (this.onVerify) {
                    this.passCodeVerify += buttonValue;
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_on));
                    if (this.passCode.equals(this.passCodeVerify)) {
                        SharedPreferences prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the passcode is stored before
                        // MainActivity starts.
                        prefs.edit().putString("password", this.passCode).commit();
                        this.incorrectPass.setVisibility(View.GONE);
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("loggedIn", true);
                        intent.putExtra("nextActivity", "settings");
                        startActivity(intent);
                        finish();
                        return;
                    }
                    this.incorrectPass.setVisibility(View.VISIBLE);
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.numbersEntered = 0;
                    this.passCode = "";
                    this.passCodeVerify = "";
                    this.onVerify = false;
                    this.mainText.setText("Enter your preferred 4 digit passcode");
                    return;
                } else {
                    this.passCode += buttonValue;
                    this.numbersEntered = 0;
                    this.passFour.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passOne.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passThree.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.passTwo.setImageDrawable(getResources().getDrawable(R.drawable.passcode_button_off));
                    this.onVerify = true;
                    this.mainText.setText("Verify your 4 digit passcode");
                    return;
                }
            // Reached only when four digits are counted, which happens after a successful off-mode
            // match just before finishing; the extra digit is ignored.
            default:
                return;
        }
    }
}
