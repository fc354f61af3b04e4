/*
 * Keeps a stack of child activities inside one ActivityGroup window. mIdList records their ids in
 * start order, and its last entry is always the child on screen. Methods that push, replace or
 * clear children change LocalActivityManager and mIdList together. Methods that pop destroy the
 * top entries and restart the newly exposed child with FLAG_ACTIVITY_SINGLE_TOP. onPause stores a
 * background time through IHighwayUtils; the next onResume compares it with BACKGROUND_TIME and
 * broadcasts TIME_APP_RESUME when the limit is exceeded.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class ParentTabActivity extends ActivityGroup {
	/**ログ用のタグ */
	private static final String TAG = "ParentTabActivity";
	/**Activity管理リスト */
	private ArrayList<String> mIdList;
	/** finishしたActivity */
	private String mFinishAct = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IHighwayLog.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		mIdList = new ArrayList<String>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");

		// The flag is set at the end of every resume, so the time check runs on a resume only
		// after an earlier resume has completed.
		if (IHighwayUtils.getBackGroundTimeFlag()) {
			IHighwayLog.d(TAG, "差分時間 = " + IHighwayUtils.getBackGroundTime() + "/" + String.valueOf(IHighwayUtils.BACKGROUND_TIME));
			if (IHighwayUtils.BACKGROUND_TIME < IHighwayUtils.getBackGroundTime()) {
				IHighwayLog.d(TAG, "1時間経過 = " + String.valueOf(IHighwayUtils.getBackGroundTime()));
				Intent intent = new Intent();
				intent.setAction("jp.co.lorvobex.android.ihighway.TIME_APP_RESUME");
				sendBroadcast(intent);
			} else {
				IHighwayLog.d(TAG, "1時間未経過");
			}
		}
		IHighwayUtils.setBackGroundTimeFlag(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

		IHighwayUtils.setBackGroundTime();
	}

	@Override
	protected void onDestroy() {
		IHighwayLog.d(TAG, "onDestroy");
		super.onDestroy();
		IHighwayLog.d(TAG, "mIdList.size = " + mIdList.size());
		// Destroys every hosted child when the group is destroyed, whatever mIdList still holds.
		getLocalActivityManager().removeAllActivities();
	}

	public ArrayList<String> getIdList(){
		return mIdList;
	}

	/**
	 * Pushes a child: it starts or reuses actId in the manager, appends the id, and shows its
	 * window.
	 */
	public void startChildActivity(String actId, Intent intent) {
		IHighwayLog.d(TAG, "startChildActivity");
		Window window = getLocalActivityManager().startActivity(actId, intent);

		// 現在
		String currentAct = getLocalActivityManager().getCurrentId();
		IHighwayLog.d(TAG, "currentAct = " + getLocalActivityManager().getCurrentId());


		if (window != null) {
			// This covers a child that called finish() during its own start; finishFromChild could
			// not find it in mIdList and left its name in mFinishAct. Destroying it here and
			// returning keeps the previous window on screen and keeps the id out of the stack.
			if (!TextUtils.isEmpty(mFinishAct) && mFinishAct.equals(currentAct)) {
				getLocalActivityManager().destroyActivity(currentAct, true);
				IHighwayLog.i(TAG, "already finish Activty = " + currentAct);
				mFinishAct = null;
				return;
			}

			mIdList.add(actId);
			IHighwayLog.d(TAG, "startChildActivity mIdList size = "+ (mIdList.size() -1));
			setContentView(window.getDecorView());
		} else {
			IHighwayLog.e(TAG, "window object null.");
		}
	}

	public void replaceChildActivity(String actId, Intent intent) {
		IHighwayLog.d(TAG, "replaceChildActivity");
		// This needs a non-empty stack; the top entry is destroyed before the new child starts.
		int nIndex = mIdList.size() - 1;
		getLocalActivityManager().destroyActivity(mIdList.get(nIndex), true);
		mIdList.remove(nIndex);
		/*----------------------------------------------------------------*/
		/*	アクティビティを生成し表示する								  */
		/*----------------------------------------------------------------*/
		Window window = getLocalActivityManager().startActivity(actId, intent);
		if (window != null) {
			mIdList.add(actId);
			setContentView(window.getDecorView());
		} else {
			IHighwayLog.e(TAG, "window object null.");
		}

	}

	// 途中のActivityを全削除
	public void becomeChildTopActivity(String actId, Intent intent) {
		IHighwayLog.d(TAG, "becomeChildTopActivity");
		int nIndex = mIdList.size() - 1;

		LocalActivityManager manager = getLocalActivityManager();
		// Walks from the top down so each remove(i) deletes the last element and earlier indices
		// stay valid. An empty list skips the loop.
		for (int i = nIndex; i >= 0; i--) {
			manager.destroyActivity(mIdList.get(i), true);
			mIdList.remove(i);
		}
		startChildActivity(actId, intent);
	}

	/**
	 * Pops entries above actId and restarts actId as SINGLE_TOP with the given intent. actId must
	 * be in mIdList, or the index drops below zero.
	 */
	public void beforeChildActivity(String actId, Intent intent) {
		IHighwayLog.d(TAG, "beforeChildActivity");
		int nIndex = mIdList.size() - 1;
		String nextActId = mIdList.get(nIndex);
		LocalActivityManager manager = getLocalActivityManager();
		while(!nextActId.equals(actId)) {
			manager.destroyActivity(mIdList.get(nIndex), true);
			mIdList.remove(nIndex);
			nIndex--;
			nextActId = mIdList.get(nIndex);
		}

		/*----------------------------------------------------------------*/
		/*	アクティビティを生成し表示する								  */
		/*----------------------------------------------------------------*/
		if(manager.getActivity(nextActId)!=null ) {
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Window window = manager.startActivity(nextActId, intent);
			if (window != null) {
				setContentView(window.getDecorView());
			} else {
				IHighwayLog.e(TAG, "window object null.");
			}
		} else {
			IHighwayLog.e(TAG, "Not start next Activity for next Activity null.");
		}
	}

	/**
	 * Walks down like beforeChildActivity without destroying anything, and returns the intent that
	 * started actId, or null if the manager no longer holds it.
	 */
	public Intent getRequestIntent(String actId) {
		IHighwayLog.d(TAG, "beforeChildActivity");
		int nIndex = mIdList.size() - 1;
		String nextActId = mIdList.get(nIndex);
		Intent requestIntent = null;
		LocalActivityManager manager = getLocalActivityManager();
		while(!nextActId.equals(actId)) {
			nIndex--;
			nextActId = mIdList.get(nIndex);
		}

		Activity beforeAct = manager.getActivity(nextActId);
		if(beforeAct!=null ) {
			requestIntent = beforeAct.getIntent();
		} else {
			IHighwayLog.e(TAG, "Not start next Activity for next Activity null.");
		}

		return requestIntent;
	}

	/**
	 * Pops nMinusNum entries and restarts the new top with its own intent. For example, with [A,
	 * B, C] and nMinusNum 2, C and B are destroyed and A is restarted. nMinusNum must be smaller
	 * than the list size; 0 simply restarts the top.
	 */
	public void deleteChildActivity(int nMinusNum){
		int nIndex = mIdList.size() - 1;
		String nextActId = mIdList.get(nIndex);
		LocalActivityManager manager = getLocalActivityManager();
		int i = 0;
		while(i<nMinusNum) {
			manager.destroyActivity(mIdList.get(nIndex), true);
			mIdList.remove(nIndex);
			nIndex--;
			nextActId = mIdList.get(nIndex);
			i++;
		}

		/*----------------------------------------------------------------*/
		/*	アクティビティを生成し表示する								  */
		/*----------------------------------------------------------------*/
		Activity nextAct = manager.getActivity(nextActId);
		if(nextAct!=null ) {
			Intent intent = nextAct.getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Window window = manager.startActivity(nextActId, intent);
			if (window != null) {
				setContentView(window.getDecorView());
			} else {
				IHighwayLog.e(TAG, "window object null.");
			}
		} else {
			IHighwayLog.e(TAG, "Not start next Activity for next Activity null.");
		}
	}

	@Override
	public void finishFromChild(Activity activity) {
		IHighwayLog.d(TAG, "finishFromChild");

		String className = activity.getClass().getName();
		// This turns a class name such as "x.y.SearchIcActivity" into "SearchIcActivity", so child
		// ids must equal simple class names for this lookup to match.
		String actName = className.substring(className.lastIndexOf(('.'))).replace(".", "");
		IHighwayLog.d(TAG, "actName = " + actName);

		if (0 > mIdList.indexOf(actName)) {
			IHighwayLog.i(TAG, "該当Activityいない");
			mFinishAct = actName;
			return;
		}


		int nIndex = mIdList.size() - 1;
		IHighwayLog.d(TAG, "finishFromChild index = " + nIndex);
		// If only the root child is left, the whole group finishes instead of popping.
		if (nIndex < 1) {
			IHighwayLog.d(TAG, "タブTOP画面削除");
			finish();
			return;
		}

		LocalActivityManager localManager = getLocalActivityManager();

		localManager.destroyActivity(mIdList.get(nIndex), true);
		mIdList.remove(nIndex);
		nIndex--;

		String currentId = mIdList.get(nIndex);
		Activity currentAct = localManager.getActivity(currentId);
		Intent intent = currentAct.getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = localManager.startActivity(currentId, intent);
		IHighwayLog.d(TAG, "index = " + nIndex);
		IHighwayLog.d(TAG, "mIdList.size = " + mIdList.size());
		if (null != window) {
			setContentView(window.getDecorView());
		}

	}

	@Override
	public void onBackPressed() {
		IHighwayLog.d(TAG, "onBackPressed");
		int nIndex = mIdList.size();
		// Forwards Back to the top child; the stack must not be empty here.
		Activity currentAct = getLocalActivityManager().getActivity(mIdList.get(nIndex -1));
		currentAct.onBackPressed();
	}

	public boolean isCurrentActivity(String requestingTab) {
		String currentTab = getLocalActivityManager().getCurrentId();
		IHighwayLog.d(TAG, "isCurrentActivity:" + currentTab + ", argument:" + requestingTab);
		// The comparison ignores case; it matches the manager's current id against the given name.
		return requestingTab.equalsIgnoreCase(currentTab);
	}
}
