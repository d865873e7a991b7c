/*
 * Global statics; CyveRelStartServer reads activity for network checks, strings and toasts.
 */
package com.cyverel.sdk.define;

import android.app.Activity;

public class WholeVariable
{
    //log开关，FALSE表示不显示log, TRUE表示显示log
    public static Boolean logFlag = false;
    
    public static Activity activity = null;
    

}
