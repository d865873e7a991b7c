/*
 * Lets the user verify the account either by answering the two stored security questions or by
 * entering a code sent to the bound email, then opens the screen named by the intent's "model"
 * extra. initComponent reads the binding flags from SecretLogicController, enables only the
 * available methods and wires the send and verify buttons, whose requests answer through
 * cyverelHandler. A SEND_VCODE_BACK reply starts a one-second Timer whose RemindTask posts the
 * remaining seconds to toggleBtnHandler, which updates the send button. The countdown, entered
 * text, selected method and waiting dialog survive instance-state save and restore.
 */
package com.cyverel.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提供进入密保验证界面。
 *
 *
 */
public class CyveRelSecurityValActivity extends CyveRelBaseActivity {

	private String email, model;
	private String question1, answer1, question2, answer2;
	private TextView textQuestionOne, textQuestionTwo, textSendVcode;
	private EditText etAnswerOne, etAnswerTwo, etInputVcode;
	private Button btnSendVcode, btnVerify;
	private RelativeLayout rlAnswerOne, rlAnswerTwo, rlInputVcode, screen;
	private RadioGroup rgSecurityCheck;
	private RadioButton rbQuestionVal, rbEmailVal;
	private LinearLayout llQuestionVal, llBindEmail;
	private String vcode;
	private int isBind, isSet;
	private CyveRelHandler cyverelHandler;
	private Handler toggleBtnHandler;
	private Timer timer;
	/**
	 * True while a countdown is running: set by SEND_VCODE_BACK, cleared when the handler shows a
	 * count of 0, and saved so a restore can resume the countdown.
	 */
	private Boolean isVcodeBtnClick = false;
	
