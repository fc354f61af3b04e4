/*
 * Shows the Other tab as a grid of nine icon-and-label cells and routes each tap by its position.
 * onCreate builds the BindData array, binds it through OtherListAdapter and registers this
 * activity as the click listener, so the array order and the cases in onItemClick must stay in
 * step. Six positions open an external browser with ACTION_VIEW and return at once. The other
 * three build a CLEAR_TOP intent for an in-app screen and pass it, with a string id, to the
 * ParentTabActivity host, which must be this activity's parent. onResume rebroadcasts the tab
 * title each time the grid is shown.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * その他タブ押下時に表示されるその他画面(その他Activity)のGridView実装クラス。
 */
public class OtherListActivity extends Activity
									implements AdapterView.OnItemClickListener {

	//Log用タグ
	private static final String TAG = "OtherListActivity";

    //現在表示しているスレッド(タブ)のタイトル
    private String mTopTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout holds the GridView; each cell uses the separate item layout handed to the
        // adapter below.
        setContentView(R.layout.other_grid_row);
        // Null when the starter omitted the extra; onResume sends it as it is.
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");

        //グリッドに表示するアイコンと文字
        BindData[] data = {
        		 new BindData(R.drawable.s09_13, getString(R.string.other_list_icon_name_sapainfo)),
        		 new BindData(R.drawable.s09_05, getString(R.string.other_list_icon_name_sapa)),
                 new BindData(R.drawable.s09_12, getString(R.string.other_list_icon_name_construction)),
                 new BindData(R.drawable.s09_06, getString(R.string.other_list_icon_name_weather)),
                 new BindData(R.drawable.s09_14, getString(R.string.other_list_icon_name_snd)),
                 new BindData(R.drawable.s09_01, getString(R.string.other_list_icon_name_twitter)),
                 new BindData(R.drawable.s09_04, getString(R.string.other_list_icon_name_help)),
                 new BindData(R.drawable.s09_02, getString(R.string.other_list_icon_name_app)),
                 new BindData(R.drawable.s09_09, getString(R.string.other_list_icon_name_link))
        };

        //GridView取得
        GridView gv1 = (GridView)findViewById(R.id.gridview);

        //Adapterを作成してセットする
        gv1.setAdapter(new OtherListAdapter(this, R.layout.other_grid_item, data));

        //リスナをどこでつかむかのセット
        gv1.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onResume");

        //タイトルを変更するブロードキャストを投げる
        Intent intent = new Intent();
        // Sent on every resume so the tab title is set again whenever the grid returns to the
        // front.
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        IHighwayLog.d(TAG, "title = " + mTopTitle);
        intent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intent);

    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		IHighwayLog.d(TAG, "onItemClick position = " + position);

        Intent intent = new Intent();
        // Stays null unless one of the in-app cases assigns a child id.
        String toChildActivity = null;

        //flagを立ててフラグを通じてClearTopが走るようにする
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Positions follow the BindData array order in onCreate, and reordering that array without
		// these cases opens the wrong target. For example, position 3 is the fourth entry, the
		// weather icon, which opens WebViewActivity here.
		switch(position) {
		case 0:		//SAPA情報
			//ブラウザで指定したURLを開く
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://roadinfo.example/SPAP/cgi/sapa.cgi")));
			// Returning skips the shared CLEAR_TOP intent and the parent call; the browser gets
			// its own separate intent without that flag.
			return;		//ProgramFlowを抜ける

		case 1:		//SA・PA
			//ブラウザで指定したURLを開く
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://roadinfo.example/SPAP/other/w-holdings.html")));
			return;		//ProgramFlowを抜ける

		case 2:		//工事規制
			//ブラウザで指定したURLを開く
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://roadinfo.example/SPAP/other/kisei_links.html")));
			return;		//ProgramFlowを抜ける

		case 3:
			//WebViewで指定したURLを開く（天気予報）
		    intent.setClass(getParent(), WebViewActivity.class);
		    // help_web_string carries the page address that WebViewActivity loads, the same extra
		    // the My Route new-user entry uses.
		    intent.putExtra("help_web_string", "https://roadinfo.example/SPAP/weather/");
		    String webviewTitleString = getString(R.string.other_list_icon_name_weather);
		    intent.putExtra("tab_title_set_name", webviewTitleString);
			toChildActivity = "WebViewActivity";
		    break;

		case 4:		//S&D Projectについて
			//ブラウザで指定したURLを開く
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://roadinfo.example/SPAP/other/snd-project.html")));
			return;		//ProgramFlowを抜ける

		case 5:		//ツイッター
			//ブラウザで指定したURLを開く
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://roadinfo.example/SPAP/twrinfo/index.html")));
			return;		//ProgramFlowを抜ける

		case 6:
			//ヘルプ画面
		    intent.setClass(getParent(), HelpActivity.class);
		    String helpTitleString = getString(R.string.tab_top_title_help);
		    intent.putExtra("tab_title_set_name", helpTitleString);
			toChildActivity = "HelpActivity";
		    break;

		case 7:
			//このアプリについて画面
		    intent.setClass(this, HelpThisApplicationActivity.class);
		    String softTitle = getString(R.string.help_title_this_application);
		    intent.putExtra("tab_title_set_name", softTitle);
			toChildActivity = "HelpThisApplicationActivity";
		    break;

		case 8:		//リンク集
			//ブラウザで指定したURLを開く
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://roadinfo.example/SP/links/")));
			return;		//ProgramFlowを抜ける

		default:
			break;
		}	//switch(position)

		//個別のActivityを生成する
         ((ParentTabActivity)getParent()).startChildActivity(toChildActivity, intent);
	}	//onItemClick(AdapterView<?> parent,


	public class OtherListAdapter  extends ArrayAdapter<BindData>{
		private LayoutInflater inflater;
		private int layoutId;

		public OtherListAdapter( Context context, int layoutId, BindData[] data){
			// Resource id 0 is passed to ArrayAdapter because getView below inflates layoutId
			// itself and never falls back to the superclass's view creation.
			super(context, 0, data);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		//レイアウトとデータを結びつける
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			// A null convertView means no recycled cell is available, so one is inflated and its
			// child views are cached in a ViewHolder tag. Recycled cells reuse that tag and skip
			// the findViewById lookups.
			if(convertView == null){
				// attachToRoot is false so the GridView adds the cell itself, while parent still
				// supplies the layout parameters.
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.textview);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// getItem returns the BindData at the same index as in the array given to the
			// constructor.
			BindData item = getItem(position);
			holder.textView.setText(item.title);
			holder.imageView.setImageResource(item.iconId);

			return convertView;
		}
	}

	/**
	 * Static so each cell's tag holds no reference to the activity; it only caches that cell's two
	 * child views.
	 */
	static class ViewHolder{
		ImageView imageView;
		TextView textView;
	}

	//グリッドに表示するアイコンと文字
	public class BindData{
		/**
		 * BindData is an inner, non-static class, so it can only be created from an
		 * OtherListActivity instance, as onCreate does.
		 */
		int iconId;
		String title;

		BindData(int iconId, String title){
			this.iconId = iconId;
			this.title = title;
		}
	}


}
