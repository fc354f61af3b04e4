/*
 * Quintic easing curves. EaseNone keeps the inherited linear formula, EaseIn scales change by the
 * fifth power of t/d, and EaseOut mirrors that curve so it moves fast early and slows toward start
 * plus change.
 */
package jp.co.lorvobex.android.ihighway.tileview.easing;

/**************************************************************************
 *  [クラス]		=Strong
 *  [機能] 		Easing equation complete animation with easing effects.
 **************************************************************************/
public abstract class Strong extends EasingEquation {
    static public final Strong EaseNone = new Strong(){};

    static public final Strong EaseIn = new Strong(){
        @Override
        public double compute(double timeMs, double start, double change, double durationFrames) {
            // At t/d = 0.5 the factor is 0.5^5 = 0.03125, so only about 3% of change has been
            // covered.
            return   change * Math.pow ( (timeMs / durationFrames), 5) + (start);
        };
    };

    static public final Strong EaseOut = new Strong(){
        @Override
        public double compute(double timeMs, double start, double change, double durationFrames) {
            // At t/d = 0.5 this gives 1 - 0.03125 = 0.96875, so about 97% of change has been
            // covered.
            return   change * (1 - (Math.pow(1 - (timeMs / durationFrames), 5))) + (start);
        };
    };
}
