/*
 * Builds settings rows from two parallel arrays. menuArray sets the row count, and each
 * SettinglistItemView gets the int and the info string at the same index. infoArray must be at
 * least as long as menuArray, or getView throws for the later positions.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.ui.view.SettinglistItemView;

public class SettingsListAdapter extends BaseAdapter{
		
	private boolean editable = false;
	public int[] menuArray;
	public String[] infoArray; 
	
	private Context context;
	
	public SettingsListAdapter(Context context, int[] array, String[] arrayInfo) {
		
		this.context = context;
		menuArray = array;
		infoArray = arrayInfo;
		
	}

	@Override
	public int getCount() {		
		return menuArray == null ? 0 : menuArray.length;
	}

	@Override
	public Object getItem(int position) {
		
		// A null menuArray yields the boxed Integer 0, not null.
		return menuArray == null ? 0 : menuArray[position];
	}

	@Override
	public long getItemId(int position) {
		
		return  position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){

			convertView = new SettinglistItemView(context,  position);
		}
		
		((SettinglistItemView)convertView).setData(menuArray[position], infoArray[position], position, editable);
		
		return convertView;
	}

}
