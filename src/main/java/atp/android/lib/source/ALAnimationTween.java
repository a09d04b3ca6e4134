/*
 * Maps a frame counter to a value between two terms using one of several easing curves. setTween
 * stores the period and curve in static fields shared by every caller, so it must run before
 * getValue, and a later setTween changes the curve for all users. getValue divides the counter by
 * the period to get progress, clamps to the last term at 1 or more, then shapes the progress by
 * the chosen curve.
 */
package atp.android.lib.source;

/**
 * アニメーション用トゥイーンクラスです。<br>
 */
public class ALAnimationTween
{
	/** トゥイーン計算時の一定間隔値 */
	private static int	s_counterLimit;
	/** トゥイーンの特性 */
	private static AnimationTweenKind	s_kind;

	/**
	 * トゥイーンを開始します。初項と終項をセットしてください。<br>
	 * @param counterLimit トゥイーン期間
	 */
	public static void setTween(int counterLimit)
	{
		// The one-argument form leaves the previously stored kind in place; getValue's switch
		// needs a non-null kind or it throws NullPointerException.
		s_counterLimit = counterLimit;
	}

	/**
	 * トゥイーンを開始します。初項と終項をセットしてください。<br>
	 * @param counterLimit トゥイーン期間
	 * @param kind トゥイーンの種別
	 */
	public static void setTween(int counterLimit, AnimationTweenKind kind)
	{
		s_counterLimit = counterLimit;

		s_kind = kind;
	}


	/**
	 * アニメーションを実際に行う変換処理です。<br>
	 * カウンターがトゥイーン期間以上の場合は終項を返します。<br>
	 * @param firstTerm 初項
	 * @param lastTerm 終項
	 * @param counter カウンター
	 * @return 結果
	 */
	public static float getValue(float firstTerm, float lastTerm, int counter)
	{
		float result = 0.0f;
		float div = (float)counter / (float)s_counterLimit;
		float val = lastTerm - firstTerm;

		// A period of 0 with a positive counter gives infinite progress, so this returns lastTerm.
		if(div >= 1.0f) { return lastTerm; }

		switch(s_kind){
			// 線形補間
			case EASE_LINER:
				// Example: terms 10 and 20, counter 5 of 10, so div 0.5 gives 15.
				result = firstTerm + (val * div);
				break;
			// in方向イージング
			case EASE_IN:
				// Cubing 1 - cos keeps early change small: at div 0.5 the factor is about 0.025,
				// so 10 to 20 gives about 10.25.
				result = val  *
								(float)(1 - Math.cos(Math.toRadians(90 * div))) *
								(float)(1 - Math.cos(Math.toRadians(90 * div))) *
								(float)(1 - Math.cos(Math.toRadians(90 * div))) + firstTerm;
				break;
			// out方向イージング
			case EASE_OUT:
				result = val *
					(float)Math.sin(Math.toRadians(90 * div)) + firstTerm;
				break;
			// inout方向イージング
			case EASE_IN_OUT:
			    if (div < 0.5) {
			        result = val * 
			        							0.5f *
			               (float)(1 - Math.cos(Math.toRadians((div * 2) * 90)))
			             			+ firstTerm;
			    } else {
			        // Rescales the second half to 0..1 so the sine adds the remaining half on top
			        // of the midpoint.
			        div = (div - 0.5f) * 2;
			        result = val * 0.5f + firstTerm + val * 
			        							0.5f *						               
			        								(float)Math.sin(Math.toRadians(div * 90));
			    }
				break;
			case EASE_IN_BACK:
		        float _b = 0.3f;
		        float A = 1.0f / (float)Math.cos(-1*_b*Math.PI*0.5);
		        // A makes the cosine term exactly 1 at div 0, so the result starts at firstTerm,
		        // dips below it until div is about 0.46, then reaches lastTerm at div 1.
		        result =  firstTerm + ( lastTerm- firstTerm) *
		        							(1.0f-(float)Math.cos(  ((1.0f+_b)*div-_b)*Math.PI*0.5 )*A);
		        break;
			case EASE_OUT_BACK:
		        // These reuse the variables declared in the previous case, since all cases share
		        // one switch scope.
		        _b = 0.3f;
		        A = 1.0f/(float)Math.sin((1+_b)*Math.PI*0.5);
		        // A makes the result exactly lastTerm at div 1, while the sine passes its peak
		        // earlier and overshoots past lastTerm.
		        result = firstTerm + ( lastTerm - firstTerm) *
		        					((float)Math.sin((1+_b)*div*Math.PI*0.5 )*A);
		        break;
			case EASE_IN_OUT_BACK:
  		        float b = 0.3f;
		        float B = 1.0f / (float)Math.sin((1+b)*Math.PI*0.5);
		        float _A = 1.0f / (float)Math.cos(-1*b*Math.PI*0.5);
			    if (div < 0.5) {
			        div = div/0.5f;
			        result = firstTerm + (( lastTerm- firstTerm)*0.5f) *
			        		(1.0f-(float)Math.cos(  ((1.0f+b)*div-b)*Math.PI*0.5 )*_A);
			    } else {
			        div = (div-0.5f)/0.5f; 
			        result = (0.5f*( lastTerm- firstTerm)+firstTerm) +
			        		(float)( Math.sin((1+b)*div*Math.PI*0.5)*B)*( lastTerm- firstTerm)*0.5f;
			    }
				break;

		}
		return result;
	}

	/**
	 * アニメーションの特性変更で使用するイージング種別です。<br>
	 */
	public static enum AnimationTweenKind {
		/** 線形補間 */
		EASE_LINER,
		/** in方向イージング */
		EASE_IN,
		/** out方向イージング */
		EASE_OUT,
		/** in,out方向イージング　両方 */
		EASE_IN_OUT,

		// Backアニメーションの使用版
		/** in方向イージング */
		EASE_IN_BACK,
		/** out方向イージング */
		EASE_OUT_BACK,
		/** in,out方向イージング　両方 */
		EASE_IN_OUT_BACK
	}
}
