/*
 * Keeps the tile map and weather icon files in the app's files directory current with versions
 * published on a server. getMapData fetches the version JSON on a helper thread and waits up to
 * WAIT_MSEC. It then compares the result with the versions and first-run flags held in
 * SharedPreferences. If either set needs refreshing, it shows a blocking spinner and runs run() on
 * a new thread. run() downloads each needed zip, falls back to the copy bundled in assets when the
 * download fails, and unpacks it flat into the files directory. It then records flags and
 * versions, dismisses the dialog and asks the current tab to redraw its tile view. The public
 * fields carry state between these threads.
 */
package jp.co.lorvobex.android.ihighway.tileview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import jp.co.lorvobex.android.ihighway.ui.ParentTabActivity;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.json.JSONObject;

public class MapDownloader extends Activity implements Runnable, DialogInterface.OnCancelListener {
	private static final String TAG = "MapDownloader";

	public static final String UPDATE_MESSAGE = "マップデータを更新中です\nしばらくお待ちください";
	public static final String IHIGHWAY_PREFS = "IHighwayPreferences";
	public static final String MAP_VER_KEY = "map_version";
	public static final String ICON_VER_KEY = "icon_version";
	public static final String MAP_INITIAL_KEY = "map_initial";
	public static final String ICON_INITIAL_KEY = "icon_initial";
	public static final long WAIT_MSEC = 10 * 1000;		// サーバ側のバージョン情報取得のための
														// タイムアウト値

	public static final int NOT_DOWNLOAD = 0;

	/**
	 * Must be a ParentTabActivity. It supplies preferences, assets, the files directory and the
	 * dialog's context, and afterMapdownload casts it.
	 */
	public Context parent;
	public ProgressDialog progressDialog;
	public Thread thread;

	/**
	 * Shared by every getServerFile call; its reset rule is described there.
	 */
	private int retryCnt = 0;

	/**
	 * Both stay 0 if the version fetch fails or times out. With a first-run flag already set, 0
	 * compares as less than or equal to any stored version of 0 or more, so no update is made.
	 */
	public int serverMapVer = 0;
	public int serverIconVer = 0;

	public boolean initialMapFlag = false;
	public boolean initialIconFlag = false;
	/**
	 * Both start true, so a first run, where the initial flags are false, always downloads;
	 * getMapData only ever clears them.
	 */
	public boolean updateMapFlag = true;
	public boolean updateIconFlag = true;

	/**
	 * initialMapFlag / initialIconFlag
	 *  TRUE: 1回目以降起動
	 *  FALSE: 初回起動
	 *
	 */

	public MapDownloader(Context parent) {
		this.parent = parent;
	}


