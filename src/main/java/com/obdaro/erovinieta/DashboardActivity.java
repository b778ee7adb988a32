/*
 * Hosts the tabbed main screen and decides at creation what to load. It reads the stored token and
 * reference data through the shared database helper, and starts background loaders for lists that
 * are missing or out of date. It then picks a tab from the launching intent's extras, or sends a
 * user who is not logged in to the login screen. The ViewPager and the action bar tabs mirror each
 * other through the page listener and onTabSelected. Two local receivers, registered in onCreate
 * and removed in onDestroy, turn push events into database updates, loader runs and global
 * broadcasts for the orders list.
 */
package com.obdaro.erovinieta;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.urbanairship.UAirship;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.preference.UAPreferenceAdapter;
import com.urbanairship.push.PushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutionException;

public class DashboardActivity extends FragmentActivity implements ActionBar.TabListener {

	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	public ActionBar actionBar;
	private String[] tabs;
	private ProgressDialog progressDialog;
	/**
	 * Row id of the spinner choice in the profile dialog. It is kept across dialogs and read by
	 * the Create button, which acts only on 0 and 1.
	 */
	private long profileType;
	/**
	 * Static so the receivers' worker threads can reach it. Each use opens it, makes one call and
	 * closes it again, and every onCreate replaces it.
	 */
	public static DatabaseAdapter mDbHelper;
	private boolean isFirstOpen;
	UserFunctions userFunctions;
	Button btnLogout;
	private UAPreferenceAdapter preferenceAdapter;
	/**
	 * Startup loading in onCreate runs only while this is false.
	 */
	private boolean isCalled = false;

	/**
	 * Token read at startup and later passed to the order fetch in the push receiver; it stays
	 * null if the startup block is skipped.
	 */
	private String userToken = null;

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		tabs = getResources().getStringArray(R.array.tabs_array);
		// Created already showing. Only the logged-in path dismisses it; the login redirect
		// finishes the activity instead.
		progressDialog = ProgressDialog.show(DashboardActivity.this, null,
				getResources().getText(R.string.waitActualizare), true, false);
		progressDialog.show();

		PushManager.shared().setIntentReceiver(IntentReceiver.class);
		UALocationManager.shared().setIntentReceiver(IntentReceiver.class);

		// The cast assumes the application object is RovinietaClass. The flag decides whether a
		// start without extras still loads orders, vehicles and profile.
		isFirstOpen = ((RovinietaClass) getApplicationContext())
				.getIsFirstOpen();

		// Initilization
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("pushReceived"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				registerIdReceived, new IntentFilter("apiIdReceived"));

		// Keeps the selected tab in step when the user swipes; onTabSelected does the reverse.
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mDbHelper = new DatabaseAdapter(getApplicationContext());

