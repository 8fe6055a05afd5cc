/*
 * Takes the SMS code for a phone number and submits it as a registration or a sign-in. The
 * launching intent supplies "phone" and "way". A tap on the next-step button stores the typed text
 * in the code field, checks it and starts AsytaskPost, whose reply goes to
 * RegLoginJsonService.LoginAfterForward. The back arrow asks for confirmation in backDiolog
 * instead of closing at once.
 */
package com.renlaren.glasses.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.net.service.RegLoginJsonService;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

public class Denglu_fill_verification_codeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "Denglu_fill_verification_codeActivity";
	private TextView header;
	private ImageView iamgeleft,iamgeright;
	private EditText fill_verification_code_text;
	private String user_phone,code;
	private TextView PhoneNumber_text;
	private static String ACCESS_TOKEN="access_token";
	private static String UID="uid";
	private RegLoginJsonService regLoginService;
	private int way;
	private TextView nextstep;
	private Intent intent;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_fill_verification_code);
		user_phone=getIntent().getExtras().getString("phone");
		way=getIntent().getExtras().getInt("way");
		layoutSet();
		regLoginService=new RegLoginJsonService(mActivity);
	}
	
	/**设置布局界面*/
	public void layoutSet() {
		setCentreTextView(R.string.fill_code);
		hideRightBtn();
		iamgeleft=(ImageView) findViewById(R.id.leftImg);
		iamgeleft.setImageResource(R.drawable.back_up_down);
		iamgeleft.setOnClickListener(this);

		PhoneNumber_text=(TextView) findViewById(R.id.your_phone_number);
		PhoneNumber_text.setText(user_phone);
		
		fill_verification_code_text=(EditText) findViewById(R.id.fill_verification_in);
		findViewById(R.id.verification_next_step).setOnClickListener(this);
		// Registers the screen in the shared ParamsKey.list; because this sits in layoutSet, it
		// happens once per onInit.
		ParamsKey.list.add(Denglu_fill_verification_codeActivity.this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verification_next_step:
			code=fill_verification_code_text.getText().toString();
			YokaLog.d(TAG, "填写验证码way is "+way);
			// The numeric check runs before the emptiness check, so text with any non-digit is
			// rejected with the retry message before checkStr is reached.
			if(!StringUtil.isNumeric(code)){
				ToastUtil.showToast(Denglu_fill_verification_codeActivity.this, 0, "你填写的验证码有误哦，重新输入吧", true);
				return;
			}
			if(StringUtil.checkStr(code)){
				// way 1 posts the code with type "reg" and way 2 with type "login"; any other way
				// value sends nothing and shows no message. FindPwdActivity passes 1 for unknown
				// numbers and 2 for existing ones.
				if(1==way){
					new AsytaskPost(user_phone,code, "reg").execute();
				}else if(2==way){
					new AsytaskPost(user_phone,code,"login").execute();
				}
			}else{
				ToastUtil.showToast(Denglu_fill_verification_codeActivity.this, R.string.input_empty,null, true);
			}
		
			break;
		case R.id.leftImg:
			backDiolog();
			break;
		default:
			break;
		}
	}
	
	private void backDiolog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("确定取消并返回？");
		// The positive button only dismisses the dialog, so the user stays and keeps waiting for
		// the code; the negative button finishes the screen.
		builder.setPositiveButton("等待",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("返回",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog Alertdialog=builder.create();
		Alertdialog.show();
	}
	
	private class AsytaskPost extends MyAsyncTask{
		 private String user_name;
		 private String type;
		 
	     public AsytaskPost(String user_name,String code,String type) {
	            super();
	            this.user_name = user_name;
	            this.type = type;
	        }
		@Override
		protected String doInBackground(Object... params) {
			// Uses the activity's code field, set in onClick just before execute, together with
			// the phone and type captured by the constructor.
			return regLoginService.sendSms_verify(user_name,code,type);
		}
		@Override
		protected void onPostExecute(Object data) {
			super.onPostExecute(data);	
			YokaLog.d(TAG, "data is "+data);
			// The raw reply string and the phone go to LoginAfterForward, which handles whatever
			// comes after the code check.
			regLoginService.LoginAfterForward((String)data, user_name,mActivity);
		}
		
	}
}
