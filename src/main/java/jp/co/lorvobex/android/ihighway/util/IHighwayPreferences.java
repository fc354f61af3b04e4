/*
 * Stores the app's settings in one private SharedPreferences file: a version name, auto-login and
 * login flags, the login email and password, and a search history of IC names with matching IC
 * IDs. Every accessor opens the same file by name, and every setter commits at once. The history
 * is kept in two parallel key sets, each a prefix plus a slot number from 0 to 9, where a higher
 * slot holds a newer entry. The readers walk the slots from 9 down, so their lists come back
 * newest first, and the adder fills, shifts or reorders slots to keep that rule.
 */
package jp.co.lorvobex.android.ihighway.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

/*
 * プリファレンス管理クラス
 */
public final class IHighwayPreferences {
	private static final String TAG = "IHighwayPreferences";

	// プリファレンスファイル名
	public static final String IHIGHWAY_PREFS = "IHighwayPreferences";

	// プリファレンス用キー
	public static final String KEY_APP_INFO = "app_info";
	public static final String KEY_VERSION_NAME = "version_name";
	public static final String KEY_SERVER_REQUEST_COUNT = "server_request_count";
	public static final String KEY_AUTO_LOGIN_INFO = "auto_login_info";
	public static final String KEY_LOGIN_STATUS = "login_status";
	public static final String KEY_LOGIN_EMAIL_ADDRESS = "login_email_address";
	public static final String KEY_LOGIN_PASSWORD = "login_password";
	/**
	 * These two keys are prefixes: a slot number from 0 to SEARCH_HISTORY_MAX - 1 is appended, for
	 * example search_ic_history3.
	 */
	public static final String KEY_SEARCH_IC_HISTORY = "search_ic_history";
	public static final String KEY_SEARCH_IC_ID_HISTORY = "search_ic_id_history";
	public static final String KEY_TIME_STAMP_MONTH = "time_stamp_month";
	public static final String KEY_TIME_STAMP = "time_stamp";
	public static final String KEY_CAR_TYPE_CODE = "car_type_code";
	public static final String KEY_CAR_TYPE_NAME = "car_type_name";
	public static final String KEY_APP_EXIT = "app_exit";

	/**
	 * getVersionName returns this when no version name has been stored.
	 */
	public static final String NOT_INSTALLED = "0.0.0";

	// 検索履歴の保存件数
	public static final int SEARCH_HISTORY_MAX = 10;

	// 隠しコンストラクタ
	private IHighwayPreferences() {
	}

