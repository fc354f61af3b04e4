package jp.co.lorvobex.android.ihighway.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

/**************************************************************************
 *  [メソッド]		=decode
 *  [引数]
 * 					path - パス
 * 					context - コンテキスト
 *  [機能] 		画像のデコード
 **************************************************************************/
public interface BitmapDecoder {
	/**
	 * Each implementation decides how the path is resolved and what is returned when decoding
	 * fails.
	 */
	public Bitmap decode(String path, Context context);
}
