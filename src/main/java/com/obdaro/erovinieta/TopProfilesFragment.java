/*
 * Lists the user's stored profiles from the local database and lets a long press modify or delete
 * one. The profile count is read in onCreate, on each "PROFILES_UPDATE_NOTIFICATION" broadcast and
 * after a successful delete, and it decides whether the delete entry is offered. Modify opens an
 * individual or a company edit screen depending on the row's pType column. Delete asks for
 * confirmation, reads the user token and the profile's server id, and runs DeleteProfileTask. The
 * local row is removed only when that task reports 1. The receiver is registered in onCreateView
 * and unregistered in onDestroyView, so those two calls stay paired.
 */
package com.obdaro.erovinieta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class TopProfilesFragment extends ListFragment {
	//define db
	public static DatabaseAdapter mDbHelper;
	
	/**
	 * Cursor over all profiles; the hosting activity manages it through startManagingCursor, and
	 * the adapter below reads from it.
	 */
	private Cursor profilesCursor;
	ProfilesCursor mProfilesAdapter;
	/**
	 * Number of stored profiles; the context menu offers delete only while this is above 1, so
	 * with a single profile only modify is shown.
	 */
	private int profilesNo=0;
	/** Broadcast receiver */
	private BroadcastReceiver myProfilesReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The database is opened and closed around the count alone, then the adapter's cursor
			// is requeried so the list shows whatever the broadcast's sender wrote.
			mDbHelper.open();			
			profilesNo=mDbHelper.countProfiles();
			mDbHelper.close();			
        	
			mProfilesAdapter.notifyDataSetChanged();
			mProfilesAdapter.getCursor().requery();	
		}
	};
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		setHasOptionsMenu(true);
		
		// Without this registration a long press on a row would not call onCreateContextMenu.
		registerForContextMenu(getListView());
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle(getResources().getText(R.string.optionsText));
        // Item ids 0 (modify) and 1 (delete) are the values the switch in onContextItemSelected
        // matches on.
        if(profilesNo>1)
        {
        	menu.add(0, 0, 0, R.string.list_modify_profile);
        	menu.add(0, 1,0,R.string.list_delete_profile);
        }
        else
        {
        	menu.add(0, 0, 0, R.string.list_modify_profile);
        }        
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the pressed row's index in the adapter, and info.id is that row's _id
        // from the cursor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();        
        switch(item.getItemId()) {
            case 0:
        		Cursor cProfile = mProfilesAdapter.getCursor();
            	// The shared adapter cursor must be moved to the pressed row before its columns
            	// are read, or the values would come from whichever row it last pointed at.
            	cProfile.moveToPosition(info.position);
            	
            	// A pType above 0 opens the individual editor; 0 or a negative value opens the
            	// company editor. Both receive the local _id and the server-side pID.
            	if(cProfile.getInt(cProfile.getColumnIndex("pType"))>0)
            	{
	            	Intent dash = new Intent(getActivity().getApplicationContext(), EditIndividualActivity.class);            	
	            	dash.putExtra("_id", info.id);             	
	            	dash.putExtra("pID", cProfile.getString(cProfile.getColumnIndex("pID")));            	
	            	startActivity(dash);	            	
            	}
            	else
            	{
            		Intent dash = new Intent(getActivity().getApplicationContext(), EditCompanyActivity.class);            	
	            	dash.putExtra("_id", info.id);  
	            	dash.putExtra("pID", cProfile.getString(cProfile.getColumnIndex("pID")));	            	
	            	startActivity(dash);	            	
            	}
            	
                break;
            case 1:
            	// The local row id goes to delete, which ignores ids of 0 or less.
            	delete(info.id);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Create a new Database object
        mDbHelper = new DatabaseAdapter(getActivity().getApplicationContext());        
        
        // Opened before the fetch; this method does not close it, while the receiver and the
        // delete paths open and close it around their own calls.
        mDbHelper.open();
        profilesCursor=mDbHelper.fetchAllProfiles();
        profilesNo=mDbHelper.countProfiles();
        // The activity deactivates, requeries and closes this cursor along with its own lifecycle.
        getActivity().startManagingCursor(profilesCursor);
        mProfilesAdapter=new ProfilesCursor(getActivity(), profilesCursor);
        setListAdapter(mProfilesAdapter);       
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registerReceiver call in onCreateView, so each view creation adds exactly
		// one registration and each view destruction removes it.
		getActivity().unregisterReceiver(myProfilesReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//register receivers
		IntentFilter intentFilter = new IntentFilter("PROFILES_UPDATE_NOTIFICATION");
		// Registered here, not in onCreate, so its lifetime follows the view and matches the
		// unregister call in onDestroyView.
		getActivity().registerReceiver(myProfilesReceiver, intentFilter);
		
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	@Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        
    }
	
	/**
	 * Only positive row ids get the confirmation dialog. The positive button runs processDelete
	 * with the captured rowId, and cancel closes the dialog with no other effect.
	 */
	private void delete(final long rowId) {
	    //rowId is the row id of the item you want to delete
	    if(rowId > 0)
	    {	         
	         new AlertDialog.Builder(getActivity())
	        .setTitle(getResources().getText(R.string.areyousure))	        
	        .setPositiveButton(getResources().getText(R.string.list_delete_profile) , new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                
	            	processDelete(rowId);
	            }
	        })
	        .setNegativeButton(getResources().getText(R.string.buttonCancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	 
	                /* User clicked Cancel */
	            	
	            }
	        })
	        .show();	        
	    }
	}
	
	private void processDelete(long rowId)
	{			
		mDbHelper.open();
		// The token is read from the first row of the user info, so a logged-in user row must
		// exist before a delete is started.
		Cursor cU=mDbHelper.getUserInfo();
		cU.moveToFirst();
		String userToken=cU.getString(cU.getColumnIndex("token"));
		cU.close();
		
		// The local rowId is mapped to the profile's server id (pID), which is what the server
		// request needs.
		Cursor cUProfile=mDbHelper.getProfileInfo(rowId);
		cUProfile.moveToFirst();
		String profileID=cUProfile.getString(cUProfile.getColumnIndex("pID"));
		cUProfile.close();
		mDbHelper.close();
		//show loading
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getText(R.string.waitActualizare));
		// The dialog is not cancelable and is handed to the task, which controls when it shows and
		// closes.
		progressDialog.setCancelable(false);

		
		DeleteProfileTask delProfile=new DeleteProfileTask(getActivity(), progressDialog, userToken, profileID) {
			// The task's result arrives here on the main thread, which does not wait for the
			// server meanwhile.
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
		
				// Only a result of 1 removes the local row, refreshes the count (which can hide
				// the delete option again) and requeries the list. Any other result shows a toast
				// and leaves local data unchanged.
				if(result.compareTo(1)==0)
				{				
					mDbHelper.open();
					mDbHelper.deleteProfile(rowId);
					mDbHelper.close();
					
					mDbHelper.open();
					profilesNo=mDbHelper.countProfiles();
					mDbHelper.close();
					
					mProfilesAdapter.notifyDataSetChanged();
					mProfilesAdapter.getCursor().requery();
					
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getText(R.string.profileDeleted), Toast.LENGTH_SHORT);
					toast.show();
				}	
				else
				{			
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getText(R.string.profileNotDeleted), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};
		// execute returns at once, so processDelete ends before the server replies.
		delProfile.execute();
	}	
	
}
