package jp.co.lorvobex.android.ihighway.ui;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * サムネイルイメージのキャッシュ.
 *
 */
public class ThumbnailCache {

	/** サムネイルイメージのキャッシュマップ(高速道路カメラ). */
	private static HashMap<String, Bitmap> mRoadCameraCache = null;

	/** サムネイルイメージのキャッシュマップ(SAPAカメラ). */
	private static HashMap<String, Bitmap> mSapaCameraCache = null;

	/**
	 * 高速道路カメラのサムネイルキャッシュマップの作成.
	 */
	public static void createRoadCameraCache(){
		// Must be called before any get or set, since those use the map without a null check.
		// Calling it again drops all earlier entries.
		mRoadCameraCache = new HashMap<String, Bitmap>();
	}

	/**
	 * SAPAカメラのサムネイルキャッシュマップの作成.
	 */
	public static void createSapaCameraCache(){
		mSapaCameraCache = new HashMap<String, Bitmap>();
	}

	/**
	 * 高速道路カメラのサムネイルの取得.
	 * 高速道路カメラのキャッシュマップから指定したカメラIDに対応するサムネイルを取得します。
	 * 指定したカメラIDに対応するサムネイルがキャッシュマップに存在しない場合NULLを返します。
	 * @param key 取得するサムネイルに対応するカメラID
	 * @return Bitmap イメージ (指定したカメラIDに対応するサムネイルがキャッシュマップに存在しない場合はnull)
	 */
	public synchronized static Bitmap getRoadThumbnail(final String key){
		// サムネイルをキャッシュマップから取得する
		Bitmap bitmap = mRoadCameraCache.get(key);
		// Returns null both for an unknown key and for a key stored with a null bitmap.
		if(bitmap != null){
			return bitmap;
		}
		return null;
	}

	/**
	 * SAPAカメラのサムネイルの取得.
	 * SAPAカメラのキャッシュマップから指定したカメラIDに対応するサムネイルを取得します。
	 * 指定したカメラIDに対応するサムネイルがキャッシュマップに存在しない場合NULLを返します。
	 * @param key 取得するサムネイルに対応するカメラID
	 * @return Bitmap イメージ (指定したカメラIDに対応するサムネイルがキャッシュマップに存在しない場合はnull)
	 */
	public synchronized static Bitmap getSapaThumbnail(final String key){
		// サムネイルをキャッシュマップから取得する
		Bitmap bitmap = mSapaCameraCache.get(key);
		if(bitmap != null){
			return bitmap;
		}
		return null;
	}

	/**
	 * 高速道路カメラのサムネイルの格納.
	 * 高速道路カメラのサムネイルキャッシュマップに指定したカメラIDに対応するサムネイルを格納します。
	 * すでに指定したカメラIDに対応するサムネイルがキャッシュマップに存在する場合、上書きを行います。
	 * @param key    サムネイルに対応するカメラID
	 * @param bitmap サムネイルイメージ
	 */
	public synchronized static void setRoadImage(final String key, final Bitmap bitmap){
		// Overwrites any existing entry. There is no size limit, so entries stay until cleared or
		// the map is recreated.
		mRoadCameraCache.put(key, bitmap);
	}

	/**
	 * SAPAカメラのサムネイルの格納.
	 * SAPAカメラのサムネイルキャッシュマップに指定したカメラIDに対応するサムネイルを格納します。
	 * すでに指定したカメラIDに対応するサムネイルがキャッシュマップに存在する場合、上書きを行います。
	 * @param key    サムネイルに対応するカメラID
	 * @param bitmap サムネイルイメージ
	 */
	public synchronized static void setSapaImage(final String key, final Bitmap bitmap){
		mSapaCameraCache.put(key, bitmap);
	}

	/**
	 * 高速道路カメラのサムネイルキャッシュマップの全データクリア.
     */
	public static void clearRoadThumbnailCache(){
		// Safe to call before the map is created. The map is emptied but kept, so get and set keep
		// working afterwards.
		if(mRoadCameraCache != null){
			mRoadCameraCache.clear();
		}
	}

	/**
	 * SAPAカメラのサムネイルキャッシュマップの全データクリア.
     */
	public static void clearSapaThumbnailCache(){
		if(mSapaCameraCache != null){
			mSapaCameraCache.clear();
		}
	}

}