	/** 既存のマップデータバージョンが最新かチェック */
	public void getMapData() {

		// Running the version request on its own thread lets the join below cap the wait at
		// WAIT_MSEC. On any failure the server versions simply keep their previous values.
		Thread thr = new Thread (
				new Runnable () {
					public void run() {
						try{
							File file = getServerFile("https://maps.example/datas/json/mapVersion.json", "json");
							if(null != file){
								BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
								ByteArrayOutputStream bao = new ByteArrayOutputStream();
								byte buf[] = new byte[1024];
								while (true) {
									int len = is.read(buf);
									if(-1 == len){
										break;
									}
									if(0 < len){
										bao.write(buf, 0, len);
									}
								}

								// Expects integer keys map_ver and icon_ver. If map_ver is
								// missing, neither version is set; if only icon_ver is missing,
								// serverMapVer is already set.
								JSONObject result = new JSONObject(new String(bao.toByteArray()));
								serverMapVer = result.getInt("map_ver");
								serverIconVer = result.getInt("icon_ver");
								is.close();
							}
						} catch(Exception e) {
							// バージョン取得失敗
						}
					}
				}
		);

		thr.start();
		try{
			// join returns after WAIT_MSEC even if the helper is still running, and the checks
			// below use whatever server versions are set at that moment. Only an interrupt
			// abandons the update check.
			thr.join(WAIT_MSEC);
		}
		catch (Exception e){
			return;
		}

		initialMapFlag = getInitialFlg(parent, MAP_INITIAL_KEY);
		initialIconFlag = getInitialFlg(parent, ICON_INITIAL_KEY);
		// Example: a stored map_version of 5 with server map_ver 5 clears updateMapFlag, while
		// server 6 keeps it set. On a first run this flag is false, so the map is fetched whatever
		// the versions.
		if (initialMapFlag) {
			int version = getVersion(parent, MAP_VER_KEY);
			if (serverMapVer <= version) updateMapFlag = false;
		}
		if (initialIconFlag) {
			int version = getVersion(parent, ICON_VER_KEY);
			if (serverIconVer <= version) updateIconFlag = false;
		}

		// When both sets are current, the method returns before any dialog is shown.
		if ((updateMapFlag == false) && (updateIconFlag == false)) return;

		// プログレスダイアログ生成
		progressDialog = new ProgressDialog(parent);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(UPDATE_MESSAGE);
		// Cancelling the spinner with the back key ends the whole process through onCancel;
		// touches outside it do not cancel.
		progressDialog.setOnCancelListener(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// run() executes on this thread, so all downloading and unzipping happen off the calling
		// thread.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * OnCancelListener for ProgressDialog
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the update dialog exits the app outright rather than carrying on with partly
		// updated map data.
		moveTaskToBack(true);								// アプリはバックグラウンドに
		android.os.Process.killProcess(android.os.Process.myPid());				// プロセス強制終了
	}

	@Override
	public void run() {

		if (updateMapFlag) {
			//マップデータ取得
			File work = getServerFile("https://maps.example/datas/zip/tilemap.zip", "zip");

			// getFlag records whether the zip came from the server. Only then is the server
			// version stored, so a fallback to assets leaves the stored version as it was, and the
			// next check compares against it again.
			boolean getFlag = false;
			if( null != work){
				getFlag = true;
			} else {
				work = getLocalFile("tilemap.zip", "zip");
			}

			// work is null if the asset copy also failed. expandZip then fails inside its own try
			// block and writes nothing.
			expandZip(work);		//解凍、保存

			// 起動フラグセット
			setInitialFlg(parent, MAP_INITIAL_KEY, true);

			if (getFlag) {
				// バージョンセット
				setVersion(parent, MAP_VER_KEY, serverMapVer);
			}
		}

		// Same sequence as the map block, using the icon URL, asset and preference keys.
		if (updateIconFlag) {
			// アイコンデータ取得
			File work = getServerFile("https://maps.example/datas/zip/weather-icon.zip", "zip");

			boolean getFlag = false;
			if( null != work){
				getFlag = true;
			} else {
				work = getLocalFile("weather-icon.zip", "zip");
			}

			expandZip(work);		//解凍、保存

			// 起動フラグセット
			setInitialFlg(parent, ICON_INITIAL_KEY, true);

			if (getFlag) {
				// アイコンバージョンセット
				setVersion(parent, ICON_VER_KEY, serverIconVer);

			}
		}

		// ダイアログ非表示
		progressDialog.dismiss();

		// Runs on the worker thread once both blocks have finished.
		afterMapdownload(parent);
	}

	/** サーバから指定ファイルを取得し一時ファイルに保存する為のメソッド */
	private File getServerFile(String urlText, String suffix){
		HttpsURLConnection conn = null;

		IHighwayLog.d("MapDownloader", "retry count:" + retryCnt);
		// ホスト名検証を省略するHostnameVerifier（接続には設定されない）
		HostnameVerifier hv = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				return true;
			}
		};

		try {
			// コネクションを生成
			conn = (HttpsURLConnection) new URL(urlText).openConnection();
			conn.connect();

			final int statusCode = conn.getResponseCode();
			// A non-200 status returns null without retrying and without resetting retryCnt.
			if(HttpURLConnection.HTTP_OK != statusCode){
				IHighwayLog.d("MapDownloader", "Error response:" + conn.getResponseCode());
				return null;
			}

			InputStream is = conn.getInputStream();
			File file = File.createTempFile("temp", suffix);
			FileOutputStream fo = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			while (true) {
				int len = is.read(buf);
				if (len == -1) {
					break;
				}
				fo.write(buf, 0, len);
			}
			fo.close();
			is.close();

			// retryCnt is shared across calls and reset only here, on success. After one URL
			// exhausts its three retries, the counter stays at 3, so the next URL gets a single
			// attempt until some download succeeds.
			retryCnt = 0;
			return file;
		} catch (Exception e) {
			IHighwayLog.d("MapDownloader", "Error:" + e );
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Example: with retryCnt 0 and a URL that keeps failing, the calls see 0, 1, 2 and 3,
		// making four attempts before returning null.
		if(retryCnt < 3) {
			retryCnt++;
			return getServerFile(urlText, suffix);
		}
		return null;
    }

