/*
 * Lets the user pick a saved profile and a saved vehicle from two spinners, or tick a box to order
 * for a new vehicle, and then passes the choice to OrderVehicleActivity. onCreate fills both
 * spinners from the local database. The spinners share one selection listener, which tells them
 * apart by tag strings and stores the selected IDs in fields. The order button checks those fields
 * when clicked. Pressing back starts DashboardActivity in a fresh task instead of returning to an
 * earlier screen.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

public class OrderProfileActivity extends Activity implements
        AdapterView.OnItemSelectedListener {

    /**
     * Static, so it is shared across instances of this activity.
     */
    private static DatabaseAdapter mDbHelper;
    private Spinner spinnerProfiles, spinnerVehicles;
    private CheckBox newVehicleCheckbox;
    /**
     * Parsed from the selected item's getId string. They start at 0 and change only when a spinner
     * reports a selection, and the button treats only negative values as "nothing chosen".
     */
    private int profileID, vehicleID;
    private boolean newVehicle = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_profile);

        // Spinner element
        spinnerProfiles = findViewById(R.id.spinnerProfiles);
        spinnerVehicles = findViewById(R.id.spinnerVehicles);
        Button orderProfileButton = findViewById(R.id.orderProfileButton);
        newVehicleCheckbox = findViewById(R.id.newVehicle);
        mDbHelper = new DatabaseAdapter(getApplicationContext());

        mDbHelper.open();
        // ArrayAdapter shows each ProfilesObject and VehiclesObject in the spinner through its
        // toString text.
        List<ProfilesObject> profileInfo = mDbHelper.getAllProfiles();
        mDbHelper.open();
        List<VehiclesObject> vehiclesInfo = mDbHelper.getAllVehicles();
        ArrayAdapter<ProfilesObject> dataProfilesAdapter;
        ArrayAdapter<VehiclesObject> dataVehiclesAdapter;
        dataProfilesAdapter = new ArrayAdapter<ProfilesObject>(this,
                android.R.layout.simple_spinner_item, profileInfo);
        dataProfilesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataVehiclesAdapter = new ArrayAdapter<VehiclesObject>(this,
                android.R.layout.simple_spinner_item, vehiclesInfo);
        dataVehiclesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerProfiles.setAdapter(dataProfilesAdapter);
        spinnerVehicles.setAdapter(dataVehiclesAdapter);

        // One listener serves both spinners; the tags set next must match the case labels in
        // onItemSelected, because that is how the listener decides which field to update.
        spinnerProfiles.setOnItemSelectedListener(this);
        spinnerVehicles.setOnItemSelectedListener(this);
        spinnerProfiles.setTag("spinnerProfiles");
        spinnerVehicles.setTag("spinnerVehicles");
        orderProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at click time, so toggling it needs no listener of its own.
                newVehicle = newVehicleCheckbox.isChecked();
                if (profileID < 0) {
                    Toast.makeText(
                            getBaseContext(),
                            getResources().getText(R.string.noProfileSelected),
                            Toast.LENGTH_LONG).show();
                } else if (vehicleID < 0 && !newVehicle) {
                    // A vehicle is required only when the new-vehicle box is unticked. When it is
                    // ticked, vehicleID is still sent with whatever value it holds.
                    Toast.makeText(
                            getBaseContext(),
                            getResources().getText(R.string.noVechileSelected),
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent dash = new Intent(getApplicationContext(),
                            OrderVehicleActivity.class);
                    // NEW_TASK together with CLEAR_TASK makes OrderVehicleActivity the root of a
                    // fresh task, removing this screen and those below it from the back stack.
                    dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The receiving activity must read these three extras under the same keys.
                    dash.putExtra("profileID", profileID);
                    dash.putExtra("vehicleID", vehicleID);
                    dash.putExtra("newVehicle", newVehicle);
                    startActivity(dash);

                    // close this activity
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handled by starting DashboardActivity with the same task-clearing flags, not by
        // returning to whatever screen opened this one.
        Intent dash = new Intent(getApplicationContext(),
                DashboardActivity.class);
        dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dash);
        finish();
    }

    /**
     * Uses the spinner's selected item rather than pos, and parses its getId string with parseInt,
     * which throws NumberFormatException if the string is not a decimal integer. A tag that
     * matches neither case changes no field.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

        // On selecting a spinner item
        switch (parent.getTag().toString()) {
            case "spinnerVehicles":
                vehicleID = Integer.parseInt(((VehiclesObject) spinnerVehicles.getSelectedItem()).getId());
                break;
            case "spinnerProfiles":
                profileID = Integer.parseInt(((ProfilesObject) spinnerProfiles.getSelectedItem()).getId());
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
