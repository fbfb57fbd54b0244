/*
 * Stores app state in the default SharedPreferences, committing each write synchronously. An
 * account counts as logged in when its AuthToken is non-empty. The Identitystate and UserType keys
 * carry the current token as a suffix, so each token keeps its own values. SetAuthToken removes
 * the suffixed keys for the outgoing token and resets the unsuffixed bank, pay-password and
 * identity values before saving the new token. Values set for a token therefore have to be written
 * after SetAuthToken stores it. saveData and getData use the application instance, so they work
 * without a caller context.
 */
package com.priberen.xintoumama.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.config.ApiConfig;

public class SharedPreferencesUtil {

	public static final String FIRST_START_UP = "FIRST_START_UP";
	public static final String LOGIN = "LOGIN";

	public static boolean isFirstStartUp(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Reports true until setFirstStartUp has committed false.
		return mSharedPreferences.getBoolean(FIRST_START_UP, true);
	}

	public static void setFirstStartUp(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean(FIRST_START_UP, false);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static boolean isLogin(Context context) {
		// A missing token reads as an empty string, so the user is treated as logged out.
		return GetResult_AuthToken(context).length() > 0;
	}

	public static String getLoginState(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mSharedPreferences.getString(LOGIN, "");
	}

	public static void saveLoginState(Context context, String login) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = mSharedPreferences.edit();
		editor.putString(LOGIN, login);
		editor.commit();
	}

	public static void saveData(String key, String value) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());

		Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getData(String key) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());

		// A missing key gives an empty string rather than null.
		return mSharedPreferences.getString(key, "");
	}

	public static void SetServerNowTime(long nowTime, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();
		editor.putLong("serverNowTime", nowTime);
		editor.commit();
	}

	public static long GetServerNowTime(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no server time has been stored.
		return mSharedPreferences.getLong("serverNowTime", 0);
	}

	public static String GetResult_AuthToken(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mSharedPreferences.getString("AuthToken", "");
	}

	public static void SetAuthToken(String token, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();

		// 清除之前的登陆状态
		editor.remove("Identitystate" + GetResult_AuthToken(context));
		editor.remove("UserType" + GetResult_AuthToken(context));
		// These keys carry no token suffix, so they are reset to defaults rather than removed.
		editor.putBoolean("BankStatus", false);
		editor.putBoolean("PaypwdStatus", false);
		editor.putInt("UserIdentity", 0);
		// 存入新的AuthToken
		editor.putString("AuthToken", token);

		editor.commit();
	}

	public static boolean GetIdentitystate(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// When not logged in, false is returned without reading any token-keyed entry.
		if (isLogin(context)) {
			return mSharedPreferences.getBoolean("Identitystate" + GetResult_AuthToken(context), false);
		} else {
			return false;
		}

	}

	public static void SetIdentitystate(boolean identityState, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();
		// Keyed by the token stored at call time, so this must follow SetAuthToken for a new
		// login.
		editor.putBoolean("Identitystate" + GetResult_AuthToken(context), identityState);
		editor.commit();
	}

	public static int GetUserType(Context context) {
		// Falls back to ApiConfig.userTypePerson when nothing is stored for the current token.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("UserType" + GetResult_AuthToken(context), ApiConfig.userTypePerson);
	}

	public static void SetUserType(int type, Context context) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Keyed by the current token, like SetIdentitystate, and cleared by SetAuthToken when the
		// token changes.
		editor.putInt("UserType" + GetResult_AuthToken(context), type);
		editor.commit();
	}

	public static void SetResult_Cookie(String Cookie, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();
		// 存入新的Cookie
		editor.putString("Cookie", Cookie);
		editor.commit();
	}

	public static String GetResult_Cookie(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mSharedPreferences.getString("Cookie", "");
	}

	public static void Clear_Cookie(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();
		// 清空Cookie
		editor.putString("Cookie", "");
		editor.commit();
	}

	public static void SetBankStatus(boolean bankStatus, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();

		// Stored without a token suffix, so a single value is shared across logins until
		// SetAuthToken resets it to false.
		editor.putBoolean("BankStatus", bankStatus);

		editor.commit();
	}

	public static boolean GetBankStatus(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mSharedPreferences.getBoolean("BankStatus", false);
	}

	public static void SetPaypwdStatus(boolean paypwdStatus, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();

		editor.putBoolean("PaypwdStatus", paypwdStatus);

		editor.commit();
	}

	public static boolean GetPaypwdStatus(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mSharedPreferences.getBoolean("PaypwdStatus", false);
	}

	public static void SetUserIdentity(int UserIdentity, Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mSharedPreferences.edit();

		editor.putInt("UserIdentity", UserIdentity);

		editor.commit();
	}

	public static int GetUserIdentity(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to 0, the same value SetAuthToken writes on each new token.
		return mSharedPreferences.getInt("UserIdentity", 0);
	}


}
