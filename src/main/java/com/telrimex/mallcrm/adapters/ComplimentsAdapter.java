/*
 * Binds compliment models to list rows that show the name, the cost in points, the stock count and
 * an image fetched through Universal Image Loader. Rows are recycled through a ViewHolder kept as
 * the view's tag, so field lookups happen once per inflated row.
 */
package com.telrimex.mallcrm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.model.ComplimentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ComplimentsAdapter extends ArrayAdapter<ComplimentModel>{

	List<ComplimentModel> complimentModels = new ArrayList<ComplimentModel>();
	
	LayoutInflater inflater;
	
	/**
	 * The list goes to ArrayAdapter, which getItem reads. complimentModels gets a separate copy of
	 * its contents at this point only.
	 */
	public ComplimentsAdapter(Context context, int resource, List<ComplimentModel> items) 
	{
		super(context, resource, items);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		complimentModels.addAll(items);
	}

	
	/**
	 * Caches the row's child views so that rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
	    public final TextView tvTitle;
	    public final TextView tvCost;
	    public final TextView tvStore;
	    public final ImageView ivImage;
	    
		public ViewHolder(View view){
			tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			tvCost = (TextView)view.findViewById(R.id.tvCost);
			tvStore = (TextView)view.findViewById(R.id.tvStore);
			ivImage = (ImageView)view.findViewById(R.id.ivImage);
		}
	}
	
	/**
	 * A recycled convertView must come from this adapter, since its tag is cast to this
	 * ViewHolder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View thisView;
		
		if (convertView == null){
			// With a null parent, the layout parameters on the row's root are ignored.
			thisView = inflater.inflate(R.layout.compliments_list_item_layout, null);
			holder = new ViewHolder(thisView);
			thisView.setTag(holder);
		}
		else
		{
			thisView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvTitle.setText(getItem(position).name);
		// For example, a cost of 150 shows as "150" followed by a space and the point_add_text
		// string.
		holder.tvCost.setText(Integer.toString(getItem(position).cost) + " " + getContext().getString(R.string.point_add_text));
		holder.tvStore.setText(getContext().getString(R.string.in_stock) + ": " + Integer.toString(getItem(position).store) + " " + getContext().getString(R.string.num_add_text));

		// Called on every bind, so a recycled row's ImageView is pointed at the new item's image
		// URL instead of keeping the previous one.
		ImageLoader.getInstance().displayImage(getItem(position).image, holder.ivImage);
		
		return thisView;
    }
	
}
