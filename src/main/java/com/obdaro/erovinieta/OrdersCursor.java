/*
 * Binds each row of an orders cursor to the row_order layout. bindView colours a status strip and
 * label by the status column. It fills the plate, price, order number, series and validity period
 * from columns whose names match the keys OrdersTask.orderInfo writes.
 */
package com.obdaro.erovinieta;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OrdersCursor extends CursorAdapter {

	@Override
	public void bindView(View view, Context context, Cursor c) {
		final View statusLine = view.findViewById(R.id.statusLine);
		TextView vehicleNo = (TextView)view.findViewById(R.id.vehicleNo);
		TextView price = (TextView)view.findViewById(R.id.price);
		TextView orderID = (TextView)view.findViewById(R.id.orderID);
		TextView serie = (TextView)view.findViewById(R.id.serie);
		TextView startend = (TextView)view.findViewById(R.id.startend);
		TextView orderStatus = (TextView)view.findViewById(R.id.orderStatus);
		final String status = c.getString(c.getColumnIndex("status"));
		// Status codes: 15 = final, 1 = not paid, 2 = processing, anything else = rejected.
		if(status.equalsIgnoreCase("15")) {
			statusLine.setBackgroundResource(R.color.order_green);
			orderStatus.setText(context.getResources().getText(R.string.orderStatusFinal));
			orderStatus.setTextColor(context.getResources().getColor(R.color.order_green));
		}
		else if(status.equalsIgnoreCase("1")) {
			statusLine.setBackgroundResource(R.color.order_orange);
			orderStatus.setText(context.getResources().getText(R.string.orderNotPaid));
			orderStatus.setTextColor(context.getResources().getColor(R.color.order_orange));
		}
		else if(status.equalsIgnoreCase("2")) {
			statusLine.setBackgroundResource(R.color.order_blue);
			orderStatus.setText(context.getResources().getText(R.string.orderProcessing));
			orderStatus.setTextColor(context.getResources().getColor(R.color.order_blue));
		} else {
			statusLine.setBackgroundResource(R.color.order_red);
			orderStatus.setText(context.getResources().getText(R.string.orderRejected));
			orderStatus.setTextColor(context.getResources().getColor(R.color.order_red));
		}
		// postInvalidate asks for a redraw of the recoloured views on a later frame.
		statusLine.postInvalidate();
		orderStatus.postInvalidate();
		vehicleNo.setText(c.getString(c.getColumnIndex("vehicleNo")));
		// The price is shown as stored, with a fixed lei suffix.
		price.setText(c.getString(c.getColumnIndex("price"))+" lei");
		orderID.setText(context.getResources().getText(R.string.order)+" #"+c.getString(c.getColumnIndex("oID")));
		serie.setText(context.getResources().getText(R.string.vigSerie)+" : "+c.getString(c.getColumnIndex("serie")));
		// Reads as the start label, the start date, the end label, then the end date, separated by
		// spaces.
		startend.setText(context.getResources().getText(R.string.startValability)+ " "+c.getString(c.getColumnIndex("startDate"))+" "+context.getResources().getText(R.string.toValability)+ " "+c.getString(c.getColumnIndex("endDate")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the row itself; parent only supplies
		// layout parameters.
		return mInflater.inflate(R.layout.row_order, parent, false);
	}

	private final LayoutInflater mInflater;

	public OrdersCursor(Context context,Cursor c) {
		// false turns off auto-requery, so the adapter does not reload the cursor on its own when
		// the data changes.
		super(context,c,false);
		mInflater = LayoutInflater.from(context);
	}
}
