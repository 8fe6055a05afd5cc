/*
 * Collects a feedback message and a contact field, prefilled with UserData.userPhone, and uploads
 * them. The right header button sends both texts through FeedbackAsytask when the message has
 * text. A true result shows success and closes the screen; any other result leaves it open with a
 * failure toast. Touching outside a field hides the soft keyboard.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.KeyBoardUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText context_editText, User_editText;
	private ImageView LeftImageView;
	private Button RightImageView;
	private TextView headertext;
	private String context;
	private JsonDataService jsonDataService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.feedback);
		 layoutSet();
         jsonDataService=new JsonDataService(mActivity);
	}
	private void layoutSet() {
		setLeftBtnBg(R.drawable.bt_close, this);
		setCentreTextView(R.string.suggest_feedback);
		setRightBtnText(R.string.upLoad, this);
		
		User_editText = (EditText) findViewById(R.id.user_editText);
		context_editText = (EditText) findViewById(R.id.feed_editText);

		// The contact field starts with the stored phone, but the user may edit it; whatever it
		// holds at tap time is sent.
		User_editText.setText(UserData.userPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightImg:
			if(StringUtil.checkStr(context_editText.getText().toString())){
				new FeedbackAsytask().execute(context_editText.getText().toString(), User_editText.getText().toString());
			}else{
				ToastUtil.showToast(mActivity, 0, "内容不能为空哦~", false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击使键盘消失
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled, and only while some view holds focus with a window token,
		// so the keyboard is hidden once per touch. The event is still passed on to the
		// superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				KeyBoardUtil.hideKeyboard(mActivity,(ViewGroup) findViewById(R.id.content));
			}
		}
		return super.onTouchEvent(event);
	}
	
	private class FeedbackAsytask extends MyAsyncTask{

		@Override
        protected Object doInBackground(Object... params) {
			// Builds a fresh JsonDataService and stores it in the activity field before sending.
			jsonDataService = new JsonDataService(mActivity);
            return jsonDataService.SendFeed((String)params[0], (String)params[1]);
        }
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result is unboxed as a Boolean, so SendFeed's return value alone decides between
			// success and failure.
			if((Boolean)result){
				ToastUtil.showToast(mActivity, 0, "提交成功", false);
				FeedbackActivity.this.finish();
			}else{
				ToastUtil.showToast(mActivity, 0, "提交失敗", false);
			}
		}
	}
}
