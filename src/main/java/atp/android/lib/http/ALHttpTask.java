package atp.android.lib.http;

import android.content.DialogInterface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPでの通信を構築する箇所です。
 * 通信はすべて非同期タスクで処理されてコールバックに返します。
 * また、このクラスは、任意のリクエストパラメータを引数に渡せば、
 * エンコードして渡します。
 */
public class ALHttpTask extends AsyncTask<Void, Void, ALHttpResult> implements
		DialogInterface.OnCancelListener
{
	/** Httpのリクエストの種類 */
	public enum RequestType
	{
		/** send head request */
		HEAD,
		/** send get request */
		GET,
		/** send post request */
		POST
	}

	/** 通信結果をコールバックするためのインターフェース */
	protected ALHttpTaskCallback _callback = null;
	/** 通信のURL */
	protected String _url = "";
	/** 通信時にエラーが発生した場合のエラー格納 */
	protected Throwable _error = null;
	/** リクエストメソッド */
	protected RequestType _type = null;

	/** 通信時のパラメータ */
	protected List<NameValuePair> _paramList = null;

	/**
	 * タスクが実行されているか確認するためのフラグ falseなら、ありとあらゆる動作が終わっている
	 * trueなら非同期タスクが終わるまで、次の命令は処理しない
	 */
	protected boolean _isTask = false;

	/** キャンセル動作ですかどうかのフラグ */
	protected boolean _isCancel = false;

	/** 最初に読み込み処理をしているかのフラグ */
	protected boolean _isFirstLoad = true;

	/** 現在通信しているの種類を格納します */
	private int _tag = -1;

	/** 通信の種類を表す */
	private int _kind = -1;

	/**
	 * コンストラクタ パラメータ無しの場合に使用
	 * 
	 * @param type
	 *            リクエストメソッド
	 * @param url
	 *            通信のURLをセット
	 * @param callback
	 *            通信結果のコールバック
	 */
	public ALHttpTask(RequestType type, String url,
			ALHttpTaskCallback callback)
	{
		initClass(type, url, null, callback);
		// initClass does not touch tag or kind, so each constructor sets them to -1 itself.
		_tag = -1;
		_kind = -1;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param type
	 *            リクエストメソッド
	 * @param url
	 *            通信のURLをセット
	 * @param params
	 *            通信時のパラメータ GETではクエリ文字列として付加されます
	 * @param callback
	 *            通信結果のコールバック
	 */
	public ALHttpTask(RequestType type, String url,
			Map<String, String> params, ALHttpTaskCallback callback)
	{
		initClass(type, url, params, callback);
		_tag = -1;
		_kind = -1;
	}

	/**
	 * 変数の初期化 パラメータ無しの場合に使用
	 * 
	 * @param type
	 *            リクエストメソッド
	 * @param url
	 *            通信のURLをセット
	 * @param callback
	 *            通信結果のコールバック
	 */
	public void initClass(RequestType type, String url,
			ALHttpTaskCallback callback)
	{
		initClass(type, url, null, callback);
	}
	
	/**
	 * 変数の初期化
	 * 
	 * @param type
	 *            リクエストメソッド
	 * @param url
	 *            通信のURLをセット
	 * @param params
	 *            通信時のパラメータ GETではクエリ文字列として付加されます
	 * @param callback
	 *            通信結果のコールバック
	 */
	public void initClass(RequestType type, String url,
			Map<String, String> params, ALHttpTaskCallback callback)
	{
		_type = type;
		_url = url;
		_callback = callback;
		// The list is cleared rather than replaced. getNewTask hands the copy a list of its own,
		// so re-initializing one task leaves the other's parameters as they are.
		if (_paramList == null)
			_paramList = new ArrayList<NameValuePair>();
		else
			_paramList.clear();
		if (params != null)
		{
			for (String key : params.keySet())
			{
				_paramList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		_error = null;
		_isTask = false;
		_isCancel = false;
	}

	/**
	 * 初めて処理したとフラグを折る
	 */
	public void setEndFirstLoad()
	{
		_isFirstLoad = false;
	}

	/**
	 * 最初にやった通信であるかを判定します。
	 * 
	 * @return 最初に処理するかの判定
	 */
	public boolean getIsFirstLoad()
	{
		return _isFirstLoad;
	}

	/**
	 * タグ情報のセット
	 * 
	 * @param tag
	 */
	public void setTag(int tag)
	{
		this._tag = tag;
	}

	/**
	 * タグ情報の取り出し
	 * 
	 * @return
	 */
	public int getTag()
	{
		return _tag;
	}

	/**
	 * 通信の種類の設定
	 * 
	 * @param kind
	 */
	public void setKind(int kind)
	{
		this._kind = kind;
	}

	/**
	 * 通信の種類を取得
	 * 
	 * @return
	 */
	public int getKind()
	{
		return _kind;
	}

	/**
	 * 通信タスクであるかを判定する
	 * 
	 * @return
	 */
	public boolean getIsTask()
	{
		return _isTask;
	}

	/**
	 * 呼び出し情報を引き継いだ新しい通信タスクを返す
	 * 
	 * @return
	 */
	public ALHttpTask getNewTask()
	{
		// An AsyncTask can execute only once, so a retry needs a new instance of the same class. The
		// copy carries type, URL, callback, tag, kind and parameters, and is marked as not the first
		// load.
		ALHttpTask task = this instanceof ALImageHttpTask
				? new ALImageHttpTask(this._type, this._url, this._callback)
				: new ALHttpTask(this._type, this._url, this._callback);
		task._kind = this._kind;
		task._tag = this._tag;
		task._paramList = new ArrayList<NameValuePair>(this._paramList);
		task.setEndFirstLoad();
		return task;
	}

	@Override
	protected void onPreExecute()
	{
		// This runs before _isTask is set and has no null check, so a callback is required.
		_callback.onStartCommunication(this, _type, _url);
		_isTask = true;
	}

	/**
	 * バックグラウンドでの通信処理
	 */
	@Override
	protected final ALHttpResult doInBackground(Void... params)
	{
		ALHttpTaskResult result = null;
		HttpClient client = null;
		try
		{
			if (!_url.startsWith("http://") && !_url.startsWith("https://"))
				throw new RuntimeException("url is error");

			client = AndroidHttpClient.newInstance("Android");
			HttpParams httpParams = client.getParams();
			// 30 * 1000 = 30,000 ms to connect, and the same limit for each socket read.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

			if (_type.equals(RequestType.GET))
			{
				// The query is appended to a copy of _url, e.g. {q: "a b"} gives url + "?q=a+b", so
				// getNewTask appends it only once. An empty list leaves the URL unchanged.
				String url = _paramList.size() < 1 ? _url : _url + "?"
						+ URLEncodedUtils.format(_paramList, "UTF-8");
				HttpGet get = new HttpGet(url);
				get.addHeader("User-Agent", "Android");
				HttpResponse response = client.execute(get);

				result = new ALHttpTaskResult(response.getStatusLine()
						.getStatusCode(), response.getAllHeaders());
				// Only a 200 body is read. For any other status the result keeps code and headers,
				// and getBytes returns null.
				if (result.getStatusCode() == HttpStatus.SC_OK)
				{
					// 画像でも読み込みタイプが同じなので使い回している
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();

					HttpEntity entity = response.getEntity();
					entity.writeTo(bOut);

					result.setBytes(bOut.toByteArray());

					bOut.close();
				}
			}
			else if (_type.equals(RequestType.POST))
			{
				HttpPost post = new HttpPost(_url);
				post.addHeader("User-Agent", "Android");
				// POST sends the parameters as a UTF-8 form body, not as a query string.
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(_paramList,
						"UTF-8");
				post.setEntity(ent);
				HttpResponse response = client.execute(post);

				result = new ALHttpTaskResult(response.getStatusLine()
						.getStatusCode(), response.getAllHeaders());
				if (result.getStatusCode() == HttpStatus.SC_OK)
				{
					// 画像でも読み込みタイプが同じなので使い回している
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();

					HttpEntity entity = response.getEntity();
					entity.writeTo(bOut);

					result.setBytes(bOut.toByteArray());

					bOut.close();
				}
			}
			else
			{
				// Any type other than GET or POST is sent as HEAD.
				HttpHead head = new HttpHead(_url);
				head.addHeader("User-Agent", "Android");
				HttpResponse response = client.execute(head);

				result = new ALHttpTaskResult(response.getStatusLine()
						.getStatusCode(), response.getAllHeaders());
				if (result.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();

					HttpEntity entity = response.getEntity();
					// A HEAD response has no body.
					if (entity != null)
						entity.writeTo(bOut);

					result.setBytes(bOut.toByteArray());

					bOut.close();
				}
			}
		}
		catch (Exception e)
		{
			// Every exception lands here, possibly after result was built (e.g. while reading the
			// body). A stored error still wins in onPostExecute.
			_error = e;
		}
		finally
		{
			if (client != null)
			{
				// AndroidHttpClient must be closed after use; this runs on success and failure
				// alike.
				if (client instanceof AndroidHttpClient)
				{
					((AndroidHttpClient) client).close();
				}
			}
		}
		return result;
	}

	/** 通信が完了したときに呼ばれます */
	@Override
	protected final void onPostExecute(ALHttpResult result)
	{
		// A stored error goes to onFailed. A cancelled or null result without an error produces no
		// callback at all.
		if (_isCancel == true || result == null || _error != null)
		{
			if (_error != null)
			{
				_callback.onFailed(this, _error);
			}
		}
		else
		{
			if (_callback != null)
			{
				_callback.onResult(this, _type,
						result.getStatusCode(), result);
			}
		}
		// Tag and kind return to -1 once the callback has run, so callbacks must read them before
		// returning.
		_isTask = false;
		_tag = -1;
		_kind = -1;
	}

	/**
	 * キャンセルが押されたときに呼ばれます。
	 */
	public final void onCancel(DialogInterface dialog)
	{
		// The flag is set before cancel(true) so that, if onPostExecute still runs, it skips
		// onResult.
		_isCancel = true;
		cancel(true);
	}

	/** キャンセルが成功したときに呼ばれます */
	@Override
	protected final void onCancelled()
	{
		// An error recorded by the background work takes precedence over cancelResponse.
		if (_error != null)
		{
			_callback.onFailed(this, _error);
		}
		else
		{
			_callback.cancelResponse(this, _type, _url);
		}
		_isTask = false;
		_tag = -1;
		_kind = -1;
	}
}
