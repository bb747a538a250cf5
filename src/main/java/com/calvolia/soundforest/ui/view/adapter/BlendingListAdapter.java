/*
 * Feeds BlendingItemData entries to a list as BlendingListView rows. Recycled rows are reused and
 * rebound with their item and the current editable flag. Replacing the list through setListArray
 * refreshes the view and turns on a slide-in animation for every row bound after that.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.ui.view.BlendingListView;

import java.util.ArrayList;

public class BlendingListAdapter extends BaseAdapter{
	
	private boolean editable = false;
	/**
	 * False after construction. setListArray sets it to true and nothing here sets it back, so
	 * after the first replacement each getView call starts trans_left_in, including the rebinding
	 * of recycled rows while scrolling.
	 */
	private boolean needAnimation = false;
	public ArrayList<BlendingItemData> musicListArray = new ArrayList<BlendingItemData>();
	
	private Context context;
	
	public BlendingListAdapter(Context context, ArrayList<BlendingItemData> arrayMusic) {
		
		this.context = context;
		musicListArray = arrayMusic;
		needAnimation = false;
		
	}

	@Override
	public int getCount() {		
		return musicListArray == null ? 0 : musicListArray.size();
	}

	@Override
	public BlendingItemData getItem(int position) {
		
		return musicListArray == null ? null : musicListArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){

			convertView = new BlendingListView(context, editable, position);
		}
		
		((BlendingListView)convertView).setData(musicListArray.get(position), position, editable);
		
		if(needAnimation){
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.trans_left_in);
			convertView.startAnimation(animation);
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Does not notify the list, so the new flag reaches rows only when getView next binds them.
	 */
	public void setViewType(boolean editable){
		
		this.editable = editable;
		
	}
	
	public void setListArray(ArrayList<BlendingItemData> list) {

		musicListArray = list;
		
		needAnimation = true;

		notifyDataSetChanged();
	}

}
