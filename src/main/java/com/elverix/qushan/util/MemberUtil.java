/*
 * Saves the member's fields in the "memberInfo" SharedPreferences file and rebuilds a MemberInfo
 * from it. Login state comes from the stored exit flag. saveMemberInfo writes with commit, which
 * is synchronous, so a later getMemberInfo or isLogined sees the new values at once.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elverix.qushan.info.MemberInfo;

/**
 * 用户信息
 */
public class MemberUtil {
    private static final String MEMBER_INFO = "memberInfo";

    /**
     * 保存用户信息
     *
     * @param mContext
     * @param memberInfo
     */
    public static void saveMemberInfo(Context mContext,
                                      MemberInfo memberInfo) {
        SharedPreferences settings = mContext
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", memberInfo.getUsername());
        editor.putString("password", memberInfo.getPassword());
        editor.putString("userId", memberInfo.getUserId());
        editor.putString("mobile", memberInfo.getMobile());
        editor.putBoolean("isRememberName", memberInfo.isRememberName());
        editor.putBoolean("isRememberPassword",
                memberInfo.isRememberPassword());
        editor.putString("token", memberInfo.getToken());
        editor.putBoolean("isExit", memberInfo.isExit());
        editor.commit();
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static MemberInfo getMemberInfo(Context mContext) {
        MemberInfo memberInfo = new MemberInfo();
        SharedPreferences settings = mContext
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings and false.
        memberInfo.setUsername(settings.getString("username", ""));
        memberInfo.setUserId(settings.getString("userId", ""));
        memberInfo.setPassword(settings.getString("password", ""));
        memberInfo.setIsRememberName(settings
                .getBoolean("isRememberName", false));
        memberInfo.setIsRememberPassword(settings.getBoolean(
                "isRememberPassword", false));
        memberInfo.setToken(settings.getString("token", ""));
        memberInfo.setMobile(settings.getString("mobile", ""));
        // With no stored userId the member is forced to the exited state whatever flag was saved,
        // so empty preferences read as logged out.
        if (!memberInfo.getUserId().isEmpty()) {
            memberInfo.setIsExit(settings.getBoolean("isExit", false));
        } else {
            memberInfo.setIsExit(true);
        }
        return memberInfo;
    }

    /**
     * 判断是否已登录
     *
     * @return
     */
    public static boolean isLogined(Context mContext) {
        MemberInfo userInfo = getMemberInfo(mContext);
        // Logged in means isExit is false, which getMemberInfo allows only when a userId is
        // stored.
        return !userInfo.isExit();
    }



}
