/*
 * Wraps the Facebook session API for login, user lookup and feed sharing through one lazily
 * created instance tied to AppActivity. Login opens the session, and on each state change
 * LoginButtonCallback calls fetchUserInfo. fetchUserInfo sends one me request per opened session
 * and hands the user to the stored LoginListener. sharetofb keeps its arguments, logs in and shows
 * a feed dialog once a user arrives. The remaining methods forward the host activity's lifecycle
 * and results to the library.
 */
package org.lorlabex.arabempire.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;

public class FacebookHelper {
	private static FacebookHelper instance = null;
	private static AppActivity _context;
    private LoginListener _loginListener = null;
    private Session userInfoSession = null;
    boolean fetchUserInfo = true;
    /**
     * The one callback object that onStart adds, onStop removes and openActiveSession receives, so
     * all three refer to the same instance.
     */
    LoginButtonCallback statusCallback = new LoginButtonCallback();
	
    private String mShareLink = "";
    private String mShareTitle = "";
    private String mShareSubTitle = "";
    private String mSharePicture = "";
    private String mShareContent = "";
    
	public interface LoginListener {
        void OnLoginCompleted(GraphUser user, Response response);
    }
	//创建实例
	public static FacebookHelper GetShareInstant(){
    	// The first caller builds the instance from AppActivity.getJavaActivity; later callers
    	// share it.
    	if(instance == null){
    		Log.d("Facebook", "init1");
    		AppActivity context = (AppActivity)AppActivity.getJavaActivity();  
    		Log.d("Facebook", "init2");
    		instance = new FacebookHelper(context, null);
    		Log.d("Facebook", "init3");
    	}
    	return instance;
    }
    public FacebookHelper(AppActivity context, Bundle savedInstanceState) {
        _context = context;
        
        Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
    	
		Session session = Session.getActiveSession();
		statusCallback = new LoginButtonCallback();
		if (session == null) {
			session = new Session(_context);
			Session.setActiveSession(session);
		}
    	
    } 
    
    //注销
    public void Logout (){
    	Session session = Session.getActiveSession();
    	 if (session != null) {
             session.closeAndClearTokenInformation();
         }
    }
    
    //登录
    public void Login(LoginListener listener){
    	_loginListener = listener;
    	Session session = Session.getActiveSession();
		// For a session already open or closed, openActiveSession is used with the login UI and
		// the status callback. A session in any other state is opened for read, asking for
		// public_profile and email.
		boolean isopen = session.isOpened();
		boolean isclosed = session.isClosed();
		if(isopen || isclosed)
			Session.openActiveSession(_context, true, statusCallback);
		else
			session.openForRead(new Session.OpenRequest(_context)
	                .setPermissions(Arrays.asList("public_profile","email")));
    }

    private void fetchUserInfo() {    	
        if (fetchUserInfo) {
            final Session currentSession = Session.getActiveSession();
            if (currentSession != null && currentSession.isOpened()) {
                // userInfoSession remembers which session was already queried, so repeated
                // callbacks for one session send a single me request, while a new session triggers
                // a fresh one.
                if (currentSession != userInfoSession) {
                    Request request = Request.newMeRequest(currentSession, 
                            new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                        	if((_loginListener != null))
                        		_loginListener.OnLoginCompleted(user, response);
                        }
                    });
                    Request.executeBatchAsync(request);
                    // keep track of the session used for the request
                    userInfoSession = currentSession;
                }
            }
        }
    }

    private class LoginButtonCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            fetchUserInfo();
        }
    }
    
    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
       }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // These three methods work on the active session, which the constructor ensures exists
    	 // when the helper is built.
    	 Session.getActiveSession().onActivityResult(_context, requestCode, resultCode, data);
    }
    
    public void onStart() {
        Session.getActiveSession().addCallback(statusCallback);
    }

    public void onStop() {
        Session.getActiveSession().removeCallback(statusCallback);
    }
    
    public void onResume() { 
    	AppEventsLogger.activateApp(_context);
    }
    
    public void onPause() {
    	AppEventsLogger.onContextStop();
    }
    
    public void sharetofb(String link, String title, String subTitle, String picture, String description){
    	// The share arguments are kept in fields because the login callback runs later; a second
    	// sharetofb call before it fires replaces them.
    	mShareLink = link;
    	mShareTitle = title;
    	mShareSubTitle = subTitle;
    	mSharePicture = picture;
    	mShareContent = description;
    	
    	Login( new LoginListener(){
    		@Override
            public void OnLoginCompleted(GraphUser user, Response response) {
                if(user != null){
                	sharefb(mShareLink,mShareTitle,mShareSubTitle,mSharePicture,mShareContent);
                }
                
            }
        });
    }
    private void sharefb(String link, String title, String subTitle, String picture, String description){
			Log.d("Facebook", "sharefb"+description);
		    // An empty description skips sharing. Otherwise the name, caption, description, link
		    // and picture keys fill the feed dialog.
		    if(!"".equals(description)){
			    Bundle params = new Bundle();
			    params.putString("name", title);
			    params.putString("caption", subTitle);
			    params.putString("description", description);
			    params.putString("link", link);
			    params.putString("picture", picture);
			    
			    	WebDialog feedDialog = (
				        new WebDialog.FeedDialogBuilder(_context,
				            Session.getActiveSession(),
				            params))
				        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
				            @Override
				            public void onComplete(Bundle values,
				                FacebookException error) {
				                // Success yields values with a post_id, and a cancel gives
				                // FacebookOperationCanceledException; neither outcome is passed
				                // back to the caller.
				                if (error == null) {
				                    values.getString("post_id");
				                } else if (error instanceof FacebookOperationCanceledException) {
				                    // User clicked the "x" button
				                }
				            }
	
				        })
				        .build();
			    	feedDialog.show();
				   }
    }
}
