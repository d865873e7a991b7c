/*
 * Keeps the state of the one active account and drives every account flow: register, login,
 * auto-login, third-party login, logout, password and username change, and upgrading a guest to a
 * full account. Each request method builds its payload and passes it to UserAuthNetManager with a
 * CyveRelHandler. Names are RC4-encrypted under a fixed key literal, passwords are MD5 hashes, and
 * the app key is MD5-hashed and then RSA-encrypted. The matching "Back" method reads the JSON
 * reply, updates the fields, rewrites the "users" JSON array in the "user" SharedPreferences and
 * posts Messages to the handler. Login takes two round trips: LoginRequest asks for a session key,
 * and LoginRequestBack stores it and calls Login, which sends a proof built from it. The fields
 * carry state from each request to its reply, and WholeVariable.activity must be set before any
 * method that reaches preferences, resources or system services runs.
 */
package com.cyverel.sdk.controller;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.net.UserAuthNetManager;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.cyverel.sdk.util.RSAEncrypt;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared controller whose fields are read and written by both the request methods and their
 * reply handlers, so a reply always acts on whatever values the last request left behind.
 */
public class AuthLogicController {
	/**
	 * Created on the first getInstance call and then reused, so every caller sees the same account
	 * state.
	 */
	private static AuthLogicController instance = null;
	private int openID;
	private String appID;
	/**
	 * A guest uses guestname and guestPassword, and a regular account uses username and password.
	 * isGuest picks which pair the request methods read.
	 */
	private String guestname;
	private String guestPassword;
	private String username;
	/**
	 * Normally the MD5 hash of the typed password, never the plain text. It also serves as the RC4
	 * key that decrypts sessionkey.
	 */
	private String password;
	private boolean isGuest;
	private boolean isAuto;
	private boolean isKeepPwd;
	private boolean isDelete;
	/**
	 * Kept exactly as the server sent it, still RC4-encrypted under the password hash. Each method
	 * that needs the plain key decrypts a local copy.
	 */
	private String sessionkey;
	/**
	 * Set by ChangeUsername and ChangeUsernamePassword, and read by their reply handlers once the
	 * server confirms.
	 */
	private String newUsername;
	private String oldPwd;
	private String newPwd;
	private String appKey;
	private Boolean isBind = false;
	private Boolean isSet = false;
	private Boolean isTip = true;
	private Boolean isGuestTip = true;
	private Boolean isFirst = true;
	private String proof;
	private String uuid;
	private String uuidProof;
	private String platform;
	/**
	 * Moves from UNLogin to LoginRequest to Logined or GuestLogined, and LogoutBack sets it back
	 * to UNLogin.
	 */
	private LoginStatus loginStatus = LoginStatus.UNLogin;
	private Boolean isLogoutPushLoginView = false;
	/**
	 * Optional. ObtainUsersListBack posts UPDATA to it only when it is not null.
	 */
	private Handler loginActivityHandler;
	/**
	 * Numeric account id decrypted from the "id" field of a successful login or auto-login reply.
	 * Guests leave it unchanged.
	 */
	private int ID;
	/**
	 * Modulus for the reminder flags: every fourth login turns the tip off, for example counts 4
	 * and 8.
	 */
	private final static int STEP=4;
	private AuthLogicController(){
	}
	
	public static AuthLogicController getInstance(){
		if(instance == null){
			instance = new AuthLogicController();
		}
		return instance;
	}
	
	/**
	 * Loads the last stored user into the fields. Password and session key are restored only when
	 * that user kept them, and otherwise the fields keep their earlier values.
	 */
	public void initLocalData(){
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		String json = sharedPre.getString("users", "[]");
		
		CyveRelLog.i("CyverelSDK", json);
		User lastUser = JSONOperate.getInstance().getLastUser(json);
		isAuto = lastUser.getIsAuto();
		isKeepPwd = lastUser.getIsKeepPwd();
		username = lastUser.getUsername();
				
		CyveRelLog.i("CyverelSDK", "initLocalData restUnlogin");

				// AutoLogin needs both this password and the session key, so auto-login works only
				// for a user saved with both flags set.
				if(isKeepPwd){
					password = lastUser.getPassword();
				}
				
				if(isAuto){
					sessionkey = lastUser.getSessionkey();
				}
			

		}
		
