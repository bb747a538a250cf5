/*
 * Builds a custom dialog whose layout is chosen by OR-ed mode flags given to the constructor.
 * Callers first store message text, button texts and click listeners through the setDialog
 * overloads, setSubText and setInputText. onCreate reads those fields to fill the dlg_common
 * layout. In text-edit mode the right button is enabled only while the input box holds text, and
 * getInputText reads the box back.
 */
package com.calvolia.soundforest.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvolia.soundforest.lite.R;

/**
 * Common Dialog Controller Class
 * @Description AlertDialog를 대체함. OK/Cancel Button뿐이 아니라 Editbox / x button / single button 표시 등가능.
 *
 */

public class CommonDialog extends DialogBase{
	private String userString = "";
	private EditText inputEditText;

	/**
	 * Each mode is its own bit (1, 2, 4, 8, 16), so modes combine with OR. For example,
	 * DIALOG_MODE_TEXTEDIT | DIALOG_MODE_X_BUTTON is 6, and onCreate tests each bit with &.
	 */
	public static final int DIALOG_MODE_ALERT 			= 0x1 << 0;
	public static final int DIALOG_MODE_TEXTEDIT 			= 0x1 << 1;
	public static final int DIALOG_MODE_X_BUTTON 			= 0x1 << 2;
	public static final int DIALOG_MODE_POSITOVE_BUTTON	= 0x1 << 3;
	public static final int DIALOG_MODE_ONE_BUTTON			= 0x1 << 4;
	
	private int						attribute;
	private int 					messageResource;
	private String 					messageString = "";
	private String 					messageSubString = "";
	private int 					messageSubResource = -1;
	private int                              btnTextPositive;
	private int                             btnTextNegative;
	private View.OnClickListener  btnListnerPositive;
	private View.OnClickListener  btnListnerNegative;
	private View.OnClickListener  btnListnerClose;
	private Button 			dlgRightButton;

	public CommonDialog(Context context) {
		super(context);

	}

