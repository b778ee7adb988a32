/*
 * Lists the vehicles stored in the local database through a VehiclesCursor adapter. The list
 * refreshes whenever a "VEHICLES_UPDATE_NOTIFICATION" broadcast arrives, which VehiclesTask sends
 * after rewriting the vehicles table. The cursor is fetched once in onCreate and requeried on each
 * broadcast. The receiver is registered in onCreateView and removed in onDestroyView.
 */
package com.obdaro.erovinieta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class TopVehiclesFragment extends ListFragment {
	//define db
	public static DatabaseAdapter mDbHelper;
		
	private Cursor vehiclesCursor;
	VehiclesCursor mVehicleAdapter;
	
	/** Broadcast receiver */
	private BroadcastReceiver myVehiclesReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {				
			// requery re-runs the cursor's query, so rows that VehiclesTask inserted become
			// visible without building a new adapter.
			mVehicleAdapter.notifyDataSetChanged();
			mVehicleAdapter.getCursor().requery();
		}
	};
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        // Create a new Database object
        mDbHelper = new DatabaseAdapter(getActivity().getApplicationContext());        
                
        mDbHelper.open();
        vehiclesCursor=mDbHelper.fetchAllVehicles();
        // The activity deactivates, requeries and closes this cursor along with its own lifecycle.
        getActivity().startManagingCursor(vehiclesCursor);
        mVehicleAdapter=new VehiclesCursor(getActivity(), vehiclesCursor);
        setListAdapter(mVehicleAdapter);       
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myVehiclesReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//register receiver
		IntentFilter intentFilter = new IntentFilter("VEHICLES_UPDATE_NOTIFICATION");
		// Registered per view creation; the matching unregister in onDestroyView keeps it from
		// being registered twice.
		getActivity().registerReceiver(myVehiclesReceiver, intentFilter);		
		
		return inflater.inflate(R.layout.list_vehicles, container, false);
	}

	@Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        
    }
}
