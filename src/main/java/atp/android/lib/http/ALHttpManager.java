/*
 * Runs HTTP requests with at most 5 in flight: their kits sit in _access, and extra requests wait
 * in _accessBuf until executeHttpTask moves them over. A successful image response is decoded to a
 * Bitmap and handed to finishHttpLoad. Any other successful response is parsed by an ALXMLParser
 * whose events are passed on to the request's callback. Failures retry once through getNewTask
 * while the task reports a first load, and otherwise report httpError or httpTimeoutError. A kit
 * leaves _access when its image is delivered, its parse ends, errors or is cancelled, or its
 * request fails, which frees a slot for the queue.
 */
package atp.android.lib.http;

import android.graphics.Bitmap;
import android.os.Handler;

import atp.android.lib.xml.ALXMLParser;
import atp.android.lib.xml.ALXMLParserCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.xmlpull.v1.XmlPullParserException;

public class ALHttpManager implements ALHttpTaskCallback, ALXMLParserCallback {

	/**
	 * Kits whose task has been started; loadHttpData and executeHttpTask keep this at 5 or fewer.
	 */
	protected ArrayList<ALHttpAccessKit> _access = new ArrayList<ALHttpAccessKit>();
	/**
	 * Kits waiting for a free slot, started in first-in order.
	 */
	protected ArrayList<ALHttpAccessKit> _accessBuf = new ArrayList<ALHttpAccessKit>();

	protected HashMap<String, ALHttpManagerCallback> _callBacks = new HashMap<String, ALHttpManagerCallback>();

	protected Handler _handler = null;

	public ALHttpManager(Handler handler){
		_handler = handler;
	}

	/**
	 * Returns the first kit whose task equals the given one, or null.
	 */
	private ALHttpAccessKit getAccessKit(ALHttpTask task){
		ALHttpAccessKit result = null;

		for(ALHttpAccessKit kit:_access){
			if(kit.getHttpTask().equals(task)){
				result = kit;
				break;
			}
		}
		return result;
	}

	/**
	 * Kits without a parser yet are skipped.
	 */
	private ALHttpAccessKit getAccessKit(ALXMLParser parsar){
		ALHttpAccessKit result = null;

		for(ALHttpAccessKit kit:_access){
			ALXMLParser p = kit.getXMLParsar();

			if(p != null && p.equals(parsar)){
				result = kit;
				break;
			}
		}
		return result;
	}


	public boolean loadHttpData(String url, ALHttpManagerCallback callback){
		return loadHttpData(url, null, callback, -1);
	}

	public boolean loadHttpData(String url, Map<String, String> postData,
			ALHttpManagerCallback callback){
		return loadHttpData(url, postData, callback, -1);
	}


	public synchronized boolean loadHttpData(
			String url, Map<String, String> postData,
			ALHttpManagerCallback callback,
			int kind){

		ALHttpTask httpTask =
				new ALHttpTask(ALHttpTask.RequestType.GET, url, postData, this);
		return loadHttpData(httpTask, callback, kind);
	}

	/**
	 * A null callback returns false and nothing is queued or run. With 5 already active, the kit
	 * is queued and executeHttpTask is called, which starts polling for a free slot.
	 */
	public synchronized boolean loadHttpData(ALHttpTask task,
			ALHttpManagerCallback callback,
			int kind){
		boolean result = false;

		if(callback != null){
			ALHttpAccessKit kit = new ALHttpAccessKit();
			kit.setHttpTask(task);
			kit.setCallback(callback);
			kit.setKind(kind);

			if(_access.size() < 5){
				_access.add(kit);
				task.execute();

			}else{
				_accessBuf.add(kit);
				executeHttpTask();
			}
			result = true;
		}

		return result;
	}

