/*
 * Binds rows of the local profile table to row_profile list items. newView inflates the layout,
 * and bindView fills the title, icon and address text from the cursor's columns, choosing the
 * layout by the pType and country values.
 */
package com.obdaro.erovinieta;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfilesCursor extends CursorAdapter {
	private final LayoutInflater mInflater;

	public ProfilesCursor(Context context, Cursor cursor) {
		// Passing false turns off automatic requery, so the cursor is shown as it was handed in.
		super(context, cursor, false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tvProfileTitle = (TextView) view
				.findViewById(R.id.profileRowName);
		ImageView tvProfileImage = (ImageView) view
				.findViewById(R.id.ImageProfile);
		TextView tvProfileAddress = (TextView) view
				.findViewById(R.id.profileAddress);
		// Uses the same split as the stored rows: a pType above 0 shows "first last" with the
		// person icon, and anything else shows companyName with the company icon.
		if (cursor.getInt(cursor.getColumnIndex("pType")) > 0) {
			String fName = cursor.getString(cursor
					.getColumnIndex("firstName"));
			String lName = cursor.getString(cursor
					.getColumnIndex("lastName"));
			tvProfileTitle.setText(fName + " " + lName);
			tvProfileImage.setImageResource(R.drawable.pers_fizica);
		} else {
			tvProfileTitle.setText(cursor.getString(cursor
							.getColumnIndex("companyName")));
			tvProfileImage.setImageResource(R.drawable.pers_fizica);
			tvProfileImage.setImageResource(R.drawable.pers_juridica);
		}
		// The country column is read as an integer. A value above 1 leaves out the county, for
		// example "address, city, countryName", while 1 or less gives "address, city, countyName,
		// countryName". The cursor must also expose countyName and countryName columns.
		if (cursor.getInt(cursor.getColumnIndex("country")) > 1) {
			tvProfileAddress.setText(cursor.getString(cursor
					.getColumnIndex("address"))
					+ ", "
					+ cursor.getString(cursor
							.getColumnIndex("city"))
					+ ", "
					+ cursor.getString(cursor
							.getColumnIndex("countryName")));
		} else {
			tvProfileAddress.setText(cursor.getString(cursor
					.getColumnIndex("address"))
					+ ", "
					+ cursor.getString(cursor
							.getColumnIndex("city"))
					+ ", "
					+ cursor.getString(cursor
							.getColumnIndex("countyName"))
					+ ", "
					+ cursor.getString(cursor
							.getColumnIndex("countryName")));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.row_profile, parent, false);
	}
}
