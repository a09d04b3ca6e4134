package atp.android.lib.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import atp.android.lib.source.ALGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 効果音の利用/停止などのタイミングをSoundPool連携するか
 * 管理するマネージャです。<br>
 */
public class ALSoundEffectManager
{

	/** サウンドプール管理 */
	private SoundPool _soundPool;

	/** サウンドIDの連想配列（リソースID(ファイル名)、サウンドプールから取得されるID） */
	private HashMap<Integer, Integer> _soundIDs;

	/** 再生中のストリームID（play が返すもの。stop で止める） */
	private ArrayList<Integer> _streamIDs = new ArrayList<Integer>();

	/**
	 * 保持している資源を初期化します。<br>
	 * サウンドIDを格納する連想配列を初期化します。
	 */
	public void initManager()
	{
		// 初期化しなおす場合の処理も加味して以下では実装
		this.release();

		// release has just set both fields to null, so a new pool (up to 10 streams on the music
		// stream) and a new map are always created. Calling initManager again drops every loaded
		// sound.
		if(_soundPool == null){
			_soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		// 連想配列を生成
		if(_soundIDs == null){
			_soundIDs = new HashMap<Integer, Integer>();
		}
	}

	/**
	 * サウンドデータを読み込みます。
	 * @param context コンテキスト
	 * @param fileName ファイルのリソースID
	 */
	public void loadSoundEffect(Context context, int	fileName )
	{
		// 初期化
		if(_soundPool == null){
			// Loading the same resource ID twice replaces its map entry, and the earlier sample
			// stays in the pool until release.
			this.initManager();
		}
		// 登録
		int	soundID	= _soundPool.load(context, fileName, 1); // サウンドに割り当てられたIDを取得
		// 管理しているSoundIDsにsoundIDを登録
		if(_soundIDs != null) { _soundIDs.put(fileName, new Integer(soundID)); }
	}

	/**
	 * サウンドIDを指定して、サウンドを再生します。
	 * @param context コンテキスト
	 * @param fileName ファイルのリソースID
	 * @return 再生処理の可否（false:再生に失敗 それ以外はtrue）
	 */
	public boolean play(Context context, int	fileName ) {
		return this.play(context, fileName, 1.0f);
	}

	/**
	 * サウンドIDを指定して、サウンドを再生します。
	 * @param context コンテキスト
	 * @param fileName ファイルのリソースID
	 * @param playSpeedRate 再生スピードを指定します。0.5 ～ 2.0 で設定します。1.0 が標準再生スピードです。
	 * @return 再生処理の可否（false:再生に失敗 それ以外はtrue）
	 */
	public boolean play(Context context, int	fileName, float	playSpeedRate)
	{
		// 初期化
		if(_soundPool == null){
			this.initManager();
		}

		// fileName を元にサウンドIDを取得（未登録の場合は再生せずに終了）
		if(_soundIDs == null){
			// An unregistered resource counts as success: nothing plays and true is returned.
			return true;
		}
		if(_soundIDs.get(fileName) == null){
			return true;
		}
		int	soundID	= _soundIDs.get(fileName).intValue();

		// 音量調整
		// 1. AudioManagerを取得
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		// 2. 現在の音量を取得
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

		// 3. 音量の最大値を取得
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// This is float division, so a zero maximum gives NaN or Infinity instead of throwing. For
		// example, 5 of 15 gives 0.333.
		float rate = (float) currentVolume / maxVolume;

		ALGlobal.log("cu:" + currentVolume + ", mx:" + maxVolume + ", rate:" + rate);

		// 音声再生
		if(_soundIDs != null){
			int	streamID	= _soundPool.play(soundID, 1f, 1f, 0, 0, playSpeedRate);
			// SoundPool returns stream ID 0 when it cannot play, for example when the sample has
			// not finished loading, since load is asynchronous.
			if(streamID == 0){
				// 再生できず
				return false;
			}
			_streamIDs.add(streamID);
		}

		// 再生できたのでtrueを返す
		return true;
	}

	/**
	 * サウンドIDを指定して、サウンドを再生します。
	 * @param context コンテキスト
	 * @param fileName ファイルのリソースID
	 * @param playSpeedRate 再生スピードを指定します。0.5 ～ 2.0 で設定します。1.0 が標準再生スピードです。
	 * @param volumeRate ボリューム（再生には使用されません）
	 * @return 再生処理の可否（false:再生に失敗 それ以外はtrue）
	 */
	public boolean play(Context context, int	fileName, float	playSpeedRate, float	volumeRate)
	{
		// 初期化
		if(_soundPool == null){
			this.initManager();
		}

		// fileName を元にサウンドIDを取得（未登録の場合は再生せずに終了）
		if(_soundIDs == null){
			return true;
		}
		if(_soundIDs.get(fileName) == null){
			return true;
		}
		int	soundID	= _soundIDs.get(fileName).intValue();

		// 音声再生
		if(_soundIDs != null){
			int	streamID	= _soundPool.play(soundID, 1f, 1f, 0, 0, playSpeedRate);
			if(streamID == 0){
				// 再生できず
				return false;
			}
			_streamIDs.add(streamID);
		}

		// 再生できたのでtrueを返す
		return true;
	}

	/**
	 * 保持している資源を停止します。
	 * 上手く停止されない場合は、リソースを開放しなおしてください。
	 */
	public void stop()
	{
		if(_soundPool != null){
			Iterator<Integer>	iter	= _streamIDs.iterator();
			while(iter.hasNext()){
				_soundPool.stop(iter.next().intValue());
			}
		}
		_streamIDs.clear();
	}

	/**
	 * 保持している資源を解放します。
	 */
	public void release()
	{
		// サウンドIDを管理している
		// HashMapを開放
		if(_soundIDs != null){
			// After release both fields are null, and the next load or play recreates them through
			// initManager.
			_soundIDs.clear();
			_soundIDs = null;
		}
		// SoundPoolを開放
		if(_soundPool != null) {
			_soundPool.release();
			_soundPool = null;
		}
	}

}
