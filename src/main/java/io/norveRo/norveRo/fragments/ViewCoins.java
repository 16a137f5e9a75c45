/*
 * Shows a list of coins, with text search, sorting on one of seven keys in either direction, and
 * an option to hide low-volume coins. The list view, adapter, search box and coin list live in
 * static fields, so the static methods (receiveFrontPage, getTradeListen, sortCoins,
 * removeLowCoins, openDetail) work only after onCreateView has assigned them. onCreateView wires
 * the listeners, registers a new user on first launch, applies saved preferences and sorts with
 * the current key. receiveFrontPage replaces the coin data from a JSON array, replaces missing
 * market caps and supplies with "0", optionally drops low-volume coins, then sorts again and
 * reapplies the search text.
 */
package io.norveRo.norveRo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseInstallation;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.adapters.CoinsAdapter;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.service.HttpRequests;
import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewCoins extends Fragment {

	/**
	 * These views and the adapter are static, so they always point at the views of the most
	 * recently created instance.
	 */
	private static EditText searchEditText;
	private static ListView listView;
	private static SwipeRefreshLayout swipeRefreshLayout;
	private static CoinsAdapter coinsAdapter;
	/**
	 * Full coin list behind the adapter; receiveFrontPage replaces it with a new list object
	 * rather than refilling it.
	 */
	static ArrayList<Coins> coinsArray = new ArrayList<Coins>();
	/**
	 * Only the coins whose volume is at least 100; removeLowCoins rebuilds it and shows it in
	 * place of coinsArray.
	 */
	private static ArrayList<Coins> lowcoinsArray = new ArrayList<Coins>();
	/**
	 * reversed is static, so the sort direction survives when the view is recreated; true gives
	 * ascending order and the up arrow.
	 */
	private static boolean isTouched = false, reversed = false;
	/**
	 * Sort key read when the view is created and by receiveFrontPage; the key strings must match
	 * the cases in sortCoins, or no sort happens.
	 */
	public static String type = "priceByMarket";
	private TextView changePercent, availSupply, coinName, marketCap, price, priceByMarket, volumeTraded,
			titleSort, filterText;
	/**
	 * isLoading is held true by closeBox for 500 ms, and while it is set a tap on the filter
	 * heading does not toggle the options panel.
	 */
	private boolean isAnimating = false, isLoading = false;
	/**
	 * If set before the view is created, onCreateView starts one fetch and clears the flag.
	 */
	public boolean firstRun = false;
	private List<String> filterMap;
	/**
	 * Measured height of the options panel, used as a negative top margin for the list while the
	 * panel is shown.
	 */
	private int filterHeight;
	/**
	 * Set in onResume and cleared in onPause; getTradeListen pushes live row updates only while it
	 * is true.
	 */
	public static boolean isVisible;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_coin, null);

		listView = (ListView) view.findViewById(R.id.coinList);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

		// Pull to refresh starts a new fetch; the spinner is stopped in receiveFrontPage.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getList(getActivity());
			}
		});

		// The adapter wraps coinsArray itself, so sorting through the adapter reorders that list.
		coinsAdapter = new CoinsAdapter(getActivity(), R.layout.swipe_row, coinsArray);
		listView.setAdapter(coinsAdapter);

		searchEditText = (EditText) view.findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			// Each keystroke jumps the list back to the top and filters through the adapter's
			// filter, so results are not shown scrolled partway down.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				listView.setSelectionAfterHeaderView();
				String text = s.toString();
				coinsAdapter.getFilter().filter(text);
			}
		});

		if (firstRun) {
			getList(getActivity());
			firstRun = false;
		}

		final Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		final Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

		// Until receiveCreateUser sees a successful reply and writes first_time=false, every view
		// creation generates a fresh UUID and sends another create request.
		final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		if (sharedPreferences.getBoolean("first_time", true)) {
			MainActivity.uuid = UUID.randomUUID().toString();
			createUser(MainActivity.uuid);
		} else {
			// Can be null if the stored uuid key is absent.
			MainActivity.uuid = sharedPreferences.getString("uuid", null);
		}

		// flashUpdates defaults to true, so updates are turned off only when the user has saved
		// false.
		if (!sharedPreferences.getBoolean("flashUpdates", true)) {
			MainActivity.turnOffUpdates();
		}

		if (sharedPreferences.getBoolean("screenOn", false)) {
			((MainActivity) getActivity()).keepScreenOn();
		}

		// hideOnHP swaps the adapter to the filtered list built from whatever is in coinsArray at
		// this moment.
		if (sharedPreferences.getBoolean("hideOnHP", false)) {
			removeLowCoins(getActivity());
		}

		filterText = (TextView) view.findViewById(R.id.filterBy);
		final ImageView filterArrow = (ImageView) view.findViewById(R.id.filterArrow);
		final LinearLayout filterLayout = (LinearLayout) view.findViewById(R.id.optionsLayout);

		// The arrow image encodes the direction: up means reversed (ascending), down means
		// descending.
		if (reversed) {
			filterArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_up_arrow));
		} else {
			filterArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_down_arrow));
		}
		filterArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current direction is read back from the arrow's drawable by comparing
				// constant states, so the image itself is the toggle. The static flag and the
				// adapter flag both flip, and the list is sorted again with the adapter's current
				// key.
				if (filterArrow.getDrawable().getConstantState()
						.equals(((getActivity().getResources().getDrawable(R.drawable.filter_up_arrow))
								.getConstantState()))) {
					filterArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_down_arrow));
					reversed = false;
					coinsAdapter.reversed = false;
					sortCoins(coinsAdapter.type, reversed);
				} else {
					filterArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_up_arrow));
					reversed = true;
					coinsAdapter.reversed = true;
					sortCoins(coinsAdapter.type, reversed);
				}
			}
		});

		// The listener runs once: it measures the panel while it is still laid out as visible,
		// saves the height, then hides it. Removing itself first stops later layouts from hiding
		// the panel again after the user opens it.
		ViewTreeObserver vto = filterLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				filterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				filterHeight = filterLayout.getMeasuredHeight();
				filterLayout.setVisibility(View.GONE);
			}
		});

		// Switches the custom action bar to the list mode: the image is shown, and the title and
		// coin image are hidden.
		if (getActivity().getActionBar() != null) {
			View actionBar = getActivity().getActionBar().getCustomView();
			TextView title = (TextView) actionBar.findViewById(R.id.title_text);
			ImageView image = (ImageView) actionBar.findViewById(R.id.title_image);
			ImageView coinImage = (ImageView) actionBar.findViewById(R.id.coinImage);
			coinImage.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}

		filterText.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Closing resets the list's top margin to 0. Opening sets it to minus the panel
				// height (for a 120 px panel, -120) while the panel slides down. isAnimating is
				// set and cleared within the same call, so only isLoading blocks taps across
				// calls.
				if (filterLayout.getVisibility() == View.VISIBLE && !isAnimating && !isLoading) {
					isAnimating = true;
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) swipeRefreshLayout
							.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
					filterLayout.startAnimation(slide_up);
					filterLayout.setVisibility(View.GONE);
					isAnimating = false;
				} else if (!isAnimating && !isLoading) {
					isAnimating = true;
					filterLayout.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
					mlp.setMargins(0, -filterHeight, 0, 0);
					filterLayout.startAnimation(slide_down);
					isAnimating = false;
				}
			}
		});

		// Inflated with no parent and never added to the returned view; its listeners only log
		// swipe events.
		final View swipeView = inflater.inflate(R.layout.swipe_row, null);
		final SwipeLayout swipeLayout = (SwipeLayout) swipeView.findViewById(R.id.swipe_layout);

		swipeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeView.findViewById(R.id.bottom_wrapper));
		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onClose(SwipeLayout layout) {
				Log.d("swipe", "onClose");

			}

			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

			}

			@Override
			public void onStartOpen(SwipeLayout layout) {
				Log.d("swipe", "onStartOpen");

			}

			@Override
			public void onOpen(SwipeLayout layout) {
				Log.d("swipe", "onOpen");

			}

			@Override
			public void onStartClose(SwipeLayout layout) {
				Log.d("swipe", "onStartClose");
			}

			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

			}
		});

		// The seven sort options in the panel. titleSort is looked up from the same id as
		// filterText, so the heading the user taps also shows the active sort's label.
		availSupply = (TextView) view.findViewById(R.id.availSupply);
		changePercent = (TextView) view.findViewById(R.id.changePerc);
		coinName = (TextView) view.findViewById(R.id.coinNamePick);
		marketCap = (TextView) view.findViewById(R.id.marketCap);
		titleSort = (TextView) view.findViewById(R.id.filterBy);
		price = (TextView) view.findViewById(R.id.price);
		priceByMarket = (TextView) view.findViewById(R.id.priceByMarket);
		volumeTraded = (TextView) view.findViewById(R.id.volumeTraded);

		// Listeners are attached before the first sort, and fonts are reset before the active
		// option is made bold.
		setupClickListeners(view);
		sortCoins(type, reversed);

		clearFonts(view);
		final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
		// Matches the current key to its heading label and bolds that option; an unknown key
		// leaves the heading unchanged and every option at normal weight.
		switch (type) {
			case "availSupply":
				titleSort.setText("Available Supply");
				availSupply.setTypeface(bold);
				break;
			case "changePercent":
				titleSort.setText("Change % 24hr");
				changePercent.setTypeface(bold);
				break;
			case "coinName":
				titleSort.setText("Coin Name");
				coinName.setTypeface(bold);
				break;
			case "marketCap":
				titleSort.setText("Market Cap");
				marketCap.setTypeface(bold);
				break;
			case "price":
				titleSort.setText("Price");
				price.setTypeface(bold);
				break;
			case "priceByMarket":
				titleSort.setText("Price by Market Cap");
				priceByMarket.setTypeface(bold);
				break;
			case "volumeTraded":
				titleSort.setText("Volume Trading 24hr");
				volumeTraded.setTypeface(bold);
				break;
		}

		return view;
	}

	/**
	 * Passes the coin to a new detail fragment under the "coin" key. It hides the keyboard through
	 * the search box's window token, which needs the list view to have been created. The fragment
	 * replaces the placeholder with tag "detail", and commitAllowingStateLoss allows the commit
	 * even after the activity state has been saved.
	 */
	public static void openDetail(Coins coin, FragmentActivity context) {
		Fragment detailFrag = new CoinDetail();
		Bundle args = new Bundle();
		args.putParcelable("coin", coin);
		detailFrag.setArguments(args);
		closeKeyboard(context, searchEditText.getWindowToken());
		context.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
				.replace(R.id.your_placeholder, detailFrag, "detail")
				.commitAllowingStateLoss();
	}

	public void changeToBtc() {
	}

	/**
	 * A reply without a boolean "success" field counts as failure, because the exception is caught
	 * and success stays false. On success the UUID is stored on the Parse installation, and the
	 * first-run flag and default settings are written. The stored uuid is what onCreateView reads
	 * on later launches.
	 */
	public static void receiveCreateUser(JSONObject jsonObject, Context context) {

		if (jsonObject != null) {
			boolean success = false;
			try {
				success = jsonObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (success) {
				ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
				currentInstallation.put("NorveRoUUID", MainActivity.uuid);
				currentInstallation.saveInBackground();

				SharedPreferences sharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();

				edit.putBoolean("first_time", false);
				edit.putString("flashPrice", "on");
				edit.putBoolean("alwaysAsk", true);
				edit.putString("type", "us");
				edit.commit();

				edit.putString("uuid", MainActivity.uuid);
				edit.commit();
				Log.d("user", "created");
			}
		}
	}

	/**
	 * The request body uses MainActivity.uuid, which onCreateView sets just before calling, with
	 * any double quotes stripped. It also sends three named altfolios.
	 */
	public void createUser(String uuid) {
		HttpRequests httpUsers = new HttpRequests();
		JsonObject createInfo = new JsonObject();
		createInfo.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
		createInfo.addProperty("type", "create");

		JsonObject altfolios = new JsonObject();
		altfolios.addProperty("altfolio1", "altfolio1");
		altfolios.addProperty("altfolio2", "altfolio2");
		altfolios.addProperty("altfolio3", "altfolio3");
		createInfo.add("altfolios", altfolios.getAsJsonObject());
		httpUsers.createUser(getActivity(), createInfo);
	}

	public static void closeKeyboard(Context c, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * First visible row, saved in onPause and restored in onResume so the scroll position survives
	 * a pause.
	 */
	int index = 0;

	@Override
	public void onPause() {
		isVisible = false;
		index = listView.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onResume() {
		isVisible = true;
		listView.setSelectionFromTop(index, 0);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void getList(FragmentActivity context) {
		HttpRequests httpFunctions = new HttpRequests();
		httpFunctions.getFrontPage(context);
	}

	/**
	 * Ignores the update unless the list is visible and isTouched is false. The row update is
	 * posted with runOnUiThread because the adapter and list view may only be changed on the UI
	 * thread.
	 */
	public static void getTradeListen(JSONObject object, Activity context) {
		if (isVisible && !isTouched) {
			final JSONObject finalObject = object;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					coinsAdapter.updateRow(finalObject, listView);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Volume is parsed as a float: "99.5" is flagged low and left out, "100" is kept. A volume
	 * string that does not parse throws NumberFormatException. The new adapter uses sliding_row
	 * and is not sorted here.
	 */
	public static void removeLowCoins(FragmentActivity context) {
		lowcoinsArray.clear();
		for (int i = 0; i < coinsArray.size(); i++) {
			if (Float.parseFloat(coinsArray.get(i).getVolume()) < 100) {
				coinsArray.get(i).setLowVolume(true);
			} else {
				coinsArray.get(i).setLowVolume(false);
				lowcoinsArray.add(coinsArray.get(i));
			}
		}
		coinsAdapter = new CoinsAdapter(context, R.layout.sliding_row, lowcoinsArray);
		listView.setAdapter(coinsAdapter);
	}

	/**
	 * Shows the full list again; the lowVolume flags set by removeLowCoins stay as they were.
	 */
	public static void addLowCoins(FragmentActivity context) {
		coinsAdapter = new CoinsAdapter(context, R.layout.sliding_row, coinsArray);
		listView.setAdapter(coinsAdapter);
	}

	/**
	 * Blocks manual toggling, then after 500 ms clears the block and clicks the heading. That
	 * click runs the toggle, which hides the panel if it is open.
	 */
	public void closeBox() {
		isLoading = true;
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				isLoading = false;
				filterText.performClick();
			}
		};
		handler.postDelayed(runnable, 500);
	}

	/**
	 * The record id is the altfolio plus the symbol, e.g. "altfolio1" and "BTC" give
	 * "altfolio1BTC". copyToRealmOrUpdate inserts the record or updates an existing one with the
	 * same primary key inside the transaction. Nothing is stored unless the reply has
	 * success=true.
	 */
	public static void receiveCreateAltCoin(JSONObject jsonObject, Context context, Coins coin) {
		if (jsonObject != null) {
			boolean success = false;
			try {
				success = jsonObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (success) {
				Realm realm = Realm.getInstance(context);
				AltCoin realmCoin = new AltCoin();
				realmCoin.setId(coin.getAltfolio() + coin.getSymbol());
				realmCoin.setName(coin.getName());
				realmCoin.setSymbol(coin.getSymbol());
				realmCoin.setShapeshift(coin.isShapeshift());
				realmCoin.setAltfolio(coin.getAltfolio());
				realmCoin.setAltAmount(coin.getAltAmount());
				realmCoin.setPrice(coin.getPrice());
				realmCoin.setPerc(coin.getPerc());
				realmCoin.setSupply(coin.getSupply());
				realmCoin.setMktcap(coin.getMktcap());
				realmCoin.setVolume(coin.getVolume());
				realmCoin.setUsdVolume(coin.getUsdVolume());
				realmCoin.setCap24hrChange(coin.getCap24hrChange());
				realmCoin.setCap24hrChangePercent(coin.getCap24hrChangePercent());
				realmCoin.setPosition(coin.getPosition());

				realm.beginTransaction();
				realm.copyToRealmOrUpdate(realmCoin);
				realm.commitTransaction();
			}
		}
	}

	/**
	 * Resets all seven sort options to the normal weight before one is made bold.
	 */
	public void clearFonts(View view) {
		final Typeface normal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_500.otf");
		availSupply.setTypeface(normal);
		changePercent.setTypeface(normal);
		coinName.setTypeface(normal);
		marketCap.setTypeface(normal);
		price.setTypeface(normal);
		priceByMarket.setTypeface(normal);
		volumeTraded.setTypeface(normal);
	}

	/**
	 * Each option bolds itself, sorts by its key in the current direction, sets the heading and
	 * closes the panel. closeBox only schedules the close, so calling it first (as the last two
	 * options do) gives the same result.
	 */
	public void setupClickListeners(final View view) {
		availSupply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				availSupply.setTypeface(bold);
				sortCoins("availSupply", reversed);
				titleSort.setText("Available Supply");
				closeBox();
			}
		});
		changePercent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				changePercent.setTypeface(bold);
				sortCoins("changePercent", reversed);
				titleSort.setText("Change % 24hr");
				closeBox();
			}
		});
		coinName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				coinName.setTypeface(bold);
				sortCoins("coinName", reversed);
				titleSort.setText("Coin Name");
				closeBox();
			}
		});
		marketCap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				marketCap.setTypeface(bold);
				sortCoins("marketCap", reversed);
				titleSort.setText("Market Cap");
				closeBox();
			}
		});
		price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				price.setTypeface(bold);
				sortCoins("price", reversed);
				titleSort.setText("Price");
				closeBox();
			}
		});
		priceByMarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBox();
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				priceByMarket.setTypeface(bold);
				sortCoins("priceByMarket", reversed);
				titleSort.setText("Price by Market Cap");
			}
		});
		volumeTraded.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBox();
				clearFonts(view);
				final Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
				volumeTraded.setTypeface(bold);
				sortCoins("volumeTraded", reversed);
				titleSort.setText("Volume Trading 24hr");
			}
		});
	}

	/**
	 * The key is mapped to an index 0 to 6, then the matching comparator is chosen. An unknown key
	 * leaves the index at -1, so nothing is sorted and the adapter type does not change. When not
	 * reversed, the comparators compare coin2 with coin1, giving descending order: prices 1, 5, 3
	 * become 5, 3, 1, and names run Z to A.
	 */
	public static void sortCoins(String type, boolean isReverse) {

		int index = -1;
		if (!isReverse) {
			switch (type) {
				case "availSupply":
					index = 0;
					break;
				case "changePercent":
					index = 1;
					break;
				case "coinName":
					index = 2;
					break;
				case "marketCap":
					index = 3;
					break;
				case "price":
					index = 4;
					break;
				case "priceByMarket":
					index = 5;
					break;
				case "volumeTraded":
					index = 6;
					break;
			}
			switch (index) {
				case 0:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = 0;
							// If either supply is an empty string the comparator returns -1
							// whatever the order of its arguments; receiveFrontPage normally
							// replaces empty supplies with "0" before this runs.
							if (!coin2.getSupply().equals("") && !coin1.getSupply().equals("")) {
								ret = Float.compare(Float.parseFloat(coin2.getSupply()),
										Float.parseFloat(coin1.getSupply()));
							} else {
								ret = -1;
							}
							return ret;
						}
					});
					coinsAdapter.changeType("availSupply");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 1:
					coinsAdapter.sort(new Comparator<Coins>() {
						public int compare(Coins coin1, Coins coin2) {
							// Perc must parse as a float for every coin; an empty or non-numeric
							// value throws during the sort.
							int ret = Float.compare(Float.parseFloat(coin2.getPerc()),
									Float.parseFloat(coin1.getPerc()));
							return ret;
						}
					});
					coinsAdapter.changeType("changePercent");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 2:
					coinsAdapter.sort(new Comparator<Coins>() {
						public int compare(Coins coin1, Coins coin2) {
							int ret = coin2.getName().toLowerCase().compareTo(coin1.getName().toLowerCase());
							return ret;
						}
					});
					coinsAdapter.changeType("coinName");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 3:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = 0;
							// The empty check looks at supply, while the compared values are
							// market caps; empty or NaN market caps were already replaced with "0"
							// in receiveFrontPage.
							if (!coin2.getSupply().equals("") && !coin1.getSupply().equals("")) {
								ret = Float.compare(Float.parseFloat(coin2.getMktcap()),
										Float.parseFloat(coin1.getMktcap()));
							} else {
								ret = -1;
							}
							return ret;
						}
					});
					coinsAdapter.changeType("marketCap");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 4:
					coinsAdapter.sort(new Comparator<Coins>() {
						public int compare(Coins coin1, Coins coin2) {
							int ret = Float.compare(Float.parseFloat(coin2.getPrice()),
									Float.parseFloat(coin1.getPrice()));
							return ret;
						}
					});
					coinsAdapter.changeType("price");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 5:
					// Same comparison as the market cap sort; only the key passed to the adapter
					// differs.
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = 0;
							if (!coin2.getSupply().equals("") && !coin1.getSupply().equals("")) {
								ret = Float.compare(Float.parseFloat(coin2.getMktcap()),
										Float.parseFloat(coin1.getMktcap()));
							} else {
								ret = -1;
							}
							return ret;
						}
					});
					coinsAdapter.changeType("priceByMarket");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 6:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = Float.compare(Float.parseFloat(coin2.getVolume()),
									Float.parseFloat(coin1.getVolume()));
							return ret;
						}
					});
					coinsAdapter.changeType("volumeTraded");
					coinsAdapter.notifyDataSetChanged();
					break;
			}

		} else {
			// Same key mapping as above. The comparators below compare coin1 with coin2, giving
			// ascending order: 1, 5, 3 becomes 1, 3, 5, and names run A to Z.
			switch (type) {
				case "availSupply":
					index = 0;
					break;
				case "changePercent":
					index = 1;
					break;
				case "coinName":
					index = 2;
					break;
				case "marketCap":
					index = 3;
					break;
				case "price":
					index = 4;
					break;
				case "priceByMarket":
					index = 5;
					break;
				case "volumeTraded":
					index = 6;
					break;
			}
			switch (index) {
				case 0:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = 0;
							// The empty-supply fallback of -1 applies in this direction too,
							// regardless of argument order.
							if (!coin2.getSupply().equals("") && !coin1.getSupply().equals("")) {
								ret = Float.compare(Float.parseFloat(coin1.getSupply()),
										Float.parseFloat(coin2.getSupply()));
							} else {
								ret = -1;
							}
							return ret;
						}
					});
					coinsAdapter.changeType("availSupply");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 1:
					coinsAdapter.sort(new Comparator<Coins>() {
						public int compare(Coins coin1, Coins coin2) {
							int ret = Float.compare(Float.parseFloat(coin1.getPerc()),
									Float.parseFloat(coin2.getPerc()));
							return ret;
						}
					});
					coinsAdapter.changeType("changePercent");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 2:
					coinsAdapter.sort(new Comparator<Coins>() {
						public int compare(Coins coin1, Coins coin2) {
							int ret = coin1.getName().toLowerCase().compareTo(coin2.getName().toLowerCase());
							return ret;
						}
					});
					coinsAdapter.changeType("coinName");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 3:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = 0;
							if (!coin2.getSupply().equals("") && !coin1.getSupply().equals("")) {
								ret = Float.compare(Float.parseFloat(coin1.getMktcap()),
										Float.parseFloat(coin2.getMktcap()));
							} else {
								ret = -1;
							}
							return ret;
						}
					});
					coinsAdapter.changeType("marketCap");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 4:
					coinsAdapter.sort(new Comparator<Coins>() {
						public int compare(Coins coin1, Coins coin2) {
							int ret = Float.compare(Float.parseFloat(coin1.getPrice()),
									Float.parseFloat(coin2.getPrice()));
							return ret;
						}
					});
					coinsAdapter.changeType("price");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 5:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = 0;
							if (!coin2.getSupply().equals("") && !coin1.getSupply().equals("")) {
								ret = Float.compare(Float.parseFloat(coin1.getMktcap()),
										Float.parseFloat(coin2.getMktcap()));
							} else {
								ret = -1;
							}
							return ret;
						}
					});
					coinsAdapter.changeType("priceByMarket");
					coinsAdapter.notifyDataSetChanged();
					break;
				case 6:
					coinsAdapter.sort(new Comparator<Coins>() {

						public int compare(Coins coin1, Coins coin2) {
							int ret = Float.compare(Float.parseFloat(coin1.getVolume()),
									Float.parseFloat(coin2.getVolume()));
							return ret;
						}
					});
					coinsAdapter.changeType("volumeTraded");
					coinsAdapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/**
	 * The refresh spinner stops first, even when the array is null. In that case the previous list
	 * is kept, but it is still cleaned and sorted again.
	 */
	public static void receiveFrontPage(JsonArray jsonArray, FragmentActivity context) {
		swipeRefreshLayout.setRefreshing(false);
		if (jsonArray != null) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<Coins>>() {
			}.getType();
			// Gson builds a new list of Coins from the array's JSON text.
			coinsArray = gson.fromJson(jsonArray.toString(), listType);
			// The sort key is copied across before the adapter is replaced. removeLowCoins replaces
			// it again, so the sort below reads the key from ViewCoins.type.
			String type = coinsAdapter.type;
			coinsAdapter = new CoinsAdapter(context, R.layout.swipe_row, coinsArray);
			coinsAdapter.type = type;
			listView.setAdapter(coinsAdapter);
		}
		for (int i = 0; i < coinsArray.size(); i++) {
			// The name match ignores case; the bitcoin price is parsed with Float.valueOf, so a
			// non-numeric price throws.
			if (coinsArray.get(i).getName().toLowerCase().equals("bitcoin")) {
				MainActivity.btcPrice = Float.valueOf(coinsArray.get(i).getPrice());
			}

			// Null, "NaN" or empty market caps and supplies become "0", so the sort comparators
			// can parse them with Float.parseFloat.
			if (coinsArray.get(i).getMktcap() == null || coinsArray.get(i).getMktcap().equals("NaN")
					|| coinsArray.get(i).getMktcap().equals("")) {
				coinsArray.get(i).setMktcap("0");
			}
			if (coinsArray.get(i).getSupply() == null || coinsArray.get(i).getSupply().equals("NaN")
					|| coinsArray.get(i).getSupply().equals("")) {
				coinsArray.get(i).setSupply("0");
			}
		}

		final SharedPreferences sharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		boolean hpChecked = sharedPreferences.getBoolean("hideOnHP", false);

		// Applied after cleaning, so the low-volume filter sees the new data.
		if (hpChecked) {
			removeLowCoins(context);
		}
		sortCoins(type, reversed);
		// Reapplies the text in the search box so a refresh keeps the current search.
		coinsAdapter.getFilter().filter(searchEditText.getText().toString());
	}
}
