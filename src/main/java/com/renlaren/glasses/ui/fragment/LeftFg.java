/*
 * Drives the sliding left menu: a first-level list loaded from MenuJsonService, a second-level
 * list for "list" entries, a search box and a wheel picker for filter values. Clicking a row with
 * wheel names opens the wheel, and sure_Button routes the picked value through a per-row Handler
 * into saixuanMap and SharedPreferences. commitData joins saixuanMap into a query string and
 * broadcasts LEFT_MENU_SAIXUAN, while other rows open WebviewActivity or broadcast
 * GOODS_INFO_ACTION. A receiver registered in initView and removed in onDestroy turns each
 * LEFT_MENU_DATA broadcast into a commitData call through handler_ShowContent. sure_Button relies
 * on handler, which is assigned only when a wheel-bearing row is clicked.
 */
package com.renlaren.glasses.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.model.Menu;
import com.renlaren.glasses.net.service.MenuJsonService;
import com.renlaren.glasses.ui.activity.WebviewActivity;
import com.renlaren.glasses.ui.adapter.ErjiMenuAdapter;
import com.renlaren.glasses.ui.adapter.LeftMenuAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ParamsEncodeUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.StrericWheelAdapter;
import kankan.wheel.widget.WheelView;

public class LeftFg extends SlidingBaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Set in registerReceiver and nulled in unRegisterReceiver, so the null check there
	 * unregisters it at most once.
	 */
	private MyBroadCast mReceiver;//左侧菜单加载发送数据广播接收器

	private static final String TAG = "LeftFg";

	private ListView leftMenu_listview;//左侧一级菜单
	private ListView erji_leftMenu_listview;//左侧二级菜单
	private ArrayList<Menu> menuList;//菜单集合
	private LeftMenuAdapter adapter;//左侧菜单适配器
	private ErjiMenuAdapter erjiAdapter;//二级菜单适配器

	private MenuJsonService mJsonDataService;//获取菜单json信息接口
	private LinearLayout yiji_menu;//左侧菜单容器
	
	private WheelView wheelView;//滚轮组件
	private Button sure_Button;//滚轮组件确定按钮
	private Button search_Button;//搜索按钮
	
	private FrameLayout FrameLayout_WheelView;//滚轮组件父类容器
	private RelativeLayout parent_Group;//父容器
	private Button sure_Click;//确定按钮
	private Button clear_Button;//确定清除按钮
	private String itemValue;//滚轮组件被选中的值
	private int wheelView_item;//滚轮组件被选中值的位置
	
	private StrericWheelAdapter wheelAdapter;
	/**
	 * Wheel toggle: true means the next wheel-row click opens the wheel. It becomes false when the
	 * wheel opens and true again when a row click or sure_Button closes it.
	 */
	private boolean boo=true;
	private int Parent_height;//滚轮组件父容器高
	private ViewGroup root;//搜索框离开该界面时隐藏搜索按钮处理
	private EditText search_text;//搜索框
	
	/**
	 * Maps a filter's tag_title to the chosen tag_id. A later pick for the same tag overwrites the
	 * earlier one, and clear_Button empties it.
	 */
	private HashMap<String,String> saixuanMap=new HashMap<String,String>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	/**
	 * Replaced on each wheel-row click, so a value confirmed with sure_Button lands on the row
	 * clicked last.
	 */
	private Handler handler;
	
	//展示中心内容、关闭软键盘及提交筛选
	private Handler handler_ShowContent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 shows the center content, 1 hides the soft keyboard, 4 commits the
			// filter.
			switch (msg.what) {
			case 0:
				mActivity.showCenterContent();
				break;
			case 1:		
				//关闭软键盘
				InputMethodManager imm=(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例  
				View focus = getActivity().getCurrentFocus();
		           // Hiding needs a focused view's window token, so nothing happens when no view
		           // has focus.
		           if (imm.isActive() && focus != null) {  
		             // 如果开启  
		             imm.hideSoftInputFromWindow(focus  
		                     .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		         	}
				break;
			case 4:
				//接收广播发送的数据，告诉中心加载进行筛选
				commitData();
				break;
			}
		}	
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Menu item = menuList.get(position);
		if ("list".equals(item.utype)) {
			Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_in);
			//设置二级菜单可见
			erji_leftMenu_listview.setVisibility(View.VISIBLE);
			erji_leftMenu_listview.setAnimation(animation);
			erji_leftMenu_listview.startAnimation(animation);

			YokaLog.d("item.alt", "onItemClick()==item.alt is "+item.alt);
			
			// A fresh adapter per click makes the second-level list show the clicked item's
			// children under its alt title.
			erji_leftMenu_listview.setAdapter(erjiAdapter = new ErjiMenuAdapter(mActivity, item.list, mInflater, erji_leftMenu_listview, item.alt));


			YokaLog.d(TAG,"二级菜单广播==item.list.size is "+item.list.size());
			//二级列表条目监听
			erji_leftMenu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					YokaLog.d(TAG,"二级菜单广播==onItemClick()==position is "+position);
					// Row 0 of the second-level list is ignored, and the adapter's highlight index
					// is position minus one.
					if(item.list != null && position > 0) {
						erjiAdapter.setSelection(position-1);
						erjiAdapter.notifyDataSetChanged();
						//发送广播
						sendBroadCast(item.list.get(position));//不能用item，
					}
				}

			});
		}else{
			YokaLog.d(TAG,"一级菜单广播==onItemClick()");
			//发送广播
			sendBroadCast(item);
		}
	}
	
	/**
	 * 发送广播 
	 * @param menu
	 */
	private void sendBroadCast(Menu menu) {
		
		if (menu != null) {
			
			String type = menu.utype;
			YokaLog.d(TAG,"type is "+type);
			
			Intent intent = new Intent();
		
			// A "web" type opens WebviewActivity with the entry's url. Any other type accepted by
			// StringUtil.checkStr broadcasts GOODS_INFO_ACTION. A rejected type does nothing.
			if(StringUtil.checkStr(type)){
				if("web".equals(type)){
					Bundle bundle = new Bundle();
					bundle.putString("weburl", menu.url);
					IntentUtil.activityForward(mActivity, WebviewActivity.class, bundle, false);
				} else {
					// A null extra map yields null queryParams, which is still put into the
					// bundle.
					String queryParams = getQueryParams(menu.extra);
					intent.setAction(ActionString.GOODS_INFO_ACTION);						
					Bundle bundle = new Bundle();
					bundle.putString("queryParams", queryParams);
					bundle.putString("title", menu.alt);
					intent.putExtras(bundle);
					
					YokaLog.d(TAG, "LeftFg==sendBroadCast(Menu menu)==menu.alt is "+menu.alt+",queryParams is "+queryParams);
					
					mActivity.sendBroadcast(intent);
				}
				
			}
		}
	}

	/**
	 * 拼接请求字符串
	 * @param maps
	 * @return
	 */
	private String getQueryParams(Map<String, Object> maps) {
		// Entries join as key=value pairs in the map's iteration order. Only String values go
		// through ParamsEncodeUtil, and others use their string form, so {n:3} gives "n=3". A null
		// map returns null and an empty map returns "".
		if (maps != null) {
			StringBuilder sbuild = new StringBuilder();

			for (Map.Entry<String, Object> map : maps.entrySet()) {
				String key = map.getKey();
				Object value = map.getValue();
				sbuild.append(key);
				sbuild.append("=");
				if (value instanceof String) {
					sbuild.append(ParamsEncodeUtil.encodeParam((String) value));
				} else {
					sbuild.append(value);
				}
				sbuild.append("&");
			}
			// 去掉参数最后的&（extra为空时没有&）
			if (sbuild.length() > 0) {
				// Drops the trailing separator, so "a=1&b=2&" becomes "a=1&b=2".
				sbuild.deleteCharAt(sbuild.length() - 1);
			}
			return sbuild.toString();
		}
		return null;
	}
	
	//左侧菜单数据广播接收器
	private void registerReceiver() {
		mReceiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionString.LEFT_MENU_DATA);
		mActivity.registerReceiver(mReceiver, filter);
	}
	private void unRegisterReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ActionString.LEFT_MENU_DATA)) {
				//接收数据

				handler_ShowContent.sendEmptyMessage(4);		
			}
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in initView.
		unRegisterReceiver();

	}

	@Override
	protected void initView() {
		
		//滚动组件
		wheelView=(WheelView) findViewById(R.id.WheelView);
		//滚动组件父容器
		FrameLayout_WheelView=(FrameLayout) findViewById(R.id.FrameLayout_WheelView);
		//重置容器大小
		ViewGroup.LayoutParams layoutParams = FrameLayout_WheelView.getLayoutParams();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // The wheel container gets 1/2.5 of the display height, for example 1920 px gives 768 px.
        layoutParams.height = (int) (height/2.5);
        
        FrameLayout_WheelView.setLayoutParams(layoutParams);
        //得到滚动组件父容器高
        Parent_height=FrameLayout_WheelView.getHeight();
        
        //父容器
        parent_Group=(RelativeLayout) findViewById(R.id.parent_Group);
        //确定按钮
        sure_Button=(Button) findViewById(R.id.sure_Button);
        sure_Button.setOnClickListener(this);
        //搜索edittext
        search_text=(EditText) findViewById(R.id.search_text);
        search_text.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/hua.TTF"));
        search_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//获得焦点时显示搜索按钮
				if (hasFocus) {
					search_Button.setVisibility(View.VISIBLE);
					FrameLayout_WheelView.setVisibility(View.GONE);
				}
				
			}
		});
        //清除按钮
        clear_Button=(Button) findViewById(R.id.clear_Button);
        clear_Button.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/hua.TTF"));
        //确定选择
        sure_Click=(Button) findViewById(R.id.sure_Click);
        sure_Click.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/hua.TTF"));
        sure_Click.setOnClickListener(this);
        //清除按钮点击监听
        clear_Button.setOnClickListener(this);

        mJsonDataService = new MenuJsonService(mActivity);
        //菜单根容器
        root= (ViewGroup) findViewById(R.id.search_ll);
        root.setOnClickListener(this);

        search_Button=(Button) findViewById(R.id.Search_Button);
        search_Button.setOnClickListener(this);
        //先隐藏搜索按钮
        search_Button.setVisibility(View.GONE);
        search_Button.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/hua.TTF"));
		yiji_menu = (LinearLayout) findViewById(R.id.yiji_menu);
		erji_leftMenu_listview = (ListView) findViewById(R.id.erji_leftMenu_listview);
		leftMenu_listview = (ListView) findViewById(R.id.leftMenu_listview);
		registerReceiver();

		mJsonDataService.setNeedCach(true);
		// Asks the service to cache, then reads its current list.
		menuList = mJsonDataService.getMenuList(); // 获取菜单列表

		adapter = new LeftMenuAdapter(mActivity, mImgLoad);
		
		// The first entry returned by the service is never shown. With no cached menu yet (first
		// start offline) the list stays empty.
		if (menuList != null && menuList.size() > 0)
			menuList.remove(0);
		
		adapter.setMenuList(menuList);
		adapter.notifyDataSetChanged();
		leftMenu_listview.setAdapter(adapter);
		
		leftMenu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				//关闭软键盘
				handler_ShowContent.sendEmptyMessage(1);
				//没有滚轮选项的菜单（二级菜单、网页、栏目）交给本类的onItemClick
				if (menuList.get(position).getName().length == 0) {
					LeftFg.this.onItemClick(parent, view, position, id);
					return;
				}
				//获取选中滑动区域显示的TextView对象
				final TextView Type_Select=(TextView) view.findViewById(R.id.Type_Select);
				//初始化Handle,用于接收滑动滚动条传递的值
				handler=new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						itemValue=(String) msg.obj;
						wheelView_item=msg.arg1;
						//得到值存入SharePreferences
						writePreferences(menuList.get(position).title,itemValue);
						//设置TextView值
						Type_Select.setText(itemValue);
						//储存筛选对应的值
						saixuanMap.put(menuList.get(position).getTag_title(), menuList.get(position).getTag_id()[wheelView_item]);
						
						}
					};
				//滚动组件处理
				if(boo){
					FrameLayout_WheelView.setVisibility(View.VISIBLE);
					String[] name = menuList.get(position).getName();
					wheelAdapter=new StrericWheelAdapter(name);
					wheelView.setAdapter(wheelAdapter);
					wheelView.setCurrentItem(0);
					boo=false;
				}else{				
					FrameLayout_WheelView.setVisibility(View.GONE);
					boo=true;
				}
			}
		});
		
		leftMenu_listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//隐藏搜索按钮
				search_Button.setVisibility(View.GONE);
				//此根布局获取焦点
				root.setFocusable(true);
			    root.setFocusableInTouchMode(true);
			    root.requestFocus();
			
				// Returning false lets the list still handle the touch for scrolling and item
				// clicks.
				return false;
			}
		});
		//点击其他地方滚动组件消失并且软键盘关闭
		parent_Group.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the wheel without resetting boo.
				FrameLayout_WheelView.setVisibility(View.GONE);
				handler_ShowContent.sendEmptyMessage(1);
				return false;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The service is queried again only when no entries are loaded.
		if(menuList == null || menuList.size() <= 0) {
			mJsonDataService.setNeedCach(true);
			menuList = mJsonDataService.getMenuList(); // 获取菜单列表
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.left_menu;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//搜索
		case R.id.Search_Button:
			//关闭搜索按钮
			search_Button.setVisibility(View.GONE);
			//获取搜索内容
			String keyWords = search_text.getText().toString();
			// Only a non-empty keyword is broadcast; otherwise "" is broadcast and a toast asks
			// for input. Both branches hide the keyboard after 500 ms and show the center after
			// 1000 ms.
			if(StringUtil.checkStr(keyWords)){
				//广播到中心
				sendBroadToCentre(keyWords,ActionString.SEARCH_CONTENT,"search_params");
				search_text.setText("");
				//关闭软键盘
				handler_ShowContent.sendEmptyMessageDelayed(1, 500);
				//延迟展示中心内容
				handler_ShowContent.sendEmptyMessageDelayed(0, 1000);
			}else{
				//广播到中心
				sendBroadToCentre("",ActionString.SEARCH_CONTENT,"search_params");
				Toast.makeText(mActivity, "请输入搜索内容", 3).show();
				//关闭软键盘
				handler_ShowContent.sendEmptyMessageDelayed(1, 500);
				//延迟展示中心内容
				handler_ShowContent.sendEmptyMessageDelayed(0, 1000);
			}

			break;
		//清除列表被选中项
		case R.id.clear_Button:
			//清除页面被选中内容
			
			reLoad();
			//关闭滚动视图
			FrameLayout_WheelView.setVisibility(View.GONE);
			//清除储存的集合
			saixuanMap.clear();
			break;
			
		//确定发送选中结果
		case R.id.sure_Click:	
		// Hides the wheel, then broadcasts the filter and shows the center content.
		FrameLayout_WheelView.setVisibility(View.GONE);			
		commitData();
		break;
		
		//设置滚轮组件的值
		case R.id.sure_Button:
			//获取到滚轮组件选中值和位置
			itemValue=wheelView.getCurrentItemValue();
			wheelView_item=wheelView.getCurrentItem();
			//用Handle传递给TextView
			Message msg = new Message();
			msg.obj = itemValue; //msg可以传递一些数据
			msg.arg1 = wheelView_item; //msg可以传递一些数据
			handler.sendMessage(msg);
			//下面相当于点击关闭
			FrameLayout_WheelView.setVisibility(View.GONE);
			boo=true;
			break;
		}
	}
	//存储SharePreferences
	public void writePreferences(String Key,String requestValues){
		// Stores under the row title in the private "search_Data" file, and commit writes
		// synchronously.
		preferences=getActivity().getSharedPreferences("search_Data", Context.MODE_PRIVATE);
		edit=preferences.edit();
		edit.putString(Key, requestValues);		
		edit.commit();	
	}
	
	
	//未选择筛选内容时提示
	public void readPreferences(){
		
		// preferences is only assigned in writePreferences, so the toast shows while no value has
		// been written by this instance.
		if ((preferences==null)||saixuanMap==null){
			Toast.makeText(mActivity, "请选择筛选内容", 3).show();	
		}
	}
	
	/**
	 * 获取数据
	 */
	private void commitData() {
		String saixuanparams = null;
		//拼接值，和广播内容
		if(saixuanMap.size()>0){
			StringBuilder sb=new StringBuilder();

			for(Map.Entry<String,String> map:saixuanMap.entrySet()){
				String key=map.getKey();
				String value=map.getValue();
				// Null, empty, "33" and "34" values are left out of the query.
				if ((value!=null)&&!value.isEmpty()&&!(value.equals("33")||value.equals("34"))){
					// Net effect per kept entry is "key=value&", since the appended comma is
					// removed again. {brand:"12", color:"33", size:"5"} becomes "brand=12&size=5",
					// in HashMap order.
					sb.append(key+"="); 
						sb.append(value+",");
						sb.deleteCharAt(sb.lastIndexOf(","));
						sb.append("&");
				}
			}
			// If every entry was skipped, saixuanparams stays null and "" is broadcast instead.
			if(!sb.toString().replace("&", "").isEmpty()){
			sb.deleteCharAt(sb.lastIndexOf("&"));			
			saixuanparams=sb.toString();
			}
		}
		if(saixuanparams!=null){
			//广播到中心			
			sendBroadToCentre(saixuanparams,ActionString.LEFT_MENU_SAIXUAN,"left_params");
		}else{
			//广播到中心
			sendBroadToCentre("",ActionString.LEFT_MENU_SAIXUAN,"left_params");
		}
		
		mActivity.showCenterContent();
	}

	
	/**
	 * 广播到中心
	 * @param params
	 * @param action		动作
	 * @param key			键
	 */
	private void sendBroadToCentre(String params,String action,String key){
		// Every centre broadcast puts params under the given key, plus the fixed center_text
		// extra.
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(key, params);
		intent.putExtra("center_text", "小镜家的筛选");
		mActivity.sendBroadcast(intent);
	}
	
	/**
	 * 恢复默认菜单内容
	 */
	public void reLoad(){
		
		menuList = mJsonDataService.getMenuList(); // 获取菜单列表		
		// Drops the first entry as initView does, but with no size check, so an empty list makes
		// remove(0) throw.
		menuList.remove(0);
		adapter = new LeftMenuAdapter(mActivity, mImgLoad);
		adapter.setMenuList(menuList);
		adapter.notifyDataSetChanged();
		leftMenu_listview.setAdapter(adapter);
	}
	
}
