/*
 * Fetches one JSON document over HTTPS in a background loader and parses the whole response body
 * into a JSONObject. loadInBackground opens the connection and returns null at once on any non-200
 * status; otherwise it buffers the body and parses it. An exception during connecting, reading or
 * parsing instead falls through to a recursive retry, bounded by retryCnt.
 */
package jp.co.lorvobex.android.ihighway.tileview;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.json.JSONObject;

/**
 * JSONデータを非同期取得するLoaderクラス
 */
public class JsonLoader extends AsyncTaskLoader<JSONObject> {

    /** 取得するJSONデータのURL */
    private String urlText;

    /** リトライ回数 */
    private int retryCnt;

    /**
     * コンストラクタ
     */
    public JsonLoader(Context context, String url) {
        super(context);

        urlText	= url;
        // retryCnt starts here and is only ever incremented in loadInBackground, so one loader
        // instance makes at most four attempts in total: the first plus three retries.
        retryCnt = 0;
    }

    /* (非 Javadoc)
     * @see android.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public JSONObject loadInBackground() {
        HttpsURLConnection conn = null;

        IHighwayLog.d("JsonLoader", "retry count:" + retryCnt);
        // ホスト名検証を省略するHostnameVerifier（接続には設定されない）
        HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String urlHostName, SSLSession session) {
                return true;
            }
        };

        try {
            // コネクションを生成
            conn = (HttpsURLConnection)new URL(urlText).openConnection();
            conn.connect();

            final int statusCode = conn.getResponseCode();
            // A non-200 status returns null straight away without any retry; the finally block
            // still disconnects.
            if(HttpURLConnection.HTTP_OK != statusCode){
                IHighwayLog.d("JsonLoader", "Error response:" + conn.getResponseCode());
                return null;
            }

            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];

            while (true) {
                // -1 marks the end of the stream; a zero-length read is skipped rather than
                // written.
                int len = is.read(buf);
                if(-1 == len){
                    break;
                }
                if(0 < len){
                    bao.write(buf, 0, len);
                }
            }

            // ByteArrayOutputStream.toString decodes with the platform default charset. Malformed
            // JSON throws JSONException, which is caught below and counts as a failed attempt.
            return new JSONObject(bao.toString());
        } catch(Exception e) {
            IHighwayLog.d("JsonLoader", "Error:" + e );
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Example: starting from retryCnt 0, repeated failures recurse with 1, 2 and 3; the fourth
        // failure sees 3 and returns null.
        if(retryCnt < 3) {
            retryCnt++;
            return loadInBackground();
        }
        return null;
    }
}
