/*
 * Adapts a vehicles cursor to rows of R.layout.row_vehicle: newView inflates an empty row and
 * bindView fills plate, chassis, country and category from the cursor's current row. The cursor
 * must supply the plateNo, chasis, countryName, countryCode, categName_ro and categName_en
 * columns.
 */
package com.obdaro.erovinieta;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class VehiclesCursor extends CursorAdapter {
	private final LayoutInflater mInflater;	
	
	public VehiclesCursor(Context context, Cursor c) {
		// false turns off automatic requery; the vehicles fragment calls requery itself when its
		// broadcast arrives.
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {		
		
		TextView plateNo = (TextView)view.findViewById(R.id.plateNo);
		TextView chasisNo = (TextView)view.findViewById(R.id.chasisNo);
		TextView registerCountry = (TextView)view.findViewById(R.id.registerCountry);
		TextView categoryName = (TextView)view.findViewById(R.id.categoryName);				
		
		plateNo.setText(c.getString(c.getColumnIndex("plateNo")));		
		
		String chasis=c.getString(c.getColumnIndex("chasis"));
		// The chassis counts as missing when it is null, empty or the text "null" in any case.
		// org.json's getString returns "null" for a JSON null, and VehiclesTask stores that string
		// as is.
		if(chasis==null || chasis.equalsIgnoreCase("null") || chasis.equals(""))			
		{			
			chasisNo.setText(context.getResources().getText(R.string.chasisNumberDetails)+" : "+context.getResources().getText(R.string.notAvailable));
		}
		else
		{
			chasisNo.setText(context.getResources().getText(R.string.chasisNumberDetails)+" : "+chasis);
		}
		
		registerCountry.setText(context.getResources().getText(R.string.country)+" : "
				+c.getString(c.getColumnIndex("countryName"))+" / "
				+c.getString(c.getColumnIndex("countryCode")));
		
		// A default locale language of "ro" picks the Romanian name and strips "Categoria "; any
		// other language picks the English name and strips "Category ", so "Category B" shows as
		// "B".
		if("ro".equals(Locale.getDefault().getLanguage()))
		{
			String categ=c.getString(c.getColumnIndex("categName_ro")).replace("Categoria ", "");
			categoryName.setText(categ);
		}
		else
		{
			String categ=c.getString(c.getColumnIndex("categName_en")).replace("Category ", "");
			categoryName.setText(categ);		
		}
		
	}	
	
	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return mInflater.inflate(R.layout.row_vehicle, arg2, false);
	}
}