	/**
	 * Flags are only stored here and take effect in onCreate. The one-argument constructor leaves
	 * attribute at 0, which means two buttons, no input box and no X button.
	 */
	public CommonDialog(Context context, int dialog_mode) {
		super(context);
		
		attribute = dialog_mode;


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The resize mode is set before the layout is attached so the window resizes around the
		// soft keyboard when the input box is shown.
		if((attribute & DIALOG_MODE_TEXTEDIT) > 0){
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(R.layout.dlg_common);

		TextView dlgText = (TextView)findViewById(R.id.dlg_text);

		// Any value other than -1 is passed to setText as a string resource id.
		if(-1 != messageResource)
			dlgText.setText(messageResource);
		else
			dlgText.setText(messageString);

		TextView dlgSubText = (TextView)findViewById(R.id.dlg_sub_text);

		if(-1 != messageSubResource) {
			dlgSubText.setVisibility(View.VISIBLE);
			dlgSubText.setText(messageSubResource);
		} else if(!TextUtils.isEmpty(messageSubString)) {
			dlgSubText.setVisibility(View.VISIBLE);
			dlgSubText.setText(messageSubString);
		} else {
			dlgSubText.setVisibility(View.GONE);
		}

		Button dlgLeftButton = (Button)findViewById(R.id.dlg_l_button);

		// One-button mode hides the left button and its divider, leaving only the right button
		// with the positive text and listener.
		if((attribute & DIALOG_MODE_ONE_BUTTON) > 0){
			dlgLeftButton.setVisibility(View.GONE);
			findViewById(R.id.button_divider).setVisibility(View.GONE);
		}
		else{
			if((attribute & DIALOG_MODE_X_BUTTON) > 0 || (attribute & DIALOG_MODE_POSITOVE_BUTTON) > 0){
				int color = getContext().getResources().getColor(R.color.FF1E1E1E);
				dlgLeftButton.setTextColor(color);
			}
			dlgLeftButton.setText(btnTextNegative);
			dlgLeftButton.setOnClickListener(btnListnerNegative);
		}

		dlgRightButton = (Button) (findViewById(R.id.dlg_r_button));
		dlgRightButton.setText(btnTextPositive);
		dlgRightButton.setOnClickListener(btnListnerPositive);

		if((attribute & DIALOG_MODE_TEXTEDIT) > 0){
			inputEditText = (EditText)findViewById(R.id.dlg_input_text);
			inputEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the right button usable only while the box is non-empty: typing "a"
					// enables it, and deleting back to "" disables it.
					if (s.toString().length() > 0)
						dlgRightButton.setEnabled(true);
					else
						dlgRightButton.setEnabled(false);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// Text stored by setInputText before onCreate is applied here, and setting it fires
			// the watcher above, which enables the right button. With no preset text the button
			// starts disabled.
			if (!TextUtils.isEmpty(userString)) {
				setInputText(userString);
			} else {
				dlgRightButton.setEnabled(false);
			}
		}else{
			// This local shadows the field, so inputEditText stays null outside text-edit mode and
			// getInputText then returns null.
			EditText inputEditText = (EditText)findViewById(R.id.dlg_input_text);
			inputEditText.setVisibility(View.GONE);
		}

		if ((attribute & DIALOG_MODE_X_BUTTON) > 0) {
			ImageButton x_button = (ImageButton)findViewById(R.id.cancel_button);
			x_button.setVisibility(View.VISIBLE);
			if (btnListnerClose != null) {
				x_button.setOnClickListener(btnListnerClose);
			}
		}
	}

	/**
	 * Before onCreate there is no input view yet, so the value waits in userString for onCreate to
	 * apply. Afterwards the text is set directly and the cursor moves to its end.
	 */
	public void setInputText(String value){
		if(null != inputEditText){
			inputEditText.setText(value);
			inputEditText.setSelection(inputEditText.length());
		}else{
			userString = value;
		}
	}

	public String getInputText(){
		return null != inputEditText?inputEditText.getText().toString():null;
	}

	public void setDialog(int textRes, int pBtnRes, View.OnClickListener pBtnListener, int nBtnRes, View.OnClickListener nBtnListener){
		this.messageResource = textRes;
		this.btnTextPositive			= pBtnRes;
		this.btnTextNegative			= nBtnRes;
		this.btnListnerPositive		= pBtnListener;
		this.btnListnerNegative		= nBtnListener;
	}

	/**
	 * Only this overload sets messageResource to -1, which makes onCreate show msgStr instead of a
	 * resource.
	 */
	public void setDialog(String msgStr, int pBtnRes, View.OnClickListener pBtnListener, int nBtnRes, View.OnClickListener nBtnListener){
		this.messageString   = msgStr;
		this.messageResource = -1;
		this.btnTextPositive			= pBtnRes;
		this.btnTextNegative			= nBtnRes;
		this.btnListnerPositive		= pBtnListener;
		this.btnListnerNegative		= nBtnListener;
	}

	public void setDialog(int textRes, int pBtnRes, View.OnClickListener pBtnListener, int nBtnRes, View.OnClickListener nBtnListener, View.OnClickListener closeBtnListener){
		this.messageResource = textRes;
		this.btnTextPositive			= pBtnRes;
		this.btnTextNegative			= nBtnRes;
		this.btnListnerPositive		= pBtnListener;
		this.btnListnerNegative		= nBtnListener;
		this.btnListnerClose			= closeBtnListener;
	}

	/**
	 * A non-null msgStr wins over textRes, and passing null with -1 leaves earlier values
	 * unchanged. For example, setSubText(-1, "note") shows "note".
	 */
	public void setSubText(int textRes, String msgStr) {
		if (null != msgStr) {
			messageSubString = msgStr;
		} else if (-1 != textRes) {
			messageSubResource = textRes;
		}
	}

	/**
	 * Sets only the message and the right button's text and listener. The left button keeps
	 * whatever text and listener it already holds.
	 */
	public void setDialog(int textRes, int pBtnRes, View.OnClickListener pBtnListener){
		this.messageResource = textRes;
		this.btnTextPositive			= pBtnRes;
		this.btnListnerPositive		= pBtnListener;
	}


}
