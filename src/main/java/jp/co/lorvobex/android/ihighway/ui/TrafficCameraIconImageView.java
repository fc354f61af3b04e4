/*
 * An ImageView for traffic camera icons that installs its own click and touch listeners when
 * attached to a window. On touch, it darkens the icon while pressed. On click, it reads the
 * CameraInfo stored as the view's tag, copies its fields into a Bundle, and shows a non-cancelable
 * confirmation dialog on the enclosing ParentTabActivity. Confirming stores the camera id in the
 * shared IHighwayDataStore and asks that activity to open LiveCameraViewActivity as a child with
 * the camera fields as extras. The caller must set a CameraInfo tag on the view before it can be
 * clicked.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class TrafficCameraIconImageView extends ImageView {

    /** ログ用TAG */
    private static final String TAG = "TrafficCameraIconImageView";

    /** カメラアイコン用ファイル名(道路) */
    public static final String CAMERA_ICON_FILE_NAME_ROAD = "cam_icon_road.png";

    /** カメラアイコン用ファイル名(SAPA) */
    public static final String CAMERA_ICON_FILE_NAME_SAPA = "cam_icon_sapa.png";

    /** カメラアイコン用アルファ値 */
    public static final int CAMERA_ICON_ALPHA = 0xcc;

    /** コンストラクタ */
    public TrafficCameraIconImageView(Context context) {
        super(context);
    }

    /** コンストラクタ */
    public TrafficCameraIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** コンストラクタ */
    public TrafficCameraIconImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * カメラアイコンタッチ時クリックリスナー.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        // Walks the view's context to find a ParentTabActivity, because the dialog needs that
        // activity's FragmentManager and the later navigation goes through it.
        @Override
        public void onClick(View view) {
            IHighwayLog.d(TAG, "onClick");
            //ContextからParentTabActivityを検索
            Context context = TrafficInfoUtils.findActivityFromContext(view.getContext(),
                    ParentTabActivity.class);
            // If no ParentTabActivity is found, the click is silently ignored and no dialog
            // appears.
            if (context != null) {
                //確認ダイアログ作成
                DialogFragment fragment = new ConfirmDialogFragment();
                Bundle args = new Bundle();
                //ViewからCameraInfo情報を取得して、Bundleにセット
                CameraInfoJSON.CameraInfo cameraInfo = (CameraInfoJSON.CameraInfo) view.getTag();
                // These Bundle keys ("id", "title", "place", "directionUp", "directionDown") are
                // the ones ConfirmDialogFragment reads back, so the two places must change
                // together.
                args.putString("id", cameraInfo.id);
                args.putString("title", cameraInfo.title);
                args.putString("place", cameraInfo.place);
                args.putString("directionUp", cameraInfo.directionUp);
                args.putString("directionDown", cameraInfo.directionDown);
                fragment.setArguments(args);
                // With cancelable off, the back key and outside touches do not close the dialog;
                // only the OK or Cancel button does.
                fragment.setCancelable(false);
                //画面表示
                fragment.show(((Activity) context).getFragmentManager(), null);
            }
        }
    };

    /** カメラアイコンタッチ時タッチリスナー */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // On press, a gray with alpha 0x88 is drawn with SRC_ATOP, which tints only the icon's
            // non-transparent pixels; releasing the finger removes the filter.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) view).setColorFilter(Color.argb(0x88, 0x33, 0x33,
                        0x33), PorterDuff.Mode.SRC_ATOP);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) view).clearColorFilter();
            }
            // Returning false leaves the event unconsumed, so the ImageView still does its normal
            // click handling and mOnClickListener still fires.
            return false;
        }
    };

    /**
     * The listeners are set every time the view is attached, which replaces any click or touch
     * listener a caller set on this view earlier.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IHighwayLog.d(TAG, "onAttachedToWindow");
        //OnClickListener登録
        setOnClickListener(mOnClickListener);
        //OnTouchListener登録
        setOnTouchListener(mOnTouchListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IHighwayLog.d(TAG, "onDetachedFromWindow");
    }

    /**
     * カメラ選択時のダイアログ
     */
    public static class ConfirmDialogFragment extends DialogFragment {

        /** ライブカメラ情報Bundle */
        private Bundle mArguments;

        /**
         * The singleton is fetched when the fragment instance is created; the OK handler writes
         * the chosen camera id into it.
         */
        private IHighwayDataStore mDataStore = IHighwayDataStore.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The arguments are the Bundle built in the icon's click listener; the framework keeps
            // them when it recreates the fragment, and the button handlers below read from this
            // field.
            mArguments = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_info)
                   .setTitle(mArguments.getString("title"))
                   .setMessage(getString(R.string.traff_live_dlg_msg))
                   .setPositiveButton(getString(R.string.ihighway_ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                    int id) {
                                    IHighwayLog.d(TAG, "onClick id = " + id);
                                    //IHighwayDataStoreにカメラ情報を設定
                                    String cameraId = mArguments.getString("id");
                                    // The id goes into the shared store before navigation, so
                                    // later code can read the selected camera from there as well
                                    // as from the Intent.
                                    mDataStore.mLiveCameraId = cameraId;
                                    //Intentにカメラ情報を設定
                                    Intent intent = new Intent();
                                    intent.putExtra("camera_id", cameraId);
                                    intent.putExtra("camera_title",
                                        mArguments.getString("title"));
                                    intent.putExtra("camera_place",
                                        mArguments.getString("place"));
                                    intent.putExtra("camera_directionUp",
                                        mArguments.getString("directionUp"));
                                    intent.putExtra("camera_directionDown",
                                        mArguments.getString("directionDown"));
                                    // CLEAR_TOP with an explicit class means an existing
                                    // LiveCameraViewActivity higher in the stack is reused, and
                                    // the activities above it are removed.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(getActivity(),
                                        LiveCameraViewActivity.class);
                                    // The cast to ParentTabActivity in the next statement relies
                                    // on the host being the activity that the click listener
                                    // found.
                                    intent.putExtra("tab_title_set_name",
                                        getString(R.string.tab_top_title_live_camera_picture));
                                    //選択されたライブカメラ画像画面へ遷移
                                    ((ParentTabActivity) getActivity()).startChildActivity(
                                                 "LiveCameraViewActivity", intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.ihighway_cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int id) {
                                            // Cancel only dismisses the dialog and leaves the data
                                            // store unchanged.
                                            IHighwayLog.d(TAG, "onClick id = " + id);
                                            //ダイアログのキャンセル
                                            dismiss();
                                        }
                                    });
            return builder.create();
        }
    }
}
