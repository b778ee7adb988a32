/*
 * Lists the stored orders through an OrdersCursor adapter and refreshes them when an
 * "ORDERS_UPDATE_NOTIFICATION" broadcast arrives. The cursor is fetched once in onCreate and
 * requeried on each broadcast. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so it only listens while the view exists.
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

public class TopVignettesFragment extends ListFragment {
	//define db
	public static DatabaseAdapter mDbHelper;
	
	private Cursor ordersCursor;	
	OrdersCursor mAdapterOrders;	
		
	/** Broadcast receiver */
	private BroadcastReceiver myOrdersReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {				
			// The adapter is told its data is invalid and changed before the cursor is requeried;
			// the other two list fragments skip the invalidation step.
			mAdapterOrders.notifyDataSetInvalidated();
			mAdapterOrders.notifyDataSetChanged();        
			mAdapterOrders.getCursor().requery();		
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
        ordersCursor=mDbHelper.fetchAllOrders();
        getActivity().startManagingCursor(ordersCursor);
        // Unlike the profile and vehicle lists, this adapter is built with the application
        // context, not the activity.
        mAdapterOrders=new OrdersCursor(getActivity().getApplicationContext(), ordersCursor);
        setListAdapter(mAdapterOrders);
    }	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myOrdersReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//register receiver
		IntentFilter intentFilter = new IntentFilter("ORDERS_UPDATE_NOTIFICATION");
        // Paired with the unregisterReceiver call in onDestroyView; removing either one unbalances
        // the registration.
        getActivity().registerReceiver(myOrdersReceiver, intentFilter);
		
		return inflater.inflate(R.layout.list_orders, container, false);
	}	
}