	/** ローカルファイルの取得(assetsから読み出す) */
	private File getLocalFile(String fileName, String suffix) {
		// The temp file is returned even when copying the asset fails partway, so the caller may
		// get a partial or empty file. It is null only if the temp file itself could not be
		// created.
		File file = null;
    	try{
    		file = File.createTempFile("temp", suffix);	// ローカルファイル一時記憶
			InputStream is = parent.getAssets().open(fileName);
			FileOutputStream fo = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			while (true) {
				int len = is.read(buf);
				if (len <= 0){
					break;

				}
				fo.write(buf, 0, len);
			}
			fo.close();
			is.close();
    	}
    	catch( Exception e){
    		// ローカルファイルの取得失敗はエラーにしない
    	}

    	return file;
	}

    /** ZIPファイルを解凍して保存する*/
    private void expandZip(File work) {
		// Any exception ends the unpacking at the failing entry. Files written so far stay, the
		// rest are skipped, and no error is reported.
		try {
			// Two readers over the same file: ZipInputStream walks the entries in order, while
			// ZipFile supplies each entry's decompressed data.
			ZipInputStream zipIn = new ZipInputStream(new FileInputStream(work));  // In
			ZipFile zipFile = new ZipFile(work);  // Entry
			ZipEntry zipEntry = null;

			while ((zipEntry = zipIn.getNextEntry()) != null) {
				// --- 解凍ファイルの出力先・ファイル名を取得（絶対パス→ファイル名に。精査されていないものはサブディレクトリも再現してしまう。）
				String entryName = new File(zipEntry.getName()).getName();
				String outputPath = parent.getFilesDir() + "/" + entryName;

				// --- 解凍ファイルの圧縮前のファイルを読み出すストリーム取得
				InputStream is = zipFile.getInputStream(zipEntry);
				// --- 解凍ファイルの書き出し先ストリーム生成
				FileOutputStream fo = new FileOutputStream(new File(outputPath));

				// --- 実際の解凍処理
				byte[] buf = new byte[1024];
				while (true) {
					int len = is.read(buf);
					if (len <= 0) break;
					fo.write(buf, 0, len);
				}

				fo.close();
				is.close();
				zipIn.closeEntry();
			}

			zipIn.close();
		} catch (Exception e) {
			// 解凍失敗はエラーにしない
		}
    }

	private int getVersion(Context context, String key) {
        // Returns NOT_DOWNLOAD (0) when the key was never stored, as after a first run whose
        // downloads fell back to assets.
        int version = NOT_DOWNLOAD;
        SharedPreferences settings = context.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
        if (settings != null) version = settings.getInt(key, NOT_DOWNLOAD);
        return version;
	}

	private void setVersion(Context context, String key, int version) {
		SharedPreferences settings = context.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, version);
			// commit writes synchronously; from run() it is called on the worker thread.
			editor.commit();
		}
	}

	private boolean getInitialFlg(Context context, String key) {
		boolean isExecud = false;
		SharedPreferences settings = context.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
		// Defaults to false, the first-run value, when the key is absent.
		if (settings != null) isExecud = settings.getBoolean(key, false);
		return isExecud;
	}

	private void setInitialFlg(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public void afterMapdownload(Context context) {

		// Refreshes only when the current tab is the traffic map, whose activity is cast to
		// TileViewActivity.
		if( ((ParentTabActivity) context).isCurrentActivity("TrafficInfoMapActivity") ){
			IHighwayLog.d(TAG + " afterMapDownload", "CurrentActivity: " + "TrafficInfoMapActivity");

			TileViewActivity trafMap;
			try{
				trafMap = (TileViewActivity) ((ParentTabActivity) context).getCurrentActivity();

				trafMap.refreshTileView();

			}catch(NullPointerException e){
				IHighwayLog.d(TAG + " afterMapDownload", "NullPointerException");
			}
		}else{
			IHighwayLog.d(TAG + " afterMapDownload", "CurrentActivity: " + "other activity");
		}

	}

}
