/*
 * Keeps guest-login state in one private SharedPreferences file per client language: the guest
 * username, the guest password, whether the last login was a guest, and a guest login count.
 * newGuestUsername only generates a name, so the caller must store it with saveGuestUsername.
 * newGuestPassword both generates and stores its password. resetGuestUsername wipes every key in
 * that file. Every write goes through commit.
 */
package com.cyverel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyverel.sdk.platformInterface.CyveRelSDK;

import java.util.UUID;

public class GuestInfoManager
{
    /**
     * The suffix is the enum constant's name up to its first underscore, so enUS_Language gives
     * "_enUS" and UnInitialized_Language gives "_UnInitialized". It is computed when the class is
     * initialized, using the language set at that moment.
     */
    public static String GUEST_SP_SUFFIX = "_" + CyveRelSDK.getInstance().getClientLanguage().toString().split("_")[0];
    
    // 获取 Guest Username.
    public static String getGuestUsername(Context ctx)
    {
        SharedPreferences share = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX , Context.MODE_PRIVATE);
        return share.getString("GuestUsername", "");
    }
    
    // 创建 Guest Username
    public static String newGuestUsername(Context ctx)
    {
        String uuId = UUID.randomUUID().toString();
        // A UUID string is 36 characters with hyphens at positions 8, 13, 18 and 23. These
        // substrings drop the hyphens, so the name is "guest" followed by 32 hex digits.
        return "guest" + uuId.substring(0, 8)
                + uuId.substring(9, 13) + uuId.substring(14, 18)
                + uuId.substring(19, 23) + uuId.substring(24);
    }

    // 获取 Guest 密码; 没有保存密码的游客 (旧版本注册) 仍取用户名的前11位
    public static String getGuestPassword(Context ctx, String GuestUsername)
    {
        SharedPreferences share = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX , Context.MODE_PRIVATE);
        // Without a stored password, this falls back to the first 11 characters of the username.
        // For a generated name that is "guest" plus six hex digits. The username must have at
        // least 11 characters, or substring throws.
        return share.getString("GuestPassword", GuestUsername.substring(0, 11));
    }

    // 创建并储存新游客的随机密码
    public static String newGuestPassword(Context ctx)
    {
        // Gives 32 hex digits. The value is stored before it is returned, so later
        // getGuestPassword calls return it instead of the username fallback.
        String password = UUID.randomUUID().toString().replace("-", "");
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX , Context.MODE_PRIVATE);
        sharedPre.edit().putString("GuestPassword", password).commit();
        return password;
    }

    // 储存 guest username
    public static void saveGuestUsername(Context ctx, String GuestUsername)
    {
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("GuestUsername", GuestUsername);
        editor.commit();
        return;
    
    }
    public static void saveLastIsGuest(Context ctx, Boolean isGuest)
    {
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("LastIsGuest", isGuest);
        editor.commit();
        return;
    }
    public static  boolean getLastIsGuest(Context ctx)
    {
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX , Context.MODE_PRIVATE);
        // Returns false when saveLastIsGuest has never run for this language.
        return sharedPre.getBoolean("LastIsGuest", false);
    }
    // 清除储存信息
    public static void resetGuestUsername(Context ctx)
    {
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // clear removes every key in the file, including the password, the last-is-guest flag and
        // the login count, not only the username.
        editor.clear();
        editor.commit();
        return;
    }
    
    // 添加游客模式登录次数
    public static void addGuestLoginCount(Context ctx)
    {
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // A missing count reads as 0 here, so the first call stores 1.
        int count = sharedPre.getInt("GuestLoginCount", 0);
        count++;
        editor.putInt("GuestLoginCount", count);
        editor.commit();
        return;
    }
    
    // 获得游客模式登录次数
    public static int getGuestLoginCount(Context ctx)
    {
        SharedPreferences sharedPre = ctx.getSharedPreferences("cyverel_guest_info"+GUEST_SP_SUFFIX, Context.MODE_PRIVATE);
        // The default here is 1, while addGuestLoginCount starts from 0. So this returns 1 both
        // before any increment and after the first one, and 2 after the second.
        return sharedPre.getInt("GuestLoginCount", 1);
    }
    
}
