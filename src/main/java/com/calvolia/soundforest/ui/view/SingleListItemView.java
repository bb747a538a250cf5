/*
 * Shows one line of text as a list row: the constructor inflates item_singleline_list into this
 * LinearLayout and keeps its text_info view, and setData writes the given string into it.
 */
package com.calvolia.soundforest.ui.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.soundforest.lite.R;

public class SingleListItemView extends LinearLayout{
	
	private TextView menuItem;
	
	public SingleListItemView(Context context, int position) {
		super(context);
		
		inflate(context, R.layout.item_singleline_list, this);
		menuItem = (TextView)findViewById(R.id.text_info);		
		
	}
	
	public void setData(String infoString, int position, boolean viewType){
		
		menuItem.setText(infoString);
		
	}
}
