/*
 * Coordinates JSON downloads for an activity. runDataLoader records the requested kind and URL and
 * restarts a loader keyed by the kind's ordinal. onCreateLoader builds a JsonLoader for the stored
 * URL and starts it at once. onLoadFinished wraps the result in the matching model object on the
 * shared IHighwayDataStore instance, then broadcasts an intent saying whether the fetch succeeded.
 * Because the loader id is the enum ordinal, each kind has its own LoaderManager slot, and
 * restarting one kind leaves a pending load of another kind alone.
 */
package jp.co.lorvobex.android.ihighway.tileview;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;

import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.AreaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.NotifyInfoAreaJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.NotifyInfoTopJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.SapaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficTopJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONデータ取得、補完、更新を統括して行うクラス
 */
public class JsonManager implements LoaderManager.LoaderCallbacks<JSONObject> {

    /** ログタグ*/
    private static final String TAG = "JsonManager";

    /** URL */
    private String url;

    /** JSON取得種類 */
    private JsonManagerId id;

    /** 呼び出し元activity */
    private Activity activity;

    /** Json取得種類 */
    public static enum JsonManagerId {
        /**
         * Order matters. ordinal() becomes the loader id and onLoadFinished maps the id back
         * through values(), so reordering or inserting constants changes which id stands for which
         * kind.
         */
        TILEAREA_INFO_JSON,				// 統合画面 タイル状の公開情報
        TILEAREA_INFO_JSON_LIVE_CAMERA,	// 統合画面 タイル状の公開情報(ライブカメラのみ)
        TRAFFIC_TOP_JSON,				// 交通情報トップ 管内図データ
        TRAFFIC_INFO_JSON,				// 交通情報エリア 地図データ
        TRAFFIC_INFO_JSON_LIVE_CAMERA,	// 交通情報エリア 地図データ(ライブカメラのみ)
        SAPA_INFO_JSON,					// SA・PA一覧
        NOTIFY_INFO_TOP_JSON,			// 交通規制トップ 管内図データ
        NOTIFY_INFO_AREA_JSON,			// 交通規制
        CAMERA_INFO_JSON,				// カメラ画像
    };

    /** DataStore */
    private IHighwayDataStore mDataStore = null;

    /* (非 Javadoc)
     * コンストラクタ
     */
    public JsonManager( Activity parent ) {

        // 呼び出し元アクティビティを保持
        activity = parent;

        // DataStore
        mDataStore = IHighwayDataStore.getInstance();
    }

    /**
     * JSONデータ更新
     */
    public void runDataLoader( JsonManagerId id, String url ) {
        IHighwayLog.d( TAG, "runDataLoader()" );

        // These fields keep only the latest request. onCreateLoader reads the URL when the loader
        // is created, and onLoadFinished takes the kind from the loader id.
        this.url = url;
        this.id = id;

        // restartLoader replaces any existing loader with this id, so a second request of the same
        // kind before the first finishes supersedes it.
        activity.getLoaderManager().restartLoader( this.id.ordinal(), null, this );
    }

    /* (非 Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<JSONObject> onCreateLoader( int loaderId, Bundle arg) {
        IHighwayLog.d( TAG, "onCreateLoader()" );
        // Using the application context keeps the loader, which can outlive a configuration
        // change, from referencing the activity.
        JsonLoader loader = new JsonLoader(activity.getApplicationContext(), url);
        // forceLoad starts loadInBackground immediately. Without it nothing would load, because
        // JsonLoader does not override onStartLoading to begin loading itself.
        loader.forceLoad();
        return loader;
    }

    /* (非 Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        IHighwayLog.d( TAG, "onLoadFinished()" );
        try{
            Intent intent = new Intent();
            // server_result is 0 when a JSONObject arrived and 1 when JsonLoader gave up and
            // returned null. The model object below is still built in both cases, from the null
            // result too.
            if(null != result){
                intent.putExtra("server_result", 0);
            }
            else{
                intent.putExtra("server_result", 1);
            }

            String action;
            // The kind comes from the loader id, not the id field, because the field only reflects
            // the latest request and can differ when several kinds are in flight.
            JsonManagerId id = JsonManagerId.values()[loader.getId()];
            switch(id){
            case TILEAREA_INFO_JSON:
                mDataStore.mAreaInfoJSON = new AreaInfoJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON";
                intent.setAction(action);
                break;
            // The live-camera variants store into separate fields but broadcast the same action as
            // their full counterparts, so receivers cannot tell the two apart by action alone.
            case TILEAREA_INFO_JSON_LIVE_CAMERA:
                mDataStore.mAreaInfoJSON_LiveCamera = new AreaInfoJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON";
                intent.setAction(action);
                break;
            case TRAFFIC_TOP_JSON:
                mDataStore.mTrafficTopJSON = new TrafficTopJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_TOP_JSON";
                intent.setAction(action);
                break;
            case TRAFFIC_INFO_JSON:
                mDataStore.mTrafficInfoJSON = new TrafficInfoJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON";
                intent.setAction(action);
                break;
            case TRAFFIC_INFO_JSON_LIVE_CAMERA:
                mDataStore.mTrafficInfoJSON_LiveCamera = new TrafficInfoJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON";
                intent.setAction(action);
                break;
            case SAPA_INFO_JSON:
                mDataStore.mSapaInfoJSON = new SapaInfoJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_SAPA_INFO_JSON";
                intent.setAction(action);
                break;
            case NOTIFY_INFO_TOP_JSON:
                mDataStore.mNotifyInfoTopJSON = new NotifyInfoTopJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_TOP_JSON";
                intent.setAction(action);
                break;
            case NOTIFY_INFO_AREA_JSON:
                mDataStore.mNotifyInfoAreaJSON = new NotifyInfoAreaJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_AREA_JSON";
                intent.setAction(action);
                break;
            case CAMERA_INFO_JSON:
                mDataStore.mCameraInfoJSON = new CameraInfoJSON( result );
                action = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAMERA_INFO_JSON";
                intent.setAction(action);
                break;
            // Not reached with the current constants, since every kind has a case; if it were, the
            // intent would be broadcast with no action.
            default:
                IHighwayLog.d( TAG, "ignore case id:" + id);
                break;
            }
            // Reached only when no JSONException was thrown. That checked exception can only come
            // from the model constructors, so a constructor that throws skips the broadcast and
            // listeners receive nothing.
            activity.sendBroadcast(intent);
            IHighwayLog.d( TAG, "id:" + id +" json:" + result );
        }
        catch( JSONException e){
            e.printStackTrace();
        }
    }

    /* (非 Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
        // Nothing to release: the fetched data lives in the data store, not in this manager.
        IHighwayLog.d( TAG, "onLoaderReset()" );
    }
}
