/*
 * Fetches a fresh GCM token each time the instance ID token is refreshed and hands it to AppsFlyer
 * as the uninstall-tracking token.
 */
package org.lorlabex.arabempire.sdk;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String senderId ="YOUR_GCM_SENDER_ID";
        InstanceID instanceID = InstanceID.getInstance(this.getApplicationContext());
        // Any Throwable from getToken is caught and only logged, so a failed refresh sends nothing
        // to AppsFlyer.
        try {

            String token=instanceID.getToken(senderId, "GCM", null);
            // A null token is skipped.
            if(null!=token){
                AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(),token);
                System.out.println("-------1--UnInsttall:----");
            }
        } catch (Throwable e) {
            Log.e("MyInstanceIdService”，“onTokenRefresh：无法获取刷新的令牌", e.getMessage());

        }

    }
}
