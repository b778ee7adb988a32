package com.obdaro.erovinieta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfilesTest extends ShopTestCase {

	private int serverProfiles() throws Exception {
		return new UserFunctions().userProfiles(token()).getJSONArray("profiles").length();
	}

	/** Add profile → the type dialog → the form of that type. */
	private <T extends Activity> T openNewForm(DashboardActivity dashboard, int type, Class<T> form) throws Exception {
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.btn_add_profile));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.profile_my_spinner)).setSelection(type);
		settle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(form.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(form, next).setup().get();
	}

	private static void fill(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static void choose(Activity form, int spinnerId, int position) throws Exception {
		((Spinner) form.findViewById(spinnerId)).setSelection(position);
		settle();
	}

	/** Saves the form and opens the dashboard it sends the user back to. */
	private DashboardActivity save(Activity form) throws Exception {
		form.onOptionsItemSelected(new RoboMenuItem(R.id.profile_save));
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(true, back.getBooleanExtra("FromProfiles", false));
		return Robolectric.buildActivity(DashboardActivity.class, back).setup().get();
	}

	@Test
	public void addPerson() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		NewIndividualActivity form = openNewForm(dashboard, 0, NewIndividualActivity.class);
		fill(form, R.id.profileFirstName, "Ana");
		fill(form, R.id.profileLastName, "Ionescu");
		choose(form, R.id.profileCountries, 1);
		choose(form, R.id.profileCounties, 1);
		fill(form, R.id.profileCity, "Alba Iulia");
		fill(form, R.id.profileAddress, "Str. Mica 2");
		fill(form, R.id.profileCNP, "2900101123456");
		DashboardActivity back = save(form);

		assertEquals(2, back.getActionBar().getSelectedNavigationIndex());
		ListView profiles = DashboardTest.showTab(back, 2);
		assertEquals(3, profiles.getCount());
		assertEquals("Ana Ionescu", DashboardTest.rowText(profiles, 2, R.id.profileRowName));
		assertEquals("Str. Mica 2, Alba Iulia, Alba, Romania", DashboardTest.rowText(profiles, 2, R.id.profileAddress));
		assertEquals(3, serverProfiles());
	}

	@Test
	public void addCompany() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		NewCompanyActivity form = openNewForm(dashboard, 1, NewCompanyActivity.class);
		fill(form, R.id.profileCompanyName, "Drumuri SA");
		choose(form, R.id.profileCountries, 2);
		fill(form, R.id.profileCity, "Sofia");
		fill(form, R.id.profileAddress, "Vitosha 1");
		save(form);
		assertEquals("Drumuri SA", value("SELECT companyName FROM eProfiles WHERE pID = '3'"));
		assertEquals("-1", value("SELECT county FROM eProfiles WHERE pID = '3'"));
		assertEquals(3, serverProfiles());
	}

	@Test
	public void personFormChecksSendNothing() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		NewIndividualActivity form = openNewForm(dashboard, 0, NewIndividualActivity.class);
		form.onOptionsItemSelected(new RoboMenuItem(R.id.profile_save));
		assertEquals(context.getString(R.string.fillFirstName), ShadowToast.getTextOfLatestToast());

		fill(form, R.id.profileFirstName, "Ana");
		fill(form, R.id.profileLastName, "Ionescu");
		choose(form, R.id.profileCountries, 1);
		form.onOptionsItemSelected(new RoboMenuItem(R.id.profile_save));
		assertEquals(context.getString(R.string.fillCounty), ShadowToast.getTextOfLatestToast());

		choose(form, R.id.profileCounties, 1);
		fill(form, R.id.profileCity, "Alba Iulia");
		fill(form, R.id.profileAddress, "Str. Mica 2");
		fill(form, R.id.profileCNP, "290010112345");
		form.onOptionsItemSelected(new RoboMenuItem(R.id.profile_save));
		assertEquals(context.getString(R.string.fillCNPLenght), ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(2, serverProfiles());
	}

	/** Long-presses a row of the profiles tab and picks an entry of its menu. */
	private void longPress(DashboardActivity dashboard, int row, int entry) throws Exception {
		ListView profiles = DashboardTest.showTab(dashboard, 2);
		profiles.showContextMenuForChild(profiles.getChildAt(row));
		settle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		menu.clickOnItem(entry);
		settle();
	}

	@Test
	public void editPerson() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		longPress(dashboard, 0, 0);
		Intent edit = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(EditIndividualActivity.class.getName(), edit.getComponent().getClassName());
		EditIndividualActivity form = Robolectric.buildActivity(EditIndividualActivity.class, edit).setup().get();
		assertEquals("Ion", ((EditText) form.findViewById(R.id.profileFirstName)).getText().toString());
		assertEquals(3, ((Spinner) form.findViewById(R.id.profileCounties)).getSelectedItemPosition());

		fill(form, R.id.profileCity, "Turda");
		save(form);
		assertEquals("Turda", value("SELECT city FROM eProfiles WHERE pID = '1'"));
		assertEquals("Turda", new UserFunctions().userProfiles(token())
				.getJSONArray("profiles").getJSONObject(0).getString("city"));
	}

	@Test
	public void deleteProfile() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		longPress(dashboard, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation shows the progress and returns before the server answers.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog))
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(0, ShadowToast.shownToastCount());
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(context.getString(R.string.profileDeleted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DashboardTest.showTab(dashboard, 2).getCount());
		assertEquals(1, serverProfiles());

		// With one profile left, the menu offers only Modify.
		ListView profiles = DashboardTest.showTab(dashboard, 2);
		profiles.showContextMenuForChild(profiles.getChildAt(0));
		settle();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void deleteRefusedKeepsTheRow() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		new UserFunctions().deleteProfile(token(), "2");
		longPress(dashboard, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(context.getString(R.string.profileNotDeleted), ShadowToast.getTextOfLatestToast());
		assertEquals(2, DashboardTest.showTab(dashboard, 2).getCount());
	}
}
