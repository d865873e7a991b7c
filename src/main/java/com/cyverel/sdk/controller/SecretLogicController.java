/*
 * Drives the security-center and password-recovery flows. Request methods take credentials from
 * AuthLogicController, transform each field with RC4_java, MD5Encrypt or RSAEncrypt, and hand the
 * result to SecretNetManager with a CyveRelHandler. The matching *Back methods read the server's
 * JSON, store what it returns, and post Message objects to the Handler they are given. One shared
 * instance holds the state linking the steps: username for the logged-in center, findUsername,
 * quuid and answer_random for question recovery, and uuid for email code validation. Callers must
 * run steps in order, e.g. isAccountBindingQuestion, then findPasswordByQuestion, then
 * resetPassword. Every *Back method that reads a sessionkey stores it in AuthLogicController and
 * saves login info, so later requests hash the refreshed key.
 */
package com.cyverel.sdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.net.SecretNetManager;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.cyverel.sdk.util.RSAEncrypt;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SecretLogicController {
	/**
	 * Lazily created single instance; getInstance fixes languageType only at the moment it first
	 * builds it.
	 */
	private static SecretLogicController instance = null;
	/**
	 * Logged-in account name, filled by loginSafetyCenter and getUsername. The binding and
	 * validation requests read it, so they send the result of encrypting null until one of those,
	 * or setUsername, has run.
	 */
	private String username;
	/**
	 * Account named in the recovery flow. It is set by isAccountBindingEmail or
	 * isAccountBindingQuestion and read by findPasswordByEmail, findPasswordByQuestion and
	 * resetPassword.
	 */
	private String findUsername;
	private String password;
	/**
	 * MD5 of the seven-digit random number made in findPasswordByQuestion; resetPassword puts it
	 * back into its proof, which ties the two requests together.
	 */
	private String answer_random;
	private String level;
	private String question1;
	/**
	 * Taken from a successful isAccountBindingQuestionBack reply and sent unchanged with
	 * findPasswordByQuestion and resetPassword.
	 */
	private String quuid;
	private String question2;
	private String email;
	private String way;
	/**
	 * Taken from a successful sendValidationCodeBack reply and sent as-is by commitValidationCode.
	 */
	private String uuid;
	/**
	 * One of "Arab", "Turkey", "China" or "English", chosen in getInstance and sent with the
	 * login, email and recovery requests.
	 */
	private String languageType;
	/**
	 * Question texts from the login reply, rebuilt in key order question1..questionN on each
	 * successful loginSafetyCenterBack.
	 */
	private List<String> questionsList;
	/**
	 * Holds isBind from the login reply; a nonzero value makes loginSafetyCenterBack also read the
	 * email key.
	 */
	private int isBindingEmail;
	/**
	 * Holds isSet from the login reply; a nonzero value makes loginSafetyCenterBack also read
	 * question1 and question2.
	 */
	private int isBindingQuestion;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that first builds the instance. ALERT_TO_FINISH shows msg.obj as a short Toast;
	 * DISMISS_WAITINGDIALOG only writes a log line; every other what is ignored. The *Back methods
	 * post to the Handler passed to them, not to this one, unless a caller passes getUiHandler().
	 */
	private Handler uiHandler = new Handler() {
		// 处理ui事件
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageType.ALERT_TO_FINISH:// toast提示,message装载字符串数据
				String content = (String) msg.obj;
				// msg.obj must be a String for this cast; the Toast uses the application context
				// of WholeVariable.activity.
				Toast.makeText(WholeVariable.activity.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
				break;
			case MessageType.DISMISS_WAITINGDIALOG:// 取消dialog形式的网络数据响应界面
				CyveRelLog.i("CyverelSDK", "--web--dissmissDialog------");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Private, so instances come only from getInstance.
	 */
	private SecretLogicController() {
	}

	public static SecretLogicController getInstance() {
		// The client language is read only here, on first creation. ar maps to "Arab", tr to
		// "Turkey", zhCN to "China", and any other value to "English". A later change of client
		// language has no effect unless setLanguageType is called.
		if (instance == null) {
			instance = new SecretLogicController();
			if(CyveRelSDK.getInstance().getClientLanguage()==ClientLanguage.ar_Language)
			{
				instance.setLanguageType("Arab");
			}
			else if(CyveRelSDK.getInstance().getClientLanguage()==ClientLanguage.tr_Language)
			{
				instance.setLanguageType("Turkey");
			}
			else if(CyveRelSDK.getInstance().getClientLanguage()==ClientLanguage.zhCN_Language)
			{	
			instance.setLanguageType("China");
			}
			else
				instance.setLanguageType("English");
		}
		return instance;
	}

	/**
	 * name loginSafetyCenter the login first enter the safety center
	 */
	public void loginSafetyCenter(Context secretActivity,CyveRelHandler cyverelHandler) {
		// Refreshes the username and password fields, which the later binding requests rely on.
		// The secret is derived without sending the password itself. The stored sessionkey is
		// RC4-decrypted with the password as key, then re-encrypted with the password's first
		// half. The second half is appended and the whole string is MD5-hashed. A 32-character
		// password splits into characters 0–15 and 16–31; a length of 5 splits into 2 and 3, since
		// length/2 rounds down. A null password throws at the substring calls and nothing is sent.
		username = AuthLogicController.getInstance().getUsername();
		password = AuthLogicController.getInstance().getPassword();
		String sessionkey = AuthLogicController.getInstance().getSessionkey();
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		String md5_password_f = password.substring(0, password.length() / 2);
		String md5_password_b = password.substring(password.length() / 2, password.length());
		String secret = RC4_java.encry_RC4(_sessionkey, md5_password_f);
		secret = MD5Encrypt.MD5(secret + md5_password_b);
		// The username is RC4-encrypted under the same fixed key string this class uses for IDs,
		// usernames and questions; emails use a separate key string.
		String rc4_username = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		SecretNetManager.getInstance().loginSafetyCenter(rc4_username, secret, appID, platform, languageType,cyverelHandler);
	}

	/**
	 * name bindingEmail binding email via net
	 */
	public void bindingEmail(String email,CyveRelHandler cyverelHandler) {
		// Identifies the session three ways: the RC4 of the numeric account ID, the RC4 of the
		// cached username, and an MD5 of the current sessionkey rather than the key itself. The
		// email is encrypted under its own key string.
		String rc4_id = RC4_java.encry_RC4(String.valueOf(AuthLogicController.getInstance().getID()), "<RC4_KEY>");
		String rc4_username = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String platform = AuthLogicController.getInstance().getPlatform();
		String appID = AuthLogicController.getInstance().getAppID();
		String md5_sessionkey = MD5Encrypt.MD5(AuthLogicController.getInstance().getSessionkey());
		String rc4_email = RC4_java.encry_RC4(email, "<RC4_EMAIL_KEY>");
		SecretNetManager.getInstance().bindingEmail(rc4_username, rc4_email, appID, platform, md5_sessionkey, rc4_id, languageType,cyverelHandler);
	}

	/**
	 * name bindingQuestion binding question via net
	 */
	public void bindingQuestion(String firstQ, String firstA, String secondQ, String secondA,CyveRelHandler cyverelHandler) {
		// Questions are RC4-encrypted, while each answer is MD5-hashed and then passed to
		// RSAEncrypt, so the plain answer text is never sent. The session fields match
		// bindingEmail, but no languageType is included in this request.
		String rc4_id = RC4_java.encry_RC4(String.valueOf(AuthLogicController.getInstance().getID()), "<RC4_KEY>");
		String rc4_username = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		String rc4_question1 = RC4_java.encry_RC4(firstQ, "<RC4_KEY>");
		String rc4_question2 = RC4_java.encry_RC4(secondQ, "<RC4_KEY>");
		String rsa_answer1 = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(firstA));
		String rsa_answer2 = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(secondA));
		String md5_sessionkey=MD5Encrypt.MD5(AuthLogicController.getInstance().getSessionkey());
		SecretNetManager.getInstance().bindingQuestion(rc4_username, rc4_question1, rsa_answer1,rc4_question2,rsa_answer2, appID, platform,md5_sessionkey,rc4_id,cyverelHandler);
	}
	/**
	 * name sendValidationCode send validation code via net
	 */
	public void sendValidationCode(String email,CyveRelHandler cyverelHandler) {
		// Uses the same identity fields as bindingEmail. A successful reply, handled in
		// sendValidationCodeBack, stores the uuid that commitValidationCode needs.
		String rc4_id = RC4_java.encry_RC4(String.valueOf(AuthLogicController.getInstance().getID()), "<RC4_KEY>");
		String rc4_username = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		String md5_sessionkey = MD5Encrypt.MD5(AuthLogicController.getInstance().getSessionkey());
		String rc4_email = RC4_java.encry_RC4(email, "<RC4_EMAIL_KEY>");
		SecretNetManager.getInstance().sendValidationCode(rc4_username, appID, platform, md5_sessionkey, rc4_email, rc4_id, languageType,cyverelHandler);
	}
	/**
	 * name validateByQuestion 
	 */
	public void validateByQuestion(String firstQ, String firstA, String secondQ, String secondA,CyveRelHandler cyverelHandler) {
		// Builds exactly the same payload as bindingQuestion; only the SecretNetManager call that
		// receives it differs.
		String rc4_id = RC4_java.encry_RC4(String.valueOf(AuthLogicController.getInstance().getID()), "<RC4_KEY>");
		String rc4_username = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		String rc4_question1 = RC4_java.encry_RC4(firstQ, "<RC4_KEY>");
		String rc4_question2 = RC4_java.encry_RC4(secondQ, "<RC4_KEY>");
		String rsa_answer1 = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(firstA));
		String rsa_answer2 = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(secondA));
		String md5_sessionkey=MD5Encrypt.MD5(AuthLogicController.getInstance().getSessionkey());
		SecretNetManager.getInstance().validateByQuestion(rc4_username, rc4_question1, rsa_answer1,rc4_question2,rsa_answer2, appID, platform,md5_sessionkey,rc4_id,cyverelHandler);
	}
	/**
	 * name commitValidationCode commit validation code via net
	 */
	public void commitValidationCode(String code,CyveRelHandler cyverelHandler) {
		// Sends the uuid saved by the last successful sendValidationCodeBack, unencrypted, with
		// the user's code; if no code was sent before, uuid is null. No username goes out here,
		// only the RC4 account ID.
		String rc4_id = RC4_java.encry_RC4(String.valueOf(AuthLogicController.getInstance().getID()), "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		String md5_sessionkey = MD5Encrypt.MD5(AuthLogicController.getInstance().getSessionkey());
		SecretNetManager.getInstance().commitValidationCode(uuid, code, appID, platform, md5_sessionkey, rc4_id,cyverelHandler);
	}

	/**
	 * name findAccountByEmail submit the email to com to find account via net
	 */
	public void findAccountByEmail(String email,CyveRelHandler cyverelHandler) {
		// Needs no login state; only the encrypted email, app ID, platform and language are sent.
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		String rc4_email = RC4_java.encry_RC4(email, "<RC4_EMAIL_KEY>");
		SecretNetManager.getInstance().findAccountByEmail(rc4_email, appID, platform, languageType,cyverelHandler);
	}

	/**
	 * name findPasswordByEmail submit the email to com to find password via net
	 */
	public void findPasswordByEmail(String email,CyveRelHandler cyverelHandler) {
		// Reads findUsername, so isAccountBindingEmail, isAccountBindingQuestion or
		// setFindUsername must run first.
		String rc4_userName = RC4_java.encry_RC4(findUsername, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		String rc4_email = RC4_java.encry_RC4(email, "<RC4_EMAIL_KEY>");
		SecretNetManager.getInstance().findPasswordByEmail(rc4_userName, rc4_email, appID, platform, languageType,cyverelHandler);
	}

	/**
	 * name findPasswordByQuestion submit the question to get password via net
	 */
	public void findPasswordByQuestion(String question,String answer,CyveRelHandler cyverelHandler) {
		// nextInt(9000000) yields 0..8999999, so random lies in 1000000..9999999 and always has
		// seven digits; e.g. 234567 becomes 1234567. Its MD5 is kept in answer_random and joined
		// after the answer's MD5 with a comma. The pair is then passed to RSAEncrypt as one proof
		// string. Each call replaces answer_random, so resetPassword uses the value from the
		// latest attempt.
		int random = 1000000 + new SecureRandom().nextInt(9000000); // 产生七位随机数
		answer_random = MD5Encrypt.MD5(String.valueOf(random));
		String proof = MD5Encrypt.MD5(answer) + "," + answer_random;
		String proofinfo = RSAEncrypt.getInstance().encrypt(proof);
		String rc4_question = RC4_java.encry_RC4(question, "<RC4_KEY>");
		String rc4_username = RC4_java.encry_RC4(findUsername, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		// quuid comes from isAccountBindingQuestionBack; the question and the username are
		// RC4-encrypted under the shared key string.
		SecretNetManager.getInstance().findPasswordByQuestion(quuid, rc4_question, rc4_username, proofinfo, appID, platform,cyverelHandler);
	}
	
	/**
	 * name resetPassword submit the new password to com via net
	 */
	public void resetPassword(String newPassword,CyveRelHandler cyverelHandler) {
		// The proof reverses the order used in findPasswordByQuestion: the saved answer_random
		// first, then the MD5 of the new password, so the new password text is never sent. If
		// findPasswordByQuestion never ran, answer_random is null and the proof string starts with
		// "null,".
		String rc4_userName = RC4_java.encry_RC4(findUsername, "<RC4_KEY>");
		String rsa_proof=RSAEncrypt.getInstance().encrypt(answer_random + "," + MD5Encrypt.MD5(newPassword));
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		SecretNetManager.getInstance().resetPassword(quuid, rsa_proof, rc4_userName, appID, platform,cyverelHandler);
	}
	

	/**
	 * name  isAccountBindingEmail the first step to find password <br>
	 * Function The function to judge whether this account is bind Email
	 */
	public void isAccountBindingEmail(String username,CyveRelHandler cyverelHandler) {
		// findUsername is stored before the request goes out, so it keeps this name even when the
		// reply reports no such user.
		findUsername=username;
		String rc4_userName = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		SecretNetManager.getInstance().isAccountBindingEmail(rc4_userName, appID, platform,cyverelHandler);
	}

	/**
	 * name  isAccountBindingQuestion the first step to find password <br>
	 * Function The function to judge whether this account is bind Question
	 */
	public void isAccountBindingQuestion(String username,CyveRelHandler cyverelHandler) {
		// Works like isAccountBindingEmail; either check sets findUsername for the recovery steps
		// that follow.
		findUsername=username;
		String rc4_userName = RC4_java.encry_RC4(username, "<RC4_KEY>");
		String appID = AuthLogicController.getInstance().getAppID();
		String platform = AuthLogicController.getInstance().getPlatform();
		SecretNetManager.getInstance().isAccountBindingQuestion(rc4_userName, appID, platform,cyverelHandler);
	}

	/**
	 * name loginSafetyCenterBack the back of login safety center
	 */
	public void loginSafetyCenterBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		// The dismiss message is posted before any parsing, so the waiting state ends even when
		// the JSON is malformed.
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		// optInt logs 0 when errortype is missing, but getInt below throws JSONException. The
		// catch only prints the stack trace, so no further message is posted. The same pattern
		// repeats in the other *Back methods.
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {// 表示整个过程全是对的
				CyveRelLog.i("CyverelSDK", "loginSafetyCenterBack success");
				// Both flags are stored before the remaining keys are read. If a later read
				// throws, the flags stay updated while sessionkey is not saved and ENTERSECRET is
				// not sent.
				isBindingEmail = jsonObject.getInt("isBind");
				isBindingQuestion = jsonObject.getInt("isSet");
				CyveRelLog.i("CyverelSDK","isBindingEmail:"+isBindingEmail+"，isBindingQuestion:"+isBindingQuestion);
				String sessionkey = jsonObject.getString("sessionkey");
				// questions is read whether or not isSet is nonzero; a missing questions object
				// throws and aborts the whole success path.
				JSONObject questions = jsonObject.getJSONObject("questions");
				// question1, question2 and email are read only when their flag is nonzero;
				// otherwise the fields keep their previous values.
				if (isBindingQuestion != 0) {
					question1 = jsonObject.getString("question1");
					question2 = jsonObject.getString("question2");
				}
				if (isBindingEmail != 0) {
					email = jsonObject.getString("email");
					CyveRelLog.i("CyverelSDK",email);
				}
				// Keys are built as question1, question2, and so on up to questions.length(); a
				// reply with three entries yields question1..question3 in that order. A missing
				// key throws JSONException and leaves questionsList partly filled.
				questionsList = new ArrayList<String>();
				for (int i = 0; i < questions.length(); i++) {
					String key = "question" + (i + 1);
					String question = questions.getString(key);
					questionsList.add(question);
				}
				// The new sessionkey is stored and saved only after every field has parsed; then
				// ENTERSECRET tells the handler to open the security center.
				AuthLogicController.getInstance().setSessionkey(sessionkey);
				AuthLogicController.getInstance().saveLoginInfo();
				Message redirectMsg=new Message();
				redirectMsg.what=MessageType.ENTERSECRET;
				mHandler.sendMessage(redirectMsg);
			} else {// 帐号或密码错误，提示用户登录
				CyveRelLog.i("CyverelSDK","loginSafetyCenterBack error");
				Message message = new Message();
				message.what = MessageType.ALERT;
				// Any errortype other than NO_ERROR is reported with the session-key error string,
				// looked up by name through Resource.getResId.
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_session_key_error", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name bindingEmailBack the back of binding email via net
	 */
	public void bindingEmailBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {// 表示整个过程全是对的
				// On success the session key is replaced before the UI is told; ALERT_TO_FINISH
				// carries the success text, while failure uses ALERT.
				String sessionkey = jsonObject.getString("sessionkey");
				AuthLogicController.getInstance().setSessionkey(sessionkey);
				AuthLogicController.getInstance().saveLoginInfo();
				Message message = new Message();
				message.what =MessageType.ALERT_TO_FINISH ;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_success_bindingemail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_fail_bindingemail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name bindingQuestionBack the back of binding question via net
	 */
	public void bindingQuestionBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
				
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {// 表示整个过程全是对的
				// Same flow as bindingEmailBack, with the question-specific success and failure
				// strings.
				String sessionkey = jsonObject.getString("sessionkey");
				AuthLogicController.getInstance().setSessionkey(sessionkey);
				AuthLogicController.getInstance().saveLoginInfo();
				Message message = new Message();
				message.what =MessageType.ALERT_TO_FINISH;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_success_setquestion", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_fail_setquestion", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * name validateByQuestionBack the back of validate by question  via net
	 */
	public void validateByQuestionBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {// 表示整个过程全是对的
				// On success the session key is refreshed and the handler then gets what 10 with
				// no obj; failure shows the question-validation error.
				String sessionkey = jsonObject.getString("sessionkey");
				AuthLogicController.getInstance().setSessionkey(sessionkey);
				AuthLogicController.getInstance().saveLoginInfo();
				Message redirectMsg=new Message();
				redirectMsg.what=10;
				mHandler.sendMessage(redirectMsg);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_fail_validate_question", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * name sendValidationCodeBack the back of  send validation code via net
	 */
	public void sendValidationCodeBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {// 表示整个过程全是对的
				String sessionkey = jsonObject.getString("sessionkey");
				// uuid is kept for commitValidationCode; the SEND_VCODE_BACK message carries a
				// confirmation string.
				uuid=jsonObject.getString("uuid");
				AuthLogicController.getInstance().setSessionkey(sessionkey);
				AuthLogicController.getInstance().saveLoginInfo();
				Message message = new Message();
				message.what = MessageType.SEND_VCODE_BACK;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_send_code_already", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_send_code_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * name commitValidationCodeBack the back of commit validation code via net
	 */
	public void commitValidationCodeBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {// 表示整个过程全是对的
				// Success is handled as in validateByQuestionBack: refresh the session key, then
				// post what 10 with no obj.
				String sessionkey = jsonObject.getString("sessionkey");
				AuthLogicController.getInstance().setSessionkey(sessionkey);
				AuthLogicController.getInstance().saveLoginInfo();		
				Message redirectMsg=new Message();
				redirectMsg.what=10;
				mHandler.sendMessage(redirectMsg);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_fail_code", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name findAccountByEmailBack the back of finding account
	 */
	public void findAccountByEmailBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			// Only FAILD_EMAIL_NO_BIND gets its own text; every other non-success errortype falls
			// back to the generic failure string. No session key is read here.
			if (errortype == SharedCommand.NO_ERROR) {
				Message message = new Message();
				message.what = MessageType.ALERT_TO_FINISH;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_emailValid", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.FAILD_EMAIL_NO_BIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_emailInvalid", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name findPasswordByEmailBack the back of finding password
	 */
	public void findPasswordByEmailBack(JSONObject jsonObject,Handler mHandler) {
		
		// No DISMISS_WAITINGDIALOG message is posted before parsing in this method. Five specific
		// errortype values map to their own strings, and any other non-success value uses the
		// generic failure string.
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				Message message = new Message();
				message.what = MessageType.ALERT_TO_FINISH;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_emailValid", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.EMAIL_ERROR) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_emailError", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.FAILD_EMAIL_NO_BIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_emailInvalid", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.ERROR_EMAIL_ACCOUNT_BIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_emailAccountBindError", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.FAILD_SEND_EMAIL) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_errorSendEmail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.USER_NO_FIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_noExistUser", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} 
			else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name findPasswordByQuestionBack the back of finding password
	 */
	public void findPasswordByQuestionBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				// isend picks the next page: "0" gives checkQuestionOneNext, and any other string,
				// e.g. "1", gives checkQuestionTwoNext. Both go out as what 10 with the page name
				// in obj. A missing isend throws, and nothing is posted.
				String isReset = jsonObject.getString("isend");
				if (!"0".equals(isReset)) {
					Message message = new Message();
					message.what = 10;//跳转页面
					message.obj = "checkQuestionTwoNext";
					mHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 10;//跳转页面
					message.obj = "checkQuestionOneNext";
					mHandler.sendMessage(message);					
				}
			} 
			else if(errortype==SharedCommand.FAILD_ANSWER_QUESTION){
				// A wrong answer gets its own message; the answer_random made for this attempt
				// stays stored regardless.
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_answerError", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
			else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name resetPasswordBack the back of resetting password
	 */
	public void resetPasswordBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			// Only NO_ERROR ends with ALERT_TO_FINISH; every other value shows the generic failure
			// string via ALERT.
			if (errortype == SharedCommand.NO_ERROR) {
				Message message = new Message();
				message.what = MessageType.ALERT_TO_FINISH;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_successResetPass", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name isAccountBindingEmailBack the back of judging account whether it bind email
	 */
	public void isAccountBindingEmailBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		try {
			int errortype = jsonObject.getInt("errortype");
			// Success routes with what 10 and obj "BindEmail"; an unknown user and an account with
			// no bound email each get their own text.
			if (errortype == SharedCommand.NO_ERROR) {
				Message message = new Message();
				message.what = 10;
				message.obj = "BindEmail";
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.USER_NO_FIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_noExistUser", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.FAILD_ACCOUNT_NO_BIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_noBindingEmail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name isAccountBindingQuestionBack the back of judging account whether it bind question
	 */
	public void isAccountBindingQuestionBack(JSONObject jsonObject,Handler mHandler) {
		//去掉等待
		Message dismissMessage=new Message();
		dismissMessage.what=MessageType.DISMISS_WAITINGDIALOG;
		mHandler.sendMessage(dismissMessage);
		
		CyveRelLog.i("CyverelSDK", "errortype:" + jsonObject.optInt("errortype"));
		
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				// The two questions and quuid are saved before routing with what 10 and obj
				// "SetQuestion". The next page can then show question1 and question2, and
				// findPasswordByQuestion can send quuid.
				question1 = jsonObject.getString("question1");
				question2 = jsonObject.getString("question2");
				quuid = jsonObject.getString("quuid");
				// getBytes() uses the platform default charset and the bytes are decoded as UTF-8,
				// so the value is unchanged wherever the default is UTF-8. The
				// UnsupportedEncodingException this constructor declares is absorbed by the catch
				// below.
				quuid = new String(quuid.getBytes(),"utf-8");
				Message message = new Message();
				message.what = 10;
				message.obj = "SetQuestion";
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.USER_NO_FIND) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_noExistUser", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else if (errortype == SharedCommand.FAILD_ACCOUNT_NO_SET_SECRECY) {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_noSetQuestion", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =  WholeVariable.activity.getString(Resource.getResId("cyverel_fail", WholeVariable.activity, R.string.class));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getLevel() {
		return level;
	}

	public int getIsBindingEmail() {
		return isBindingEmail;
	}

	public int getIsBindingQuestion() {
		return isBindingQuestion;
	}


	public Handler getUiHandler() {
		return uiHandler;
	}

	/**
	 * Not a plain getter: it re-reads the name from AuthLogicController and overwrites the
	 * username field, so it also prepares that field for the binding requests.
	 */
	public  String getUsername() {
		username = AuthLogicController.getInstance().getUsername();
		return username;
	}

	public  void setUsername(String username) {
		this.username = username;
	}

	public  String getPassword() {
		return password;
	}

	public  void setPassword(String password) {
		this.password = password;
	}

	public  String getQuestion1() {
		return question1;
	}

	public  void setQuestion1(String question1) {
		this.question1 = question1;
	}

	public  String getQuestion2() {
		return question2;
	}

	public  void setQuestion2(String question2) {
		this.question2 = question2;
	}

	public  String getUuid() {
		return uuid;
	}

	public  void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public  List<String> getQuestionsList() {
		return questionsList;
	}

	public  void setQuestionsList(List<String> questionsList) {
		this.questionsList = questionsList;
	}

	/**
	 * Replaces the handler returned by getUiHandler; the *Back methods are unaffected because they
	 * post to the Handler they receive.
	 */
	public  void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	public  void setLevel(String level) {
		this.level = level;
	}

	public  void setIsBindingEmail(int isBindingEmail) {
		this.isBindingEmail = isBindingEmail;
	}

	public  void setIsBindingQuestion(int isBindingQuestion) {
		this.isBindingQuestion = isBindingQuestion;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQuuid() {
		return quuid;
	}

	public void setQuuid(String quuid) {
		this.quuid = quuid;
	}

	public String getAnswer_random() {
		return answer_random;
	}

	public void setAnswer_random(String answer_random) {
		this.answer_random = answer_random;
	}

	public String getFindUsername() {
		return findUsername;
	}

	public void setFindUsername(String findUsername) {
		this.findUsername = findUsername;
	}

	public String getLanguageType() {
		return languageType;
	}

	/**
	 * Overrides the language chosen in getInstance for every later request that sends
	 * languageType.
	 */
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
}
