/*
 * Lets the user pick two security questions with answers and binds them through
 * SecretLogicController. onCreate finds the views, wires the set button and builds the handler
 * that gets the binding reply. The question drop-downs are built later, on the first window focus
 * change, once the anchor rows have a measured size. Each drop-down is a PopupWindow holding a
 * ListView. Its QuestionAdapter reports a choice as a SELECT_ITEM message to that drop-down's own
 * Handler, which copies the question into the matching field and closes the popup. Field text and
 * the waiting dialog state are carried across recreation in the saved-instance Bundle.
 */
package com.cyverel.sdk.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.component.QuestionAdapter;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CyveRelSetValQuestionActivity extends CyveRelBaseActivity
{

	private RelativeLayout rlValQuestionOne;
	private RelativeLayout rlValQuestionTwo;

	private RelativeLayout rlValAnswerOne;
	private RelativeLayout rlValAnswerTwo;
	
	private RelativeLayout screen;

    private ImageView popupImageOne;
    private ImageView popupImageTwo;
    
	private ListView listViewOne;
	private ListView listViewTwo;
	
	private View contentViewOne;
	private View contentViewTwo;
	
	private View anchorOne;
	private View anchorTwo;
	

	private EditText etValQuestionOne;
	private EditText etValQuestionTwo;
	private EditText etValAnswerOne;
	private EditText etValAnswerTwo;

	private PopupWindow popupWindowOne;
	private PopupWindow popupWindowTwo;
	
	private QuestionAdapter adapterOne;
	private QuestionAdapter adapterTwo;

	
	/**
	 * Filled from SecretLogicController on the first focus change. Both adapters and both
	 * SELECT_ITEM handlers read this same list, so msg.arg1 is a position in it.
	 */
	private List<String> questions = new ArrayList<String>();	
	private Button btnSet;

	private Handler handlerOne;
    private Handler handlerTwo;
	private CyveRelHandler cyveRelHandler;
    /**
     * Starts false and is set to true after the first initWidget run. It stops later focus changes
     * from rebuilding the drop-downs and lets the arrow clicks open them.
     */
    private Boolean dropDownsInitialized = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		// Every reply first closes the waiting dialog. ALERT only shows the message. ALERT_TO_FINISH also
		// closes this screen and the safety center and opens the user center.
		cyveRelHandler = new CyveRelHandler(this){

			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				MultiplexingComponent.getInstance().dismissWaitingDialog();
				String content = (String)msg.obj;
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					break;
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					finish(); 
					gotoExistActivity(CyveRelUsercenterActivity.class, new Bundle());
					CyveRelSafetyCenterActivity.self.finish();
					break;
				default:
					break;
				}
			}
			
		};
		int LayoutID = Resource.getResId("cyverel_activity_set_valquestion", this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);

		rlValQuestionOne = (RelativeLayout)findViewById(Resource.getResId("rlValQuestionOne",this,R.id.class));
		rlValAnswerOne = (RelativeLayout)findViewById(Resource.getResId("rlValAnswerOne",this,R.id.class));
		rlValQuestionTwo = (RelativeLayout)findViewById(Resource.getResId("rlValQuestionTwo",this,R.id.class));
		rlValAnswerTwo = (RelativeLayout)findViewById(Resource.getResId("rlValAnswerTwo",this,R.id.class));
        
		LayoutInflater mLayoutInflater = getLayoutInflater();
		// The popup layout is inflated twice so each drop-down owns its own ListView, because one
		// view can have only one parent and so cannot sit in two PopupWindows.
		contentViewOne = mLayoutInflater.inflate(Resource.getResId("cyverel_select_popupmenu", this, R.layout.class), null);
		contentViewTwo = mLayoutInflater.inflate(Resource.getResId("cyverel_select_popupmenu", this, R.layout.class), null);
		listViewOne = (ListView) contentViewOne.findViewById(Resource.getResId("cyverel_listview_username",this, R.id.class));
		listViewTwo = (ListView) contentViewTwo.findViewById(Resource.getResId("cyverel_listview_username",this, R.id.class));

		
		
		// Both rows use the same ids textQuestion and textAnswer, so each field is looked up
		// inside its own row. A lookup from the activity would return only the first match.
		etValQuestionOne = (EditText)rlValQuestionOne.findViewById(Resource.getResId("textQuestion",this, R.id.class));
		etValAnswerOne = (EditText)rlValAnswerOne.findViewById(Resource.getResId("textAnswer",this, R.id.class));
		etValQuestionTwo = (EditText)rlValQuestionTwo.findViewById(Resource.getResId("textQuestion",this, R.id.class));
		etValAnswerTwo = (EditText)rlValAnswerTwo.findViewById(Resource.getResId("textAnswer",this, R.id.class));

		String hint = getString(Resource.getResId("cyverel_find_answer_two",this,R.string.class));
		etValAnswerTwo.setHint(hint);
		

	    popupImageOne = (ImageView) rlValQuestionOne.findViewById(Resource.getResId("cyverel_image_popup", this,R.id.class));
	    popupImageTwo = (ImageView) rlValQuestionTwo.findViewById(Resource.getResId("cyverel_image_popup", this,R.id.class));
		btnSet = (Button)findViewById(Resource.getResId("btnSet",this,R.id.class));
		btnSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//首先隐藏软键盘
				hideInputSoftBoard(v);
				String question1 = etValQuestionOne.getText().toString();
				String question2 = etValQuestionTwo.getText().toString();
				String answer1 = etValAnswerOne.getText().toString();
				String answer2 = etValAnswerTwo.getText().toString();
				// Checks run in order: any empty field shows the unanswered toast, then equal
				// question texts show the same-question toast, and only two different filled
				// questions go on to binding. For example, "A" and "A" with both answers filled
				// stops at the second check.
				if(TextUtils.isEmpty(question1) || TextUtils.isEmpty(question2) || TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2)){
					String message = getString(Resource.getResId("cyverel_unanswer_question_toast", CyveRelSetValQuestionActivity.this, R.string.class));
					showToast(message);
				}else{
					if(question1.equals(question2)){
						String message = getString(Resource.getResId("cyverel_dialog_same_Q", CyveRelSetValQuestionActivity.this, R.string.class));
						showToast(message);
					}else{
						// The waiting dialog stays up until cyveRelHandler receives the reply,
						// which dismisses it before looking at the message type.
						String message = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_save_question", WholeVariable.activity, R.string.class));
						MultiplexingComponent.getInstance().showWaitingDialog(CyveRelSetValQuestionActivity.this, message);
						//绑定密保问题
						SecretLogicController.getInstance().bindingQuestion(question1, answer1, question2, answer2, cyveRelHandler);
					}
				}	        }
		});
		screen  = (RelativeLayout)findViewById(Resource.getResId("innerLayout",this,R.id.class));
		screen.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				//首先隐藏软键盘
				hideInputSoftBoard(v);
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// A focusable popup takes window focus while it shows, so focus returning here can mean a
		// popup closed. Any popup that is no longer showing gets its arrow set back to the up
		// image that showPopupWindow replaced.
		if(popupWindowOne != null && !popupWindowOne.isShowing()){
			popupImageOne.setBackgroundResource(Resource.getResId("cyverel_button_select_popupmenu_up2", this, R.drawable.class));
		}
		if(popupWindowTwo != null && !popupWindowTwo.isShowing()){
			popupImageTwo.setBackgroundResource(Resource.getResId("cyverel_button_select_popupmenu_up2", this, R.drawable.class));
		}
		// the drop-downs are built once, when the views have been measured
		while(!dropDownsInitialized){
			questions = SecretLogicController.getInstance().getQuestionsList();
			initWidget();
			dropDownsInitialized = !dropDownsInitialized;
		}
		
	}
	/**
	 * Builds both drop-downs. It creates a SELECT_ITEM handler for each, creates the two popup
	 * windows through initPopupWindow, and sets click listeners on the arrow images that open each
	 * popup below its row.
	 */
	private void initWidget(){
		//第一个Spinner
		anchorOne = findViewById(Resource.getResId("rlValQuestionOne",this, R.id.class));	//获得需要显示下拉界面的按钮
		// The first row's size is used for both popups, so the second drop-down takes the first
		// row's width and height.
		int width = anchorOne.getWidth();
		int height = anchorOne.getHeight();
		// SELECT_ITEM carries the index of the chosen question in arg1. That index must be within
		// the questions list, or get() throws.
		handlerOne = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case MessageType.SELECT_ITEM:
					etValQuestionOne.setText(questions.get(msg.arg1));	
                    dismissPopupWindow(popupWindowOne);
					break;
				}
			}
		};
    	// The controller gets handlerOne here and handlerTwo further down. onDestroy clears the
    	// registration only when the controller still returns handlerTwo.
    	AuthLogicController.getInstance().setLoginActivityHandler(handlerOne);
		// This first call already builds both popups, because initPopupWindow sets up both. The
		// second call below makes new adapters and resizes the existing windows with update.
		initPopupWindow(width, height);
	    popupImageOne = (ImageView) rlValQuestionOne.findViewById(Resource.getResId("cyverel_image_popup", this,R.id.class));
	    popupImageOne.setVisibility(View.VISIBLE);
	    popupImageOne.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Taps are ignored until the drop-downs exist. dropDownsInitialized is set only after initWidget
				// returns.
				if(dropDownsInitialized){
					showPopupWindow(popupWindowOne, anchorOne, popupImageOne);
				}
			}
		});
		
	    //第二个Spinner
		anchorTwo = findViewById(Resource.getResId("rlValQuestionTwo",this, R.id.class));
		handlerTwo = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case MessageType.SELECT_ITEM:
					etValQuestionTwo.setText(questions.get(msg.arg1));
                    dismissPopupWindow(popupWindowTwo);
					break;
				}
			}
		};
    	AuthLogicController.getInstance().setLoginActivityHandler(handlerTwo);
		initPopupWindow(width, height);
	    popupImageTwo = (ImageView) rlValQuestionTwo.findViewById(Resource.getResId("cyverel_image_popup", this,R.id.class));
	    popupImageTwo.setVisibility(View.VISIBLE);
	    popupImageTwo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(dropDownsInitialized){
					showPopupWindow(popupWindowTwo, anchorTwo, popupImageTwo);
				}
			}
		});
	}
	
    /**
     * For each drop-down, makes a fresh adapter over the current questions list. On the first call
     * it creates the popup; on later calls it updates the popup's size at the anchor. The height
     * is one row per question, capped at three rows: with a row height of 120 and 5 questions the
     * popup is 360 tall, with 2 questions 240, with none 0.
     */
    private void initPopupWindow(int width,int height){
    	
    	adapterOne = new QuestionAdapter(questions, this, handlerOne);
    	listViewOne.setAdapter(adapterOne);

		if(popupWindowOne == null){
			if(adapterOne.getCount() > 3){
				popupWindowOne = new PopupWindow(contentViewOne, width, height*3, true);			
			}else{
				popupWindowOne = new PopupWindow(contentViewOne, width, height*adapterOne.getCount(), true);
			}
			popupWindowOne.setFocusable(true);
            popupWindowOne.setOutsideTouchable(true);
            // With a background drawable set and outside touch enabled, a tap outside the popup
            // dismisses it.
            popupWindowOne.setBackgroundDrawable(new BitmapDrawable());
		}else{
			if(adapterOne.getCount() > 3){
				popupWindowOne.update(anchorOne, width, height*3);			
			}else{
				popupWindowOne.update(anchorOne, width, height*adapterOne.getCount());
			}
		}		
    	
    	adapterTwo = new QuestionAdapter(questions, this, handlerTwo);
    	listViewTwo.setAdapter(adapterTwo);

		if(popupWindowTwo == null){
			if(adapterTwo.getCount() > 3){
				popupWindowTwo = new PopupWindow(contentViewTwo, width, height*3, true);			
			}else{
				popupWindowTwo = new PopupWindow(contentViewTwo, width, height*adapterTwo.getCount(), true);
			}
			popupWindowTwo.setFocusable(true);
			popupWindowTwo.setOutsideTouchable(true);
			popupWindowTwo.setBackgroundDrawable(new BitmapDrawable());
		}else{
			if(adapterTwo.getCount() > 3){
				popupWindowTwo.update(anchorTwo, width, height*3);			
			}else{
				popupWindowTwo.update(anchorTwo, width, height*adapterTwo.getCount());
			}
		}	
    }
    
    /**
     * Opens the popup directly under the anchor row and switches the arrow to the down image.
     * onWindowFocusChanged switches it back once the popup no longer shows.
     */
    public void showPopupWindow(PopupWindow popupWindow, View anchor, ImageView popupImage)
    {
        popupWindow.showAsDropDown(anchor);
        popupImage.setBackgroundResource(Resource.getResId("cyverel_button_select_popupmenu_down2", this, R.drawable.class));
    }
    
	public void dismissPopupWindow(PopupWindow popupWindow){
		popupWindow.dismiss();
	}

	@Override
	protected void onDestroy() {
		if (AuthLogicController.getInstance().getLoginActivityHandler() == handlerTwo) {
			AuthLogicController.getInstance().setLoginActivityHandler(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// getBoolean returns false when the key is absent, so a Bundle without the flag shows no
		// dialog. The keys read here match those written in onSaveInstanceState.
		if(savedInstanceState.getBoolean("isWaitingShowing")){
			MultiplexingComponent.getInstance().showWaitingDialog(this, savedInstanceState.getString("WaitingDialog"));
		}

		etValQuestionOne.setText(savedInstanceState.getString("etValQuestionOne"));
		etValQuestionTwo.setText(savedInstanceState.getString("etValQuestionTwo"));
		etValAnswerOne.setText(savedInstanceState.getString("etValAnswerOne"));
		etValAnswerTwo.setText(savedInstanceState.getString("etValAnswerTwo"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("etValQuestionOne", etValQuestionOne.getText().toString());
		outState.putString("etValQuestionTwo", etValQuestionTwo.getText().toString());
		outState.putString("etValAnswerOne", etValAnswerOne.getText().toString());
		outState.putString("etValAnswerTwo", etValAnswerTwo.getText().toString());
		// Both the showing state and the message of the waiting dialog are saved, so a recreated
		// screen can show the same dialog again.
		Boolean isShowing = MultiplexingComponent.getInstance().isWaitingDialogShowing();
		if(isShowing){
			outState.putBoolean("isWaitingShowing", true);
			outState.putString("WaitingDialog",  MultiplexingComponent.getInstance().getWaitingDialogMessage());			
		}else{
			outState.putBoolean("isWaitingShowing", false);
		}
	}

}
