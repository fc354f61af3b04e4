package jp.co.lorvobex.android.ihighway.tileview.easing;

/**************************************************************************
 *  [メソッド]		=equation
 *  [引数]
 * 					t - 時間
 * 					b - 開始ポイント
 * 					c - 次のポイントへの距離
 * 					d - 最終延長
 *  [機能] 		Easing equation.
 **************************************************************************/
public abstract class EasingEquation {
    /**
     * Linear default: with b=10, c=100, t=250, d=1000 this gives 35. A d of 0 yields Infinity or
     * NaN, never an exception.
     */
    public double compute(double t, double b, double c, double d) {
        return   c * (t / d) + b;
    }
}
