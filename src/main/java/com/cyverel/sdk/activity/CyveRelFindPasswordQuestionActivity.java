/*
 * Asks the user to answer the two security questions that SecretLogicController already holds,
 * then checks the answers one after the other. A click sends only question1 with its answer. When
 * the handler receives what 10 with content "checkQuestionOneNext", it sends question2 with its
 * answer. "checkQuestionTwoNext" opens the reset-password screen. The commit button stays disabled
 * for the whole chain and is re-enabled on ALERT, on ALERT_TO_FINISH or after the final pass. The
 * typed answers and the waiting dialog's state are saved in onSaveInstanceState and put back in
 * onRestoreInstanceState.
 */
package com.cyverel.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class CyveRelFindPasswordQuestionActivity extends CyveRelBaseActivity {
	private RelativeLayout rlAnswerOne;
	private EditText etAnswerOne;
	private RelativeLayout rlAnswerTwo;
	private EditText etAnswerTwo;
	private TextView textQuestionOne;
	private TextView textQuestionTwo;
	private Button btnCommit;
	private String answer1;
	private String answer2;
	private String question1;
	private String question2;
	private CyveRelHandler cyverelHandler;
	private RelativeLayout screen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each reply of the two-step check comes back through this one handler.
		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// content carries both the toast text and the step markers compared in case 10.
				String content = (String) msg.obj;
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					// Re-enabled so the user can correct an answer and submit again after an
					// error.
					btnCommit.setEnabled(true);
					break;
				case 10:
					// 第一题通过后再校验第二题
					if ("checkQuestionOneNext".equals(content)) {
						// Passes this, the handler itself, so the second reply lands in the same
						// switch. question2 and answer2 were captured at click time, so edits made
						// in the meantime do not change what is sent.
						SecretLogicController.getInstance().findPasswordByQuestion(
								question2, answer2, this);
					}else if ("checkQuestionTwoNext".equals(content)) {
						btnCommit.setEnabled(true);
						// The reset screen receives no extras from here.
						gotoExistActivity(CyveRelResetPasswordActivity.class, new Bundle());
					}	
					break;
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					btnCommit.setEnabled(true);
					finish();
					break;
				}
			}
		};

		int LayoutID = Resource.getResId("cyverel_activity_find_pwd_question",
				this, R.layout.class);
		setBaseContentView(LayoutID);

		setTitleBar(true);

		initComponent();
	}

	private void initComponent() {
		rlAnswerOne = (RelativeLayout) findViewById(Resource.getResId(
				"rlAnswerOne", this, R.id.class));
		etAnswerOne = (EditText) rlAnswerOne.findViewById(Resource.getResId(
				"textAnswer", this, R.id.class));

		rlAnswerTwo = (RelativeLayout) findViewById(Resource.getResId(
				"rlAnswerTwo", this, R.id.class));
		// Both answer rows use the id "textAnswer"; each lookup is scoped to its own container so
		// the two EditTexts stay distinct.
		etAnswerTwo = (EditText) rlAnswerTwo.findViewById(Resource.getResId(
				"textAnswer", this, R.id.class));
		String hint = CyveRelFindPasswordQuestionActivity.this
				.getString(Resource.getResId("cyverel_find_answer_two",
						this, R.string.class));
		etAnswerTwo.setHint(hint);

		textQuestionOne = (TextView) findViewById(Resource.getResId(
				"textQuestionOne", this, R.id.class));
		textQuestionTwo = (TextView) findViewById(Resource.getResId(
				"textQuestionTwo", this, R.id.class));

		// The question texts come from controller state at creation; this screen does not request
		// them.
		question1 = SecretLogicController.getInstance().getQuestion1();
		question2 = SecretLogicController.getInstance().getQuestion2();

		textQuestionOne.setText(question1);
		textQuestionTwo.setText(question2);

		btnCommit = (Button) findViewById(Resource.getResId(
				"btnCommit", this, R.id.class));
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				// Both answers are read into fields so the handler can send answer2 later. Both
				// must be non-empty by TextUtils.isEmpty.
				answer1 = etAnswerOne.getText().toString();
				answer2 = etAnswerTwo.getText().toString();
				if (!TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2)) {
					
					// The message text is resolved through WholeVariable.activity instead of this
					// activity.
					String message = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_checking_answer",
							WholeVariable.activity, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelFindPasswordQuestionActivity.this, message);
					// Only the first question is checked here; the handler sends the second once
					// the first passes.
					SecretLogicController.getInstance().findPasswordByQuestion(question1, answer1, cyverelHandler);
					// Disabled until an ALERT or ALERT_TO_FINISH reply or a final pass, so repeated taps
					// cannot start a second chain.
					btnCommit.setEnabled(false);
				} else {
					String message = getString(Resource.getResId(
							"cyverel_answer_is_empty",
							CyveRelFindPasswordQuestionActivity.this, R.string.class));
					showToast(message);
				}

			}
		});

		screen = (RelativeLayout) findViewById(Resource.getResId("innerLayout",
				this, R.id.class));
		screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
			}
		});
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// The keys must match those written in onSaveInstanceState. This runs after onCreate, so
		// the EditText fields are already bound.
		if (savedInstanceState.getBoolean("isWaitingShowing")) {
			MultiplexingComponent.getInstance().showWaitingDialog(this, savedInstanceState.getString("WaitingDialog"));
		}
		
		// The saved text is written back explicitly, overwriting whatever the views hold at this
		// point.
		etAnswerOne.setText(savedInstanceState.getString("etAnswerOne"));
		etAnswerTwo.setText(savedInstanceState.getString("etAnswerTwo"));
		
	}
	
	
	/**
	 * Saves the Activity's view state, both answers and the waiting dialog.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//重新记录EditText的内容
		outState.putString("etAnswerOne", etAnswerOne.getText().toString());
		outState.putString("etAnswerTwo", etAnswerTwo.getText().toString());
		
		// The Boolean is unboxed in the if test below.
		Boolean isShowing = MultiplexingComponent.getInstance().isWaitingDialogShowing();
		//记录WaitingDialog是否在运行
		if (isShowing) {
			outState.putBoolean("isWaitingShowing", true);
			// The dialog text is saved so a restored dialog shows the same message.
			outState.putString("WaitingDialog", MultiplexingComponent.getInstance().getWaitingDialogMessage());
		}else {
			outState.putBoolean("isWaitingShowing", false);
		}
		
	}
}
