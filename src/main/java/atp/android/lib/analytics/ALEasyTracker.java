package atp.android.lib.analytics;

import android.content.Context;

import atp.android.lib.source.ALGlobal;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Thin wrapper over Google Analytics EasyTracker. When ALGlobal.isDebugMode() is true, every
 * method does nothing or returns null, so no data is sent from debug builds.
 */
public class ALEasyTracker
{
	/*	{{{ public static Tracker getTracker()
	 	getTracker
	 	@return trackerInstance 생성 된 트래커 instance 반환. 디버그 모드에서는 null
	*/
	public static Tracker getTracker()
	{
		// Returns null in debug mode, so callers must null-check before using the tracker.
		return (ALGlobal.isDebugMode() == false) ? EasyTracker.getTracker() : null;
	}
	//}}}
    
	/*	{{{ public static EasyTracker getEasyTracker()
	 	getEasyTracker
	 	@return easyTracerInstance EasyTracker 인스턴스 반환. 디버그 모드에서는 null
	*/
	public static EasyTracker getEasyTracker()
	{
		return (ALGlobal.isDebugMode() == false) ? EasyTracker.getInstance() : null;
	}
	//}}}
            
    
	/*	{{{ public static void setContext(Context context)
	 	이 클래스가 사용되기 전에(onCreate() 함수에서 super 코드 호출 다음줄에서 호출 해주야함) 컨텍스트 설정함.
    */
	public static void setContext(Context context)
	{
		// Debug mode is read from this context first, so a screen that reports before its
		// super.onCreate() sends nothing in debug mode either.
		ALGlobal.checkDebugMode(context);
		if (ALGlobal.isDebugMode() == false)
		{
			// The send methods below depend on this context, so call it right after
			// super.onCreate(). In debug mode nothing is set.
			EasyTracker.getInstance().setContext(context);
		}
	}
	//}}}
            
    
	/*	{{{ public static void sendPageName(String className)
	 	sendPageName. 엑티비티에서 data를 받아 파라미터로 이 함수를 호출해주야함. 
	*/
	public static void sendPageName(String className)
	{
		if (ALGlobal.isDebugMode() == false)
		{
			EasyTracker.getTracker().sendView(className);
		}
	}
	//}}}
            
    
	/*	{{{ public static void sendEvent(String category, String action, String label)
	 	sendEvent
	 	@param category 이벤트 카테고리 이름   
	 	@param action 카테고리에서 사용할 이벤트 액션 이름
	 	@param label 이벤트 액션 라벨
	*/
	public static void sendEvent(String category, String action, String label)
	{
		// The three-argument form always reports an event value of 1.
		sendEvent(category, action, label, 1L);
	}
	//}}}
            
    
	/*	{{{ public static void sendEvent(String category, String action, String label, long value)
	 	sendEvent
	 	@param category 이벤트 카테고리 이름   
	 	@param action 카테고리에서 사용할 이벤트 액션 이름
	 	@param label 이벤트 액션 라벨
	 	@param value 액션의 값
	*/
	public static void sendEvent(String category, String action, String label, long value)
	{
		if (ALGlobal.isDebugMode() == false)
		{
			EasyTracker.getTracker().sendEvent(category, action, label, value);
		}
	}
	//}}}
}
