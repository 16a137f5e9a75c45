/*
 * Builds the screen for creating an alert: either a recurring reminder at a chosen time, or a
 * high/low price threshold, for one coin or for an altfolio. onCreateView wires every widget. The
 * tab-like text views set two string fields, alertType and coinOrAlt, and the save button reads
 * both to pick which JSON event it builds and passes to HttpRequests.createEvent. The chosen time
 * is kept only as text in alertTime, in the form "h:mmAM", which both the time picker and the save
 * path parse back into 24-hour values. After a save, the fragment pops the back stack and shows
 * AlertManager.
 */
package io.norveRo.norveRo.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.Alerts;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.service.HttpRequests;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class NewAlert extends Fragment {

    /**
     * Coins parcel read from the "coin" argument. It lives on the fragment instance, so it is
     * still set when the view is rebuilt without arguments.
     */
    Coins parcelCoin;
    /**
     * Static, so it is shared by every NewAlert instance. Each onCreateView call replaces it, and
     * the save and coin-tab handlers read it.
     */
    static AltCoin coin = null;
    RelativeLayout alertTypeRelativeLayout;
    /**
     * Static flag that is true only between onResume and onPause of the latest instance, so other
     * code can check whether this screen is showing.
     */
    public static boolean isVisible = false;
    /**
     * Either "recurring" or "highLow". It starts as recurring and is switched only by the two
     * alert-type click handlers.
     */
    String alertType = "recurring";
    /**
     * Either "coin" or "alt". It decides whether the saved event names a coin symbol or an
     * altfolio id.
     */
    String coinOrAlt = "coin";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied by
        // the inflater.
        View view = inflater.inflate(R.layout.new_alert, null);
        // The title is restyled only when the activity has a platform action bar. Its custom view
        // must contain title_text, title_image and coinImage.
        if (getActivity().getActionBar() != null) {
            View actionBar = getActivity().getActionBar().getCustomView();
            TextView title = (TextView) actionBar.findViewById(R.id.title_text);
            ImageView image = (ImageView) actionBar.findViewById(R.id.title_image);
            image.setVisibility(View.GONE);
            ImageView coinImage = (ImageView) actionBar.findViewById(R.id.coinImage);
            coinImage.setVisibility(View.GONE);
            title.setText("CREATE NEW ALERT");
            title.setVisibility(View.VISIBLE);
            Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
            title.setTypeface(bold);
        }
        final TextView coinAlert = (TextView) view.findViewById(R.id.coinAlert);
        final TextView altAlert = (TextView) view.findViewById(R.id.altfolioAlert);
        final TextView recurringAlert = (TextView) view.findViewById(R.id.recurringPrice);
        final TextView highLow = (TextView) view.findViewById(R.id.highLow);
        final TextView coinTitle = (TextView) view.findViewById(R.id.coinTitle);
        final TextView coinName = (TextView) view.findViewById(R.id.coinName);
        final TextView alertTime = (TextView) view.findViewById(R.id.timePicker);
        final TextView alertText = (TextView) view.findViewById(R.id.alertDayText);
        final TextView freqText = (TextView) view.findViewById(R.id.freqText);
        final EditText freqEdit = (EditText) view.findViewById(R.id.freqEdit);
        final EditText dayEdit = (EditText) view.findViewById(R.id.dayEdit);
        final ImageView coinImage = (ImageView) view.findViewById(R.id.coinImage);
        final RelativeLayout alertDayLayout = (RelativeLayout) view.findViewById(R.id.alertDayLayout);
        final RelativeLayout alertTimeLayout = (RelativeLayout) view.findViewById(R.id.alertTimeLayout);
        final Spinner freqSpinner = (Spinner) view.findViewById(R.id.freqSpinner);
        final Spinner alertSpinner = (Spinner) view.findViewById(R.id.alertDaySpinner);
        final View theView = view.findViewById(R.id.theView);
        final Button saveButton = (Button) view.findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new HttpRequests is made for each save tap.
                HttpRequests httpRequests = new HttpRequests();
                if (alertType.equals("recurring")) {
                    Alerts alert = new Alerts();
                    // Whole seconds since the epoch. The server receives the delay endTime -
                    // startTime, not an absolute time.
                    long startTime = (System.currentTimeMillis() / 1000);
                    // The calendar starts at the current moment. The set calls below write back
                    // the values they read, so the date stays today unless a weekly or monthly
                    // loop moves it.
                    Calendar timeLessCalendar = Calendar.getInstance(Locale.ENGLISH);
                    timeLessCalendar.set(Calendar.YEAR, timeLessCalendar.get(Calendar.YEAR));
                    // Daily keeps today's date unless the time set below has already passed.
                    if (freqSpinner.getSelectedItem().toString().toLowerCase().equals("daily")) {
                        timeLessCalendar.set(Calendar.DAY_OF_WEEK, timeLessCalendar.get(Calendar.DAY_OF_WEEK));
                        timeLessCalendar.set(Calendar.DATE, timeLessCalendar.get(Calendar.DATE));
                        timeLessCalendar.set(Calendar.MONTH, timeLessCalendar.get(Calendar.MONTH));
                        alert.setFreq("Daily");
                    } else if (freqSpinner.getSelectedItem().toString().toLowerCase().equals("weekly")) {
                        Log.d("day", String.valueOf(alertSpinner.getSelectedItemPosition() + 1));
                        // Steps forward a day at a time until the weekday equals spinner position
                        // + 1, because Calendar.SUNDAY is 1 and SATURDAY is 7. For example, on a
                        // Wednesday (4) with position 5 selected, the target is 6 and two days are
                        // added. If today already matches, no day is added.
                        while (timeLessCalendar.get(Calendar.DAY_OF_WEEK) != (alertSpinner.getSelectedItemPosition() + 1)) {
                            timeLessCalendar.add(Calendar.DATE, 1);
                        }
                        timeLessCalendar.set(Calendar.MONTH, timeLessCalendar.get(Calendar.MONTH));
                        alert.setFreq("Weekly");
                        alert.setDay(String.valueOf(alertSpinner.getSelectedItem()));
                    } else if (freqSpinner.getSelectedItem().toString().toLowerCase().equals("monthly")) {
                        // Steps forward a day at a time until the day of the month equals spinner
                        // position + 1. For example, position 14 lands on the next 15th, which may
                        // be today.
                        while (timeLessCalendar.get(Calendar.DATE) != (alertSpinner.getSelectedItemPosition() + 1)) {
                            timeLessCalendar.add(Calendar.DATE, 1);
                        }
                        timeLessCalendar.set(Calendar.MONTH, timeLessCalendar.get(Calendar.MONTH));
                        alert.setFreq("Monthly");
                        alert.setDay(String.valueOf(alertSpinner.getSelectedItem()));
                    }
                    // Parses the "h:mmAM" text. For "9:05PM", hour is 9, minute is "05" → 5 and
                    // the suffix is "PM", giving 21:05. For "12:30AM", the hour becomes 0.
                    String text = alertTime.getText().toString();
                    int hour = Integer.parseInt(text.substring(0, text.indexOf(":")));
                    int minute = Integer.parseInt(text.substring(text.indexOf(":") + 1, text.length() - 2));

                    String am = text.substring(text.length() - 2, text.length());

                    // Noon stays 12, and every other PM hour gains 12.
                    if (am.equals("PM")) {
                        if (hour != 12) {
                            hour = hour + 12;
                        }
                    }
                    if (am.equals("AM")) {
                        if (hour == 12) {
                            hour = 0;
                        }
                    }
                    // Seconds are zeroed. Leftover milliseconds are dropped by the later division
                    // by 1000.
                    timeLessCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    timeLessCalendar.set(Calendar.MINUTE, minute);
                    timeLessCalendar.set(Calendar.SECOND, 0);
                    // A time that has already passed today moves to the next occurrence: a day
                    // on for daily, a week for weekly, the next month with that date for monthly.
                    if (timeLessCalendar.getTimeInMillis() / 1000 <= startTime) {
                        String freq = freqSpinner.getSelectedItem().toString().toLowerCase();
                        timeLessCalendar.add(Calendar.DATE, freq.equals("weekly") ? 7 : 1);
                        while (freq.equals("monthly") && timeLessCalendar.get(Calendar.DATE) != (alertSpinner.getSelectedItemPosition() + 1)) {
                            timeLessCalendar.add(Calendar.DATE, 1);
                        }
                    }
                    // For example, at 20:00:00 with a daily alert at 9:05PM, endTime - startTime
                    // is 3900 seconds.
                    long endTime = (timeLessCalendar.getTimeInMillis() / 1000);

                    // The alert keeps the display text, such as "9:05PM", not the computed delay.
                    alert.setTime(alertTime.getText().toString());
                    if (coinOrAlt.equals("coin")) {
                        alert.setCoin(coin);
                        JsonObject jsonObject = new JsonObject();
                        // Double quotes are removed from the stored uuid, so a value held as
                        // "\"abc\"" is sent as abc.
                        jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                        jsonObject.addProperty("type", "coinReminder");
                        // A new random eventId on every save, so saving the same settings twice
                        // creates two separate events.
                        jsonObject.addProperty("eventId", UUID.randomUUID().toString());
                        // coin is always set by onCreateView before this handler can run. Its
                        // symbol is sent upper-cased.
                        jsonObject.addProperty("coin", coin.getSymbol().toUpperCase());
                        jsonObject.addProperty("time", (endTime - startTime));
                        // The interval is the lower-cased spinner label, the same text the
                        // branches above compared against.
                        jsonObject.addProperty("interval", freqSpinner.getSelectedItem().toString().toLowerCase());
                        httpRequests.createEvent(getActivity(), jsonObject, alert);
                    } else if (coinOrAlt.equals("alt")) {
                        // The altfolio key is the shown name, lower-cased with spaces removed:
                        // "Altfolio 2" becomes "altfolio2".
                        alert.setAltfolio(coinName.getText().toString().toLowerCase().replace(" ", ""));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                        jsonObject.addProperty("type", "altfolioReminder");
                        jsonObject.addProperty("eventId", UUID.randomUUID().toString());
                        // "All Altfolios" is sent as the number 0 instead of a string id.
                        if (coinName.getText().toString().equals("All Altfolios")) {
                            jsonObject.addProperty("altfolioId", 0);
                        } else {
                            jsonObject.addProperty("altfolioId", coinName.getText().toString().toLowerCase().replace(" ", ""));
                        }
                        jsonObject.addProperty("time", (endTime - startTime));
                        jsonObject.addProperty("interval", freqSpinner.getSelectedItem().toString().toLowerCase());
                        httpRequests.createEvent(getActivity(), jsonObject, alert);
                    }
                    // Once the request has been handed to createEvent, this screen leaves the back
                    // stack and AlertManager replaces it under the tag "alertMgr".
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.your_placeholder, new AlertManager(), "alertMgr").commit();
                } else if (alertType.equals("highLow")) {
                    // In high/low mode the views are reused: dayEdit holds the low limit and
                    // freqEdit holds the high limit.
                    Alerts alert = new Alerts();
                    String low = dayEdit.getText().toString();
                    String high = freqEdit.getText().toString();
                    // The alert keeps the raw formatted strings, such as "$1,234.50", and they are
                    // set before the fields are checked.
                    alert.setHigh(high);
                    alert.setLow(low);
                    // tw1 rewrites a cleared low field as "$0.00", so low is empty only if that
                    // field was never edited. A missing value shows a dialog and sends nothing,
                    // and the screen stays open.
                    if (high.equals("") && low.equals("")) {
                        dialogHighLow("High and Low");
                    } else if (high.equals("")) {
                        dialogHighLow("High");
                    } else if (low.equals("")) {
                        dialogHighLow("Low");
                    } else {
                        // Drops the first character, the dollar sign the watchers prepend, and
                        // then the grouping commas before parsing. For example, "$1,234.50"
                        // becomes "1234.50", which is sent as the string "1234.50".
                        high = high.substring(1, high.length());
                        // Locale.US forces a period as the decimal separator whatever the device
                        // locale.
                        high = String.format(Locale.US, "%.2f", Double.valueOf(high.replace(",", "")));
                        low = low.substring(1, low.length());
                        low = String.format(Locale.US, "%.2f", Double.valueOf(low.replace(",", "")));
                        if (coinOrAlt.equals("coin")) {
                            alert.setCoin(coin);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                            jsonObject.addProperty("type", "coinEvent");
                            jsonObject.addProperty("eventId", UUID.randomUUID().toString());
                            jsonObject.addProperty("coin", coin.getSymbol().toUpperCase());
                            jsonObject.addProperty("high", high);
                            jsonObject.addProperty("low", low);
                            // The base is fixed to USD, matching the US currency format the
                            // watchers apply.
                            jsonObject.addProperty("base", "USD");
                            httpRequests.createEvent(getActivity(), jsonObject, alert);
                        } else if (coinOrAlt.equals("alt")) {
                            alert.setAltfolio(coinName.getText().toString().toLowerCase().replace(" ", ""));
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                            jsonObject.addProperty("type", "altfolioEvent");
                            jsonObject.addProperty("eventId", UUID.randomUUID().toString());
                            if (coinName.getText().toString().equals("All Altfolios")) {
                                jsonObject.addProperty("altfolioId", 0);
                            } else {
                                jsonObject.addProperty("altfolioId", coinName.getText().toString().toLowerCase().replace(" ", ""));
                            }
                            jsonObject.addProperty("high", high);
                            jsonObject.addProperty("low", low);
                            jsonObject.addProperty("base", "USD");
                            httpRequests.createEvent(getActivity(), jsonObject, alert);
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.your_placeholder, new AlertManager(), "alertMgr").commit();
                    }
                }
            }
        });

        // edit text listener for high and low
        TextWatcher tw = new TextWatcher() {
            // Last text this watcher wrote. When the text already equals it, no reformatting is
            // done.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                    // The listener is removed before setText, so its own edit does not trigger it
                    // again. Every path below adds it back.
                    freqEdit.removeTextChangedListener(this);
                    // Keeps only the digits and reads them as cents. Typing 1, 2, 3, 4 gives
                    // "$12.34". Typing 5 after that makes "$12.345", then "12345", then "$123.45",
                    // so digits shift left.
                    String cleanString = s.toString().replaceAll("[$,.]", "");

                    // When nothing is left after stripping, the field stays empty and is not
                    // rewritten.
                    if (cleanString.isEmpty() || cleanString == "") {
                        freqEdit.addTextChangedListener(this);
                    } else {
                        try {
                            double parsed = Double.parseDouble(cleanString);
                            // Dividing by 100 turns the cent count into dollars before currency
                            // formatting with the dollar sign and grouping commas.
                            String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed / 100));
                            current = formatted;
                            freqEdit.setText(formatted);
                            // Moves the cursor to the end so the next typed digit is appended.
                            freqEdit.setSelection(formatted.length());
                            freqEdit.addTextChangedListener(this);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            freqEdit.addTextChangedListener(this);
                        }
                    }
                }
            }
        };
        // Same cents-shifting format for the low field, except that an empty result becomes
        // "$0.00" instead of staying empty.
        TextWatcher tw1 = new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                    dayEdit.removeTextChangedListener(this);
                    double parsed;
                    String cleanString = s.toString().replaceAll("[$,.]", "");
                    // After stripping, an empty field counts as zero cents and is shown as
                    // "$0.00".
                    if (!cleanString.isEmpty()) {
                        parsed = Double.parseDouble(cleanString);
                    } else {
                        parsed = 0.00;
                    }
                    try {
                        String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed / 100));
                        current = formatted;
                        dayEdit.setText(formatted);
                        dayEdit.setSelection(formatted.length());
                        dayEdit.addTextChangedListener(this);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        freqEdit.addTextChangedListener(tw);
        dayEdit.addTextChangedListener(tw1);
        // Positions 0, 1 and 2 match the daily, weekly and monthly branches below. The save path
        // compares the item text, so those labels must read daily, weekly and monthly in any
        // letter case.
        freqSpinner.setSelection(1);
        // Each selection sets a new adapter on alertSpinner, so its choice returns to the first
        // item whenever the frequency changes.
        freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Daily needs no day choice, so the day row is hidden. The save path's daily
                // branch never reads alertSpinner.
                if (position == 0) {
                    alertDayLayout.setVisibility(View.GONE);
                    theView.setVisibility(View.GONE);
                } else if (position == 1) {
                    alertDayLayout.setVisibility(View.VISIBLE);
                    theView.setVisibility(View.VISIBLE);
                    alertText.setText("Set Alert Day");
                    // Weekly fills alertSpinner from the day array, whose positions the save path
                    // maps to Calendar weekdays.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.day));
                    alertSpinner.setAdapter(spinnerArrayAdapter);
                } else if (position == 2) {
                    alertDayLayout.setVisibility(View.VISIBLE);
                    theView.setVisibility(View.VISIBLE);
                    alertText.setText("Set Alert Date");
                    // Monthly fills alertSpinner from the date array, whose position + 1 the save
                    // path uses as the day of the month.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.date));
                    alertSpinner.setAdapter(spinnerArrayAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // get bundle for coin
        Bundle b = getArguments();
        // Arguments take priority. Without them, a fragment that has never had a coin uses BTC. A
        // fragment rebuilding its view reuses the parcelCoin it already held.
        if (b != null) {
            parcelCoin = b.getParcelable("coin");
            coin = new AltCoin();
            coin.setName(parcelCoin.getName());
            coin.setSymbol(parcelCoin.getSymbol());
            coinName.setText(coin.getSymbol().toUpperCase());
            // The image file name is the coin name with spaces removed, in lower case: "Bitcoin
            // Cash" gives "bitcoincash.png". If loading fails, Picasso shows the missing drawable.
            String urlString = "http://www.norvero.io/images/coins/" + coin.getName().replace(" ", "").toLowerCase() + ".png";
            Picasso.with(getActivity())
                    .load(urlString)
                    .error(getActivity().getResources().getDrawable(R.drawable.missing))
                    .into(coinImage);
        } else if (parcelCoin == null) {
            coin = new AltCoin();
            coin.setSymbol("BTC");
            coin.setName("bitcoin");
            coinName.setText("BTC");
            String urlString = "http://www.norvero.io/images/coins/" + "bitcoin" + ".png";
            Picasso.with(getActivity())
                    .load(urlString)
                    .error(getActivity().getResources().getDrawable(R.drawable.missing))
                    .into(coinImage);
        } else {
            coin = new AltCoin();
            coin.setName(parcelCoin.getName());
            coin.setSymbol(parcelCoin.getSymbol());
            coinName.setText(coin.getSymbol().toUpperCase());
            String urlString = "http://www.norvero.io/images/coins/" + coin.getName().replace(" ", "").toLowerCase() + ".png";
            Picasso.with(getActivity())
                    .load(urlString)
                    .error(getActivity().getResources().getDrawable(R.drawable.missing))
                    .into(coinImage);
        }

        // relative layout click listener for coin list
        alertTypeRelativeLayout = (RelativeLayout) view.findViewById(R.id.coinPicker);

        // Tapping the picker in coin mode swaps this screen for CoinPicker. The altfolio tab
        // replaces this listener with a dialog.
        alertTypeRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.your_placeholder, new CoinPicker(), "coinpicker").commit();
            }
        });
        // Fills the time field with the current time in the "h:mmAM" form the parsers expect.
        // Minutes are zero-padded and hours are not: 14:07 gives "2:07PM", 0:05 gives "12:05AM"
        // and 12:40 gives "12:40PM".
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int sMinute = mcurrentTime.get(Calendar.MINUTE);
        String minute;
        if (sMinute < 10) {
            minute = "0" + sMinute;
        } else {
            minute = String.valueOf(sMinute);
        }
        String amPm;
        if (hour > 12) {
            amPm = "PM";
            alertTime.setText((hour - 12) + ":" + minute + amPm);
        } else if (hour == 0) {
            amPm = "AM";
            alertTime.setText("12:" + minute + amPm);
        } else if (hour == 12) {
            amPm = "PM";
            alertTime.setText(hour + ":" + minute + amPm);
        } else {
            amPm = "AM";
            alertTime.setText(hour + ":" + minute + amPm);
        }

        // Opens the picker preset to the shown time, converted back to 24-hour values. The false
        // argument asks for a 12-hour dialog.
        alertTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = alertTime.getText().toString();
                int hour = Integer.parseInt(text.substring(0, text.indexOf(":")));
                int minute = Integer.parseInt(text.substring(text.indexOf(":") + 1, text.length() - 2));

                String am = text.substring(text.length() - 2, text.length());

                if (am.equals("PM") && hour != 12) {
                    hour = hour + 12;
                }
                if (am.equals("AM")) {
                    if (hour == 12) {
                        hour = 0;
                    }
                }

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        String amPm;
                        String minute;
                        if (selectedMinute < 10) {
                            minute = "0" + selectedMinute;
                        } else {
                            minute = String.valueOf(selectedMinute);
                        }
                        if (selectedHour > 12) {
                            amPm = "PM";
                            alertTime.setText((selectedHour - 12) + ":" + minute + amPm);
                        } else if (selectedHour == 0) {
                            amPm = "AM";
                            alertTime.setText("12:" + minute + amPm);
                        } else if (selectedHour == 12) {
                            amPm = "PM";
                            alertTime.setText(selectedHour + ":" + minute + amPm);
                        } else {
                            amPm = "AM";
                            alertTime.setText(selectedHour + ":" + minute + amPm);
                        }
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        // click listener for recurring price at time
        recurringAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recurringAlert.setTextColor(getResources().getColor(R.color.mainGreen));
                highLow.setTextColor(getResources().getColor(R.color.textGray));
                alertTimeLayout.setVisibility(View.VISIBLE);
                theView.setVisibility(View.VISIBLE);
                freqText.setText("Set Alert Frequency");
                alertText.setText("Set Alert Day");
                freqSpinner.setVisibility(View.VISIBLE);
                alertSpinner.setVisibility(View.VISIBLE);
                freqEdit.setVisibility(View.GONE);
                dayEdit.setVisibility(View.GONE);
                alertType = "recurring";
            }
        });

        //click listener for high low alert
        highLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDayLayout.setVisibility(View.VISIBLE);
                recurringAlert.setTextColor(getResources().getColor(R.color.textGray));
                highLow.setTextColor(getResources().getColor(R.color.mainGreen));
                alertTimeLayout.setVisibility(View.GONE);
                theView.setVisibility(View.GONE);
                freqText.setText("Set High Limit");
                alertText.setText("Set Low Limit");
                freqSpinner.setVisibility(View.GONE);
                alertSpinner.setVisibility(View.GONE);
                freqEdit.setVisibility(View.VISIBLE);
                dayEdit.setVisibility(View.VISIBLE);
                alertType = "highLow";
            }
        });

        // click listener for coin alert
        coinAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coinOrAlt = "coin";
                coinAlert.setTextColor(getResources().getColor(R.color.mainGreen));
                altAlert.setTextColor(getResources().getColor(R.color.textGray));
                coinTitle.setText("Select Coin");
                coinImage.setVisibility(View.VISIBLE);
                // coin is static and set in onCreateView, so the BTC fallback covers only a null
                // field.
                if (coin != null) {
                    coinName.setText(coin.getSymbol().toUpperCase());
                    String urlString = "http://www.norvero.io/images/coins/" + coin.getName().replace(" ", "").toLowerCase() + ".png";
                    Picasso.with(getActivity())
                            .load(urlString)
                            .error(getActivity().getResources().getDrawable(R.drawable.missing))
                            .into(coinImage);
                } else {
                    coinName.setText("BTC");
                    String urlString = "http://www.norvero.io/images/coins/" + "bitcoin" + ".png";
                    Picasso.with(getActivity())
                            .load(urlString)
                            .error(getActivity().getResources().getDrawable(R.drawable.missing))
                            .into(coinImage);
                }
                alertTypeRelativeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.your_placeholder, new CoinPicker(), "coinpicker").commit();

                    }
                });
            }
        });

        // click listener for altfolio alert
        altAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coinOrAlt = "alt";
                coinAlert.setTextColor(getResources().getColor(R.color.textGray));
                altAlert.setTextColor(getResources().getColor(R.color.mainGreen));
                coinTitle.setText("Select Altfolio");
                coinImage.setVisibility(View.GONE);
                coinName.setText("All Altfolios");
                alertTypeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each choice writes only a display name into coinName. The save path
                        // later derives the altfolio id from that text.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.pick_altfolio);
                        TextView mTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                        mTitle.setText("Select Altfolio");
                        TextView mDesc = (TextView) dialog.findViewById(R.id.dialog_desc);
                        mDesc.setVisibility(View.GONE);
                        Button cancel = (Button) dialog.findViewById(R.id.cancel);
                        Button alt1 = (Button) dialog.findViewById(R.id.alt1);
                        Button altAll = (Button) dialog.findViewById(R.id.altAll);
                        Button alt2 = (Button) dialog.findViewById(R.id.alt2);
                        Button alt3 = (Button) dialog.findViewById(R.id.alt3);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        altAll.setVisibility(View.VISIBLE);
                        altAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                coinName.setText("All Altfolios");
                            }
                        });
                        alt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coinName.setText("Altfolio 1");
                                dialog.cancel();
                            }
                        });
                        alt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coinName.setText("Altfolio 2");
                                dialog.cancel();
                            }
                        });
                        alt3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coinName.setText("Altfolio 3");
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                    }
                });
            }
        });
        return view;
    }

    public static void receiveBTC(JsonObject jsonObject, Context context) {
    }

    /**
     * Shows a one-button dialog naming the missing field or fields, such as "High and Low". Its
     * text input and cancel button are hidden, and Continue only closes it.
     */
    public void dialogHighLow(String highLow) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        mTitle.setText("Missing Field");
        TextView mDesc = (TextView) dialog.findViewById(R.id.dialog_desc);
        EditText mEditText = (EditText) dialog.findViewById(R.id.editText);
        mDesc.setText("Please enter the text for the " + highLow + " field.");
        mEditText.setVisibility(View.GONE);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        Button mContinue = (Button) dialog.findViewById(R.id.continueButton);
        mContinue.setText("Continue");
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        // Cleared before the framework's own pause handling runs.
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set before the framework's own resume handling runs.
        isVisible = true;
        super.onResume();
    }
}
