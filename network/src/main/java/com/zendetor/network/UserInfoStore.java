/*
 * Restores the saved user profile from app settings by reading a JSON string kept under a
 * user-info preference key and parsing it into a UserInfo object with Gson. The shared instance
 * holds no state of its own, so every call rereads preferences.
 */
package com.zendetor.network;

import com.blankj.utilcode.util.GsonUtils;
import com.zendetor.base.utils.PrefUtils;
import com.zendetor.network.service.model.UserInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserInfoStore {
    @NotNull
    public static final UserInfoStore instance = new UserInfoStore();

    @Nullable
    public final UserInfo loadUserInfo() {
        // A missing key falls back to an empty string.
        String settingString = PrefUtils.INSTANCE.getSettingString(PrefKeys.lowerKeyName(PrefKeys.USER_INFO), "");
        // A null or empty value means no profile was saved, so null is returned without trying to
        // parse.
        if (settingString == null || settingString.length() == 0) {
            return null;
        }
        UserInfo userInfo = null;
        // Malformed JSON is caught and logged, leaving userInfo null, so callers get null both
        // when nothing is stored and when parsing fails.
        try {
            userInfo = GsonUtils.fromJson(settingString, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

}