	/**
	 * Decremented by RemindTask on the Timer's thread and read by the save and restore methods; a
	 * new countdown does not reset it, only a countdown that passes below 0 does.
	 */
	private int totalTime = 60;   //倒计时剩余秒数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String content = (String) msg.obj;
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					break;
				// Message code 10 opens the target named by "model"; any other model value leaves
				// the user on this screen.
				case 10:
					if ("bindEmail".equals(model)) {
						gotoExistActivity(CyveRelBindEmailActivity.class, new Bundle());
						break;
					}
					if ("setValQuestion".equals(model)) {
						gotoExistActivity(CyveRelSetValQuestionActivity.class, new Bundle());
					}
					break;
				// The send request's reply starts the resend countdown before showing the returned
				// text.
				case MessageType.SEND_VCODE_BACK:
					isVcodeBtnClick = true;
					toggleBtn();
					showToast(content);
					break;
			    case MessageType.ALERT_TO_FINISH:
			    	showToast(content);
			    	finish();
			    	break;
				default:
					break;
				}
			}
		};
		
		//设置button显示并计时
		toggleBtnHandler = new Handler() {
		    // Created in onCreate, so it handles messages on the UI thread; RemindTask runs on the
		    // Timer's own thread and changes the button only through messages sent here.
		    @Override
		    public void handleMessage(Message msg) {
		        // This local shadows the field; a message without the key (the last one from
		        // RemindTask) reads as 0 and falls into the reset branch.
		        int totalTime = msg.getData().getInt("totalTime");
		        // Any positive count keeps the button gray, unclickable and labelled with the
		        // seconds left, for example 42 shows "42".
		        if(totalTime > 0){
		        	btnSendVcode.setClickable(false);
		        	btnSendVcode.setBackgroundResource(Resource.getResId("sd_button_press_gray", CyveRelSecurityValActivity.this, R.drawable.class));
		        	textSendVcode.setText(Resource.getResId("cyverel_tip_yet_get_vcode", CyveRelSecurityValActivity.this, R.string.class));
		        	btnSendVcode.setText(totalTime + "");
		        }else{
		        	btnSendVcode.setClickable(true);
		        	btnSendVcode.setBackgroundResource(Resource.getResId("login_button_blue", CyveRelSecurityValActivity.this, R.drawable.class));
		        	textSendVcode.setText(Resource.getResId("cyverel_tip_get_vcode", CyveRelSecurityValActivity.this, R.string.class));
		        	btnSendVcode.setText(getResources().getString(Resource.getResId("cyverel_btn_send_email", CyveRelSecurityValActivity.this, R.string.class)));
		        	isVcodeBtnClick = false;
		        }
		        super.handleMessage(msg);
		    }
		};

		int LayoutID = Resource.getResId("cyverel_activity_security_val", this,
				R.layout.class);

		setBaseContentView(LayoutID);

		setTitleBar(true);

		initComponent();
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {

		isBind = SecretLogicController.getInstance().getIsBindingEmail();
		isSet = SecretLogicController.getInstance().getIsBindingQuestion();
		email = SecretLogicController.getInstance().getEmail();
		model = getIntent().getStringExtra("model");

		rgSecurityCheck = (RadioGroup) findViewById(Resource.getResId(
				"rgSecurityCheck", this, R.id.class));
		rbEmailVal = (RadioButton) findViewById(Resource.getResId("rbEmailVal",
				this, R.id.class));
		rbQuestionVal = (RadioButton) findViewById(Resource.getResId(
				"rbQuestionVal", this, R.id.class));
		llQuestionVal = (LinearLayout) findViewById(Resource.getResId(
				"llQuestionVal", this, R.id.class));
		llBindEmail = (LinearLayout) findViewById(Resource.getResId(
				"llBindEmail", this, R.id.class));

		// Only one panel is visible at a time; the programmatic check calls below also fire this
		// listener.
		rgSecurityCheck
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
						if (checkedId == rbEmailVal.getId()) {
							llBindEmail.setVisibility(View.VISIBLE);
							llQuestionVal.setVisibility(View.GONE);
						} else if (checkedId == rbQuestionVal.getId()) {
							llBindEmail.setVisibility(View.GONE);
							llQuestionVal.setVisibility(View.VISIBLE);
						}
					}
				});

		textSendVcode = (TextView) findViewById(Resource.getResId(
				"textSendVcode", this, R.id.class));
		btnSendVcode = (Button) findViewById(Resource.getResId(
				"btnSendVcode", this, R.id.class));
		rlInputVcode = (RelativeLayout) findViewById(Resource.getResId(
				"rlInputVcode", this, R.id.class));
		etInputVcode = (EditText) rlInputVcode.findViewById(Resource.getResId(
				"textVcode", this, R.id.class));

		rlAnswerOne = (RelativeLayout) findViewById(Resource.getResId(
				"rlAnswerOne", this, R.id.class));
		rlAnswerTwo = (RelativeLayout) findViewById(Resource.getResId(
				"rlAnswerTwo", this, R.id.class));
		// The two answer fields share the id "textAnswer", so each is looked up inside its own
		// container to keep them apart.
		etAnswerOne = (EditText) rlAnswerOne.findViewById(Resource.getResId(
				"textAnswer", this, R.id.class));
		etAnswerTwo = (EditText) rlAnswerTwo.findViewById(Resource.getResId(
				"textAnswer", this, R.id.class));
		textQuestionOne = (TextView) findViewById(Resource.getResId(
				"textQuestionOne", this, R.id.class));
		textQuestionTwo = (TextView) findViewById(Resource.getResId(
				"textQuestionTwo", this, R.id.class));

		// Question verification is offered only when the flag is exactly 1; otherwise its radio
		// button cannot be clicked and the question texts stay as in the layout.
		if (isSet == 1) {
			question1 = SecretLogicController.getInstance().getQuestion1();
			question2 = SecretLogicController.getInstance().getQuestion2();

			String hint = getString(Resource.getResId("cyverel_find_answer_two",
					this, R.string.class));
			etAnswerTwo.setHint(hint);
			textQuestionOne.setText(question1);
			textQuestionTwo.setText(question2);
            //默认选中密保问题	
			rgSecurityCheck.check(rbQuestionVal.getId());
		} else {
			rbQuestionVal.setClickable(false);
		}

		// Runs after the question block, so when both methods exist the email method ends up
		// selected; the send button gets a click listener only in this branch.
		if (isBind == 1) {
			rgSecurityCheck.check(rbEmailVal.getId());
			btnSendVcode.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					hideInputSoftBoard(v);
					String message = WholeVariable.activity.getString(
							Resource.getResId("cyverel_sending_code",
									WholeVariable.activity, R.string.class));
					MultiplexingComponent.getInstance()
							.showWaitingDialog(CyveRelSecurityValActivity.this,
									message);
					SecretLogicController.getInstance().sendValidationCode(email,
							cyverelHandler);
				}
			});
		} else {
			rbEmailVal.setClickable(false);
		}

		btnVerify = (Button) findViewById(Resource.getResId("btnVerify", this,
				R.id.class));
		// If neither method is available no radio button is checked, and a click falls through
		// both branches without doing anything.
		btnVerify.setOnClickListener(new View.OnClickListener() {
			String message;

			public void onClick(View v) {
				hideInputSoftBoard(v);
				if (rgSecurityCheck.getCheckedRadioButtonId() == rbQuestionVal
						.getId()) {
					answer1 = etAnswerOne.getText().toString();
					answer2 = etAnswerTwo.getText().toString();

					// Both answers must be non-empty before the waiting dialog opens and the two
					// question-answer pairs go to the controller; the reply arrives on
					// cyverelHandler.
					if (TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2)) {
						message = getString(Resource.getResId(
								"cyverel_answer_is_empty",
								CyveRelSecurityValActivity.this, R.string.class));
						showToast(message);
					} else {
						message = WholeVariable.activity.getString(Resource
								.getResId("cyverel_checking_answer",
										WholeVariable.activity, R.string.class));
						MultiplexingComponent.getInstance().showWaitingDialog(
								CyveRelSecurityValActivity.this, message);
						SecretLogicController.getInstance().validateByQuestion(
								question1, answer1, question2, answer2,
								cyverelHandler);
					}
				} else if (rgSecurityCheck.getCheckedRadioButtonId() == rbEmailVal
						.getId()) {
					vcode = etInputVcode.getText().toString();
					// An empty code is rejected here; otherwise the code is committed and the
					// result comes back through cyverelHandler.
					if (TextUtils.isEmpty(vcode)) {
						message = getString(Resource.getResId(
								"cyverel_code_is_empty",
								CyveRelSecurityValActivity.this, R.string.class));
						showToast(message);
					} else {
						String message = WholeVariable.activity.getString(Resource
								.getResId("cyverel_checking_code",
										WholeVariable.activity, R.string.class));
						MultiplexingComponent.getInstance().showWaitingDialog(
								CyveRelSecurityValActivity.this, message);

						SecretLogicController.getInstance().commitValidationCode(
								vcode, cyverelHandler);
					}
				}
			}
		});
		screen = (RelativeLayout) findViewById(Resource.getResId(
				"innerLayout", this, R.id.class));
		screen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideInputSoftBoard(v);
			}
		});

	}
	
    /**
     * 接受验证码按钮效果
     */
    private void toggleBtn(){
    	// Cancelling an earlier Timer keeps only one countdown running if a new reply arrives
    	// while one is active; the count continues from the current totalTime rather than
    	// restarting at 60.
    	btnSendVcode.setBackgroundResource(Resource.getResId("sd_button_press_gray", this, R.drawable.class));
    	textSendVcode.setText(Resource.getResId("cyverel_tip_yet_get_vcode", this, R.string.class));
    	if (timer != null) {
    		timer.cancel();
    	}
    	timer = new Timer();  
    	// Runs the first tick at once and then one every 1000 ms.
    	timer.schedule(new RemindTask(),0,1000);  
    }
    
    class RemindTask extends TimerTask {  
    	@Override  
    	public void run() {  
    		// Each tick posts the current count and then decrements it: starting at 60 it posts
    		// 60, 59, … 0, then on the tick where the count is -1 it stops the task and the Timer,
    		// resets the count to 60 and posts an empty bundle.
    		Message msg = new Message();  
    		Bundle bundle = new Bundle();
    		if (totalTime > -1) {  
    			bundle.putInt("totalTime", totalTime);
    			totalTime--;
    		}else {  
    			cancel();
    			timer.cancel();
    			totalTime = 60;
    		}
    		msg.setData(bundle);
    		toggleBtnHandler.sendMessage(msg);
    	}  
    }
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Runs after onCreate, so the views found in initComponent exist here; the saved message
		// is reused when the waiting dialog was showing.
		if (savedInstanceState.getBoolean("isWaitingShowing"))
		{
			MultiplexingComponent.getInstance().showWaitingDialog(
					this,
					savedInstanceState.getString("WaitingDialog"));
		}
		etAnswerOne.setText(savedInstanceState.getString("etAnswerOne"));
		etAnswerTwo.setText(savedInstanceState.getString("etAnswerTwo"));
		etInputVcode.setText(savedInstanceState.getString("etInputVcode"));
		// Re-checking the saved id also fires the listener that shows the matching panel; a saved
		// -1 (nothing checked) clears the selection.
		rgSecurityCheck.check(savedInstanceState.getInt("rgSecurityCheck"));
		btnSendVcode.setText(savedInstanceState.getString("btnSendVcode"));
		isVcodeBtnClick=savedInstanceState.getBoolean("isVcodeBtnClick");
		// A countdown that was running resumes from the saved remaining seconds rather than from
		// 60.
		if(isVcodeBtnClick)
		{
			totalTime = savedInstanceState.getInt("totalTime");
			toggleBtn();
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("etAnswerOne", etAnswerOne.getText().toString());
		outState.putString("etAnswerTwo", etAnswerTwo.getText().toString());
		outState.putString("etInputVcode", etInputVcode.getText().toString());
		outState.putInt("rgSecurityCheck", rgSecurityCheck.getCheckedRadioButtonId());
		outState.putString("btnSendVcode", btnSendVcode.getText().toString());
		outState.putBoolean("isVcodeBtnClick",isVcodeBtnClick);
		outState.putInt("totalTime", totalTime);
		// Only the dialog's visibility and message are stored; restore opens a new waiting dialog
		// with that message.
		Boolean isShowing = MultiplexingComponent.getInstance()
				.isWaitingDialogShowing();
		if(isShowing)
		{
			outState.putBoolean("isWaitingShowing", true);
			outState.putString("WaitingDialog",MultiplexingComponent.getInstance().getWaitingDialogMessage());
		}else
		{
			outState.putBoolean("isWaitingShowing", false);
		}
		
	}

}