	/**
	 * Moves at most one kit per call from the front of the queue, and only if fewer than 5 are
	 * active. While anything is still queued it calls itself again 10 ms later on the handler. For
	 * example, with 5 active and 2 queued, nothing moves until a kit leaves _access, and then one
	 * moves on each later tick.
	 */
	public void executeHttpTask(){
		synchronized (this) {
			if(_access.size() < 5){
				if(_accessBuf.size() > 0){
					ALHttpAccessKit kit = _accessBuf.get(0);
					_access.add(kit);
					kit.getHttpTask().execute();
					_accessBuf.remove(0);
				}
			}

			if(_accessBuf.size() > 0){
				_handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						executeHttpTask();
					}
				}, 10);
			}
		}
	}


	public synchronized boolean loadHttpImageData(String url,
			ALHttpManagerCallback callback, int kind){
		ALImageHttpTask httpTask =
				new ALImageHttpTask(ALHttpTask.RequestType.GET, url, this);
		return loadHttpData(httpTask, callback, kind);
	}


	/**
	 * A queued kit is removed and the method returns at once, so the loop never continues over the
	 * changed list. Otherwise the first active kit with that callback has its task and parser
	 * cancelled. This method does not remove the kit from _access; cancelResponse and
	 * cancelXMLLoad below do that.
	 */
	public synchronized void cancelHttpRequest(ALHttpManagerCallback callback){
		for(ALHttpAccessKit kit:_accessBuf){
			if(kit.getCallback().equals(callback)){
				_accessBuf.remove(kit);
				return;
			}
		}

		for(ALHttpAccessKit kit:_access){
			if(kit.getCallback().equals(callback)){
				ALHttpTask httpTask = kit.getHttpTask();
				ALXMLParser xmlParser = kit.getXMLParsar();

				if(httpTask != null){
					httpTask.onCancel(null);
				}

				if(xmlParser != null){
					xmlParser.onCancel(null);
				}

				break;
			}
		}
	}


	public synchronized void cancelImageDownloader(){
		// An Iterator is used so queued kits can be removed while walking the list.
		Iterator<ALHttpAccessKit> iterator = _accessBuf.iterator();
		while(iterator.hasNext()){
			if(iterator.next().getCallback() instanceof ALImageDownloader){
				iterator.remove();
			}
		}

		for(ALHttpAccessKit kit:_access){
			if(kit.getCallback() instanceof ALImageDownloader){
				ALHttpTask httpTask = kit.getHttpTask();
				ALXMLParser xmlParser = kit.getXMLParsar();

				if(httpTask != null){
					httpTask.onCancel(null);
				}

				if(xmlParser != null){
					xmlParser.onCancel(null);
				}
			}
		}
	}

	/**
	 * Queued kits are dropped outright; active ones are only cancelled, and they stay in _access
	 * until their cancel callbacks remove them.
	 */
	public synchronized void cancelAllHttpRequest(){
		_accessBuf.clear();

		for(ALHttpAccessKit kit:_access){
			ALHttpTask httpTask = kit.getHttpTask();
			ALXMLParser xmlParser = kit.getXMLParsar();

			if(httpTask != null){
				httpTask.onCancel(null);
			}

			if(xmlParser != null){
				xmlParser.onCancel(null);
			}
		}
	}


	/**
	 * Also reached from the synchronized callbacks, where the manager lock is already held; the
	 * _callBacks lock is taken in addition.
	 */
	public void deleteAccessKit(ALHttpTask task){
		synchronized (_callBacks) {
			ALHttpAccessKit kit = getAccessKit(task);
			if(kit != null){
				_access.remove(kit);
			}
		}
	}

	public void deleteAccessKit(ALXMLParser parsar){
		synchronized (_callBacks) {
			ALHttpAccessKit kit = getAccessKit(parsar);
			if(kit != null){
				_access.remove(kit);
			}
		}
	}

	/**
	 * Attaches the parser to the kit whose task matches, so its events can be routed by
	 * getAccessKit, and then starts it.
	 */
	public synchronized void parseXMLData(ALXMLParser parsar,
			ALHttpTask task, int kind){
		for(ALHttpAccessKit kit:_access){
			if(kit.getHttpTask().equals(task)){
				kit.setXMLParsar(parsar);
				break;
			}
		}
		parsar.execute();
	}

	/**
	 * The parser reports to this manager. It must be attached to the kit before execute, or its
	 * first callbacks could find no kit. An XmlPullParserException from initClass is only printed.
	 */
	public synchronized void parseXMLData(ALHttpTask task,
			int kind, String data){
		try{
			ALXMLParser xmlParser = new ALXMLParser();
			xmlParser.initClass(this, data);

			for(ALHttpAccessKit kit:_access){
				if(kit.getHttpTask().equals(task)){
					kit.setXMLParsar(xmlParser);
					break;
				}
			}
			xmlParser.execute();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}



	//********************* ALHttpTaskCallback インターフェース **************************/

	@Override
	public synchronized void onStartCommunication(ALHttpTask task,
			ALHttpTask.RequestType requestType, String url) {
	}


	/**
	 * The kit stays in _access after a successful XML response; it is removed only when the parse
	 * ends, errors or is cancelled.
	 */
	@Override
	public synchronized void onResult(
			ALHttpTask task, ALHttpTask.RequestType requestType,
			int statusCode, ALHttpResult result) {

		if(statusCode == HttpStatus.SC_OK){
			if(task instanceof ALImageHttpTask){
				ALHttpAccessKit kit = getAccessKit(task);

				if(kit != null){
					ALHttpManagerCallback callback = kit.getCallback();
					ALImageHttpTask imageHttpTask = (ALImageHttpTask)task;
					Bitmap bitmap = imageHttpTask.decodeBytes(result);
					callback.finishHttpLoad(bitmap);

					//アクセスコンテナから削除
					deleteAccessKit(task);
				}

			}else{
				parseXMLData(task, task.getKind(), result.getString());
			}

		}else if(statusCode != HttpStatus.SC_OK){

			ALHttpAccessKit kit = getAccessKit(task);
			if(kit != null){
				ALHttpManagerCallback callback = kit.getCallback();

				if(callback != null){
					//タイムアウトエラー
					if(statusCode == HttpStatus.SC_REQUEST_TIMEOUT){
						callback.httpTimeoutError(task);

					}else{
						if(task.getIsFirstLoad()){
							// The kit now holds the new task and the method returns, so the kit
							// keeps its slot and is not deleted.
							task = task.getNewTask();
							kit.setHttpTask(task);
							task.execute();
							return;

						}else{
							callback.httpError(task, statusCode);
						}
					}
				}

				//アクセスコンテナから削除
				deleteAccessKit(task);
			}
		}
	}

	@Override
	public synchronized void onEndCommunication(
			ALHttpTask task, ALHttpTask.RequestType requestType, String url) {
	}

	@Override
	public synchronized void cancelResponse(
			ALHttpTask task, ALHttpTask.RequestType requestType, String url) {
		deleteAccessKit(task);
	}

	/**
	 * Same retry rule as onResult: a first load gets one new task in the same kit. After that the
	 * callback gets httpError with code 204 and the kit is removed.
	 */
	@Override
	public synchronized void onFailed(
			ALHttpTask task, Throwable error) {

		if(task.getIsFirstLoad()){
			ALHttpAccessKit kit = getAccessKit(task);

			if(kit != null){
				task = task.getNewTask();
				kit.setHttpTask(task);
				task.execute();
			}

		}else{
			ALHttpAccessKit kit = getAccessKit(task);

			if(kit != null){
				ALHttpManagerCallback callback = kit.getCallback();

				if(callback != null){
					callback.httpError(task, 204);
				}

				//アクセスコンテナから削除
				deleteAccessKit(task);
			}
		}
	}


	//********************* ALXMLParserCallback インターフェース **************************/

	@Override
	public synchronized void startXMLLoad(ALXMLParser parsor) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){
				httpManagerCallback.startXMLLoad(parsor);
			}
		}
	}


	@Override
	public synchronized void errorXMLLoad(ALXMLParser parsor,
			Throwable exception) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){
				httpManagerCallback.errorXMLLoad(parsor, exception);
			}

			//アクセスコンテナから削除
			deleteAccessKit(parsor);
		}
	}

	@Override
	public synchronized void cancelXMLLoad(ALXMLParser parsor) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){
				httpManagerCallback.cancelXMLLoad(parsor);
			}

			//アクセスコンテナから削除
			deleteAccessKit(parsor);
		}
	}

	@Override
	public synchronized void endXMLLoad(ALXMLParser parsor) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){
				httpManagerCallback.endXMLLoad(parsor);
			}

			//アクセスコンテナから削除
			deleteAccessKit(parsor);
		}
	}

	@Override
	public synchronized void startXMLTag(ALXMLParser parsor,
			String tagName, HashMap<String, String> attrValue) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){
				httpManagerCallback.startXMLTag(parsor, tagName, attrValue);
			}
		}
	}

	@Override
	public synchronized void getXMLValue(ALXMLParser parsor,
			String tagName, String value) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){

				// Tag names or values that are null are dropped and never reach the callback.
				if(httpManagerCallback != null && value != null && tagName != null){
					httpManagerCallback.getXMLValue(parsor, tagName, value);
				}
			}
		}
	}

	@Override
	public synchronized void endXMLTag(ALXMLParser parsor, String tagName) {
		ALHttpAccessKit kit = getAccessKit(parsor);

		if(kit != null){
			ALHttpManagerCallback httpManagerCallback = kit.getCallback();
			if(httpManagerCallback != null){
				httpManagerCallback.endXMLTag(parsor, tagName);
			}
		}
	}

}
