/*
 * Builds the traffic view's popups: a restriction dialog listing traffic, ramp and SAPA
 * restrictions grouped by road, and rain and snow forecast dialogs whose confirm button opens a
 * forecast page. createRestrictionsDialog drives the first dialog. Each add*TextViews method
 * groups its input with a create*InfoHash method, then appends a header, road headings and detail
 * rows into one LinearLayout through the put* helpers. Two static fields are shared: the current
 * restriction dialog, which a new call and every close, connect or direction button dismisses and
 * clears, and the density mDip, which createRestrictionsDialog sets before any helper turns dp
 * into pixels. findActivityFromContext searches an Activity's parent chain.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import jp.co.lorvobex.android.ihighway.IHighway;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.model.RampRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.SapaRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.SapaRestrictionInfo.Direction;
import jp.co.lorvobex.android.ihighway.model.TrafficRestrictionInfo;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Forecast;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Info;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Utility with only static members; the private constructor prevents instances, though the static
 * dialog and mDip fields carry state between calls.
 */
public final class  TrafficInfoUtils {
    private static final String TAG = TrafficInfoUtils.class.getSimpleName();
    public static final int LIVE_CAMERA_START_POSITION = 0;
    public static final int LIVE_CAMERA_END_POSITION = 12;
    /**
     * HTML legend lines meant for String.format. The first entry is a heading with no placeholder,
     * and each later entry has exactly one %s after its label. Every entry but the last ends in
     * <BR>, so joining them in order gives one line per item. This default set has nine entries.
     */
    public static final String[] DEFAULT_HANREI_FORMAT = {
        "<font color=\"Black\">凡例 </font><BR>",
        "<font color=\"Black\">  ■ </font><b><font color=\"Black\">：通行止 %s</font></b><BR>",
        "<font color=\"Black\">  □ </font><b><font color=\"Black\">：ランプ閉鎖 %s</font></b><BR>",
        "<font color=\"#DE4278\">  ■ </font><b><font color=\"Black\">：チェーン規制 %s</font></b><BR>",  // ピンク
        "<font color=\"Blue\">  ■ </font><b><font color=\"Black\">：冬用タイヤ等装着 %s</font></b><BR>",                  // 青
        "<font color=\"#008000\">  ■ </font><b><font color=\"Black\">：片側交互通行 %s</font></b><BR>",
        "<font color=\"#ff9900\">  ■ </font><b><font color=\"Black\">：渋滞 %s</font></b><BR>",                         // オレンジ
        "<font color=\"Red\">&nbsp×  </font><b><font color=\"Black\">：事故・火災 %s</font></b><BR>",
        "<font color=\"#7f7f7f\">  ■ </font><b><font color=\"Black\">：調整中 %s</font></b>"
    };
    /**
     * Winter variant with eight entries and the same layout as the default set: a heading first,
     * one %s in each later entry, and no trailing <BR> on the last.
     */
    public static final String[] WINTER_HANREI_FORMAT = {
        "<font color=\"Black\">凡例 </font><BR>",
        "<font color=\"Black\">  ■ </font><b><font color=\"Black\">：通行止 %s</font></b><BR>",
        "<font color=\"Black\">  □ </font><b><font color=\"Black\">：ランプ閉鎖 %s</font></b><BR>",
        "<font color=\"#DE4278\">  ■ </font><b><font color=\"Black\">：チェーン規制 %s</font></b><BR>",
        "<font color=\"Blue\">  ■ </font><b><font color=\"Black\">：冬用タイヤ等装着 %s</font></b><BR>",
        "<font color=\"#FFACFF\">  ■ </font><b><font color=\"Black\">：除雪作業 %s</font></b><BR>", //除雪作業  ピンク
        "<font color=\"#D7D700\">  ■ </font><b><font color=\"Black\">：凍結防止剤散布 %s</font></b><BR>", // 凍結防止剤散布 イエロー
        "<font color=\"#7f7f7f\">  ■ </font><b><font color=\"Black\">：調整中 %s</font></b>"
    };
    /**
     * Rain variant with five entries, following the same heading, placeholder and <BR> rules as
     * the other legend arrays.
     */
    public static final String[] RAIN_HANREI_FORMAT = {
        "<font color=\"Black\">凡例 </font><BR>",
        "<font color=\"Black\">  ■ </font><b><font color=\"Black\">：通行止 %s</font></b><BR>",
        "<font color=\"Black\">  □ </font><b><font color=\"Black\">：ランプ閉鎖 %s</font></b><BR>",
        "<font color=\"#FF0000\">  ■ </font><b><font color=\"Black\">：大雨警戒区間 %s</font></b><BR>", //大雨警戒区間 赤
        "<font color=\"#7f7f7f\">  ■ </font><b><font color=\"Black\">：調整中 %s</font></b>"
    };

