/*
 * Shows a non-cancelable update prompt over a screen whose progress bar and content block are
 * hidden, leaving only a logo picked for the current orientation. onCreate builds the dialog from
 * the intent extras and sets the static UPDATE_DIALOG_STARTED flag, which onResume checks and then
 * clears. onResume uses that flag, the fragment's added state and
 * SelectIconActivity.UPDATE_PROCESSING to decide when the activity finishes. The dialog's buttons
 * write the SelectIconActivity static flags and either open the store page or finish the activity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class AppUpdateActivity extends Activity {
	private static final String TAG = "AppUpdateActivity";
	/**
	 * Replaced by each showConfirmDialog call; onResume reads it unguarded, so it has to be set
	 * before the first resume.
	 */
	private ConfirmDialogFragment confirmDialogFragment;
	private Bundle bundle;
	
	private static final String APP_UPDATE_OFF = "off";
	private static final String MARKET_URL = "market://details?id=jp.co.lorvobex.android.ihighway";
	/**
	 * Static, so it outlives this instance: true only between onCreate and the end of the next
	 * onResume, which tells that first resume apart from later ones.
	 */
	private static boolean UPDATE_DIALOG_STARTED;
	
	private ImageView mLogoImage = null;
	private ImageView mLogoImageLand = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	IHighwayLog.d(TAG, "onCreate");
    	
        super.onCreate(savedInstanceState);
        
        Intent intent =  getIntent();
        // May be null when the intent has no extras; it becomes the dialog's arguments unchanged.
        bundle =intent.getExtras();
        
        //レイアウト読み込み
        setContentView(R.layout.start_app_info);
        
		//ID取得
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.logo_progressBar);
		RelativeLayout linearLayout = (RelativeLayout)findViewById(R.id.start_app_linear_layout);
		
		mLogoImage = (ImageView)findViewById(R.id.logo_image);
		mLogoImageLand = (ImageView)findViewById(R.id.logo_image_land);
		
		// Only the logo images stay on screen behind the dialog.
		linearLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
		changeLayout(getResources().getConfiguration());
		
		showConfirmDialog();
		// Set after showing, so the onResume that follows this onCreate sees true and keeps the
		// just-shown dialog.
		UPDATE_DIALOG_STARTED = true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	IHighwayLog.d(TAG, "onResume");
    	
    	IHighwayLog.d(TAG, ",isAdded:" + confirmDialogFragment.isAdded()
    			+ ",UPDATE_DIALOG_STARTED:" + UPDATE_DIALOG_STARTED);
    	
		//画面の切り替え時にダイアログを終了
		if(!UPDATE_DIALOG_STARTED && confirmDialogFragment.isAdded() || SelectIconActivity.UPDATE_PROCESSING){
			// Any exception from dismiss is swallowed so that finish still runs.
			try{
				confirmDialogFragment.dismiss();
			}catch(Exception e){
				
			}
			UPDATE_DIALOG_STARTED = false;
			finish();
		}else if (!confirmDialogFragment.isAdded()){
			UPDATE_DIALOG_STARTED = false;
			finish();
		}
    	
		// Cleared on every resume, so only the first resume after onCreate is treated as fresh.
		UPDATE_DIALOG_STARTED = false;
    }
    
    private void showConfirmDialog() {
    	//アップデート確認ダイアログを表示
    	IHighwayLog.d(TAG, "showConfirmDialog");

    	// Dismisses an attached earlier instance first so two prompts never stack.
    	if(confirmDialogFragment != null && confirmDialogFragment.isAdded()) {
    		confirmDialogFragment.dismiss();
    	}
    	
    	confirmDialogFragment = new ConfirmDialogFragment();
    	confirmDialogFragment.setArguments(bundle);
    	// Back presses and touches outside do not close the prompt; only its buttons do.
    	confirmDialogFragment.setCancelable(false);
    	
		try {
			// A failure to show is only logged, leaving confirmDialogFragment unattached, so the
			// next onResume takes the !isAdded branch and finishes.
			confirmDialogFragment.show(getFragmentManager(), TAG);
		} catch (Exception e) {
			IHighwayLog.d(TAG, "error:" + e.getMessage());
		}
    	
    	IHighwayLog.d(TAG, "show");
    }
    
    /**
     * アップデート確認用のAlertDialogを返すダイアログフラグメントクラス。
     */
    public static class ConfirmDialogFragment extends DialogFragment {
    	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
	        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        
	        // Expects the string keys "flag", "message" and "title"; a missing message or title
	        // leaves that part blank.
	        Bundle bundle = getArguments();
	        
	        final String UPDATE_FLAG = bundle.getString("flag");
	        
	        builder.setMessage(bundle.getString("message"))
							.setTitle(bundle.getString("title"));

	     // アップデートボタン
	        builder.setPositiveButton(R.string.ihighway_ok,
			        		            new DialogInterface.OnClickListener(){

	        		public void onClick(DialogInterface dialog, int id) {
						IHighwayLog.d(TAG, "onClick id = " + id);
	        			
	                	dismiss();
	                	
	                	// With the "off" flag, compared case-insensitively, choosing update also
	                	// marks UPDATE_PROCESSING so the activity closes on its next resume.
	                	if(APP_UPDATE_OFF.equalsIgnoreCase(UPDATE_FLAG)){
	    					SelectIconActivity.UPDATE_PROCESSING = true;
	                	}
	    				
	    				Intent intent = new Intent(
	    						Intent.ACTION_VIEW,
	    						Uri.parse(MARKET_URL));

	    				startActivity(intent);
	        		}
	        });
	        
	        IHighwayLog.d(TAG,"APP_UPDATE_OFF = " + APP_UPDATE_OFF + 
	        		          " ,updateFlag:" + bundle.getString("flag"));
	        
	        // The cancel button exists only with the "off" flag; with any other flag the prompt
	        // offers only the update action.
	        if(APP_UPDATE_OFF.equalsIgnoreCase(UPDATE_FLAG)) {
		        // キャンセルボタン
		        builder.setNegativeButton(R.string.ihighway_cancel,
		        		            new DialogInterface.OnClickListener(){

		        		public void onClick(DialogInterface dialog, int id) {
							IHighwayLog.d(TAG, "onClick id = " + id);
		        			
		                	dismiss();
		                	SelectIconActivity.UPDATE_PROCESSING = true;
		                	
		                	//AppUpdateActivityを終了させる
		                	getActivity().finish();
		        			// 画面遷移アニメーション無効化
		        			getActivity().overridePendingTransition(0,0);

		        		}
		        });
	        }
	        
	        // Set every time the dialog is built, including rebuilds, before any button is
	        // pressed.
	        SelectIconActivity.FROM_UPDATE_ACTIVITY = true;
	        
	        return builder.create();
		}
    }
    
	@Override
	public void onConfigurationChanged(Configuration config) {
		
		super.onConfigurationChanged(config);
		IHighwayLog.d(TAG, "onConfigurationChanged start");

		// Reads the resources' current configuration rather than the passed one, and swaps the
		// logos for the new orientation.
		changeLayout(getResources().getConfiguration());
	}
	
	private void changeLayout(Configuration config) {
		IHighwayLog.d(TAG, "changeLayout");
		
		// Orientations other than portrait or landscape are only logged and leave the logos as
		// they are.
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 縦画面
			changePortLayout();
		} else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横画面
			changeLandLayout();
		} else {
			IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + config.orientation);
		}
	}
	
	private void changePortLayout() {
		IHighwayLog.d(TAG, "changePortLayout");
		
		// Swaps only when some logo is showing, so a layout with both logos gone stays blank.
		if(mLogoImage.getVisibility() == View.VISIBLE || 
				mLogoImageLand.getVisibility() == View.VISIBLE){
			mLogoImage.setVisibility(View.VISIBLE);
			mLogoImageLand.setVisibility(View.GONE);
		}
	}
	
	private void changeLandLayout() {
		IHighwayLog.d(TAG, "changeLandLayout");
		
		if(mLogoImage.getVisibility() == View.VISIBLE || 
				mLogoImageLand.getVisibility() == View.VISIBLE){
			mLogoImage.setVisibility(View.GONE);
			mLogoImageLand.setVisibility(View.VISIBLE);
		}
	}
}
