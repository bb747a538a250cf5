/*
 * Shows LocationItemData entries as single-line rows that contain only each item's city name,
 * recycling SingleListItemView instances and rebinding them on every getView.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.model.LocationItemData;
import com.calvolia.soundforest.ui.view.SingleListItemView;

import java.util.ArrayList;

public class SingleListAdapter extends BaseAdapter{
		
	/**
	 * Stays false here and is passed to every row's setData.
	 */
	private boolean editable = false;
	private ArrayList<LocationItemData> listArray = new ArrayList<LocationItemData>();
	private Context context;
	
	public SingleListAdapter(Context context, ArrayList<LocationItemData> array) {
		
		this.context = context;
		listArray = array;
		
	}

	@Override
	public int getCount() {		
		return listArray == null ? 0 : listArray.size();
	}

	@Override
	public Object getItem(int position) {
		
		// A null list yields the boxed Integer 0 rather than null.
		return listArray == null ? 0 : listArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){

			convertView = new SingleListItemView(context,  position);
		}
		
		((SingleListItemView)convertView).setData(listArray.get(position).getCityName(), position, editable);
		
		return convertView;
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the new entries appear only after
	 * the next refresh.
	 */
	public void setList(ArrayList<LocationItemData> array){
		
		listArray = array;
		
	}

}
