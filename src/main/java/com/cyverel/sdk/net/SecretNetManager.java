/*
 * Builds query URLs for the security-center endpoint and hands each one, with the caller's
 * handler, to a background request thread. Every public method reads host and port from the
 * CyveRelStartServer singleton at call time. Each then appends a /Secrecy path with a cmd and
 * action pair from SharedCommand, URL-encodes every caller-supplied value through encode, and
 * appends a fixed version tag. Methods return as soon as the thread is started, and any outcome is
 * delivered only through the CyveRelHandler given to SecretRequestThread or EmailRequestThread.
 * Apart from the lazily created singleton, no state survives between calls.
 */
package com.cyverel.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.thread.EmailRequestThread;
import com.cyverel.sdk.thread.SecretRequestThread;
import com.cyverel.sdk.util.CyveRelLog;

/**
 * 安全中心网络请求管理类
 * 
 */
public class SecretNetManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SecretNetManager instance = null;

	/**
	 * Returns the shared manager, creating it when still null; the manager has no instance fields,
	 * so every instance would build the same URLs.
	 */
	public static SecretNetManager getInstance() {
		if (instance == null) {
			instance = new SecretNetManager();
		}
		return instance;
	}

	/**
	 * String.valueOf turns any value into text, so a null argument becomes the four letters null
	 * before encoding; URLEncoder then applies form encoding, so "a b&c" becomes "a+b%26c". The
	 * catch branch returns the unencoded text, but UTF-8 is a charset every Java platform must
	 * support, so it does not run in practice.
	 */
	private static String encode(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * 登录安全中心
	 * 
	 * @param username
	 * @param proofinfo
	 * @param appID
	 * @param platform
	 * @param language
	 * @param cyverelHandler
	 */
	public void loginSafetyCenter(String username, String proofinfo,
			String appID, String platform, String language,
			CyveRelHandler cyverelHandler) {
		// A fresh buffer is built per call, so concurrent requests share no URL state.
		StringBuffer url = new StringBuffer("http://");
		// Host and port are read when the method runs, so a change in CyveRelStartServer affects
		// the next request built here.
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		// cmd picks the service group and action picks the operation inside it; CMD_CHECK_IDENTITY
		// is also used by resetPassword and both account checks.
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_CHECK_IDENTITY);
		url.append("&action=").append(SharedCommand.CTS_CHECK_IDENTITY);
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&proofinfo=").append(encode(proofinfo));
		url.append("&platform=").append(encode(platform));
		// The version tag is a literal appended without encode, as it needs no escaping.
		url.append("&version=").append("ileadsdk_1");
		url.append("&language=").append(encode(language));
		// The started thread is not kept, so the request cannot be cancelled from here, and the
		// log line below runs before any reply can arrive.
		new SecretRequestThread(url.toString(), cyverelHandler).start();
		CyveRelLog.i("CyverelSDK", "登录安全中心");
	}

	/**
	 * 绑定邮箱
	 * 
	 * @param username
	 * @param email
	 * @param appID
	 * @param platform
	 * @param sessionkey
	 * @param id
	 * @param language
	 * @param cyverelHandler
	 */
	public void bindingEmail(String username, String email, String appID,
			String platform, String sessionkey, String id, String language,
			CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		// Binding, code sending, code committing and both email lookups all share CMD_BIND_EMAIL
		// and differ only in action.
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_BIND_EMAIL);
		url.append("&action=").append(SharedCommand.CTS_BIND_EMAIL);
		url.append("&id=").append(encode(id));
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&email=").append(encode(email));
		url.append("&sessionkey=").append(encode(sessionkey));
		url.append("&version=").append("ileadsdk_1");
		url.append("&language=").append(encode(language));
		// Email actions run on EmailRequestThread and identity or question actions on
		// SecretRequestThread; either way the caller's handler goes to the thread.
		new EmailRequestThread(url.toString(), cyverelHandler).start();
		CyveRelLog.i("CyverelSDK", "绑定邮箱");
	}

	/**
	 * 设置密保
	 * 
	 * @param username
	 * @param firstQ
	 * @param firstA
	 * @param secondQ
	 * @param secondA
	 * @param appID
	 * @param platform
	 * @param sessionkey
	 * @param id
	 * @param cyverelHandler
	 */
	public void bindingQuestion(String username, String firstQ,
			String firstA, String secondQ, String secondA, String appID,
			String platform, String sessionkey, String id,
			CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_SECRECY_QUESTION);
		// Setting and answering questions share CMD_SECRECY_QUESTION; this action stores the two
		// question and answer pairs.
		url.append("&action=").append(SharedCommand.CTS_SET_SECRECY_QUESTION);
		url.append("&id=").append(encode(id));
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&question1=").append(encode(firstQ));
		url.append("&answer1=").append(encode(firstA));
		url.append("&question2=").append(encode(secondQ));
		url.append("&answer2=").append(encode(secondA));
		url.append("&sessionkey=").append(encode(sessionkey));
		url.append("&version=").append("ileadsdk_1");
		// No language parameter is sent for question requests, unlike the login and email
		// requests.
		new SecretRequestThread(url.toString(), cyverelHandler).start();
		CyveRelLog.i("CyverelSDK", "设置密保问题");
	}

	/**
	 * 验证身份,两个问题
	 * 
	 * @param username
	 * @param firstQ
	 * @param firstA
	 * @param secondQ
	 * @param secondA
	 * @param appID
	 * @param platform
	 * @param sessionkey
	 * @param id
	 * @param cyverelHandler
	 */
	public void validateByQuestion(String username, String firstQ,
			String firstA, String secondQ, String secondA, String appID,
			String platform, String sessionkey, String id,
			CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_SECRECY_QUESTION);
		// This action is the only difference from bindingQuestion; both send the same two pairs
		// plus id and sessionkey.
		url.append("&action=").append(SharedCommand.CTS_ANSWER_SECRECY_QUESTION);
		url.append("&id=").append(encode(id));
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&question1=").append(encode(firstQ));
		url.append("&answer1=").append(encode(firstA));
		url.append("&question2=").append(encode(secondQ));
		url.append("&answer2=").append(encode(secondA));
		url.append("&sessionkey=").append(encode(sessionkey));
		url.append("&version=").append("ileadsdk_1");
		new SecretRequestThread(url.toString(), cyverelHandler).start();
		CyveRelLog.i("CyverelSDK", "通过密保问题验证身份,两个问题");
	}

	/**
	 * 通过绑定的邮箱验证身份时，向绑定的邮箱中发送验证码
	 * 
	 * @param username
	 * @param appID
	 * @param platform
	 * @param sessionkey
	 * @param email
	 * @param id
	 * @param language
	 * @param cyverelHandler
	 */
	public void sendValidationCode(String username, String appID,
			String platform, String sessionkey, String email, String id,String language,
			CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_BIND_EMAIL);
		// Asks the server to mail a code to this address; commitValidationCode later submits that
		// code.
		url.append("&action=").append(SharedCommand.CTS_GET_VILIDATAKEY);
		url.append("&id=").append(encode(id));
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&email=").append(encode(email));
		url.append("&sessionkey=").append(encode(sessionkey));
		url.append("&version=").append("ileadsdk_1");
		url.append("&language=").append(encode(language));
		new EmailRequestThread(url.toString(), cyverelHandler).start();
		CyveRelLog.i("CyverelSDK",
				"通过绑定的邮箱验证身份时，向绑定的邮箱中发送验证码");
	}

	/**
	 * 通过绑定的邮箱验证身份时，提交验证码
	 * 
	 * @param uuid
	 * @param code
	 * @param appID
	 * @param platform
	 * @param sessionkey
	 * @param id
	 * @param cyverelHandler
	 */
	public void commitValidationCode(String uuid, String code, String appID,
			String platform, String sessionkey, String id,
			CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_BIND_EMAIL);
		// This step sends no username or email; the request is identified by id, sessionkey and
		// uuid.
		url.append("&action=").append(SharedCommand.CTS_COMMIT_VILIDATAKEY);
		url.append("&id=").append(encode(id));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&sessionkey=").append(encode(sessionkey));
		url.append("&uuid=").append(encode(uuid));
		// The entered code travels under the key icode, not code.
		url.append("&icode=").append(encode(code));
		url.append("&version=").append("ileadsdk_1");
		new SecretRequestThread(url.toString(), cyverelHandler).start();
		CyveRelLog.i("CyverelSDK",
				"通过绑定的邮箱验证身份时，提交验证码");
	}

	/**
	 * 通过邮箱查找账号
	 * 
	 * @param email
	 * @param appId
	 * @param platform
	 * @param language
	 * @param cyverelHandler
	 */
	public void findAccountByEmail(String email, String appId,
			String platform, String language,CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		// This lookup is keyed by email alone, with no username, id or sessionkey, and unlike the
		// first six methods it writes no log line.
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_BIND_EMAIL);
		url.append("&action=").append(SharedCommand.CTS_GET_ACCOUNT_BY_EMAIL);
		url.append("&email=").append(encode(email));
		url.append("&appID=").append(encode(appId));
		url.append("&platform=").append(encode(platform));
		url.append("&version=").append("ileadsdk_1");
		url.append("&language=").append(encode(language));
		new EmailRequestThread(url.toString(), cyverelHandler).start();
	}

	/**
	 * 通过绑定的邮箱找回密码
	 * 
	 * @param username
	 * @param email
	 * @param appID
	 * @param platform
	 * @param language
	 * @param cyverelHandler
	 */
	public void findPasswordByEmail(String username, String email,
			String appID, String platform, String language,CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_BIND_EMAIL);
		// Sends the username and email pair with no id or sessionkey.
		url.append("&action=").append(SharedCommand.CTS_GET_PASSWORD_BY_EMAIL);
		url.append("&username=").append(encode(username));
		url.append("&email=").append(encode(email));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&version=").append("ileadsdk_1");
		url.append("&language=").append(encode(language));
		new EmailRequestThread(url.toString(), cyverelHandler).start();
	}

	/**
	 * 通过密保找回密码
	 * 
	 * @param quuid
	 * @param question
	 * @param username
	 * @param proofinfo
	 * @param appID
	 * @param platform
	 * @param cyverelHandler
	 */
	public void findPasswordByQuestion(String quuid, String question,
			String username, String proofinfo, String appID, String platform,
			CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_SECRECY_QUESTION);
		// Single-question variant; the proof value goes under the key proof, whereas
		// loginSafetyCenter sends its value under proofinfo.
		url.append("&action=").append(SharedCommand.CTS_ANSWER_SECRECY_SINGLE_QUESTION);
		url.append("&quuid=").append(encode(quuid));
		url.append("&username=").append(encode(username));
		url.append("&question=").append(encode(question));
		url.append("&proof=").append(encode(proofinfo));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&version=").append("ileadsdk_1");
		new SecretRequestThread(url.toString(), cyverelHandler).start();
	}

	/**
	 * 重置密码
	 * 
	 * @param quuid
	 * @param proof
	 * @param username
	 * @param appID
	 * @param platform
	 * @param cyverelHandler
	 */
	public void resetPassword(String quuid, String proof, String username,
			String appID, String platform, CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_CHECK_IDENTITY);
		// Sends the same quuid and proof keys as findPasswordByQuestion; no new password appears
		// in this URL.
		url.append("&action=").append(SharedCommand.CTS_RESET_PASSWORD);
		url.append("&quuid=").append(encode(quuid));
		url.append("&username=").append(encode(username));
		url.append("&proof=").append(encode(proof));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&version=").append("ileadsdk_1");
		new SecretRequestThread(url.toString(), cyverelHandler).start();
	}

	/**
	 * 查询账号是否绑定了邮箱
	 * 
	 * @param username
	 * @param appID
	 * @param platform
	 * @param cyverelHandler
	 */
	public void isAccountBindingEmail(String username, String appID,
			String platform, CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_CHECK_IDENTITY);
		// The two account checks differ only in action; both send just username, appID and
		// platform, with no session.
		url.append("&action=").append(SharedCommand.CTS_CHECK_ACCOUNT_EMAIL);
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&version=").append("ileadsdk_1");
		new SecretRequestThread(url.toString(), cyverelHandler).start();
	}

	/**
	 * 查询账号是否绑定了密保问题
	 * 
	 * @param username
	 * @param appID
	 * @param platform
	 * @param cyverelHandler
	 */
	public void isAccountBindingQuestion(String username, String appID,
			String platform, CyveRelHandler cyverelHandler) {
		StringBuffer url = new StringBuffer("http://");
		url.append(CyveRelStartServer.getInstance().getHost()).append(":")
				.append(CyveRelStartServer.getInstance().getPort());
		url.append("/Secrecy?cmd=").append(SharedCommand.CMD_CHECK_IDENTITY);
		// Asks whether security questions are set, using the same parameters as
		// isAccountBindingEmail.
		url.append("&action=").append(SharedCommand.CTS_CHECK_ACCOUNT_SECRECY);
		url.append("&username=").append(encode(username));
		url.append("&appID=").append(encode(appID));
		url.append("&platform=").append(encode(platform));
		url.append("&version=").append("ileadsdk_1");
		new SecretRequestThread(url.toString(), cyverelHandler).start();
	}
}
