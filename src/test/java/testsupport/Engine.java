package testsupport;

import java.util.ArrayList;
import java.util.List;

import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Watches what the SDK hands to the game engine through LoginSDKHelper's native calls. */
@Implements(LoginSDKHelper.class)
public class Engine {

	/** The open ids that reached the engine, in order; JobTest empties it before each test. */
	public static final List<String> logins = new ArrayList<String>();

	@Implementation
	protected static boolean nativeLoginSuccess(String openid) {
		// Each call is recorded and answered true, as if the engine took the login.
		logins.add(openid);
		return true;
	}
}
