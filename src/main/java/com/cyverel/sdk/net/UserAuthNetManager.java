/*
 * Builds query strings for the /UserAuth endpoint (first launch, device user lists, registration,
 * account and password changes, the two-step login, logout and user info) and passes each one to
 * sendMessage. Every builder starts with cmd and action from SharedCommand, then appends its own
 * parameters exactly as passed. sendMessage has two paths. If CyveRelStartServer already holds the
 * server info, it starts a RequestThread against that host and port. Otherwise it queues the
 * request in the onStartServerSuccess chain, shows a waiting dialog and asks for the server info.
 * Queued requests go out only when checkHandle is called, and results reach callers only through
 * the CyveRelHandler they pass in.
 */
package com.cyverel.sdk.net;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.StartServerStatus;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.thread.RequestThread;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class UserAuthNetManager {

	/**
	 * Created lazily by getInstance. The null check has no locking, so the single instance relies
	 * on calls coming from one thread.
	 */
	private static UserAuthNetManager instance = null;

	private UserAuthNetManager() {
	}

	/**
	 * Returns the shared manager. It holds the pending-request chain, so every caller must use
	 * this one instance.
	 */
	public static UserAuthNetManager getInstance() {
		if (instance == null) {
			instance = new UserAuthNetManager();
		}
		return instance;
	}

	/**
	 * 第一次开启游戏
	 * 
	 * @param appID
	 * @param pkgname
	 * @param epid
	 * @param cyverelHandler
	 */
	public void setFirstOpenApp(String appID, String pkgname, String epid,
			CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_FIRST_OPEN_APP);
		uri.append("&action=").append(SharedCommand.CTS_SAVE_FIRST_OPEN_APP);
		uri.append("&appID=").append(appID);
		uri.append("&pkgname=").append(pkgname);
		uri.append("&epid=").append(epid);

		sendMessage(uri.toString(), cyverelHandler);

		// The log line is written right after sendMessage returns. The request itself runs on its
		// own thread or waits in the chain, so this line does not mean it has completed.
		CyveRelLog.i("CyverelSDK", "第一次启动 应用程序 往服务器发送uri:" + uri);
	}

	/**
	 * 获取用户列表
	 * 
	 * @param platform
	 * @param deviceId
	 * @param cyverelHandler
	 */
	public void ObtainUsersList(String platform, String deviceId,
			CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_MOBILE_IDENTIFI);
		uri.append("&action=").append(SharedCommand.CTS_MOBILE_GET_IDENTIFIS);
		uri.append("&platform=").append(platform);
		// systype is the fixed value "android" for both device-list calls. Only platform and
		// equipmentid change between callers.
		uri.append("&systype=").append("android");
		uri.append("&equipmentid=").append(deviceId);

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 保存用户
	 * 
	 * @param platform
	 * @param deviceId
	 * @param username
	 * @param cyverelHandler
	 */
	public void saveUserToServer(String platform, String deviceId,
			String username, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_MOBILE_IDENTIFI);
		uri.append("&action=").append(SharedCommand.CTS_MOBILE_SAVE_IDENTIFI);
		uri.append("&username=").append(username);
		uri.append("&platform=").append(platform);
		uri.append("&systype=").append("android");
		uri.append("&equipmentid=").append(deviceId);

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 注册用户
	 * 
	 * @param username
	 * @param password
	 * @param rc_random
	 * @param appID
	 * @param appkey
	 * @param cyverelHandler
	 */
	public void RegisterAccount(String username, String password,
			int rc_random, String appID, String appkey,
			CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_ACCOUNT_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_REGISTER);
		// Username and password are appended without encoding. Any '&' or '=' in these values
		// becomes part of the query structure.
		uri.append("&username=").append(username).append("&password=")
				.append(password);
		uri.append("&rc_random=").append(rc_random).append("&appID=")
				.append(appID);
		// Apart from RequestLogin, which can take it from a parameter, platform is fixed to "ilgp"
		// here and in the other account and login builders. LoginProof is different: it sends
		// whatever platform it is given.
		uri.append("&platform=").append("ilgp");
		uri.append("&appKey=").append(appkey);
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 改密码
	 * 
	 * @param username
	 * @param appID
	 * @param sessionkey
	 * @param proofinfo
	 * @param cyverelHandler
	 */
	public void ChangePassword(String username, String appID,
			String sessionkey, String proofinfo, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_ACCOUNT_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_CHANGE_PASSWORD);
		uri.append("&username=").append(username);
		uri.append("&appID=").append(appID);
		uri.append("&sessionkey=").append(sessionkey);
		uri.append("&proofinfo=").append(proofinfo);
		uri.append("&platform=").append("ilgp");
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 改账号
	 * 
	 * @param proofinfo
	 * @param appID
	 * @param sessionkey
	 * @param cyverelHandler
	 */
	public void ChangeUsername(String proofinfo, String appID,
			String sessionkey, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_ACCOUNT_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_CHANGE_USERNAME);
		uri.append("&proofinfo=").append(proofinfo);
		uri.append("&appID=").append(appID);
		uri.append("&sessionkey=").append(sessionkey);
		uri.append("&platform=").append("ilgp");
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 改账号密码
	 * 
	 * @param proofinfo
	 * @param appID
	 * @param sessionkey
	 * @param cyverelHandler
	 */
	public void ChangeUsernamePassword(String proofinfo, String appID,
			String sessionkey, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_ACCOUNT_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_CHANGE_USERNAMEPASSWORD);
		uri.append("&proofinfo=").append(proofinfo);
		uri.append("&appID=").append(appID);
		uri.append("&sessionkey=").append(sessionkey);
		uri.append("&platform=").append("ilgp");
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 请求登录
	 * 
	 * @param username
	 * @param appID
	 * @param appKey
	 * @param platform
	 * @param cyverelHandler
	 */
	public void RequestLogin(String username, String appID, String appKey,
			String platform, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_LOGIN_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_LOGIN_CHALLENGE);
		uri.append("&username=").append(username);
		uri.append("&appID=").append(appID);
		// A null or empty platform falls back to "ilgp". For example, RequestLogin("u", "7", "k",
		// "", h) sends "&platform=ilgp".
		if (platform == null || platform.equals("")) {
			platform = "ilgp";
		}
		uri.append("&platform=").append(platform);
		uri.append("&appKey=").append(appKey);
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 校验
	 * 
	 * @param username
	 * @param appID
	 * @param proofinfo
	 * @param platform
	 * @param isauto
	 * @param cyverelHandler
	 */
	public void LoginProof(String username, String appID, String proofinfo,
			String platform, boolean isauto, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_LOGIN_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_LOGIN_PROOF);
		uri.append("&username=").append(username).append("&appID=")
				.append(appID);
		// The boolean is written as a digit. For example, isauto true gives "&isauto=1" and false
		// gives "&isauto=0".
		uri.append("&proofinfo=").append(proofinfo).append("&isauto=");
		if (isauto)
			uri.append(1);
		else
			uri.append(0);

		uri.append("&platform=").append(platform);
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 自动登录校验
	 * 
	 * @param username
	 * @param appID
	 * @param proofinfo
	 * @param isauto
	 * @param sessionkey
	 * @param cyverelHandler
	 */
	public void AutoLoginProof(String username, String appID,
			String proofinfo, boolean isauto, String sessionkey,
			CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_LOGIN_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_AUTO_LOGIN_PROOF);
		uri.append("&username=").append(username);
		uri.append("&appID=").append(appID);
		uri.append("&proofinfo=").append(proofinfo);
		uri.append("&sessionkey=").append(sessionkey);
		uri.append("&isauto=");
		if (isauto)
			uri.append(1);
		else
			uri.append(0);
		uri.append("&platform=").append("ilgp");
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 发送退出登录请求
	 * 
	 * @param username
	 * @param proofinfo
	 * @param cyverelHandler
	 */
	public void Logout(String username, String proofinfo,
			CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_LOGIN_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_LOGOUT);
		uri.append("&username=").append(username).append("&proofinfo=")
				.append(proofinfo);
		uri.append("&platform=").append("ilgp");
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param openID
	 * @param cyverelHandler
	 */
	public void GetUserInfo(int openID, CyveRelHandler cyverelHandler) {
		StringBuffer uri = new StringBuffer("");
		uri.append("/UserAuth?cmd=").append(SharedCommand.CMD_GAME_ACCOUNT_AUTH);
		uri.append("&action=").append(SharedCommand.CTS_USER_GET_USERINFO);
		// openID is an int, so the parameter is always numeric. For example, 42 gives
		// "&openID=42".
		uri.append("&openID=").append(openID);
		uri.append("&version=").append("ileadsdk_1");

		sendMessage(uri.toString(), cyverelHandler);
	}

	/**
	 * Head of a chain of deferred sends built while the server info is missing. Each link runs the
	 * link queued before it, then sends its own request.
	 */
	public OnStartServerSuccess onStartServerSuccess = null;

	public void sendMessage(final String uri, final CyveRelHandler cyverelHandler) {
		// Only the RequestSuccess status counts as ready. Any other status, including one still in
		// progress, takes the queuing branch.
		if (StartServerStatus.RequestSuccess.equals(CyveRelStartServer
				.getInstance().getServerStatus())) {

			// The chain is set to null before the direct send. Any links still queued at this
			// point are dropped rather than run.
			onStartServerSuccess = null;

			StringBuffer url = new StringBuffer("http://");
			url.append(CyveRelStartServer.getInstance().getHost()).append(":")
					.append(CyveRelStartServer.getInstance().getPort());
			url.append(uri);

			RequestThread requestThread = new RequestThread(url.toString(),
					cyverelHandler);
			// Sends on a new thread, so this method returns at once. The response reaches
			// cyverelHandler from RequestThread.
			requestThread.start();
		} else {

			// Reads WholeVariable.activity, which CyveRelSDK.init sets, so init must run before
			// any request can take this branch.
			String message = WholeVariable.activity.getString(Resource.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
			MultiplexingComponent.getInstance().showWaitingDialog(
					cyverelHandler.getContext(), message);

			// 服务器信息获取成功后再发送请求，先发送之前等待的请求
			final OnStartServerSuccess waiting = onStartServerSuccess;
			// Host and port are read when the link runs, not when it is queued, so the URL uses
			// the server info fetched in the meantime.
			onStartServerSuccess = new OnStartServerSuccess() {

				@Override
				public void onStartServerSuccess() {
					if (waiting != null) {
						waiting.onStartServerSuccess();
					}

					StringBuffer url = new StringBuffer("http://");
					url.append(CyveRelStartServer.getInstance().getHost())
							.append(":")
							.append(CyveRelStartServer.getInstance().getPort());
					url.append(uri);

					RequestThread requestThread = new RequestThread(
							url.toString(), cyverelHandler);
					requestThread.start();

				}
			};

			// Each queued request starts its own fetch of the main server info. No check stops a
			// second fetch while one is already running.
			CyveRelStartServer.getInstance().getMainServerInfo(cyverelHandler);

		}
	}

	/**
	 * Runs the whole pending chain once, oldest request first, and then clears it. Nothing is sent
	 * if the chain is empty.
	 */
	public void checkHandle() {
		if (onStartServerSuccess != null) {
			onStartServerSuccess.onStartServerSuccess();
			// Clearing the chain after it runs stops a later call from sending the same requests
			// again.
			onStartServerSuccess = null;
		}
	}
}
