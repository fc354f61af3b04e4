/*
 * A button that asks the user to confirm and then opens the URL stored in its view tag in another
 * app. The click listener is attached when the view joins a window. It finds the enclosing
 * ParentTabActivity from the view's context and shows ConfirmDialogFragment through that
 * activity's fragment manager, passing the URL in the fragment arguments. The dialog's OK button
 * fires an ACTION_VIEW intent; Cancel only dismisses it.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class WorkStateButton extends Button {

	private static final String TAG = "WorkStateButton";

	public WorkStateButton(Context context) {
		super(context);
	}

	public WorkStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		IHighwayLog.d(TAG, "onAttachedToWindow");
		
		// Any click listener set before attachment is replaced here.
		setOnClickListener(mWorkStateListener);
	}

	private OnClickListener mWorkStateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick:WorkStateListener");

            // If no ParentTabActivity is found from the context, the tap does nothing.
            Activity activity = (Activity) TrafficInfoUtils.findActivityFromContext(v.getContext(), ParentTabActivity.class);
            
            if (activity != null) {
            	ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
            	Bundle args = new Bundle();
            	// The tag must hold the URL before a tap. Passing it as an argument keeps it with
            	// the fragment if the fragment is recreated.
            	args.putString("url", v.getTag().toString());
            	newFragment.setArguments(args);
            	// Not cancelable, so only the two buttons close the dialog.
            	newFragment.setCancelable(false);
            	newFragment.show(activity.getFragmentManager(), null);
            }
		}
	};

	public static class ConfirmDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			// The confirmation template gets the work-state label inserted through String.format.
			builder.setMessage(
					String.format(getString(R.string.traffic_work_state_confirm_message),
							getString(R.string.traff_work_state)))
					.setPositiveButton(
							getString(R.string.ihighway_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									IHighwayLog.d(TAG, "onClick id = " + id);
									String url = getArguments().getString("url");
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(intent);
								}
							})
					.setNegativeButton(
							getString(R.string.ihighway_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									IHighwayLog.d(TAG, "onClick id = " + id);
									dismiss();
								}
							});

			return builder.create();
		}
	}

}