    /**
     * ダイアログの補正距離
     */
    private static final int DIALOG_TOLERANCE = 70;
    /**
     * ダイアログの縦幅のWEIGHT
     */
    private static final float DIALOG_HEIGHT_WEIGHT = 0.6f;

    /**
     * Display density in pixels per dp. createRestrictionsDialog writes it, and every view and
     * button helper reads it to scale dp values. It stays 0.0 until that method first runs, so a
     * helper called earlier would get zero margins and sizes. At a density of 2.0, MARGIN_VALUE10
     * becomes 20 pixels.
     */
    private static float mDip = 0.0f;

    /**
     * ICテキスト辺を囲う外側マージン
     */
    private static final int MARGIN_VALUE10 = 10;
    /**
     * Margin values in dp, multiplied by mDip where they are used; 6 is the top gap above a
     * section header.
     */
    private static final int MARGIN_VALUE6 = 6;
    /**
     * Used both as a 2 dp top margin above road headings and as the unit argument of setTextSize.
     * There, 2 is TypedValue.COMPLEX_UNIT_SP, so the text sizes of 14 mean 14 sp.
     */
    private static final int MARGIN_VALUE2 = 2;

    /**
     * The restriction dialog currently built, shared by createRestrictionsDialog and the click
     * listeners of its close, connect and direction buttons. Whichever of them runs dismisses it
     * and sets the field back to null, so only one such dialog is tracked at a time.
     */
    private static Dialog dialog = null;
    /**
     * Returns a new restriction dialog, or null when the activity is null or no section produced
     * any view. Any previously tracked dialog is dismissed first, even when this call ends up
     * returning null. The dialog is created and sized here but not shown.
     */
    public static Dialog createRestrictionsDialog(Activity activity, IHighwayUtils.Restriction[] types, List<TrafficRestrictionInfo> trafficRestrictionInfoList, List<RampRestrictionInfo> rampList, List<SapaRestrictionInfo> sapaList) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (activity == null) {
            return null;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Must be set before the add* calls below, because every helper they reach scales its
        // margins and button sizes by mDip.
        mDip = metrics.density;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the dialog window and the height set below decide its size.
        View tabListDialog = inflater.inflate(R.layout.traffic_restrictions_dialog, null);
        LinearLayout linear = (LinearLayout) tabListDialog.findViewById(R.id.traffic_restrictions_dialog_linear);
        // Restriction sections are built only when there is traffic or ramp data. Each entry in
        // types adds its own section, in the order of the types array, with RAMP drawn from
        // rampList and every other type from trafficRestrictionInfoList.
        if (trafficRestrictionInfoList != null && trafficRestrictionInfoList.size() > 0 || rampList != null && rampList.size() > 0) {
            for (IHighwayUtils.Restriction type : types) {
                if (type == IHighwayUtils.Restriction.RAMP) {
                    // The return values of the add* methods are ignored here. Whether anything was
                    // added is decided later from the child count of linear.
                    addRampTextViews(linear, rampList);
                } else {
                    addTrafficTextViews(linear, type, trafficRestrictionInfoList);
                }
            }
        }

        // The SAPA section goes after all restriction sections and does not depend on the
        // traffic-or-ramp check above.
        if (sapaList != null && sapaList.size() > 0) {
            addSapaTextViews(linear, sapaList);
        }

        // A lone header is enough to pass this check, because the add* methods add their header
        // before they know whether any row follows.
        if (linear.getChildCount() == 0) {
            return null;
        }

        dialog = new Dialog(activity, R.style.Theme_PopupDialog_Dialog);
        dialog.setContentView(tabListDialog);
        // Touches outside the window do not close the dialog. The close, connect and direction
        // buttons dismiss it and also clear the shared field.
        dialog.setCanceledOnTouchOutside(false);

        //縦幅調整
        tabListDialog.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is the measured content height plus a 70-pixel allowance, capped at 60% of
        // the shorter screen side. On a 1080x1920 screen the cap is 648: a measured 800 gives 870
        // and is cut to 648, while 300 gives 370 and is kept.
        int height = tabListDialog.getMeasuredHeight() + DIALOG_TOLERANCE;
        int base = Math.min(metrics.widthPixels, metrics.heightPixels);
        int maximumHeight = (int) (base * DIALOG_HEIGHT_WEIGHT);
        if (height > maximumHeight) {
            height = maximumHeight;
        }
        // The height is applied by changing the window's current layout attributes in place.
        dialog.getWindow().getAttributes().height = height;
        //クローズボタン
        ImageButton closeButton = (ImageButton)dialog.findViewById(R.id.closeButton);
        // Clears the shared field as well as dismissing, so the next createRestrictionsDialog call
        // finds nothing to dismiss.
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        });

        return dialog;
    }

    /**
     * Adds one restriction section of the given type: a header, then, for each road, a heading and
     * the detail rows of each matching Info. Returns baseLinear when at least one row was added,
     * otherwise null. A null result can still leave a header or road headings in the layout.
     */
    private static LinearLayout addTrafficTextViews(LinearLayout baseLinear, IHighwayUtils.Restriction type, List<TrafficRestrictionInfo> trafficRestrictionInfoList) {
        if (baseLinear == null || type == null || trafficRestrictionInfoList == null) {
            return null;
        }

        // Null when no entry of trafficRestrictionInfoList has this type and all its required
        // fields. In that case the section is skipped without a header.
        HashMap<String, ArrayList<Info>> roadInfoHash = createTrafficInfoHash(type, trafficRestrictionInfoList);
        if (roadInfoHash == null) {
            return null;
        }

        boolean isContents = false;
        putRestrictionName(baseLinear, type);

        // Roads come out in HashMap iteration order, not in the order of trafficRestrictionInfoList. Entries whose
        // road name is null or empty are grouped but never shown.
        for (String roadName : roadInfoHash.keySet()) {
            if (TextUtils.isEmpty(roadName)) {
                continue;
            }

            // The heading is added before the list is checked, so a road whose list holds only
            // null entries still shows a heading with no rows.
            putRoadName(baseLinear, roadName);

            ArrayList<TrafficInfoJSON.Info> infoList = roadInfoHash.get(roadName);
            if (infoList == null) {
                continue;
            }
            for (int j = 0; j < infoList.size(); j++) {
                Info info = infoList.get(j);
                if (info == null) {
                    continue;
                }
                // One Info can add up to four text rows and a connect button;
                // putRestrictionContents decides which.
                putRestrictionContents(baseLinear, info);
                isContents = true;
            }
        }

        if (!isContents) {
            return null;
        }

        return baseLinear;
    }

    /**
     * Adds the ramp section. Its rows come from the Info entries inside each ramp's ic field
     * rather than from the ramp objects themselves, and duplicates within a road are dropped.
     * Returns baseLinear when a row was added, otherwise null.
     */
    private static LinearLayout addRampTextViews(LinearLayout baseLinear, List<RampRestrictionInfo> rampList) {
        if (baseLinear == null || rampList == null) {
            return null;
        }

        HashMap<String, ArrayList<RampRestrictionInfo>> roadInfoHash = createRampInfoHash(rampList);
        if (roadInfoHash == null) {
            return null;
        }

        boolean isContents = false;
        putRestrictionName(baseLinear, IHighwayUtils.Restriction.RAMP);

        for (String roadName : roadInfoHash.keySet()) {
            if (TextUtils.isEmpty(roadName)) {
                continue;
            }

            putRoadName(baseLinear, roadName);

            ArrayList<RampRestrictionInfo> infoList = roadInfoHash.get(roadName);
            if (infoList == null) {
                continue;
            }
            // A new set is made for each road, so the same restriction text can appear again under
            // another road but only once under each road.
            HashSet<String> hash = new HashSet<String>();
            for (RampRestrictionInfo rampInfo : infoList) {
                if (rampInfo.ic == null || rampInfo.ic.info == null) {
                    continue;
                }

                for (Info info : rampInfo.ic.info) {
                    // The duplicate key is title, reason and direction joined in that order, with
                    // empty strings for missing parts; detail is not part of the key. If two Infos
                    // on one road share title, reason and direction but differ in detail, only the
                    // first is shown.
                    String text = (TextUtils.isEmpty(info.title) ? "" : info.title)
                            + (TextUtils.isEmpty(info.reason) ? "" : info.reason)
                            +(TextUtils.isEmpty(info.direction) ? "" : info.direction);
                    if (hash.contains(text)) {
                        continue;
                    }
                    hash.add(text);

                    putRestrictionContents(baseLinear, info);
                    isContents = true;
                }
            }
        }

        if (!isContents) {
            return null;
        }

        return baseLinear;
    }

    /**
     * Adds the SAPA section: a header, then, for each road, a heading and, for each SAPA, its name
     * and up to two direction buttons. Returns baseLinear when any SAPA was listed, otherwise
     * null.
     */
    private static LinearLayout addSapaTextViews(LinearLayout baseLinear,
            List<SapaRestrictionInfo> sapaList) {
        if (baseLinear == null || sapaList == null) {
            return null;
        }

        HashMap<String, ArrayList<SapaRestrictionInfo>> roadInfoHash = createSapaInfoHash(sapaList);
        if (roadInfoHash == null) {
            return null;
        }

        boolean isContents = false;
        putSapaName(baseLinear);

        for (String roadName : roadInfoHash.keySet()) {
            if (TextUtils.isEmpty(roadName)) {
                continue;
            }

            putRoadName(baseLinear, roadName);

            ArrayList<SapaRestrictionInfo> infoList = roadInfoHash.get(roadName);
            if (infoList == null) {
                continue;
            }
            // Every entry here already passed the filter in createSapaInfoHash, so each has a name
            // and at least one direction.
            for (SapaRestrictionInfo sapaInfo : infoList) {
                putRestrictionContents(baseLinear, sapaInfo);
                isContents = true;
            }
        }

        if (!isContents) {
            return null;
        }

        return baseLinear;
    }

    /**
     * Groups the Info of each entry whose restriction equals type by its road's name, keeping list
     * order within each road. Entries with a null restriction, road or info are skipped. Returns
     * null for a null argument or when nothing matched, so callers never see an empty map.
     */
    private static HashMap<String, ArrayList<Info>> createTrafficInfoHash(IHighwayUtils.Restriction type, List<TrafficRestrictionInfo> trafficRestrictionInfoList) {
        if (type == null || trafficRestrictionInfoList == null) {
            return null;
        }

        HashMap<String, ArrayList<Info>> roadInfoHash = new HashMap<String, ArrayList<Info>>();
        for (TrafficRestrictionInfo tri : trafficRestrictionInfoList) {
            if (tri == null || tri.restriction == null || tri.road == null || tri.info == null) {
                continue;
            }
            if (tri.restriction != type) {
                continue;
            }

            // If getRoadName returns null, HashMap still accepts it as a key. The caller then
            // skips that key when drawing, along with empty names.
            String roadName = tri.road.getRoadName();

            ArrayList<Info> infoList = roadInfoHash.get(roadName);
            if (infoList == null) {
                infoList = new ArrayList<Info>();
                roadInfoHash.put(roadName, infoList);
            }
            infoList.add(tri.info);
        }

        if (roadInfoHash.size() == 0) {
            return null;
        }

        return roadInfoHash;
    }

    /**
     * Groups ramp entries by roadName, skipping any entry without a restriction, road name or ic.
     * Unlike the traffic grouping there is no type filter, so every ramp entry, whatever its
     * restriction, lands in the single ramp section. Returns null when no entry qualifies.
     */
    private static HashMap<String, ArrayList<RampRestrictionInfo>> createRampInfoHash(
            List<RampRestrictionInfo> rampList) {
        if (rampList == null) {
            return null;
        }

        HashMap<String, ArrayList<RampRestrictionInfo>> roadInfoHash = new HashMap<String, ArrayList<RampRestrictionInfo>>();
        for (RampRestrictionInfo tri : rampList) {
            if (tri.restriction == null || tri.roadName == null || tri.ic == null) {
                continue;
            }

            String roadName = tri.roadName;
            ArrayList<RampRestrictionInfo> infoList = roadInfoHash.get(roadName);
            if (infoList == null) {
                infoList = new ArrayList<RampRestrictionInfo>();
                roadInfoHash.put(roadName, infoList);
            }
            infoList.add(tri);
        }

        if (roadInfoHash.size() == 0) {
            return null;
        }

        return roadInfoHash;
    }

    /**
     * Groups SAPA entries by roadName. An entry is kept only when it has a road name, a SAPA name
     * and at least one of up and down, so each kept entry can show at least one button. Returns
     * null when none qualifies.
     */
    private static HashMap<String, ArrayList<SapaRestrictionInfo>> createSapaInfoHash(
            List<SapaRestrictionInfo> sapaList) {
        if (sapaList == null) {
            return null;
        }

        HashMap<String, ArrayList<SapaRestrictionInfo>> roadInfoHash = new HashMap<String, ArrayList<SapaRestrictionInfo>>();
        for (SapaRestrictionInfo tri : sapaList) {
            if (tri.roadName == null || tri.sapaName == null || (tri.up == null && tri.down == null)) {
                continue;
            }

            String roadName = tri.roadName;
            ArrayList<SapaRestrictionInfo> infoList = roadInfoHash.get(roadName);
            if (infoList == null) {
                infoList = new ArrayList<SapaRestrictionInfo>();
                roadInfoHash.put(roadName, infoList);
            }
            infoList.add(tri);
        }

        if (roadInfoHash.size() == 0) {
            return null;
        }

        return roadInfoHash;
    }

    /**
     * Builds a dialog asking whether to view the rain forecast for the point given by
     * forecast.icID, titled with icName or left untitled when icName is empty. Returns null for a
     * null activity or forecast or an empty icID, because icID is needed for the page address. The
     * dialog is created but not shown.
     */
    public static Dialog createRainForecasetDialog(Activity activity, Forecast forecast) {
        if (activity == null) {
            return null;
        }
        if (forecast == null) {
            return null;
        }
        if (TextUtils.isEmpty(forecast.icID)) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.traffic_rain_forecast_dialog, null);
        LinearLayout contents = (LinearLayout) dialogView.findViewById(R.id.linear);
        String title = TextUtils.isEmpty(forecast.icName) ? "" : forecast.icName;

        TextView weather = (TextView) contents.findViewById(R.id.traffic_rain_forecast_dialog_weather);
        // Set only when the view is found in the inflated layout; the text is fixed and not taken
        // from forecast.
        if (weather != null) {
            weather.setText("今後の気象予測を確認しますか？");
        }

        // The positive button carries the cancel label and does nothing beyond closing. The
        // negative button carries the confirm label and opens the page. Both labels come from the
        // snow forecast strings.
        Dialog dialog = new AlertDialog.Builder(activity)
            .setView(dialogView)
            .setTitle(title)
            .setPositiveButton(activity.getString(R.string.traffic_snow_forecast_cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel
                }
            })
            .setNegativeButton(activity.getString(R.string.traffic_snow_forecast_confirm_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The page address is the rain forecast endpoint with icID appended as given,
                    // as the lclid query value.
                    StringBuilder url = new StringBuilder("https://traffic-info.example/SPAP/cgi/rainForecast.fcgi?lclid=");
                    url.append(forecast.icID);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help_web_string",url.toString());
                    intent.putExtra("tab_title_set_name", activity.getString(R.string.rain_weather_info));
                    intent.setClass(activity, WebViewActivity.class);
                    // The page opens as a child of the hosting tab activity, so activity must be a
                    // ParentTabActivity; any other Activity makes this cast throw
                    // ClassCastException on click. The extras carry the address and the tab title
                    // for WebViewActivity.
                    ParentTabActivity parent = (ParentTabActivity) activity;
                    parent.startChildActivity(WebViewActivity.class.getSimpleName(), intent);
                }
            })
            .create();

        return dialog;
    }

    /**
     * Builds the snow forecast dialog: a title, weather and road-surface lines, an optional note,
     * and a confirm button that opens the winter forecast page for icID. It returns null under the
     * same conditions as the rain dialog. Unlike that dialog, this method reads its three text
     * views without null checks, so the layout must contain all of them.
     */
    public static Dialog createSnowForecasetDialog(Activity activity, Forecast forecast) {
        if (activity == null) {
            return null;
        }
        if (forecast == null) {
            return null;
        }
        if (TextUtils.isEmpty(forecast.icID)) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.traffic_snow_forecast_dialog, null);
        LinearLayout contents = (LinearLayout) dialogView.findViewById(R.id.linear);

        // The title is icName followed directly by announce, with each replaced by an empty string
        // when missing; when both are missing the title is empty.
        StringBuilder title = new StringBuilder();
        title.append(TextUtils.isEmpty(forecast.icName) ? "" : forecast.icName);
        title.append(TextUtils.isEmpty(forecast.announce) ? "" : forecast.announce);

        TextView weather = (TextView) contents.findViewById(R.id.traffic_snow_forecast_dialog_weather);
        // The weather line is the resource string formatted with weatherName, followed by division
        // when present. The road-surface line below works the same way with roadSurface and
        // snowFall.
        weather.setText(new StringBuilder(activity.getString(R.string.traffic_snow_forecast_dialog_weather, forecast.weatherName))
                .append(TextUtils.isEmpty(forecast.division) ? "" : forecast.division).toString());

        TextView snowFall = (TextView) contents.findViewById(R.id.traffic_snow_forecast_dialog_road_surface);
        snowFall.setText(new StringBuilder(activity.getString(R.string.traffic_snow_forecast_dialog_road_surface, forecast.roadSurface))
                .append(TextUtils.isEmpty(forecast.snowFall) ? "" : forecast.snowFall).toString());

        TextView note = (TextView)contents.findViewById(R.id.traffic_snow_forecast_dialog_note);
        // The note is hidden rather than left blank when there is no fcastStr, so it takes no
        // space in the dialog.
        if (TextUtils.isEmpty(forecast.fcastStr)) {
            note.setVisibility(View.GONE);
        } else {
            note.setText(activity.getString(R.string.traffic_snow_forecast_dialog_note, forecast.fcastStr));
            note.setVisibility(View.VISIBLE);
        }

        // Same button arrangement as the rain dialog: the positive cancel-labelled button only
        // closes, and the negative confirm-labelled button opens the page.
        Dialog dialog = new AlertDialog.Builder(activity)
            .setView(dialogView)
            .setTitle(title.toString())
            .setPositiveButton(activity.getString(R.string.traffic_snow_forecast_cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel
                }
            })
            .setNegativeButton(activity.getString(R.string.traffic_snow_forecast_confirm_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Same launch path as the rain dialog, but with the winter forecast endpoint
                    // and the winter weather tab title; activity must again be a
                    // ParentTabActivity.
                    StringBuilder url = new StringBuilder("https://traffic-info.example/SPAP/cgi/winterForecast.fcgi?lclid=");
                    url.append(forecast.icID);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help_web_string",url.toString());
                    intent.putExtra("tab_title_set_name", activity.getString(R.string.winter_weather_info));
                    intent.setClass(activity, WebViewActivity.class);
                    ParentTabActivity parent = (ParentTabActivity) activity;
                    parent.startChildActivity(WebViewActivity.class.getSimpleName(), intent);
                }
            })
            .create();

        return dialog;
    }

    /**
     * Adds a section header showing the restriction type's name in that type's color on white. The
     * text is bold monospace at 14 sp, with 10 dp side margins and a 6 dp top gap.
     */
    private static void putRestrictionName(LinearLayout baseLinear, IHighwayUtils.Restriction type) {
        TextView restrictionName = new TextView(baseLinear.getContext());
        restrictionName.setGravity(Gravity.CENTER_VERTICAL);
        restrictionName.setText(type.getName());
        restrictionName.setTextColor(type.getColor());
        restrictionName.setBackgroundColor(Color.WHITE);
        restrictionName.setTextSize(MARGIN_VALUE2, 14);
        // Style 1 is Typeface.BOLD.
        restrictionName.setTypeface(Typeface.MONOSPACE, 1);
        LinearLayout.LayoutParams restrictionNameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        restrictionNameParam.setMargins((int) (MARGIN_VALUE10 * mDip), (int) (MARGIN_VALUE6 * mDip), (int) (MARGIN_VALUE10 * mDip), 0);
        baseLinear.addView(restrictionName, restrictionNameParam);
    }

    /**
     * Same header layout as putRestrictionName, but the text and color come from app resources for
     * the SAPA section.
     */
    private static void putSapaName(LinearLayout baseLinear) {
        TextView sapaName = new TextView(baseLinear.getContext());
        sapaName.setGravity(Gravity.CENTER_VERTICAL);
        sapaName.setText(IHighway.getInstance().getResources().getString(R.string.restriction_sapa));
        sapaName.setTextColor(IHighway.getInstance().getResources().getColor(R.color.sapa));
        sapaName.setBackgroundColor(Color.WHITE);
        sapaName.setTextSize(MARGIN_VALUE2, 14);
        sapaName.setTypeface(Typeface.MONOSPACE, 1);
        LinearLayout.LayoutParams sapaNameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        sapaNameParam.setMargins((int) (MARGIN_VALUE10 * mDip), (int) (MARGIN_VALUE6 * mDip), (int) (MARGIN_VALUE10 * mDip), 0);
        baseLinear.addView(sapaName, sapaNameParam);
    }

    /**
     * Adds a road heading prefixed with "▼ ". It is indented 27 dp, which places it between the
     * section header's 10 dp margin and the detail rows' 44 dp and 58 dp indents.
     */
    private static void putRoadName(LinearLayout baseContents, String roadName) {
        TextView icText = new TextView(baseContents.getContext());
        icText.setGravity(Gravity.CENTER_VERTICAL);
        StringBuilder roadNameText = new StringBuilder("▼ ");
        roadNameText.append(roadName);
        icText.setText(roadNameText.toString());
        icText.setTextColor(IHighway.getInstance().getResources().getColor(R.color.dodger_blue));
        icText.setBackgroundColor(Color.WHITE);
        icText.setTextSize(MARGIN_VALUE2, 14);
        LinearLayout.LayoutParams icTextParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
         icTextParam.setMargins((int) (27 * mDip), (int) (MARGIN_VALUE2 * mDip), (int) (MARGIN_VALUE10 * mDip), 0);
        baseContents.addView(icText, icTextParam);
    }

    /**
     * Writes the rows for one Info in a fixed order: title at a 44 dp indent, then detail,
     * direction and reason at 58 dp, with reason in red. A null or empty field adds no row, so an
     * Info with only a title yields one line.
     */
    private static void putRestrictionContents(LinearLayout baseContents, Info info) {
        String title = info.title;
        if (!TextUtils.isEmpty(title)) {
            putRestrictionDetail(baseContents, title, Color.BLACK, 44);
        }

        String subTitle = info.detail;
        if (!TextUtils.isEmpty(subTitle)) {
            putRestrictionDetail(baseContents, subTitle, Color.BLACK, 58);
        }

        String direction = info.direction;
        if (!TextUtils.isEmpty(direction)) {
            putRestrictionDetail(baseContents, direction, Color.BLACK, 58);
        }

        String comment = info.reason;
        if (!TextUtils.isEmpty(comment)) {
        	putRestrictionDetail(baseContents, comment, Color.RED, 58);
        }

        // 相互接続の規制情報の出力
        if(info.onConnectFlag() && info.serialID != null){
            // The connect button is added only when onConnectFlag() is true and serialID is set.
            // createConnectIcInfoButton repeats this check and returns null otherwise, and
            // putRestrictionButton ignores a null button.
            Button connectButton = createConnectIcInfoButton(baseContents, info);
            putRestrictionButton(baseContents, 58, connectButton);
    	}
    }

    /**
     * A SAPA entry shows its name at 44 dp, then one button row at 58 dp holding the up and down
     * buttons. A missing direction gives a null button, which putRestrictionButton skips.
     */
    private static void putRestrictionContents(LinearLayout baseContents, SapaRestrictionInfo info) {
        String sapaName = info.sapaName;
        if (!TextUtils.isEmpty(sapaName)) {
            putRestrictionDetail(baseContents, sapaName, Color.BLACK, 44);
        }

        Button upButton = createSapaDirectionButton(baseContents, info.up);
        Button downButton = createSapaDirectionButton(baseContents, info.down);
        putRestrictionButton(baseContents, 58, upButton, downButton);
    }

  //相互接続
    private static Button createConnectIcInfoButton(LinearLayout baseContents, Info info) {
      // Returns a 96x40 dp button that dismisses the restriction dialog and opens the connection
      // page for info.serialID through an ACTION_VIEW intent. Returns null when either argument is
      // null, the flag is off or serialID is missing.
      if (baseContents == null || info == null) {
        return null;
      }
      if(!(info.onConnectFlag()) || info.serialID == null){
    	  return null;
      }

      Button connectButton = new Button(baseContents.getContext());
      connectButton.setText(IHighway.getInstance().getResources().getString(R.string.traffic_connect_ic_info_button));
      connectButton.setBackgroundResource(R.drawable.btn_default2);
      connectButton.setWidth((int) (96 * mDip));
      connectButton.setHeight((int) (40 * mDip));
      // Horizontal padding is -20 dp on each side, which is -40 pixels at density 2.0; the
      // direction buttons use the same sizes and padding.
      connectButton.setPadding((int) (-20 * mDip), 0, (int) (-20 * mDip), 0);
      connectButton.setOnClickListener(new View.OnClickListener() {
          // The listener holds its own Info reference, set through setInfo. setInfo returns the
          // listener so it can be passed straight to setOnClickListener.
          private TrafficInfoJSON.Info info;

          public View.OnClickListener setInfo(TrafficInfoJSON.Info info) {
              this.info = info;
              return this;
          }

          @Override
          public void onClick(View v) {
              // Closes the shared restriction dialog and clears the field before starting the
              // viewer intent.
              if (dialog != null) {
                  dialog.dismiss();
              }
              dialog = null;
              //相互接続のURL
              StringBuilder allUrl = new StringBuilder("https://traffic-info.example/SPAP/cgi/connect_ic.cgi?serial=");
              // serialID is appended as given to the connect endpoint's serial parameter. The
              // button's context must be an Activity for the cast that follows.
              allUrl.append(info.serialID);
              ((Activity) v.getContext()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(allUrl.toString())));
          }
      }.setInfo(info));
      return connectButton;
  }

    /**
     * Returns a 96x40 dp button labelled with dirName that dismisses the restriction dialog and
     * opens direction.url through an ACTION_VIEW intent. Returns null for a null layout or
     * direction.
     */
    private static Button createSapaDirectionButton(LinearLayout baseContents, Direction direction) {
        if (baseContents == null || direction == null) {
            return null;
        }

        Button directionButton = new Button(baseContents.getContext());
        directionButton.setText(direction.dirName);
        directionButton.setBackgroundResource(R.drawable.btn_default2);
        directionButton.setWidth((int) (96 * mDip));
        directionButton.setHeight((int) (40 * mDip));
        directionButton.setPadding((int) (-20 * mDip), 0, (int) (-20 * mDip), 0);
        directionButton.setOnClickListener(new View.OnClickListener() {
            private Direction direction;

            public View.OnClickListener setInfo(Direction direction) {
                this.direction = direction;
                return this;
            }

            @Override
            public void onClick(View v) {
                // Same order as the connect button: dismiss and clear the shared dialog, then
                // start the viewer. direction.url is parsed as given, and the context must be an
                // Activity.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                //ＳＡＰＡのURL
                ((Activity) v.getContext()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(direction.url)));
            }
        }.setInfo(direction));
        return directionButton;
    }

    /**
     * Adds one white 14 sp text row in the given color, indented leftMargin dp on the left and 10
     * dp on the right. Callers pass 44 for first-level lines and 58 for second-level lines.
     */
    private static void putRestrictionDetail(LinearLayout baseContents, String text, int color, int leftMargin) {
        TextView contentsText = new TextView(baseContents.getContext());
        contentsText.setGravity(Gravity.CENTER_VERTICAL);
        contentsText.setText(text);
        contentsText.setTextColor(color);
        contentsText.setBackgroundColor(Color.WHITE);
        contentsText.setTextSize(MARGIN_VALUE2, 14);
        LinearLayout.LayoutParams contentsTextParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentsTextParam.setMargins((int) (leftMargin * mDip), 0, (int) (MARGIN_VALUE10 * mDip), 0);
        baseContents.addView(contentsText, contentsTextParam);
    }

    /**
     * Places the non-null buttons in one AutoWrapRelativeLayout row indented leftMargin dp. When
     * all buttons are null it adds nothing, so an empty row never takes space.
     */
    private static void putRestrictionButton(LinearLayout baseContents, int leftMargin, Button... buttons) {
        AutoWrapRelativeLayout similarInfoButtons = new AutoWrapRelativeLayout(baseContents.getContext());
        Random random = new Random();
        for (Button button : buttons) {
            if (button == null) {
                continue;
            }

            // A button without an ID gets one from Math.abs(random.nextInt()), drawn again while a
            // view with that ID already exists in this row, so buttons within one row end up with
            // distinct IDs.
            if (button.getId() <= 0) {
                int id = -1;
                do {
                    id = Math.abs(random.nextInt());
                } while (similarInfoButtons.findViewById(id) != null);
                button.setId(id);
            }
            similarInfoButtons.addView(button);
        }
        // Checked after the loop because any of the varargs may be null, including all of them.
        if (similarInfoButtons.getChildCount() == 0) {
            return;
        }

        LinearLayout.LayoutParams contentsButtonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentsButtonParam.setMargins((int) (leftMargin * mDip), 0, 0, 0);
        baseContents.addView(similarInfoButtons, contentsButtonParam);
    }

    /**
     * Returns context itself when it is an instance of type. Otherwise, if it is an Activity, the
     * same test runs on its parent, following the chain upward. Returns null when the chain ends
     * or reaches a context that is neither of type nor an Activity. For example, for an Activity
     * whose getParent() is a ParentTabActivity, passing ParentTabActivity.class returns that
     * parent.
     */
    public static <T> Context findActivityFromContext(Context context, Class<T> type) {
        if (context == null) {
            return null;
        }

        if (type.isInstance(context)) {
            return context;
        } else if (context instanceof Activity) {
            // getParent() returns null for a top-level Activity, and the null check above then
            // ends the recursion.
            return findActivityFromContext(((Activity) context).getParent(), type);
        }

        return null;
    }

    /**
     * No instances are needed, since every member is static.
     */
    private TrafficInfoUtils() {}
}
