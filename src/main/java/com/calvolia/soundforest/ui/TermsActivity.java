package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.dialog.CommonDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @brief 약관 동의 화면
 */
public class TermsActivity extends Activity implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {
	private CheckBox checkPrivacyPolicy = null;
	private CheckBox checkLocationBaseService = null;
	private Button btnNext = null;
	
	private CommonDialog commonDialog = null;
	
	/**
	　　　　　　　　　　　　　　　　　　 　　**Life Cycle함수들**
	**/
	
	// Activity 최초 생성시 호출되는 부분
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_terms);		
		
		// 약관 동의 여부 체크박스 처리
		checkPrivacyPolicy = (CheckBox)findViewById(R.id.check_privacy_policy); // 개인정보보호정책 동의 체크박스
		checkPrivacyPolicy.setOnCheckedChangeListener(this);
		
		checkLocationBaseService = (CheckBox)findViewById(R.id.check_location_base_service); // 위치기반서비스사업자 동의 체크박스
		checkLocationBaseService.setOnCheckedChangeListener(this);
		
		// 다음 단계로 이동하기 위한 버튼 처리부분
		btnNext = (Button)findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		// Next starts dimmed and disabled. onCheckedChanged enables it only while both boxes are
		// checked.
		btnNext.setAlpha(0.9f);
		btnNext.setEnabled(false); // 처음에는 비활성화 모드 -> 체크박스가 모두 선택될때 활성화
		
		// 약관 처리부분
		TextView textPrivacyPolicy = (TextView)findViewById(R.id.text_privacy_policy); // 개인정보보호정책
		textPrivacyPolicy.setMovementMethod(new ScrollingMovementMethod());
		
		TextView textLocationBaseService = (TextView)findViewById(R.id.text_location_base_service); // 위치기반서비스사업자
		textLocationBaseService.setMovementMethod(new ScrollingMovementMethod());
		
        // Both files are read in one try block. If the first read throws, the second is never read
        // and both views keep their layout text.
        try {
        	String terms01 = TermsActivity.readFromAssets(this, "terms_privacy_policy.txt");
        	String terms02 = TermsActivity.readFromAssets(this, "terms_location_base_service.txt");
        	
        	textPrivacyPolicy.setText(terms01);		
    		textLocationBaseService.setText(terms02);
            
        } catch (IOException e) {			
			// A read failure is only logged. The screen stays usable and consent can still be
			// given.
			e.printStackTrace();
		}        
	}
	
	/**
	　　　　　　　　　　　　　　　　　　 　　**Override 함수들**
	**/
	@Override
	public void onBackPressed() {
		// This is a first-run screen, so back always asks whether to exit the app.
		showAppExitAlert(); // 어플 종료 팝업
	}

	// 다음 버튼 클릭 처리
	@Override
	public void onClick(View v) {
		// Both boxes are checked again here rather than relying on the button's enabled state.
		boolean isAllChecked = (checkPrivacyPolicy.isChecked() && checkLocationBaseService.isChecked()) ? true : false;

		if(isAllChecked) {
			// 약관 동의 완료로 처리한 후 다음 단계로 이동한다.
			Spreference.setBoolean(this, Spreference.PREF_CHECK_TERMS, isAllChecked);
			
			// Result 11 reports to the caller that the terms were accepted.
			setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
			finish();			
		}
	}

	// 체크박스 체크 상태 변경을 위한 콜백함수
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This listener is shared by both checkboxes, so both are read instead of using isChecked.
		boolean isAllChecked = (checkPrivacyPolicy.isChecked() && checkLocationBaseService.isChecked()) ? true : false;
		
		btnNext.setEnabled(isAllChecked);
	}
	
	
	private void showAppExitAlert() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

		// 우측버튼
		View.OnClickListener onRbuttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				finish(); // 엑티비티 종료
			}
		};
		
		// 왼쪽 버튼
		View.OnClickListener onLbuttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};

		commonDialog.setDialog(R.string.exit_app_alert, R.string.yes, onRbuttonListener, R.string.no, onLbuttonListener);
		commonDialog.show();
	}

	
	/**
	　　　　　　　　　　　　　　　　　　　　　　　　Assets 텍스트 파일 읽기
	**/
    public static String readFromAssets(Context context, String filename) throws IOException {
        // InputStreamReader without a charset uses the platform default, which on Android is
        // UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
 
          // 파일 끝까지 한 줄씩 읽어 이어 붙인다.
          StringBuilder sb = new StringBuilder();
          String mLine = reader.readLine();
          while (mLine != null) {
             // readLine drops line terminators, so one is put back between lines: "a\nb" stays
             // "a\nb".
             sb.append(mLine);
             mLine = reader.readLine();
             if (mLine != null) sb.append('\n');
          }
       reader.close();
       return sb.toString();
         
    }
}