		if (!isCalled) {
			mDbHelper.open();
			// The token is read in its own open and close pair before the countries check opens
			// the database again.
			userToken = mDbHelper.getToken();
			mDbHelper.close();

			mDbHelper.open();
			boolean haveCountries = mDbHelper.countCountries();
			mDbHelper.close();

			// When the countries table is empty, the country and county lists load on two separate
			// threads that run at once, and neither is waited on.
			if (!haveCountries) {
				Runnable runnableTari = new Runnable() {
					@Override
					public void run() {
						NomenclatorTariTask NomenclatorTari = new NomenclatorTariTask(
								DashboardActivity.this);
						NomenclatorTari.execute();
					}
				};

				new Thread(runnableTari).start();

				Runnable runnableJudete = new Runnable() {
					@Override
					public void run() {
						NomenclatorJudeteTask NomenclatorJudete = new NomenclatorJudeteTask(
								DashboardActivity.this);
						NomenclatorJudete.execute();
					}
				};

				new Thread(runnableJudete).start();
			}

			// Both dates go through the same day-only pattern, so the time of day drops out. Today
			// is formatted and parsed back to midnight, then compared with the stored valid-to
			// date, also at midnight. If the stored date is yesterday, compareTo is negative and
			// the five nomenclator tasks are started in order on one thread. If it is today or
			// later, nothing reloads.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

			mDbHelper.open();

			String toDate = mDbHelper.fetchValidTo();
			mDbHelper.close();

			String fToday = formatter.format(GregorianCalendar.getInstance()
					.getTime());

			try {
				Date current_time1 = formatter.parse(fToday);
				Date to_time1 = formatter.parse(toDate);

				int x = to_time1.compareTo(current_time1);

				if (x < 0) {
					Runnable runnableMonthly = new Runnable() {

						@Override
						@SuppressLint("SimpleDateFormat")
						public void run() {
							NomenclatorCategoriesTask nomenclatorCategoriesTask = new NomenclatorCategoriesTask(
									getApplicationContext());
							nomenclatorCategoriesTask.execute();

							NomenclatorValuteTask nomenclatorValuteTask = new NomenclatorValuteTask(
									getApplicationContext());
							nomenclatorValuteTask.execute();

							NomenclatorValabilitatiTask nomenclatorValabilitatiTask = new NomenclatorValabilitatiTask(
									getApplicationContext());
							nomenclatorValabilitatiTask.execute();

							NomenclatorPreturiTask nomenclatorPreturiTask = new NomenclatorPreturiTask(
									getApplicationContext());
							nomenclatorPreturiTask.execute();

							NomenclatorUpdateValid nomenclatorUpdateValid = new NomenclatorUpdateValid(
									getApplicationContext());
							nomenclatorUpdateValid.execute();
						}
					};

					new Thread(runnableMonthly).start();
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			userFunctions = new UserFunctions();

			if (userFunctions.isUserLoggedIn(getApplicationContext())) {

				// Extras are checked in a fixed order, so only the first true flag counts.
				// FromProfiles selects index 2, FromPush or newOrder select index 1, and FromLogin
				// keeps the tab and starts the three loaders. With no extras, the loaders run only
				// on a first open.
				Bundle extras = getIntent().getExtras();

				if (extras != null) {
					if (extras.getBoolean("FromProfiles")) {
						actionBar.setSelectedNavigationItem(2);
					} else if (extras.getBoolean("FromPush")) {
						actionBar.setSelectedNavigationItem(1);
					} else if (extras.getBoolean("newOrder")) {
						actionBar.setSelectedNavigationItem(1);
					} else if (extras.getBoolean("FromLogin")) {
						// Each loader gets its own thread, which calls execute() and then blocks
						// on get(), keeping the wait off the main thread. Interruptions and
						// failures are only printed.
						Runnable runnableComenzi = new Runnable() {
							@Override
							public void run() {
								OrdersTask ordersTask = new OrdersTask(
										DashboardActivity.this, false);
								try {
									ordersTask.execute().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}
						};
						new Thread(runnableComenzi).start();

						Runnable runnableVehicule = new Runnable() {
							@Override
							public void run() {
								VehiclesTask vehiclesTask = new VehiclesTask(
										DashboardActivity.this);
								try {
									vehiclesTask.execute().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}
						};
						new Thread(runnableVehicule).start();

						Runnable runnableProfile = new Runnable() {
							@Override
							public void run() {
								ProfileTask profileTask = new ProfileTask(
										DashboardActivity.this);
								try {
									profileTask.execute().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}
						};
						new Thread(runnableProfile).start();
					}
				} else if (isFirstOpen) {
					Runnable runnableComenzi = new Runnable() {
						@Override
						public void run() {
							OrdersTask ordersTask = new OrdersTask(
									DashboardActivity.this, false);
							try {
								ordersTask.execute().get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					};
					new Thread(runnableComenzi).start();

					Runnable runnableVehicule = new Runnable() {
						@Override
						public void run() {
							VehiclesTask vehiclesTask = new VehiclesTask(
									DashboardActivity.this);
							try {
								vehiclesTask.execute().get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					};
					new Thread(runnableVehicule).start();

					Runnable runnableProfile = new Runnable() {
						@Override
						public void run() {
							ProfileTask profileTask = new ProfileTask(
									DashboardActivity.this);
							try {
								profileTask.execute().get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					};
					new Thread(runnableProfile).start();

				}

				progressDialog.dismiss();
			} else {
				// Not logged in: login starts in a new, cleared task and this activity finishes,
				// so Back cannot return here.
				Intent login = new Intent(getApplicationContext(),
						LoginActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login);
				finish();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The response code does not change the toast; only the text is shown, through the application
	 * context.
	 */
	public void showProfilesStatus(int responseCode, String text) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * Relies on userFunctions having been assigned in the startup block of onCreate. The dialog is
	 * shown and dismissed within this one main-thread call, around logoutUser, before login opens
	 * in a fresh task.
	 */
	private void userLogout() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Deconectare ...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		userFunctions.logoutUser(getApplicationContext());
		Intent login = new Intent(getApplicationContext(), LoginActivity.class);
		login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		progressDialog.dismiss();
		startActivity(login);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the four handled items and defers to the superclass for all others.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.btn_reload:
			updateInformations();
			break;

		case R.id.btn_add_profile:
			showSpinner();
			break;

		// Opening About replaces this task and finishes the dashboard. AboutMobiActivity's Back
		// rebuilds the dashboard because no FromLogin extra is passed.
		case R.id.btn_about_us_mobi:
			Intent aboutUs = new Intent(getApplicationContext(),
					AboutMobiActivity.class);
			aboutUs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			aboutUs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutUs);
			finish();
			break;

		case R.id.btn_logout:

			userLogout();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Unlike the startup path, these three loaders are started without waiting on get(), each from
	 * its own thread.
	 */
	private void updateInformations() {
		Runnable runnableComenzi = new Runnable() {
			@Override
			public void run() {
				OrdersTask ordersTask = new OrdersTask(DashboardActivity.this,
						false);
				ordersTask.execute();
			}
		};
		new Thread(runnableComenzi).start();

		Runnable runnableVehicule = new Runnable() {
			@Override
			public void run() {
				VehiclesTask vehiclesTask = new VehiclesTask(
						DashboardActivity.this);
				vehiclesTask.execute();
			}
		};
		new Thread(runnableVehicule).start();

		Runnable runnableProfile = new Runnable() {
			@Override
			public void run() {
				ProfileTask profileTask = new ProfileTask(
						DashboardActivity.this);
				profileTask.execute();
			}
		};
		new Thread(runnableProfile).start();
	}

	/**
	 * The dialog is shown before the spinner is wired. This works because the view was inflated up
	 * front and findViewById searches that same view.
	 */
	private void showSpinner() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DashboardActivity.this);

		builder.setTitle(getResources().getText(R.string.profileType));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View scroll = inflater.inflate(R.layout.profile_spinner, null);
		builder.setView(scroll);

		builder.setPositiveButton(getResources().getText(R.string.profileCreate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Any value other than 0 or 1 lets the dialog close without opening a
						// screen.
						if (profileType == 0) {
							Intent newIndividual = new Intent(
									getApplicationContext(),
									NewIndividualActivity.class);
							newIndividual
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(newIndividual);
							finish();
						}

						else if (profileType == 1) {
							Intent newCompany = new Intent(
									getApplicationContext(),
									NewCompanyActivity.class);
							newCompany
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(newCompany);
							finish();
						}
					}
				});
		builder.setNegativeButton(
				getResources().getText(R.string.buttonCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();

		Spinner spinnercategory = (Spinner) scroll
				.findViewById(R.id.profile_my_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.category,
						android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnercategory.setAdapter(adapter);
		spinnercategory
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// For an ArrayAdapter the item id equals the position, so the first
						// category entry gives 0, which opens NewIndividualActivity, and the
						// second gives 1, which opens NewCompanyActivity.
						profileType = arg0.getSelectedItemId();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
	}

	/**
	 * Handles the local pushReceived broadcast and does nothing without extras. An isUpdate push
	 * rewrites one order row on a worker; any other push fetches the order by id using the token
	 * read at startup.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle extras = intent.getExtras();
			if (extras != null) {
				
				final String orderID = extras.getString("orderID");
				boolean isUpdate = extras.getBoolean("isUpdate");
				final String orderSerie = extras.getString("orderSerie");

				if (isUpdate) {
					// orderStatus is read only for updates; the id and series are read for both
					// kinds of push.
					final String orderStatus = extras.getString("orderStatus");

					Runnable runnableUpdateOrderData = new Runnable() {
						@Override
						public void run() {
							mDbHelper.open();
							mDbHelper.updateOrderStatus(orderID, orderStatus,
									orderSerie);
							mDbHelper.close();

							// Sent once the row is changed, so the orders list reads the new
							// status. This is a global Context broadcast, unlike the local one
							// that triggered this receiver.
							Intent updateIntent = new Intent();
							updateIntent.setAction("ORDERS_UPDATE_NOTIFICATION");
							sendBroadcast(updateIntent);
						}
					};

					// The orders page, and so its receiver, exists before the worker broadcasts.
					actionBar.setSelectedNavigationItem(1);

					new Thread(runnableUpdateOrderData).start();

				} else {

					Runnable runnableOrderData = new Runnable() {
						@Override
						public void run() {
							GetOrderDataTask GetOrderData = new GetOrderDataTask(
									DashboardActivity.this, orderID, userToken);
							try {
								GetOrderData.execute().get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					};

					// The global orders broadcast and the tab switch run on the main thread as
					// soon as the worker starts, not when the fetch completes.
					new Thread(runnableOrderData).start();

					Intent orderIntent = new Intent();
					orderIntent.setAction("ORDERS_UPDATE_NOTIFICATION");
					sendBroadcast(orderIntent);
					
					actionBar.setSelectedNavigationItem(1);
				}

			}
		}
	};

	/**
	 * Relays the local apiIdReceived event as a global APID_REGISTER_NOTIFICATION broadcast with
	 * no extras.
	 */
	private BroadcastReceiver registerIdReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent registerIntent = new Intent();
			registerIntent.setAction("APID_REGISTER_NOTIFICATION");
			sendBroadcast(registerIntent);
		}
	};

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with activityStopped in onStop, so the push library's analytics see this screen
		// as active between the two calls.
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		UAirship.shared().getAnalytics().activityStopped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the two receivers registered in onCreate, through the same LocalBroadcastManager
		// singleton they were added to.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registerIdReceived);
	}

	/**
	 * Plain holder: nothing in this class assigns it, so it stays null until the setter is called.
	 */
	public UAPreferenceAdapter getPreferenceAdapter() {
		return preferenceAdapter;
	}

	public void setPreferenceAdapter(UAPreferenceAdapter preferenceAdapter) {
		this.preferenceAdapter = preferenceAdapter;
	}

	/**
	 * Same as showProfilesStatus, but the toast uses the base context; the response code is
	 * ignored.
	 */
	public void showStatus(int responseCode, String text) {
		Context context = getBaseContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

}
