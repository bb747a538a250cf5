/*
 * One settings row, made of a label from a string resource and an optional info text beside it.
 */
package com.calvolia.soundforest.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.soundforest.lite.R;

public class SettinglistItemView extends LinearLayout{

	private TextView menuItem;

	public SettinglistItemView(Context context, int position) {
		super(context);
		inflate(context, R.layout.item_setting, this);
		menuItem = (TextView)findViewById(R.id.setting_item);
	}

	public void setData(int menuItemResId, String info, int position, boolean divider){
		
		menuItem.setText(menuItemResId);
		// This view is looked up on every bind rather than kept in a field.
		TextView settingItemInfo = (TextView)findViewById(R.id.setting_item_info);
		// Null or empty info hides the info view with GONE, so rows without info take no space for
		// it.
		if(!TextUtils.isEmpty(info)){
			settingItemInfo.setVisibility(View.VISIBLE);
			settingItemInfo.setText(info);
		}else{
			settingItemInfo.setVisibility(View.GONE);
		}
	}
}