	// バージョン情報の取得
	public static String getVersionName(Context context) {
		IHighwayLog.v(TAG, "getVersionName()");

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			return prefs.getString(KEY_VERSION_NAME, NOT_INSTALLED);
		}
		return NOT_INSTALLED;
	}

	// バージョン情報の登録
	public static void setVersionName(Context context, String versionName) {
		IHighwayLog.v(TAG, "setVersionName() versionName = " + versionName);
		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			editor.putString(KEY_VERSION_NAME, versionName);
			// commit writes synchronously on the calling thread, and its success result is
			// ignored.
			editor.commit();
		}
	}

	// 自動ログインプリファレンスの取得
	public static boolean isAutoLoginPrefs(Context context) {
		IHighwayLog.v(TAG, "isAutoLoginPrefs()");

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			return prefs.getBoolean(KEY_AUTO_LOGIN_INFO, false);
		}
		return false;
	}

	// 自動ログインプリファレンスの登録
	public static void setAutoLoginPrefs(Context context, boolean isAutoLoginPref) {
		IHighwayLog.v(TAG, "setAutoLoginPrefs() isAutoLoginPref = " + isAutoLoginPref);
		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			editor.putBoolean(KEY_AUTO_LOGIN_INFO, isAutoLoginPref);
			editor.commit();
		}
	}

	// ログインステータスの取得
	public static boolean isLoginStatus(Context context) {
		IHighwayLog.v(TAG, "isLoginStatus()");

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			return prefs.getBoolean(KEY_LOGIN_STATUS, false);
		}
		return false;
	}

	// ログインステータスの登録
	public static void setLoginStatus(Context context, boolean isLogin) {
		IHighwayLog.v(TAG, "setLoginStatus() isLogin = " + isLogin);
		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			editor.putBoolean(KEY_LOGIN_STATUS, isLogin);
			editor.commit();
		}
	}

	// ログイン・登録用Eメールアドレスを取得
	public static String getLoginEmailAddress(Context context) {
		IHighwayLog.v(TAG, "getLoginEmailAddress()");

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			// Returns null until an address has been stored.
			return prefs.getString(KEY_LOGIN_EMAIL_ADDRESS, null);
		}
		return null;
	}

	// ログイン・登録用Eメールアドレスを登録
	public static void setLoginEmailAddress(Context context, String emailAddr) {
		IHighwayLog.v(TAG, "setLoginEmailAddress() emailAddr = " + emailAddr);
		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			// Under SharedPreferences, putting null removes the key, so a later get returns null
			// again.
			editor.putString(KEY_LOGIN_EMAIL_ADDRESS, emailAddr);
			editor.commit();
		}
	}

	// ログイン・登録用パスワードを取得
	public static String getLoginPassword(Context context) {
		IHighwayLog.v(TAG, "getLoginPassword()");

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			return prefs.getString(KEY_LOGIN_PASSWORD, null);
		}
		return null;
	}

	// ログイン・登録用パスワードを登録
	public static void setLoginPassword(Context context, String password) {
		IHighwayLog.v(TAG, "setLoginPassword()");
		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			editor.putString(KEY_LOGIN_PASSWORD, password);
			editor.commit();
		}
	}

	// ICの名称の検索履歴を取得(10件)
	public static ArrayList<String> getSearchHistoryIcName(Context context) {
		IHighwayLog.v(TAG, "getSearchHistoryIcName()");

		// IC名称の保存用配列
		ArrayList<String> icName = new ArrayList<String>();

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			String keyCode = null;
			String keyCodeIcName = null;

			// 新しい順に値を読み込む
			for(int i = (SEARCH_HISTORY_MAX - 1); i > -1; i--) {
				// キーコードを作成
				keyCode = KEY_SEARCH_IC_HISTORY + String.valueOf(i);
				IHighwayLog.v(TAG, "keyCode = " + keyCode);

				// Reading slot 9 down to 0 gives newest first, because newer entries sit in higher
				// slots. Empty slots are skipped, so the list holds 0 to 10 items.
				keyCodeIcName = prefs.getString(keyCode, null);
				if(keyCodeIcName != null) {
					// 配列に追加
					icName.add(keyCodeIcName);
				}
			}
		}
		// Never null: the list is empty when nothing is stored.
		return icName;
	}

	// ICのIDの検索履歴を取得(10件)
	public static ArrayList<String> getSearchHistoryIcId(Context context) {
		IHighwayLog.v(TAG, "getSearchHistoryIcId()");

		// IC IDの保存用配列
		ArrayList<String> icId = new ArrayList<String>();

		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			String keyCode = null;
			String keyCodeIcId = null;

			// 新しい順に値を読み込む
			for(int i = (SEARCH_HISTORY_MAX - 1); i > -1; i--) {
				// キーコードを作成
				keyCode = KEY_SEARCH_IC_ID_HISTORY + String.valueOf(i);
				IHighwayLog.v(TAG, "keyCode = " + keyCode);

				// The slot order matches getSearchHistoryIcName, so the two lists line up by
				// position as long as every filled name slot has a filled ID slot.
				keyCodeIcId = prefs.getString(keyCode, null);
				if(keyCodeIcId != null) {
					// 配列に追加
					icId.add(keyCodeIcId);
				}
			}
		}
		return icId;
	}

	// ICの検索履歴を追加
	public static void addSearchHistoryIcName(Context context, String icName, String icId) {
		IHighwayLog.v(TAG, "addSearchHistoryIcName()");

		// In the full-history path this is the slot that gets written. In the reorder path it is
		// the list position being read, starting at 0.
		int index = 0;
		SharedPreferences prefs = context.getSharedPreferences(
				IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();

		if(prefs != null) {
			String keyCodeIcName = null;
			String keyCodeIcId = null;

			// 既存IC名称の取得
			ArrayList<String> oldNameArray = getSearchHistoryIcName(context);

			// 登録されているか確認
			int oldNameIndex = oldNameArray.indexOf(icName);
			// Duplicates are detected by name only; a repeated name moves to newest and its stored
			// ID is replaced with icId.
			if(oldNameIndex	== -1) {
				// 未登録

				IHighwayLog.d(TAG, "new search word");

				// 新規登録

				boolean isInsert = false;
				// Finds the lowest empty name slot. Because new entries always take it, filled
				// slots stay contiguous from 0 and the newest sits in the highest one.
				for(int i = 0; i < SEARCH_HISTORY_MAX; i++) {
					keyCodeIcName = KEY_SEARCH_IC_HISTORY + String.valueOf(i);
					keyCodeIcId = KEY_SEARCH_IC_ID_HISTORY + String.valueOf(i);

					// 対象のキーコードが無いか確認
					String value = prefs.getString(keyCodeIcName, null);
					IHighwayLog.v(TAG, "key = " + keyCodeIcName);
					if(value == null) {
						isInsert = true;
						break;
					}
				}

				// 空きのキーコードがある場合
				if(isInsert == true) {
					// 空のスロットへIC名称、IDを追加
					editor.putString(keyCodeIcName, icName);
					// The keys left by the break point at the empty slot; for example, with slots
					// 0 to 2 filled, the new pair goes into slot 3.
					editor.commit();
					editor.putString(keyCodeIcId, icId);
					editor.commit();
					return;
				}

				// 最新の位置をセット
				index = SEARCH_HISTORY_MAX - 1;

				String nextKey = null;
				String nextKeyIcId = null;
				String value = null;

				// データの入替え
				for(int i = 1; i < SEARCH_HISTORY_MAX; i++) {
					keyCodeIcName = KEY_SEARCH_IC_HISTORY + String.valueOf(i);
					nextKey = KEY_SEARCH_IC_HISTORY + String.valueOf(i - 1);
					keyCodeIcId = KEY_SEARCH_IC_ID_HISTORY + String.valueOf(i);
					nextKeyIcId = KEY_SEARCH_IC_ID_HISTORY + String.valueOf(i - 1);

					// Ascending order is needed here: slot i is read before step i+1 overwrites
					// it, so each entry moves down one slot and slot 0, the oldest, is dropped.
					// Going downward would copy one value into every slot.
					value = prefs.getString(keyCodeIcName, null);
					editor.putString(nextKey, value);
					editor.commit();
					value = prefs.getString(keyCodeIcId, null);
					editor.putString(nextKeyIcId, value);
					editor.commit();
				}

				// 一番新しい位置にデータを登録
				editor.putString(KEY_SEARCH_IC_HISTORY + String.valueOf(index), icName);
				// The freed top slot, 9, takes the new pair, which keeps it the newest.
				editor.commit();
				editor.putString(KEY_SEARCH_IC_ID_HISTORY + String.valueOf(index), icId);
				editor.commit();
			} else {
				// 登録済み

				IHighwayLog.d(TAG, "already search word");

				// 既存IC IDの取得
				ArrayList<String> oldIdArray = getSearchHistoryIcId(context);

				// リストの中の同一データを削除
				oldNameArray.remove(oldNameIndex);
				// リストの先頭に追加
				oldNameArray.add(0, icName);
				// リストの中の同一データを削除
				oldIdArray.remove(oldNameIndex);
				// リストの先頭に追加
				oldIdArray.add(0, icId);

				// The rewrite covers slots 0 to size - 1, which relies on the filled slots being
				// contiguous from 0.
				int size = oldNameArray.size();
				IHighwayLog.d(TAG, "size = " + size);
				// Writes slots size - 1 down to 0 from list positions 0 upward, turning the
				// newest-first list back into the higher-is-newer layout. Example: slots A, B, C
				// read back as [C, B, A]; adding B gives [B, C, A], so slot 2 gets B, slot 1 gets
				// C and slot 0 gets A.
				for(int i = size -1; i > -1; i--) {
					// IC名称を更新
					keyCodeIcName = KEY_SEARCH_IC_HISTORY + String.valueOf(i);
					keyCodeIcId = KEY_SEARCH_IC_ID_HISTORY + String.valueOf(i);
					// The name and ID lists were edited at the same position, so index picks a
					// matching pair.
					editor.putString(keyCodeIcName, oldNameArray.get(index));
					IHighwayLog.d(TAG, "keyCodeIcId = " + keyCodeIcName);
					IHighwayLog.d(TAG, "icName = " + oldNameArray.get(index));
					editor.commit();
					// IC IDを更新
					editor.putString(keyCodeIcId, oldIdArray.get(index));
					IHighwayLog.d(TAG, "keyCodeIcId = " + keyCodeIcId);
					IHighwayLog.d(TAG, "icId = " + oldIdArray.get(index));
					editor.commit();

					// index moves forward through the list while i moves down through the slots.
					index++;
				}
			}
		}
	}
}
