/*
 * Builds the settings screen and saves every choice to the private "Prefs" SharedPreferences file.
 * The share and support rows launch outside apps through intents or SDK dialogs. The passcode
 * switch and the update row hand control to the Login activity and finish the current activity.
 * Spinners choose the display currency and the live price update mode, dialogs rename three
 * altfolios, and switches control screen dimming, always-ask and hiding low coins. Most controls
 * get their listener first and their saved state afterwards. Restoring a value therefore can fire
 * the listener and repeat its side effects on MainActivity or ViewCoins.
 */
package io.norveRo.norveRo.fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.Login;
import io.norveRo.norveRo.activities.MainActivity;

import java.util.ArrayList;

public class Settings extends Fragment {

    /**
     * Read only once, while the view is built. When true, the stored password is cleared as if
     * none existed. Being public, it can be set before onCreateView runs; nothing in this class
     * sets it.
     */
    public boolean turnOffPasscode = false;

    /**
     * Wires every control in one pass and returns the inflated view. The listeners capture the
     * final views declared in this method and reopen the preferences by name when they fire.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container. The returned view is attached by the fragment machinery.
        final View view = inflater.inflate(R.layout.fragment_setting, null);
        // The activity's custom action bar view is reused as a page title: the coin and logo
        // images are hidden and the text is set. This expects the custom view to exist and to
        // contain these three ids.
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            View v = getActivity().getActionBar().getCustomView();
            TextView title = (TextView) v.findViewById(R.id.title_text);
            ImageView image = (ImageView) v.findViewById(R.id.title_image);
            ImageView coinImage = (ImageView) v.findViewById(R.id.coinImage);
            coinImage.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText("SETTINGS");
            // The font is loaded from assets again each time this view is created.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
            title.setTypeface(tf);
        }
        RelativeLayout sendText = (RelativeLayout) view.findViewById(R.id.sendLinkText);
        RelativeLayout sendEmail = (RelativeLayout) view.findViewById(R.id.sendLinkEmail);
        RelativeLayout shareTwitter = (RelativeLayout) view.findViewById(R.id.shareTwitter);
        RelativeLayout shareFacebook = (RelativeLayout) view.findViewById(R.id.shareFacebook);
        RelativeLayout supportEmail = (RelativeLayout) view.findViewById(R.id.sendSupportEmail);
        RelativeLayout alt1 = (RelativeLayout) view.findViewById(R.id.alt1);
        RelativeLayout alt2 = (RelativeLayout) view.findViewById(R.id.alt2);
        RelativeLayout alt3 = (RelativeLayout) view.findViewById(R.id.alt3);
        final LinearLayout updatePasscode = (LinearLayout) view.findViewById(R.id.updatePasscode);
        final View updatePasscodeView = view.findViewById(R.id.updateView);
        final Spinner defaultCurrency = (Spinner) view.findViewById(R.id.defaultCurrencySpinner);

        // When text us is clicked
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a bare "sms:" URI opens a messaging app with no recipient. The
                // message text is prefilled through the sms_body extra.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", "Hey, since you're into cryptocurrencies, check out Markets.example's new Android app, it's awesome!");
                startActivity(sendIntent);
            }
        });

        // When Text Email clicked
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type limits the chooser to mail-capable apps. No recipient is
                // given, so the user picks one in the mail app.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NorveRo");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, since you're into cryptocurrencies, check out Markets.example's new Android app, it's awesome!");
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });
        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TweetComposer opens a compose screen prefilled with the share text; the user
                // still has to send it.
                final TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                        .text("Hey, since you're into cryptocurrencies, check out Markets.example's new Android app, it's awesome!");
                builder.show();
            }
        });
        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canShow reports that link content cannot be shown, the tap does nothing.
                // The content sets only a title and no link.
                ShareDialog shareDialog = new ShareDialog(getActivity());
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("NorveRo")
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });

        supportEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                // EXTRA_EMAIL expects an array of addresses, so the single support address is
                // wrapped in a one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NorveRo");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Tell us about your issue or feature request!");
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });

        final Switch passcodeSwitch = (Switch) view.findViewById(R.id.passcodeSwitch);
        // The "Prefs" file is shared by every setting on this screen. The listeners below reopen
        // it by name when they fire rather than keep this reference.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                Context.MODE_PRIVATE);
        // With no stored password, or when turnOffPasscode is set, the update-passcode row and its
        // divider are hidden and loginChecked is stored false. Writing null for "password" removes
        // that key. The switch keeps its default unchecked state.
        if (turnOffPasscode || sharedPreferences.getString("password", null) == null) {
            updatePasscode.setVisibility(View.GONE);
            updatePasscodeView.setVisibility(View.GONE);
            SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
            sharedPreferencesEdit.putBoolean("loginChecked",false);
            sharedPreferencesEdit.putString("password", null).commit();
        }else if(sharedPreferences.getString("password", null) != null){
            if(sharedPreferences.getString("password", null) != null) {
                passcodeSwitch.setChecked(true);
                updatePasscode.setVisibility(View.VISIBLE);
                updatePasscodeView.setVisibility(View.VISIBLE);
                SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                sharedPreferencesEdit.putBoolean("loginChecked",true).commit();
            }
        }
        // Toggling the switch chooses between two Login flows. Turning it on with no password
        // starts registration; turning it off with a password starts Login with the verifyOff
        // extra. In both flows the current activity is finished, so the user continues in Login
        // rather than returning here.
        passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                        Context.MODE_PRIVATE);
                if (passcodeSwitch.isChecked()) {
                    updatePasscode.setVisibility(View.VISIBLE);
                    updatePasscodeView.setVisibility(View.VISIBLE);
                    // loginChecked is written true before the password check. It is therefore
                    // already stored when registration is launched.
                    sharedPreferences.edit().putBoolean("loginChecked", true).commit();
                    if(sharedPreferences.getString("password", null) == null) {
                        Intent i = new Intent(getActivity().getBaseContext(), Login.class);
                        i.putExtra("registration", true);
                        startActivity(i);
                        getActivity().finish();
                    }
                } else {
                    // With a stored password, this branch writes no preferences. It only starts
                    // Login with verifyOff and finishes the activity.
                    if(sharedPreferences.getString("password", null) != null){
                        Intent i = new Intent(getActivity().getBaseContext(), Login.class);
                        i.putExtra("verifyOff", true);
                        startActivity(i);
                        getActivity().finish();
                    }else{
                        updatePasscode.setVisibility(View.GONE);
                        updatePasscodeView.setVisibility(View.GONE);
                        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                        sharedPreferencesEdit.putBoolean("loginChecked",false);
                        sharedPreferencesEdit.putString("password", null).commit();
                    }
                }
            }
        });

        // Changing the passcode reuses the registration entry point of Login. Like the switch, it
        // finishes the current activity.
        updatePasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getBaseContext(), Login.class);
                i.putExtra("registration", true);
                startActivity(i);
                getActivity().finish();
            }
        });

        // Position 0 stores "us" and position 1 stores "btc" under the "type" key. The order of
        // this list must match those indexes in the listener below.
        ArrayList<String> currencyList = new ArrayList<String>();
        currencyList.add("US Dollar");
        currencyList.add("Bitcoin");
        defaultCurrency.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, currencyList));
        defaultCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only positions 0 and 1 exist. Any other index would write nothing.
                if(i==0){
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("type", "us").commit();
                }else if(i==1){
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                                Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("type", "btc").commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Only a stored "btc" moves the spinner, to position 1. A missing key or "us" leaves the
        // default position 0. For example, after the user picks Bitcoin and reopens the screen,
        // "btc" is read and setSelection(1) is applied.
        String type = sharedPreferences.getString("type",null);
        if(type!=null&&type.equals("btc")){
            defaultCurrency.setSelection(1);
        }

        Spinner flashPriceSwitch = (Spinner) view.findViewById(R.id.flashPriceSwitch);
        // The three entries map by position to "on", "wifi" and "off" under the "flashPrice" key.
        ArrayList<String> flashList = new ArrayList<String>();
        flashList.add("On");
        flashList.add("WiFi only");
        flashList.add("Off");
        flashPriceSwitch.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,flashList));
        flashPriceSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each choice also changes price updates through MainActivity. "On" calls
                // turnOnUpdates with false, "WiFi only" calls turnOffUpdates and then
                // turnOnUpdates with true, and "Off" only calls turnOffUpdates. The preference is
                // committed alongside each call.
                if(i==0){
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("flashPrice", "on").commit();
                    MainActivity.turnOnUpdates(false,getActivity());
                }else if(i==1){
                    MainActivity.turnOffUpdates();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("flashPrice", "wifi").commit();
                    MainActivity.turnOnUpdates(true,getActivity());
                }else{
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("flashPrice", "off").commit();
                    MainActivity.turnOffUpdates();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A missing flashPrice counts as "on", which selects position 0. A stored value other than
        // the three known strings leaves the spinner at its default position 0 without writing
        // anything here.
        String flashPrice = sharedPreferences.getString("flashPrice","on");
        if(flashPrice.equals("on")){
            flashPriceSwitch.setSelection(0);
        }else if(flashPrice.equals("wifi")){
            flashPriceSwitch.setSelection(1);
        }else if(flashPrice.equals("off")){
            flashPriceSwitch.setSelection(2);
        }
        // These labels show each altfolio's custom name. The save buttons below set them directly,
        // so the new name appears without rebuilding the view.
        final TextView alt1Custom = (TextView) view.findViewById(R.id.alt1Custom);
        final TextView alt2Custom = (TextView) view.findViewById(R.id.alt2Custom);
        final TextView alt3Custom = (TextView) view.findViewById(R.id.alt3Custom);

        // Each altfolio row opens the same custom_dialog layout. The three handlers differ only in
        // the description text, the preference key (alt1, alt2 or alt3) and the label they update.
        alt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                final EditText editText = (EditText) dialog.findViewById(R.id.editText);
                title.setText("Custom Name");
                desc.setText("Enter the new name for Altfolio 1");
                editText.setHint("New Name");
                // TYPE_CLASS_TEXT accepts any text. That includes an empty string, which would be
                // saved as the new name.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                Button contButton = (Button) dialog.findViewById(R.id.continueButton);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Cancel only dismisses the dialog; nothing is saved.
                        dialog.cancel();
                    }
                });
                contButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                        // The text is stored exactly as typed, without trimming or checks, and
                        // committed before the dialog closes. Empty input stores "" and clears the
                        // label.
                        sharedPreferencesEdit.putString("alt1",editText.getText().toString()).commit();
                        dialog.cancel();
                        alt1Custom.setText(editText.getText().toString());
                    }
                });
                dialog.show();
            }
        });
        // Same flow as the first altfolio row, using the second description, key and label.
        alt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                final EditText editText = (EditText) dialog.findViewById(R.id.editText);
                title.setText("Custom Name");
                desc.setText("Enter the new name for Altfolio 2");
                editText.setHint("New Name");
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                Button contButton = (Button) dialog.findViewById(R.id.continueButton);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.cancel();
                    }
                });
                contButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                        // This key must match the one read back when the view is built, or the
                        // saved name would not reappear.
                        sharedPreferencesEdit.putString("alt2",editText.getText().toString()).commit();
                        dialog.cancel();
                        alt2Custom.setText(editText.getText().toString());
                    }
                });
                dialog.show();
            }
        });
        // Same flow as the first altfolio row, using the third description, key and label.
        alt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                final EditText editText = (EditText) dialog.findViewById(R.id.editText);
                title.setText("Custom Name");
                desc.setText("Enter the new name for Altfolio 3");
                editText.setHint("New Name");
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                Button contButton = (Button) dialog.findViewById(R.id.continueButton);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.cancel();
                    }
                });
                contButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
                        // Saved under "alt3", the key read back when the view is next built.
                        sharedPreferencesEdit.putString("alt3",editText.getText().toString()).commit();
                        dialog.cancel();
                        alt3Custom.setText(editText.getText().toString());
                    }
                });
                dialog.show();
            }
        });
        // A name that was never saved defaults to "", so that altfolio shows an empty label.
        String alt1String = sharedPreferences.getString("alt1","");
        String alt2String = sharedPreferences.getString("alt2","");
        String alt3String = sharedPreferences.getString("alt3","");
        alt1Custom.setText(alt1String);
        alt2Custom.setText(alt2String);
        alt3Custom.setText(alt3String);


        final Switch dimmingSwitch = (Switch) view.findViewById(R.id.displayDimmingSwitch);
        // Besides saving screenOn, the switch calls keepScreenOn or keepScreenOff on the host. The
        // host is cast to MainActivity, so this fragment expects to be shown inside that activity.
        dimmingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ((MainActivity) getActivity()).keepScreenOn();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("screenOn",true).commit();
                }else{
                    ((MainActivity) getActivity()).keepScreenOff();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("screenOn", false).commit();
                }
            }
        });
        // setChecked runs the listener only when the state changes. A stored true therefore calls
        // keepScreenOn and rewrites the preference each time the screen opens, while a stored or
        // default false leaves the switch as it is.
        boolean dimChecked = sharedPreferences.getBoolean("screenOn", false);
        dimmingSwitch.setChecked(dimChecked);

        final Switch alwaysAskSwitch = (Switch) view.findViewById(R.id.alwaysAskSwitch);
        // This listener only stores alwaysAsk; nothing in this fragment reads it except the
        // restore below.
        alwaysAskSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("alwaysAsk",true).commit();
                }else{
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("alwaysAsk", false).commit();
                }
            }
        });
        // alwaysAsk defaults to true when never saved. On a fresh install, checking the switch
        // fires the listener, which immediately writes true.
        boolean askChecked = sharedPreferences.getBoolean("alwaysAsk", true);
        alwaysAskSwitch.setChecked(askChecked);


        final Switch hideOnHP = (Switch) view.findViewById(R.id.hideonHPSwitch);
        // Checking the switch removes low coins through ViewCoins, and unchecking adds them back.
        // Each call runs before the flag is saved.
        hideOnHP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ViewCoins.removeLowCoins(getActivity());
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("hideOnHP",true).commit();
                }else{
                    ViewCoins.addLowCoins(getActivity());
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("hideOnHP", false).commit();
                }
            }
        });
        // Because restoring the state fires the listener, a stored true calls removeLowCoins again
        // each time this screen is opened. The default false leaves the switch unchanged, so
        // nothing runs.
        boolean hpChecked = sharedPreferences.getBoolean("hideOnHP", false);
        hideOnHP.setChecked(hpChecked);

        // The returned view holds every listener above. Each listener calls getActivity() when it
        // fires, not when it is created.
        return view;
    }

}
