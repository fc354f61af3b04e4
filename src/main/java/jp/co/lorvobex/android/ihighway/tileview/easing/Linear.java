package jp.co.lorvobex.android.ihighway.tileview.easing;

/**************************************************************************
 *  [クラス]		=Linear
 *  [機能] 		Easing equation complete animation with easing effects.
 **************************************************************************/
public abstract class Linear extends EasingEquation {
    static public final Linear EaseNone = new Linear(){};

    /**
     * EaseIn and EaseOut are the same instance as EaseNone, so all three compute linearly and
     * compare equal with ==.
     */
    static public final Linear EaseIn = EaseNone;

    static public final Linear EaseOut = EaseIn;
}