	/**
	 * 设置用户数据
	 * @param _username
	 * @param _password
	 * @param _isAuto
	 * @param _isKeepPwd
	 */
	public void setUserData(String _username, String _password, boolean _isAuto, boolean _isKeepPwd){
	  // Guest or regular is decided from the name alone. A guest call changes only the guest pair
	  // and leaves the isAuto and isKeepPwd flags untouched.
	  isGuest = Validation.isGuest(_username);
	  if(isGuest == true){
		   guestname=_username;
		   guestPassword=MD5Encrypt.MD5(_password);
	  }else{
		  username = _username;
	      password = MD5Encrypt.MD5(_password);
	      isAuto = _isAuto;
	      isKeepPwd = _isKeepPwd;
	      
			SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
			String userJson = sharedPre.getString("users", "[]");
			// Looks up the stored record for this name so that a remembered password can be
			// compared with what was typed.
			User user = JSONOperate.getInstance().getUserByUsername(userJson, _username);
	      
		      // When the typed value equals the stored remembered value, that value is used as is.
		      // Without this branch it would be hashed a second time and no longer match the
		      // stored hash.
		      if(user.getIsKeepPwd() && user.getPassword()!=null && user.getPassword().equals(_password)){
		    	  password = _password;   //如果当前用户记住密码而且原用户的密码是明文直接使用当前用户的密码
		      }
	      }
		}
	   

  	/**
  	 * 保存第一次打开应用记录
  	 */
 	public void saveFirstOpenApp(Activity activity){
 		// The flag defaults to true. Only saveFirstOpenAppBack clears it, so the report is sent
 		// again on every call until the server acknowledges one.
 		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
  		Boolean isFirstOpen=sharedPre.getBoolean("isFirstOpen", true);
		if(isFirstOpen)
		{
			CyveRelHandler cyverelHandler = new CyveRelHandler(activity) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			
			String channel="";
			 try {
			      ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			       // The channel is read as a string first. A numeric meta-data value is not a
			       // String, so the code falls back to getInt, which gives 0 when the key is
			       // absent.
			       channel = info.metaData.getString("com.cyverel.sdk.channel");
			      if(channel==null)
			    	  channel = info.metaData.getInt("com.cyverel.sdk.channel")+"";
			         
			 } catch (Exception e) {
			     // Any failure here, such as missing meta-data, sends the literal text "null" as
			     // the channel instead of aborting the report.
			     channel="null";
			     e.printStackTrace();
			 } 
			 CyveRelLog.i("CyverelSDK", "channel:"+channel);
			 
			// Joins package name and channel with an underscore before Base64, for example
			// "com.example.game_7".
			String pkgname = new BASE64Encoder().encode((activity.getPackageName()+"_"+channel).getBytes());  //渠道信息
			String epid=new BASE64Encoder().encode(getDeviceId().getBytes());
			UserAuthNetManager.getInstance().setFirstOpenApp(appID, pkgname,epid,cyverelHandler);
		}
	}

	/**
	 * 取得最近登录账号列表
	 */
	public void ObtainUsersList(Activity activity) {
  		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		String json = sharedPre.getString("users", "[]");
		// The first-open report is attempted on every call, before the check for stored users.
		saveFirstOpenApp(WholeVariable.activity); //保存渠道下app安装第一次启动
	
		// When accounts are already stored, the only step is getPlatform, which fills in the
		// default platform. Only an empty list asks the server for names tied to this device.
		if(!"[]".equals(json))  {    //存在这个用户账号了
			 getPlatform();//将平台信息保存
        }
		else{
			String epid=getDeviceId();
			CyveRelHandler cyverelHandler = new CyveRelHandler(activity) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			// The reply is handled by ObtainUsersListBack, which merges the returned names into
			// the stored list.
			UserAuthNetManager.getInstance().ObtainUsersList(getInstance().getPlatform(),epid,cyverelHandler);
		}
	}
		
