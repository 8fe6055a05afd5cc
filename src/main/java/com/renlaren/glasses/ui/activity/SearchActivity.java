/*
 * Collects a search keyword and returns it to the calling activity. onInit binds the field and
 * button and schedules the soft keyboard to open. Pressing search either shows a toast for an
 * empty keyword, or puts the keyword under "keywords" in the result intent with
 * ActionString.SEARCH_RESULT_CODE and finishes.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements OnClickListener {

	private EditText searchEdit;
	private Button search_btn;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.search);
		initView();
	}

	private void initView() {
		
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		popKeyBoard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			search();
			break;

		default:
			break;
		}
	}

	private void search() {
		String keyword = searchEdit.getText().toString();
		// When StringUtil.checkStr rejects the text, a toast asks for input and the activity stays
		// open.
		if (!StringUtil.checkStr(keyword)) {
			ToastUtil.showToast(mActivity, R.string.input_keywords, null, true);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("keywords", keyword);
			intent.putExtras(bundle);
			// The caller receives this only if it started the screen with startActivityForResult
			// and checks for this result code.
			setResult(ActionString.SEARCH_RESULT_CODE, intent);
			finish(); 
		}
		
	}
	public void popKeyBoard() {
		// The 100 ms delay gives the window time to gain focus before the keyboard is toggled; the
		// task runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
		                     (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		       
		                  // toggleSoftInput flips the current state, so it opens the keyboard only
		                  // if it is closed at that moment.
		                  inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		              }
		          }, 100);
	 }
}
