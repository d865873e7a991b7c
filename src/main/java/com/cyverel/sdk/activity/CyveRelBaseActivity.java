/*
 * Base screen for the SDK activities. It sets a shared layout that has a title bar (back button
 * "btnBack", close button "btnColse", title text) and a "baseContent" container. Subclasses call
 * super.onCreate, then setBaseContentView with their own layout, then setTitleBar, and look up
 * their views only after that. It also dismisses the shared waiting dialog on destroy and offers
 * helpers for toasts, navigation and hiding the keyboard.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * ilead创建activity的基类
 */
public class CyveRelBaseActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化基础布局	
		setContentView(Resource.getResId("cyverel_activity_base", this, R.layout.class));
	}
	
	/**
	 * 设置标题栏
	 */
	public void setTitleBar(Boolean isBackShow){
		// The title comes from getTitle(), and the cast assumes it is a plain String and not some
		// other CharSequence.
		setBarTitleText((String) getTitle());
		// With true, only the back button shows, and it hides the keyboard and then acts like the
		// system back key; with false, only the close button shows, and it just finishes the
		// screen.
		if (isBackShow){
			hideTextViewRight(true);
			getTextViewLeft().setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					hideInputSoftBoard(v);
					onBackPressed();
				}
			});
		}else{
			hideTextViewLeft(true);		
			getTextViewRight().setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	 /**
	  * activity销毁的时候，隐藏等待对话框
	 */
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that a dialog tied to this screen is
		// not left showing once the screen is gone.
		MultiplexingComponent.getInstance().dismissWaitingDialog();
		super.onDestroy();
	}

	/**
	 * 跳转到目标activity
	 * @param cls 跳转到哪个activity
	 * @param bundle 跳转时从上一activity携带来的信息
	 */
	public void gotoExistActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// The screens in this code pass new Bundle() when they have nothing to carry.
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 显示toast
	 */
	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 设置内容布局
	 */
	public void setBaseContentView(int layoutResId) {
		LinearLayout llContent = (LinearLayout) findViewById(Resource.getResId("baseContent", this, R.id.class));
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the root's layout_* attributes are not applied; the
		// view is appended to the end of "baseContent".
		View v = layoutInflater.inflate(layoutResId, null);
		llContent.addView(v);
	}
	
	/**
	 * 设置左上角按钮隐藏或者显示
	 */
	public void hideTextViewLeft(boolean bSetHide) {
		TextView bt = getTextViewLeft();
		if(bt == null)return;
		if (bSetHide) {
		    // INVISIBLE keeps the button's space in the title bar, so the title does not move when
		    // a button is hidden.
		    bt.setVisibility(View.INVISIBLE);
		} else {
		    bt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置右上角按钮隐藏或者显示
	 */
	public void hideTextViewRight(boolean bSetHide) {
		TextView bt = getTextViewRight();
		if(bt == null)return;
		if (bSetHide) {
		    bt.setVisibility(View.INVISIBLE);
		} else {
		    bt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获得左上角按钮并返回
	 */
	public TextView getTextViewLeft(){
		return (TextView) findViewById(Resource.getResId("btnBack", this, R.id.class));
	}
	
	/**
	 * 获得右上角按钮并返回
	 */
	public TextView getTextViewRight(){
		return (TextView) findViewById(Resource.getResId("btnColse", this, R.id.class));
	}
		
	/**
	 * 设置标题文字
	 */
	public boolean setBarTitleText(String titleText){
		TextView tv = (TextView) findViewById(Resource.getResId("titleTextview", this, R.id.class));
		// Returns false when the current layout has no "titleTextview", for example when a
		// subclass replaced the base layout.
		if(tv != null){
			tv.setText(titleText);
			return true;
		}else
			return false;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInputSoftBoard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
}
