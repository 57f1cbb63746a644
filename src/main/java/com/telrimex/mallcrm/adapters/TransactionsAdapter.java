/*
 * Binds compliment transaction models to list rows that show the date, time, description, seller
 * and a signed, colored point value. created_at is read as seconds and turned into a Date, then
 * formatted twice, as a day-month-year date and a 24-hour time. Positive values show in green with
 * a plus sign. Zero and negative values show in red. Rows are recycled through a ViewHolder stored
 * as the view's tag.
 */
package com.telrimex.mallcrm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.model.ComplimentTransactionsModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionsAdapter extends ArrayAdapter<ComplimentTransactionsModel>{

	List<ComplimentTransactionsModel> transactionsModels = new ArrayList<ComplimentTransactionsModel>();
	
	LayoutInflater inflater;
	
	public TransactionsAdapter(Context context, int resource, List<ComplimentTransactionsModel> items) 
	{
		super(context, resource, items);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		transactionsModels.addAll(items);
	}

	
	/**
	 * Holds the row's five text views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
	    public final TextView tvDate;
	    public final TextView tvTime;
	    public final TextView tvValue;
	    public final TextView tvDesc;
	    public final TextView tvSeller;
	    
		public ViewHolder(View view){
			tvDate = (TextView)view.findViewById(R.id.tvDate);
			tvTime = (TextView)view.findViewById(R.id.tvTime);
			tvValue = (TextView)view.findViewById(R.id.tvValue);
			tvDesc = (TextView)view.findViewById(R.id.tvDesc);
			tvSeller = (TextView)view.findViewById(R.id.tvSeller);
		}
	}
	
	/**
	 * A recycled convertView must carry this adapter's ViewHolder as its tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View thisView;
		
		if (convertView == null){
			thisView = inflater.inflate(R.layout.transactions_item_layout, null);
			holder = new ViewHolder(thisView);
			thisView.setTag(holder);
		}
		else
		{
			thisView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}
		
		// created_at is in seconds
		Date created_at = new Date(getItem(position).created_at * 1000L);
		
		// Multiplying by 1000L does the math in long, so 1,500,000,000 seconds becomes
		// 1,500,000,000,000 ms without int overflow. Both strings use the device's default time
		// zone.
		holder.tvDate.setText(convertDate(created_at));
		holder.tvTime.setText(convertTime(created_at));
		holder.tvDesc.setText(getItem(position).desc);
		holder.tvSeller.setText(getItem(position).seller_name);
		
		int sellCost = getItem(position).value;
		
		int valueColor;
		
		// Zero falls into the else branch and is shown in red.
		if(sellCost > 0)
			valueColor = getContext().getResources().getColor(R.color.app_green_main);
		else
			valueColor = getContext().getResources().getColor(R.color.red);
		
		holder.tvValue.setTextColor(valueColor);
		
		String sellCostStr;
		
		// Only positive values get an explicit sign, since toString already adds the minus. So 25
		// shows "+25", -10 shows "-10" and 0 shows "0".
		if(sellCost > 0)
			sellCostStr = "+" + Integer.toString(sellCost);
		else
			sellCostStr = Integer.toString(sellCost);
		
		holder.tvValue.setText(sellCostStr);
		
		return thisView;
    }
	
	/**
	 * A new formatter is built per call. Locale.US keeps the digits ASCII, and the pattern gives a
	 * zero-padded day-month-year.
	 */
	String convertDate(Date date){
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		return dateFormat.format(date);
	}
	
	/**
	 * HH gives a 24-hour clock, from 00 to 23.
	 */
	String convertTime(Date date){
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		return timeFormat.format(date);
	}
}
