/*
 * Lets the user set lens values with seek bars and sends them back as an Intent result. The values
 * are sphere degree per eye and pupil distance, plus astigmatism degree and axis per eye when the
 * switch is on, and lens counts. onInit first reads the starting values from the launching Intent
 * in initParams. initView then binds the views, registers this class as listener on every bar, and
 * picks the visible sections from if_yinXing, isSanguang and the lens counts. Last,
 * showChooseValue moves the bars to the passed values. onProgressChanged is where bar moves update
 * the fields, snapping degrees through jisuanChoiceDushu. Tapping the right-hand text calls
 * forwardBack, which checks lens counts when if_yinXing is set and returns every value with
 * CHOOSEDUSHU_RESULTCODE.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.text.DecimalFormat;

public class ChooseDushuActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "ChooseDushuActivity";
	private View sanguang_ll;
	private SeekBar left_shanguang_zhouwei,right_shanguang_zhouwei,left_shanguang_dushu,right_shanguang_dushu;
	private TextView left_shanguangzhouwei_num,right_shanguangzhouwei_num,left_shanguangdushu_num,right_shanguangdushu_num,left_jingpian_num,right_jingpian_num;
	/**
	 * Starts from the Intent's isSanguang extra and is flipped by the switch; it decides whether
	 * the astigmatism section shows.
	 */
	private boolean isSanguang = false;
	private SeekBar left_dushu, right_dushu,tongju;
	private ImageView switch_sanguang;
	/** 左镜度数 */
	private double leftdushu;
	/** 右镜度数 */
	private double rightdushu;
	private boolean if_glass;
	/** 瞳距 */
	private int tongJu;
	/** 瞳距进度条的起始值 */
	private static final int min_tongJu = 40;
	/** 左镜轴位	*/
	private int leftshanguangZhouwei;
	/** 右镜轴位	*/
	private int rightshanguangZhouwei;
	/** 左镜散光度数	*/
	private double leftshanguangDushu;
	/** 右镜散光度数	*/
	private double rightshanguangDushu;
	/** 最大左镜度数	*/
	private static final int max_leftdushu = 1200;
	/** 最大右镜度数	*/
	private static final int max_rightdushu = 1200;
	/** 最大左镜散光度数	*/
	private static final int max_leftshanguangDushu = 600;
	/** 最大右镜散光度数	*/
	private static final int max_rightshanguangDushu = 600;
	/** 最大左镜散光轴位	*/
	private static final int max_leftshanguangZhouwei = 180;
	/** 最大右镜散光轴位	*/
	private static final int max_rightshanguangZhouwei = 180;
	/** 度数步长	 */
	private static final int dushu_degree = 25;
	/** 散光度数步长	 */
	private static final int shanguang_dushu_degree = 10;
	/** 是否是印星	*/
	private boolean if_yinXing;
	/** 左镜片个数	*/
	private int left_jingpian_number;
	/** 右镜片个数	*/
	private int right_jingpian_number;
	/** 左镜片个数	*/
	private SeekBar left_jingpian_num_seekbar;
	/** 右镜片个数 */
	private SeekBar right_jingpian_num_seekbar;
	private View jingpian_num_ll,tongju_ll;
	private View is_sanguang_rl;
	
	/**
	 * initParams must run before initView, because the visibility choices and showChooseValue read
	 * the fields it fills.
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.choose_dushu);
		initParams();
		initView();
	}
	private void initView() {
		setLeftBtnBg(R.drawable.back_up_down,this);
		setCentreTextView("选择您的度数");

		TextView rightTxt = (TextView) findViewById(R.id.rightTxt);
		rightTxt.setText("完成");

		rightTxt.setOnClickListener(this);

		left_dushu = (SeekBar) findViewById(R.id.left_dushu);
		right_dushu = (SeekBar) findViewById(R.id.right_dushu);
		
		tongju = (SeekBar) findViewById(R.id.tongju);
		left_shanguang_zhouwei = (SeekBar) findViewById(R.id.left_shanguang_zhouwei);
		right_shanguang_zhouwei = (SeekBar) findViewById(R.id.right_shanguang_zhouwei);
		left_shanguang_dushu = (SeekBar) findViewById(R.id.left_shanguang_dushu);
		right_shanguang_dushu = (SeekBar) findViewById(R.id.right_shanguang_dushu);
		left_jingpian_num_seekbar = (SeekBar) findViewById(R.id.left_jingpian_num_seekbar);
		right_jingpian_num_seekbar = (SeekBar) findViewById(R.id.right_jingpian_num_seekbar);
		
		left_dushu.setOnSeekBarChangeListener(this);
		right_dushu.setOnSeekBarChangeListener(this);
		
		tongju.setOnSeekBarChangeListener(this);
		left_shanguang_zhouwei.setOnSeekBarChangeListener(this);
		right_shanguang_zhouwei.setOnSeekBarChangeListener(this);
		left_shanguang_dushu.setOnSeekBarChangeListener(this);
		right_shanguang_dushu.setOnSeekBarChangeListener(this);
		
		left_jingpian_num_seekbar.setOnSeekBarChangeListener(this);
		right_jingpian_num_seekbar.setOnSeekBarChangeListener(this);

		sanguang_ll = findViewById(R.id.sanguang_ll);
		jingpian_num_ll = findViewById(R.id.jingpian_num_ll);

		switch_sanguang = (ImageView) findViewById(R.id.switch_sanguang);

		switch_sanguang.setBackgroundResource(isSanguang?R.drawable.switch_on:R.drawable.switch_off);
		switch_sanguang.setOnClickListener(this);

		left_dushu_num = (TextView) findViewById(R.id.left_dushu_num);
		right_dushu_num = (TextView) findViewById(R.id.right_dushu_num);
		tongju_num = (TextView) findViewById(R.id.tongju_num);
		left_shanguangzhouwei_num = (TextView) findViewById(R.id.left_shanguangzhouwei_num);
		right_shanguangzhouwei_num = (TextView) findViewById(R.id.right_shanguangzhouwei_num);
		left_shanguangdushu_num = (TextView) findViewById(R.id.left_shanguangdushu_num);
		right_shanguangdushu_num = (TextView) findViewById(R.id.right_shanguangdushu_num);
		
		left_jingpian_num = (TextView) findViewById(R.id.left_jingpian_num);
		right_jingpian_num = (TextView) findViewById(R.id.right_jingpian_num);
		
		is_sanguang_rl = findViewById(R.id.is_sanguang_rl);
		tongju_ll = findViewById(R.id.tongju_ll);
		// With if_yinXing set, only the lens-count section shows; the astigmatism switch,
		// astigmatism section and pupil distance are hidden.
		if(if_yinXing){//如果是标准印星
			is_sanguang_rl.setVisibility(View.GONE);
			sanguang_ll.setVisibility(View.GONE);
			jingpian_num_ll.setVisibility(View.VISIBLE);
			tongju_ll.setVisibility(View.GONE);
		}else{
			is_sanguang_rl.setVisibility(View.VISIBLE);
			if(isSanguang){ //如果有散光的话
				sanguang_ll.setVisibility(View.VISIBLE);
				// Without if_yinXing, the lens-count row shows only when astigmatism is on and at
				// least one count was passed above zero.
				if(left_jingpian_number > 0 || right_jingpian_number > 0){
					jingpian_num_ll.setVisibility(View.VISIBLE);
				}else{
					jingpian_num_ll.setVisibility(View.GONE);
				}
			}else{
				sanguang_ll.setVisibility(View.GONE);
				jingpian_num_ll.setVisibility(View.GONE);
			}
			tongju_ll.setVisibility(View.VISIBLE);
		}
		showChooseValue();
	}
	
	/**
	 * 显示已选度数
	 */
	private void showChooseValue() {
		// Passed degrees are scaled by 100 and truncated to bar units, e.g. 2.5 becomes progress
		// 250, displayed negated as -2.50D.
		int proLeftdushu = (int) (leftdushu*100);
		int proRightdushu = (int) (rightdushu*100);
		DecimalFormat df = new DecimalFormat("######0.00");
		int proLeftshanguangDushu = (int) (leftshanguangDushu*100);
		int proRightshanguangDushu = (int) (rightshanguangDushu*100);
		// Only values above zero are applied, so the -1 default and 0 leave a bar where the layout
		// put it. When setProgress changes the progress it also calls onProgressChanged with
		// fromUser false, which stores the value in bar units, e.g. leftdushu 2.5 becomes 250.
		if (leftdushu>0) {
			left_dushu.setProgress(proLeftdushu);
			left_dushu_num.setText(df.format(-(proLeftdushu/100.0))+"D");
		}
		if (rightdushu>0) {
			right_dushu.setProgress(proRightdushu);
			right_dushu_num.setText(df.format(-(proRightdushu/100.0))+"D");
		}
		
		if(tongJu>0){
			YokaLog.d(TAG, "显示瞳距=="+"tongJu is "+tongJu);
			// The pupil distance bar starts at min_tongJu, so progress is the offset from 40; for
			// example, 62 mm sets progress 22.
			tongju.setProgress(tongJu-min_tongJu);
			tongju_num.setText(String.valueOf(tongJu)+"mm");
		}
		if(leftshanguangZhouwei>0){
			left_shanguang_zhouwei.setProgress(leftshanguangZhouwei);
			left_shanguangzhouwei_num.setText(String.valueOf(leftshanguangZhouwei)+"°");
		}
		if(rightshanguangZhouwei>0){
			right_shanguang_zhouwei.setProgress(rightshanguangZhouwei);
			right_shanguangzhouwei_num.setText(String.valueOf(rightshanguangZhouwei)+"°");
		}

		if(leftshanguangDushu>0){
			left_shanguang_dushu.setProgress(proLeftshanguangDushu);
			left_shanguangdushu_num.setText(df.format(-(proLeftshanguangDushu/100.0))+"D");
		}

		if(rightshanguangDushu>0){
			right_shanguang_dushu.setProgress(proRightshanguangDushu);
			right_shanguangdushu_num.setText(df.format(-(proRightshanguangDushu/100.0))+"D");
		}
		
		if(left_jingpian_number>0){
			left_jingpian_num_seekbar.setProgress(left_jingpian_number);
			left_jingpian_num.setText(left_jingpian_number+"°");
		}
		
		if(right_jingpian_number>0){
			right_jingpian_num_seekbar.setProgress(right_jingpian_number);
			right_jingpian_num.setText(right_jingpian_number+"°");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Toggles the flag, the switch drawable and the astigmatism section; the lens-count
			// row is left as it was.
			case R.id.switch_sanguang:
				if(isSanguang){
					switch_sanguang.setBackgroundResource(R.drawable.switch_off);
					sanguang_ll.setVisibility(View.GONE);
					isSanguang = false;
				}else{
					isSanguang = true;
					switch_sanguang.setBackgroundResource(R.drawable.switch_on);
					sanguang_ll.setVisibility(View.VISIBLE);
				}
				
				break;
			case R.id.leftImg:
				this.finish();
				break;
			case R.id.rightTxt:
				forwardBack();
				break;
			default:
				break;
		}
	}
	/**
	 * 获取传入的参数
	 */
	private void initParams(){
		Intent intent = this.getIntent();
		isSanguang = intent.getBooleanExtra("isSanguang", false);
		if_yinXing = intent.getBooleanExtra("if_yinXing", false);
		// -1 marks a value the caller did not pass; a lens count not passed is 0.
		leftdushu = intent.getDoubleExtra("leftdushu", -1);
		rightdushu = intent.getDoubleExtra("rightdushu", -1);
		tongJu = intent.getIntExtra("tongJu", -1);
		leftshanguangZhouwei = intent.getIntExtra("zhouwei_left",-1);
		rightshanguangZhouwei = intent.getIntExtra("zhouwei_right",-1);
		leftshanguangDushu = intent.getDoubleExtra("leftshanguangDushu", -1);
		rightshanguangDushu = intent.getDoubleExtra("rightshanguangDushu", -1);
		left_jingpian_number = intent.getIntExtra("leftjingpian_num", 0);
		right_jingpian_number = intent.getIntExtra("rightjingpian_num", 0);
	}
	/**
	 *  返回数据
	 */
	private void forwardBack() {
		if(if_yinXing){
			// The total of both counts must be at least 1, e.g. 0 and 0 shows the toast and
			// returns no result, while 1 and 0 passes.
			if((left_jingpian_number+right_jingpian_number)<1){
				ToastUtil.showToast(mActivity, 0, "左右眼镜片的数量需大于1，请重新选择", true);
				return;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("isSanguang", isSanguang);
		// Degrees hold bar units once a bar has moved, so dividing by 100 turns them back into the
		// D values shown, e.g. 250 becomes 2.5; pupil distance, axes and lens counts go back
		// unscaled.
		intent.putExtra("leftdushu", leftdushu/100.0);
		intent.putExtra("rightdushu", rightdushu/100.0);
		intent.putExtra("tongJu", tongJu);
		intent.putExtra("zhouwei_left", leftshanguangZhouwei);
		intent.putExtra("zhouwei_right", rightshanguangZhouwei);
		intent.putExtra("leftshanguangDushu", leftshanguangDushu/100.0);
		intent.putExtra("rightshanguangDushu", rightshanguangDushu/100.0);
		intent.putExtra("leftjingpian_num", left_jingpian_number);
		intent.putExtra("rightjingpian_num", right_jingpian_number);
		setResult(ActionString.CHOOSEDUSHU_RESULTCODE, intent);
		YokaLog.d(TAG, "forwardBack()=="+"leftdushu is "+leftdushu+",rightdushu is "+rightdushu);
		mActivity.finish();
	}

	private TextView  left_dushu_num , right_dushu_num , tongju_num;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		DecimalFormat df = new DecimalFormat("######0.00");
		int seekId = seekBar.getId();
		// Each bar is told apart by its view id, and each case updates one field and its text
		// view.
		switch(seekId){
		case R.id.right_dushu:
			YokaLog.d(TAG, "right_dushu=="+"progress is "+progress+",fromUser is "+fromUser);
			// Degree bars are snapped to the 25-step grid, e.g. progress 137 stores 125 and
			// displays -1.25D.
			rightdushu = jisuanChoiceDushu(progress,dushu_degree,max_rightdushu);
			right_dushu_num.setText(df.format(-rightdushu/100.0)+"D");
			break;
		case R.id.left_dushu:
			YokaLog.d(TAG, "left_dushu=="+"progress is "+progress+",fromUser is "+fromUser);
			leftdushu = jisuanChoiceDushu(progress,dushu_degree,max_leftdushu);
			left_dushu_num.setText(df.format(-leftdushu/100.0)+"D");
			break;
		case R.id.tongju:
			// The bar's zero stands for 40 mm, so progress 0 gives 40 and progress 22 gives 62;
			// both branches add min_tongJu.
			tongJu = progress;
			if(tongJu==0){
				tongJu = min_tongJu;
			}else{
				tongJu = tongJu + min_tongJu;
			}
			YokaLog.d(TAG, "tongju=="+"progress is "+progress+",fromUser is "+fromUser);
			tongju_num.setText(String.valueOf(tongJu)+" mm");
			break;
		case R.id.left_shanguang_dushu:
			leftshanguangDushu = jisuanChoiceDushu(progress, dushu_degree, max_leftshanguangDushu);
			YokaLog.d(TAG, "left_shanguang_dushu=="+"progress is "+progress+",fromUser is "+fromUser);
			left_shanguangdushu_num.setText(df.format(-leftshanguangDushu/100.0)+"D");
			break;
		case R.id.right_shanguang_dushu:
			rightshanguangDushu = jisuanChoiceDushu(progress, dushu_degree, max_rightshanguangDushu);
			YokaLog.d(TAG, "right_shanguang_dushu=="+"progress is "+progress+",fromUser is "+fromUser);
			right_shanguangdushu_num.setText(df.format(-rightshanguangDushu/100.0)+"D");
			break;
		case R.id.left_shanguang_zhouwei:
			// Axis progress is stored as is, in degrees shown with a ° sign.
			leftshanguangZhouwei = progress;
			YokaLog.d(TAG, "left_shanguang_zhouwei=="+"progress is "+progress+",fromUser is "+fromUser);
			left_shanguangzhouwei_num.setText(String.valueOf(leftshanguangZhouwei)+"°");
			break;
		case R.id.right_shanguang_zhouwei:
			rightshanguangZhouwei = progress;
			YokaLog.d(TAG, "right_shanguang_zhouwei=="+"progress is "+progress+",fromUser is "+fromUser);
			right_shanguangzhouwei_num.setText(String.valueOf(rightshanguangZhouwei)+"°");
			break;
		case R.id.left_jingpian_num_seekbar:
			// Lens counts take the progress directly as a whole number.
			left_jingpian_num.setText(progress+"");
			left_jingpian_number = progress;
			break;
		case R.id.right_jingpian_num_seekbar:
			right_jingpian_num.setText(progress+"");
			right_jingpian_number = progress;
			break;
		}
	}

	/**
	 * 将进度按步长取整，并限制在最大值以内
	 */
	private int jisuanChoiceDushu(int progress,int degree ,int maxValue) {
		// Starts at -1, but every branch below assigns a value, so -1 is never returned.
		int choiceProgr = -1;
		// An exact multiple is returned without the max check, e.g. 0 stays 0 and 250 stays 250.
		if(progress%degree==0){
			choiceProgr = progress;
			YokaLog.d(TAG, "(progress%degree)==0=="+"choiceProgr is "+choiceProgr);
		}else{
			int a = progress/degree;
			// Progress below one step rounds up to one full step, e.g. 10 becomes 25 rather than
			// 0.
			if(a<=0){
				choiceProgr = degree;
			}else if(a * degree > maxValue) {
				choiceProgr = maxValue;
			}else{
				// Rounds down to the step below, e.g. 137 gives a of 5 and returns 125; this uses
				// dushu_degree, which every caller also passes as degree.
				choiceProgr = a * dushu_degree;
			}
			YokaLog.d(TAG, "choiceProgr is "+choiceProgr+",a is "+a);
		}
		YokaLog.d(TAG, "choiceProgr is "+choiceProgr);
		
		return choiceProgr;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
