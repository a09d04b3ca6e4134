/*
 * Per-request record that ties an HTTP task, its XML parser and its callback together with a kind
 * and tag. A kind or tag of -1 means unset and is not pushed on. A value that is set goes to the
 * task and parser whichever is attached first.
 */
package atp.android.lib.http;

import atp.android.lib.xml.ALXMLParser;

public class ALHttpAccessKit {

	private ALHttpTask _task = null;
	private ALXMLParser _parsar = null;
	private ALHttpManagerCallback _callback = null;
	private int _kind = -1;
	private int _tag = -1;


	public ALHttpTask getHttpTask(){
		return _task;
	}

	public ALXMLParser getXMLParsar(){
		return _parsar;
	}

	public ALHttpManagerCallback getCallback(){
		return _callback;
	}

	public int getKind(){
		return _kind;
	}

	/**
	 * When kind or tag is set, task must not be null, since it is called straight away.
	 */
	public void setHttpTask(ALHttpTask task){
		_task = task;
		if(_tag != -1){
			_task.setTag(_tag);
		}
		if(_kind != -1){
			_task.setKind(_kind);
		}
	}

	public void setXMLParsar(ALXMLParser parsar){
		_parsar = parsar;
		if(_tag != -1){
			_parsar.setTag(_tag);
		}
		if(_kind != -1){
			_parsar.setKind(_kind);
		}
	}

	public void setCallback(ALHttpManagerCallback callback){
		_callback = callback;
	}

	/**
	 * Pushes the new kind to a task or parser that is already attached; ones attached later get it
	 * in their setters.
	 */
	public void setKind(int kind){
		_kind = kind;

		if(_task != null){
			_task.setKind(_kind);
		}

		if(_parsar != null){
			_parsar.setKind(_kind);
		}
	}

	public boolean isEqualKind(int kind){
		boolean result = false;

		if(kind == _kind){
			result = true;
		}

		return result;
	}
}