	/**
	 * 用户注册后保存用户名到虚拟账号
	 */
	public void saveUserToServer() {
		// Guests are never reported. Only a regular username, RC4-encrypted under the fixed key,
		// is sent with the device id and platform.
		if(!isGuest){
			String epid=getDeviceId();
			CyveRelHandler cyverelHandler = new CyveRelHandler(WholeVariable.activity) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			String rc4_username=RC4_java.encry_RC4(username,"cyverel");
			UserAuthNetManager.getInstance().saveUserToServer(getInstance().getPlatform(),epid,rc4_username,cyverelHandler);
		}
		}
    /**
	 * 登陆请求
	 */
	public void LoginRequest(CyveRelHandler cyverelHandler) {
        // The status changes before encryption is tried. If an exception is caught below, no
        // request goes out and the status stays LoginRequest.
        getInstance().setLoginStatus(LoginStatus.LoginRequest);
		try {
			String secAppKeyStr = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(appKey));
			String rc4_username="";
			if(isGuest)
			{
				rc4_username=RC4_java.encry_RC4(guestname,"cyverel");
			}else{
				rc4_username=RC4_java.encry_RC4(username,"cyverel");
			}
			// First step of login. LoginRequestBack stores the returned session key and then calls
			// Login.
			UserAuthNetManager.getInstance().RequestLogin(rc4_username, appID, secAppKeyStr, platform, cyverelHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆
	 */
	public void Login(CyveRelHandler cyverelHandler) {
		// Needs the sessionkey stored by LoginRequestBack, and the password hash set by
		// setUserData, Register or TPLogin.
		String _sessionkey="";
		String md5_password_f="";
		String md5_password_b="";
		String rc4_username="";
		if(isGuest)
		{
			// The server's session key is decrypted with the password hash as the RC4 key.
			_sessionkey=RC4_java.decry_RC4(sessionkey, guestPassword);
			// Splits the hash in half: a 32-character hash gives characters 0 to 15 as the front
			// half and 16 to 31 as the back half.
			md5_password_f = guestPassword.substring(0, guestPassword.length()/2);
		    md5_password_b = guestPassword.substring(guestPassword.length()/2,guestPassword.length());
		    rc4_username=RC4_java.encry_RC4(guestname,"cyverel");
		}else{
			_sessionkey=RC4_java.decry_RC4(sessionkey, password);
			md5_password_f = password.substring(0, password.length()/2);
		    md5_password_b = password.substring(password.length()/2,password.length());
		    rc4_username=RC4_java.encry_RC4(username,"cyverel");
		}
		// The proof uses both halves: the plain session key is RC4-encrypted under the front half,
		// the back half is appended, and the result is hashed. Only this digest is sent, not the
		// password hash.
		String proofinfo = RC4_java.encry_RC4(_sessionkey,md5_password_f);
		String secret = MD5Encrypt.MD5(proofinfo + md5_password_b);
		UserAuthNetManager.getInstance().LoginProof(rc4_username, appID, secret, platform,isAuto,cyverelHandler);// 提交服务器
	}
    

	/**
	 * 第三方平台自动登录
	 */
	public void TPLogin(String id,String platform ,CyveRelHandler cyverelHandler) {
		// The third-party id is both the username and, once hashed, the password, so Login can
		// build its proof without any user input.
		this.username = id;
		this.password = MD5Encrypt.MD5(id);
		// The parameter has the same name as the field, so the field must be written through this.
		// Unlike LoginRequest, the login status is not changed here.
		this.platform=platform;
		isGuest = false;
		try {
			String secAppKeyStr = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(appKey));
			String rc4_username = RC4_java.encry_RC4(username,"cyverel");
			UserAuthNetManager.getInstance().RequestLogin(rc4_username, appID, secAppKeyStr, platform, cyverelHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 */
	public void Register(String _username, String _password, CyveRelHandler cyverelHandler) {
		
		// 从固定字符池中随机截取 10 位作为 RC4 密钥，起始位置随请求发送
		String tmprckey = "SJ4E9HO0FXDIK3PU9YJAKW5LRQMJNDA3S8M3XC4JMH9CT5LKY82130AQGZENWPUI7BFR6UAVQ8C76H2EY50DZ3LSOGTFKBXPJA19UINWM4R78NZGPWIRLVKY6TDQ12B5Q69Z2SEHPOVT1DBVHWFNE0GQLTR52OZ7CA41M6JI8MBYC43FTKU6Z9GCORXVL4178IW0HSEF";
		// Math.random is below 1, so the start ranges from 0 to length minus 11 after truncation.
		// The 10-character substring therefore always fits inside the pool.
		int rc_random =(int)(Math.random() *(tmprckey.length()-10));
		String rc_key=tmprckey.substring(rc_random, rc_random+10);
		
	   //将游戏秘钥加密
		String secAppKeyStr = RSAEncrypt.getInstance().encrypt(MD5Encrypt.MD5(appKey));
		String pwd_rc4 ="";
		String rc4_username ="";
		// Sets isGuest and the matching name and hash now, because RegisterBack and the
		// LoginRequest it starts read these fields.
		if(Validation.isGuest(_username)==true){
			isGuest=true;
			guestname=_username;
			guestPassword=MD5Encrypt.MD5(_password);
			// The hash is RC4-encrypted under the random slice and then RSA-encrypted. The request
			// carries the start index, not the slice.
			pwd_rc4 = RC4_java.encry_RC4(guestPassword, rc_key);
			rc4_username=RC4_java.encry_RC4(guestname,"cyverel");
		}else{
			isGuest=false;
			this.username = _username;
			this.password = MD5Encrypt.MD5(_password);
			pwd_rc4 = RC4_java.encry_RC4(password, rc_key);
			rc4_username=RC4_java.encry_RC4(username,"cyverel");
		}
		String pwd_rsa = RSAEncrypt.getInstance().encrypt(pwd_rc4);
	 	UserAuthNetManager.getInstance().RegisterAccount(rc4_username, pwd_rsa,rc_random, appID, secAppKeyStr,cyverelHandler);
	}

	/**
	 * 自动登陆
	 */
	public void AutoLogin(Context context,CyveRelHandler cyverelHandler) {
		// Always uses the regular username and password pair, with the same halving and proof
		// steps as Login. Unlike Login, it also sends the MD5 of the still-encrypted stored
		// session key.
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		String md5_password_f = password.substring(0, password.length()/2);
	    String md5_password_b = password.substring(password.length()/2,password.length());
		String proofinfo = RC4_java.encry_RC4(_sessionkey,md5_password_f);
		String secret = MD5Encrypt.MD5(proofinfo + md5_password_b);
		String rc4_username = RC4_java.encry_RC4(username,"cyverel");
		UserAuthNetManager.getInstance().AutoLoginProof(rc4_username, appID, secret, isAuto, MD5Encrypt.MD5(sessionkey), cyverelHandler);//提交给服务器
	}

	/**
	 * 注销
	 */
	public void Logout( CyveRelHandler cyverelHandler) {
		// The app id is sent in the proof position, with no session-derived value.
		String _proofinfo=appID;
		String rc4_username="";
		// The username sent depends on isGuest, so it must still describe the signed-in account.
		if(isGuest)
		{
			rc4_username=RC4_java.encry_RC4(guestname,"cyverel");
		}else{
			rc4_username = RC4_java.encry_RC4(username,"cyverel");
		}
		UserAuthNetManager.getInstance().Logout(rc4_username,_proofinfo, cyverelHandler);
	}

	/**
	 * 修改密码
	 */
	public void ChangePassword(String _pwd, String _newPwd,CyveRelHandler cyverelHandler) {
		// Both passwords are hashed, and newPwd is kept in the field so that ChangePasswordBack
		// can adopt it after success.
		this.oldPwd = MD5Encrypt.MD5(_pwd);
		this.newPwd = MD5Encrypt.MD5(_newPwd);
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		
		// The server receives the two hashes joined by a comma, RC4-encrypted under the plain
		// session key, plus the MD5 of that key.
		String _pwdinfo = oldPwd + "," + newPwd;
		
		String _proofinfo = RC4_java.encry_RC4(_pwdinfo, _sessionkey);
		String rc4_username = RC4_java.encry_RC4(username,"cyverel");
		UserAuthNetManager.getInstance().ChangePassword(rc4_username, appID, MD5Encrypt.MD5(_sessionkey), _proofinfo,cyverelHandler);
	}

	/**
	 * 修改用户名
	 */
	public void ChangeUsername(String _username, CyveRelHandler cyverelHandler) {
		// The session key is decrypted only so that its MD5 can be sent. The rename itself goes as
		// "old,new" under the fixed RC4 key.
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		this.newUsername = _username;
		String rc4_proof = RC4_java.encry_RC4(username + "," + newUsername,"cyverel");
		UserAuthNetManager.getInstance().ChangeUsername(rc4_proof, appID, MD5Encrypt.MD5(_sessionkey),cyverelHandler);
	}
	   /**
     * 游客转正
     */
	public void ChangeUsernamePassword(String _username,String _newPwd,CyveRelHandler cyverelHandler){
		// Used while signed in as a guest, so the guest hash decrypts the session key. The proof
		// is "guestname,newname,newhash" under the fixed key.
		String _sessionkey = RC4_java.decry_RC4(sessionkey, guestPassword);
		this.newUsername = _username;
		newPwd = MD5Encrypt.MD5(_newPwd);
		String rc4_proof = RC4_java.encry_RC4(guestname + "," + newUsername + "," + newPwd,"cyverel");
		UserAuthNetManager.getInstance().ChangeUsernamePassword(rc4_proof, appID, MD5Encrypt.MD5(_sessionkey), cyverelHandler);
	}
	public void GetUserInfo(CyveRelHandler cyverelHandler) {
		// openID is set only by a successful login or auto-login reply. Before that it holds its
		// default of 0.
		UserAuthNetManager.getInstance().GetUserInfo(openID, cyverelHandler);
	}

		public void saveFirstOpenAppBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		try {
			// This reply is checked by "action", not "errortype". A reply without that key throws
			// JSONException and leaves the flag set.
			int action = jsonObject.getInt("action");
			if (action == SharedCommand.STC_SAVE_FIRST_OPEN_APP_BACK) {
				SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
				Editor editor = sharedPre.edit();
				editor.putBoolean("isFirstOpen", false);
				editor.commit(); 
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	 ///////////////////////////////////////////////////////////////////////服务器返回

	public void ObtainUsersListBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
				Editor editor = sharedPre.edit();
				// The split counts entries in the text form of the object: {"a":"t1","b":"t2"}
				// gives two pieces. More than one piece clears isFirst.
				String[] forLength=jsonObject.getString("newusernamelist").split(",");
				// The reply maps each username to its last login time, and the two arrays receive
				// them in iteration order.
				JSONObject newUsernameList=jsonObject.getJSONObject("newusernamelist");
				Iterator<String> iterator=newUsernameList.keys();
			    String[] usernames =new String[newUsernameList.length()]; //用户姓名
			    String[] lastLoginTimes=new String[newUsernameList.length()]; //用户姓名的最后登陆时间
			    int  i=0;
			    if(forLength.length>1){
		     		isFirst=false;
				}
				while (iterator.hasNext())
			   {
					String username=iterator.next();
					String lastLoginTime=newUsernameList.getString(username);
					usernames[i]=username;
					lastLoginTimes[i]=lastLoginTime;
				   i++;
				 }
				//实现按最后登陆时间升序排序。
				String temp="";
				// A bubble sort on the times that swaps names in the same step, so each name stays
				// with its time. For example, times "3","1","2" end up as "1","2","3". The
				// comparison is on strings, so it is chronological only for same-width time text.
				for (int k = lastLoginTimes.length-1; k > 0; k--)
				{ 
					  for (int j = 0; j < k; j++) {
						   if (lastLoginTimes[j+1].compareTo(lastLoginTimes[j])<0) {
							    temp = lastLoginTimes[j];
							    lastLoginTimes[j]=lastLoginTimes[j+1];
						        lastLoginTimes[j+1]=temp;
						        temp=usernames[j];
						        usernames[j]=usernames[j+1];
						        usernames[j+1]=temp;
						 }
					}
			    }
				
				String userJsonOld = sharedPre.getString("users", "[]");
				// The sorted names are merged into the stored list by JSONOperate, and the result
				// replaces the "users" value.
				String userJsonNew = JSONOperate.getInstance().saveUser(userJsonOld, usernames);
				CyveRelLog.i("CyverelSDK", "userJsonNew="+userJsonNew);
				
				editor.putString("users", userJsonNew);
				editor.commit();
				Message message = new Message();
				message.what = MessageType.UPDATA;
				if(loginActivityHandler!=null){
				loginActivityHandler.sendMessage(message);
				}
			}
			else{
				CyveRelLog.i("getusers", "ObtainUsersList failed");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveUserToServerBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				CyveRelLog.i("saveUserToServer", "saveUserToServer suc");
			}
			else{
				CyveRelLog.i("saveUserToServer", "saveUserToServer failed");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void LoginRequestBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");
			
			if (errortype == SharedCommand.NO_ERROR) {
				// The session key is stored still encrypted, which is the form Login decrypts
				// from.
				sessionkey = jsonObject.getString("sessionkey");// 直接放在本地,不用解析
				Login(cyverelHandler);
			} else if(errortype==SharedCommand.USERNAME_NOT_EXISTS && isGuest==false){
				Message dismissMessage = new Message();
				dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG;
				cyverelHandler.sendMessage(dismissMessage);
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_userNotExist", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
			}
			else {
				Message dismissMessage = new Message();
				dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG;
				cyverelHandler.sendMessage(dismissMessage);
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialgo_unknownError", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void LoginBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
		    // The waiting dialog is dismissed before the error code is read, so it closes on
		    // success and failure alike.
		    Message dismissMessage = new Message();
		    dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG; 
		    cyverelHandler.sendMessage(dismissMessage);
			
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				// Guests are switched to GuestLogined a few lines below, so this value lasts only
				// for regular accounts.
				getInstance().setLoginStatus(LoginStatus.Logined);
				openID = jsonObject.getInt("openID");
				// Replaces the session key with the new one from this reply. Later decrypts, such
				// as the one for "id", use this new value.
				sessionkey = jsonObject.getString("sessionkey");
				proof = jsonObject.getString("proof");
				uuid = jsonObject.getString("uuid");
				uuidProof = jsonObject.getString("uuidProof");
				CyveRelLog.i("CyverelSDK", "openID:"+openID+",proof:"+proof+",uuid:"+uuid+",uuidProof:"+uuidProof);
				
				isBind = jsonObject.getInt("isBind") == 0 ? false : true;
				isSet = jsonObject.getInt("isSet") == 0 ? false : true;
				
				if(isGuest==false){
					// The count is incremented before the check, so the tip turns off on the
					// fourth, eighth and later multiples. For example, count 5 gives 5 % 4 = 1, so
					// the tip stays on. When the account is bound or set, isTip keeps its previous
					// value.
					addLoginCount();
					if(isBind==false && isSet==false){
						isTip = (getLoginCount())%STEP==0?false:true;
					}
	   	            CyveRelLog.i("CyverelSDK", "adfasdfasdf:"+isSet);
				}
 	            
				if (isGuest) {
						getInstance().setLoginStatus(LoginStatus.GuestLogined);
						Message guestLoginMsg=new Message();
						guestLoginMsg.what=MessageType.GUEST_LOGIN_BACK;
						cyverelHandler.sendMessage(guestLoginMsg);
						GuestInfoManager.addGuestLoginCount(WholeVariable.activity);
						// Guest logins are counted separately by GuestInfoManager, with the same
						// every-fourth rule.
						isGuestTip = (GuestInfoManager.getGuestLoginCount(WholeVariable.activity))%STEP==0?false:true;
				} else {
 					String idstr = jsonObject.getString("id");
					// "id" is encrypted under the plain session key, so the new key is decrypted
					// with the password hash first.
					String _sessionkey = RC4_java.decry_RC4(sessionkey,password);
					String cid = RC4_java.decry_RC4(idstr,_sessionkey);
					ID = Integer.parseInt(cid);
   					Message msg = new Message();
					msg.what = MessageType.SAVEUSERLOGINDATA;
					cyverelHandler.sendMessage(msg);
					Message saveToServerMsg=new Message();
					// The handler is asked to save the login locally and then to report the
					// username to the server through saveUserToServer.
					saveToServerMsg.what=MessageType.CALLBACK_TO_SAVE_USERS;
					cyverelHandler.sendMessage(saveToServerMsg);
				}
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT; 
				if(errortype==SharedCommand.PASSWORD_ERROR && isGuest==false){
					message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_passwordError", WholeVariable.activity, R.string.class));
				}else{
					message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialgo_unknownError", WholeVariable.activity, R.string.class));
				}
				cyverelHandler.sendMessage(message);
			}
			// CALLBACK carries the raw error code and is sent for every parsed reply, success or
			// not.
			Message loginMessage = new Message();
			loginMessage.what = MessageType.CALLBACK;
			loginMessage.obj = errortype;
			cyverelHandler.sendMessage(loginMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void RegisterBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) { 
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				// The name the server returns replaces the local one. It is what later requests
				// and the saved record use.
				String tmpname = jsonObject.getString("username");
				// Forced on so the new account's password hash is stored with it.
				isKeepPwd = true;
				if (isGuest) {
					guestname = tmpname;
					GuestInfoManager.saveGuestUsername(WholeVariable.activity, guestname);// 保存游客的用户名
				} else {
					username = tmpname;
					Message msg = new Message();
					msg.what = MessageType.SAVEUSERLOGINDATA;
					cyverelHandler.sendMessage(msg);
				}
				// Registration continues straight into login, using the hash Register set. Only a
				// failed registration dismisses the dialog here.
				LoginRequest(cyverelHandler);
			} else {
				Message dismissMessage = new Message();
				dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG;
				cyverelHandler.sendMessage(dismissMessage);
				Message message = new Message();
				message.what = MessageType.ALERT;
				if(errortype==SharedCommand.USERNAME_ALREADY_EXISTS)
				{
					message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_username_already_exists", WholeVariable.activity, R.string.class));
				}else{
					message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_failToRegister", WholeVariable.activity, R.string.class));
				}
				cyverelHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void AutoLoginBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			
		    Message dismissMessage = new Message();
		    dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG; 
		    cyverelHandler.sendMessage(dismissMessage);

			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				getInstance().setLoginStatus(LoginStatus.Logined);
				openID = jsonObject.getInt("openID");
				sessionkey = jsonObject.getString("sessionkey");
				proof = jsonObject.getString("proof");
				uuid = jsonObject.getString("uuid");
				uuidProof = jsonObject.getString("uuidProof");
				
				isBind = jsonObject.getInt("isBind") == 0 ? false : true;
				isSet = jsonObject.getInt("isSet") == 0 ? false : true;
				
				// Saves first with the current stored count, and then addLoginCount rewrites the
				// record with that count plus one.
				saveLoginInfo();
				addLoginCount();
				
				if(isBind==false && isSet==false){
					isTip=(getLoginCount())%STEP==0?false:true;
				}
 					// Auto-login has no guest branch. The id is always decrypted with the regular
 					// password hash.
 					String idstr = jsonObject.getString("id");
					String _sessionkey = RC4_java.decry_RC4(sessionkey,password);
					String cid = RC4_java.decry_RC4(idstr,_sessionkey);
					ID = Integer.parseInt(cid);
                   
				    Message msg = new Message();
					msg.what = MessageType.SAVEUSERLOGINDATA;
					cyverelHandler.sendMessage(msg);
					
					Message loginMessage = new Message();
					loginMessage.what = MessageType.CALLBACK;
					loginMessage.obj = errortype;
					cyverelHandler.sendMessage(loginMessage);
			} else  if(errortype == SharedCommand.AUTO_LOGIN_TIME_OUT){
				Message message = new Message();
				message.what = MessageType.ALERT_TO_LOGIN;
				message.arg1 = 0;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_tooLongtoLogin", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT_TO_LOGIN;
				message.arg1 = 1;
				cyverelHandler.sendMessage(message);
				// Any other failure (arg1 1) turns auto-login off and saves that, so the next
				// start does not try again.
				isAuto = false;
				saveLoginInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void ChangePasswordBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			 Message dismissMessage = new Message();
			    dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG; 
			    cyverelHandler.sendMessage(dismissMessage);
			    
			int errortype = jsonObject.getInt("errortype");
			Message message = new Message();
			if (errortype == SharedCommand.NO_ERROR) {
 				// On success the new session key and new password hash are adopted together, so
 				// later decrypts use the new hash as the key.
 				sessionkey = jsonObject.getString("sessionkey");
				password = newPwd;
                Message msg = new Message();
     			msg.what = MessageType.SAVEUSERLOGINDATA;
     			cyverelHandler.sendMessage(msg);
				message.what = MessageType.ALERT_TO_FINISH;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_successToChangePwd", WholeVariable.activity, R.string.class));
 			} 
			else if(errortype == SharedCommand.SESSION_KEY_ERROR){
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_session_key_error", WholeVariable.activity, R.string.class));
			} 
			else if(errortype == SharedCommand.USERNAME_NOT_EXISTS){
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_userNotExist", WholeVariable.activity, R.string.class));
			} 
			else if(errortype == SharedCommand.PASSWORD_ERROR){
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_old_pwd_wrong", WholeVariable.activity, R.string.class));
			} 
			else {
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_failToChangePwd", WholeVariable.activity, R.string.class));
			}
			// Exactly one result message goes out: ALERT_TO_FINISH on success, or ALERT with text
			// that depends on the error.
			cyverelHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void ChangeUsernameBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			 Message dismissMessage = new Message();
			    dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG; 
			    cyverelHandler.sendMessage(dismissMessage);
			    
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				//保存到旧的用户名,取得旧的用户名信息，保存新用户名
				
				String oldname = username;
				// The new name is saved first, and the old record is removed only after the
				// success message. The stored list ends with the new name only.
				username = newUsername;
				sessionkey = jsonObject.getString("sessionkey");
				saveLoginInfo();
				
				Message message = new Message();
				message.what = MessageType.ALERT_TO_FINISH;
				message.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_successToChangeUsername", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
				delUserName(oldname);
				
			} else if(errortype==SharedCommand.USERNAME_ALREADY_EXISTS)
			{
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_username_already_exists", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
			}
			else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialgo_unknownError", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void ChangeUsernamePasswordBack(JSONObject jsonObject,CyveRelHandler cyverelHandler){
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			 Message dismissMessage = new Message();
			    dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG; 
			    cyverelHandler.sendMessage(dismissMessage);
			    
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				//保存
				isGuest=false;
				isKeepPwd=true;
				isAuto=true;
				username = newUsername;
				password =newPwd;
				saveLoginInfo();
				getInstance().setLoginStatus(LoginStatus.Logined);
				GuestInfoManager.resetGuestUsername(WholeVariable.activity);
				// Logs in again with the new credentials to get a fresh session. LoginRequest sets
				// the status to LoginRequest right away, replacing Logined.
				LoginRequest(cyverelHandler);
				
			}else if(errortype==SharedCommand.USERNAME_ALREADY_EXISTS)
			{
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_username_already_exists", WholeVariable.activity, R.string.class));
			    cyverelHandler.sendMessage(message);
			}else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj=WholeVariable.activity.getString(Resource.getResId("cyverel_dialgo_unknownError", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void GetUserInfoBack(JSONObject jsonObject,Handler handler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				// On success this only checks that "username" is present. A missing key throws
				// JSONException, which the catch below logs.
				jsonObject.getString("username");
			} else {
				CyveRelLog.i("CyverelSDK", ".........GetUserInfoBack is fail!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void LogoutBack(JSONObject jsonObject,CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			 Message dismissMessage = new Message();
			    dismissMessage.what = MessageType.DISMISS_WAITINGDIALOG; 
			    cyverelHandler.sendMessage(dismissMessage);
				
			int errortype = jsonObject.getInt("errortype");
			if (errortype == SharedCommand.NO_ERROR) {
				Message message = new Message();
				message.what = MessageType.LOGOUT;
				message.obj =WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_successToLogout", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
				
				//账号退出后需要删除记录信息
				loginStatus=LoginStatus.UNLogin;
				if(isGuest==false)
				{
					isAuto=false;
					saveLoginInfo();
					// Reloads name, flags and, if remembered, password from the stored last user.
					// With isAuto now false the session key is not restored, so the field keeps
					// its old value.
					initLocalData();
				}
			} else {
				Message message = new Message();
				message.what = MessageType.ALERT;
				message.obj =WholeVariable.activity.getString(Resource.getResId("cyverel_dialgo_unknownError", WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存信息
	 */
	public void saveLoginInfo(){
		// Builds a fresh record from the fields and passes it to JSONOperate.addUser. The count is
		// copied from storage so that saving does not reset it.
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		User lastUser = new User();
		lastUser.setUsername(username);
		lastUser.setIsAuto(isAuto);
		lastUser.setIsKeepPwd(isKeepPwd);	
		lastUser.setIsDelete(isDelete);
		lastUser.setSessionkey(sessionkey);
		lastUser.setLoginCount(getLoginCount());
		
		// The password hash is stored only when the user chose to keep it. Otherwise the record
		// has no password.
		if(isKeepPwd){
			lastUser.setPassword(password);
		}
		String userJsonOld = sharedPre.getString("users", "[]");
		String userJsonNew = JSONOperate.getInstance().addUser(userJsonOld, lastUser);
		editor.putString("users", userJsonNew);
		editor.commit();
	}
	
	//删除旧的用户名称信息
	public void delUserName(String oldname){
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		String userJsonOld = sharedPre.getString("users", "[]");
		// Used by ChangeUsernameBack to drop the record saved under the previous name.
		String userJsonNew = JSONOperate.getInstance().removeUserByUsername(userJsonOld, oldname);
		editor.putString("users", userJsonNew);
		editor.commit();
	}
	
	//添加登陆次数
	public void addLoginCount(){
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		User lastUser = new User();
		lastUser.setUsername(username);
		lastUser.setIsAuto(isAuto);
		lastUser.setIsKeepPwd(isKeepPwd);	
		lastUser.setIsDelete(isDelete);
		lastUser.setSessionkey(sessionkey);
		lastUser.setLoginCount((getLoginCount())+1);
		
		if(isKeepPwd){
			lastUser.setPassword(password);
		}
		String userJsonOld = sharedPre.getString("users", "[]");
		String userJsonNew = JSONOperate.getInstance().addUser(userJsonOld, lastUser);
		editor.putString("users", userJsonNew);
		editor.commit();
	}
	
	private int getLoginCount(){
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userJson = sharedPre.getString("users", "[]");
		List<User> userList = JSONOperate.getInstance().getListFromJson(userJson);
		
		int loginCount=0;
		// Walks from the end without stopping, so the match nearest the start of the list wins.
		// The name comparison ignores case, and the count is 0 when no entry matches.
		for(int i=userList.size()-1; i>=0; i--){
			// username must be non-null here, since it is the object the comparison is called on.
			if(username.equalsIgnoreCase(userList.get(i).getUsername())){
				loginCount = userList.get(i).getLoginCount();
			}
			
		}
		return loginCount;
	}
	
    private String getDeviceId(){
    	String epid ="";
    	try{
	    	// Reading the telephony device id can throw, for example a SecurityException without
	    	// the phone-state permission, and the catch falls back to ANDROID_ID.
	    	TelephonyManager tm=(TelephonyManager)WholeVariable.activity.getSystemService(Context.TELEPHONY_SERVICE);
	    	 epid=tm.getDeviceId();
	     }catch(Exception e)
  	     { 
	    	 //如果获取不到手机imei号
	    	 epid= Settings.System.getString(WholeVariable.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	     }
    	
    	// Also falls back when the telephony id is null, for example on a device without
    	// telephony.
    	if(epid==null){
    		 epid= Settings.System.getString(WholeVariable.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	return epid;
    }

//Getter Setter ...
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public int getOpenID() {
		return openID;
	}

	public void setOpenID(int openID) {
		this.openID = openID;
	}
	
	public String getGuestname() {
		return guestname;
	}

	public void setGuestname(String guestname) {
		this.guestname = guestname;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public boolean isKeepPwd() {
		return isKeepPwd;
	}

	public void setKeepPwd(boolean isKeepPwd) {
		this.isKeepPwd = isKeepPwd;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	public String getNewUsername() {
		return newUsername;
	}

	public void setNewUsername(String newUsername) {
		this.newUsername = newUsername;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getProof() {
		return proof;
	}

	public void setProof(String proof) {
		this.proof = proof;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUuidProof() {
		return uuidProof;
	}

	public String getPlatform() {
		// A null or empty platform is replaced by the default literal and stored. Code that reads
		// the field directly, such as Login, sees the default only after this method has run once.
		if(platform==null || platform.equals("")){
			platform="ilgp";  
		}
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public LoginStatus getLoginStatus() {
		return loginStatus;
	}
	
	public void setLoginStatus(LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

	public Boolean getIsLogoutPushLoginView() {
		return isLogoutPushLoginView;
	}
	/**
	 * Writes the same flag that getIsLogoutPushLoginView returns.
	 */
	public void setIsOpenLoginActivityWhenLogout(Boolean isLogoutPushLoginView) {
		this.isLogoutPushLoginView = isLogoutPushLoginView;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Boolean getIsBind() {
		return isBind;
	}

	public void setIsBind(Boolean isBind) {
		this.isBind = isBind;
	}

	public Boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(Boolean isSet) {
		this.isSet = isSet;
	}

	public Boolean getIsTip() {
		return isTip;
	}

	public void setIsTip(Boolean isTip) {
		this.isTip = isTip;
	}
	public Boolean getIsGuestTip() {
		return isGuestTip;
	}

	public void setIsGuestTip(Boolean isGuestTip) {
		this.isGuestTip = isGuestTip;
	}
	public Boolean getIsGuest() {
		return isGuest;
	}

	/**
	 * The boxed argument is unboxed into the primitive field, so null throws a
	 * NullPointerException.
	 */
	public void setIsGuest(Boolean isGuest) {
		this.isGuest = isGuest;
	}
	public Boolean getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(Boolean isFirst) {
		this.isFirst = isFirst;
	}
	
	public Handler getLoginActivityHandler() {
		return loginActivityHandler;
	}

	public void setLoginActivityHandler(Handler loginActivityHandler) {
		this.loginActivityHandler = loginActivityHandler;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}
	
}
