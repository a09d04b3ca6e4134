package atp.android.lib.sound;

import android.content.Context;
import android.content.res.AssetManager;

import atp.android.lib.source.ALBGMSettingData;

/**
 * BGMの利用/停止などのタイミングをALSoundBGMと連携するか
 * 管理するマネージャです。<br>
 */
public class ALSoundBGMManager
{
	/** バックグラウンド音声再生状態操作クラス */
	private ALSoundBGM _bgm;

	/** 自アクティビティで再生するバックグラウンドミュージックの種別 */
	private BGMState _bgmState;

	/** BGMの管理情報を保持したファイルの名称を保持します。 */
	private String _bgmSettingFile;

	/** 音量を保持します。 */
	private float _volume;

	/** ファイルの名称を保持します。 */
	private String _fileName;

	/**
	 * バックグラウンド音声制御クラスを格納します。
	 */
	public ALSoundBGMManager() {
		// 初期化
		_bgm = null;
		_fileName = null;
		_volume = 1.0f;

		// 音声設定
		this.setBGMState(BGMState.NON_BGM, null);
	}

	/**
	 * バックグラウンド音声制御クラスを格納します。
	 * @param state アクティビティのバックグラウンド音楽の再生設定
	 * @param settingFile BGMの管理情報を保持するファイル
	 */
	public ALSoundBGMManager(BGMState	state, String	settingFile) {
		// 初期化
		_bgm = null;
		_volume = 1.0f;

		// 音声設定
		this.setBGMState(state, settingFile);
	}

	/**
	 * 自アクティビティで再生するバックグラウンドミュージックのステートを指定します。
	 * @param state 再生状態のステート
	 */
	public void setBGMState(BGMState	state) {
		// The play state lives on the enum constant, not on this manager, so every manager using
		// the same BGMState shares it. Switching state here takes on whatever play state that
		// constant already holds.
		_bgmState = state;
	}

	/**
	 * 自アクティビティで再生するバックグラウンドミュージックのステートを指定します。
	 * @param state 再生状態のステート
	 * @param settingFile BGMのステートの管理ファイル
	 */
	public void setBGMState(BGMState	state, String	settingFile) {
		this.setBGMState(state);
		_bgmSettingFile = settingFile ;
	}

	/**
	 * 自アクティビティで再生するバックグラウンドミュージックのステートを提供します。
	 * @return BGMステートを提供します。
	 */
	public BGMState getBGMState() { return _bgmState; }


	/**
	 * BGM制御クラスを生成します。<br>
	 * @param context コンテキストの設定
	 */
	public void createBGM(Context context)
	{
		AssetManager	asset;					// 参照アセットデータ
		boolean	isFlg;

		asset = context.getAssets();
		isFlg = false;
		// BGM設定情報を参照します。
		if (_bgmState == BGMState.ALL_ACTIVITY) {
			// 全アクティビティ共通から参照
			if(ALBGMSettingData.isLoadEnd(_bgmSettingFile) == false) {
				isFlg = true;
			}
		}
		else if(_bgmState == BGMState.ONLY_ACTIVITY) {
			// 各アクティビティから呼び出されているかチェック
			if(ALBGMSettingData.isLoadEnd(_bgmSettingFile) == false) {
				isFlg = true;
			}
		}

		// The setting file is loaded only when it is not already loaded. When the same file is
		// already loaded, _bgm and _fileName keep their current values.
		if(isFlg == true) {
			// BGM設定ファイル読み込み
			ALBGMSettingData.loadSettingFiles(asset, "SJIS", _bgmSettingFile);

			if(_bgmState != BGMState.NON_BGM) {
				// 既にBGMが生成されている場合は破棄
				if(_bgm != null){
					// The previous player is released before it is replaced, so it does not keep
					// holding its resources.
					_bgm.release();
					_bgm = null;
				}

				// ファイル名称を参照
				String	filename = ALBGMSettingData.getSettingData("BGM");
				// Without a BGM key, _bgm stays null, so start, restart, stop and pause do
				// nothing.
				if(filename != null) {
					// 設定はBGMを扱う設定
					_fileName = filename;
					// 管理クラスを生成
					_bgm = new ALSoundBGM();
				}
			}
		}
	}

	/**
	 * バックグラウンドミュージックを再生します。<br>
	 * @param context コンテキストの設定
	 */
	public void start(Context context)
	{
		AssetManager	asset;					// 参照アセットデータ

		// BGM制御クラスを生成します。
		this.createBGM(context);
		if(_bgm != null) {
			asset = context.getAssets();
			_bgm.start(context, asset, _fileName, _volume);

			// 停止フラグが外部から指定されていなければ、
			// 停止指定にする
			if(_bgmState.getPlayState() == BGMPlayState.NOT_SETTING) { _bgmState.setPlayState(BGMPlayState.STOP_BGM); }
		}
	}

	/**
	 * バックグラウンドミュージックを再生し直します。<br>
	 * @param context コンテキストの設定
	 */
	public void restart(Context context)
	{
		// This does nothing until start has created a player. reset runs before start, and start
		// may reuse the same player when the setting file is already loaded.
		if(_bgm != null) {
			// 再生リセット
			_bgm.reset();
			// 再生します。
			this.start(context);
		}
	}

	/**
	 * 指定したファイルで設定されているバックグラウンドミュージックかチェックします。<br>
	 * @param fileName ファイル名称
	 * @return チェック結果
	 */
	public boolean isFileName(String	fileName)
	{
		boolean	result = false;

		// A null setting file never matches, not even a null argument.
		if(_bgmSettingFile != null) {
			result = _bgmSettingFile.equals(fileName);
		}

		return result;
	}

	/**
	 * BGMが再生しているかチェックします。
	 * @return 再生しているかのチェック結果（true:再生中、false:再生していない）
	 */
	public boolean isPlaying()
	{
		boolean	result = false;
		if(_bgm != null) { result = _bgm.isPlaying(); }

		return result;
	}

	/**
	 * バックグラウンドミュージックを停止します。
	 */
	public void stop()
	{
		// In effect, ONLY_ACTIVITY always stops, and the other states stop only when the shared
		// play state is STOP_BGM.
		if((_bgmState == BGMState.ONLY_ACTIVITY)
		  || ((_bgmState != BGMState.ONLY_ACTIVITY)
			&& (_bgmState.getPlayState() == BGMPlayState.STOP_BGM))) {
			if(_bgm != null) { _bgm.stop(); }
		}
	}

	/**
	 * 一時停止の時呼び出されます。<br>
	 * アクティビティライフサイクルのポーズに相当
	 */
	public void pause()
	{
		// Unlike stop, this ignores both the state and the play state.
		if(_bgm != null) { _bgm.stop(); }
	}

	/**
	 * BGMのボリュームを設定します。<br>
	 * @param volume ボリュームを設定します。
	 * (0.0f:最小値、1.0:最大値。標準値は1.0)
	 */
	public void setVolume(float volume)
	{
		// The volume is kept so the next start uses it, even when no player exists yet.
		_volume = volume;

		if(_bgm != null) { _bgm.setVolume(volume); }
	}

	/**
	 * BGMを止めるかどうかの再生状態を設定します。<br>
	 * @param isStop 再生状態のステート
	 */
	public void setIsStopFlag(BGMPlayState	isStop)
	{
		_bgmState.setPlayState(isStop);
	}

	/**
	 * BGMが再生停止設定かどうかを取得します。<br>
	 * @return 停止実行フラグ（true:停止処理を行う false:停止処理を行わない）
	 */
	public boolean isStopFlag()
	{
		return (_bgmState.getPlayState() == BGMPlayState.STOP_BGM);
	}

	/**
	 * 保持している資源を開放します。
	 * @return 開放結果（true:実施 false：未実施)
	 */
	public boolean release()
	{
		boolean	result = false;

		// ONLY_ACTIVITY reports true only when a player was released. The other branch reports
		// true whenever the play state is STOP_BGM, even with no player.
		if(_bgmState == BGMState.ONLY_ACTIVITY) {
			// 実体を解放
			if(_bgm != null)
			{
				// Clearing the static setting data makes the next createBGM reload the setting
				// file.
				_bgm.release();

				// ライフサイクルの最後なので破棄
				_bgm = null;

				// スタティック配列に格納されていた
				// 音声管理文字列を解放
				ALBGMSettingData.clearAllSettingDatas();
				// 処理実行
				result = true;
			}
		}
		else if(_bgmState.getPlayState() == BGMPlayState.STOP_BGM) {
			// 実体が設定されていれば play/stopでステートが変更可能な音声
			// とみなし、停止
			if(_bgm != null) {
				_bgm.release();

				// ライフサイクルの最後なので破棄
				_bgm = null;

				// スタティック配列に格納されていた
				// 音声管理文字列を解放
				ALBGMSettingData.clearAllSettingDatas();
			}
			// 処理実行
			result = true;
		}

		// 未実施の場合は停止指定状態にする
		if(result == false) {
			// The shared play state becomes STOP_BGM, so a later release or stop through a manager
			// with this BGMState goes on to release or stop.
			_bgmState.setPlayState(BGMPlayState.STOP_BGM);
		}
		return result;
	}

	/**
	 * Activity ごとの設定ステートを表す列挙体です。
	 */
	public enum BGMState {
		/** BGMを利用しない */
		NON_BGM,
		/** BGMを自アクティビティのライフサイクルのみで生成、破棄する */
		ONLY_ACTIVITY,
		/** BGMを自アクティビティのライフサイクルのみで生成し、破棄しない（全アクティビティ共通で音声データをもちまわる） */
		ALL_ACTIVITY;

		/** BGMを利用するかしないかを判定する変数を格納します。 */
		private BGMPlayState _playState;

		/**
		 * BGMを利用するかしないかを判定する変数を格納します。
		 */
		private BGMState() {
			// This runs once per constant, so later changes persist for every user of that
			// constant.
			_playState = BGMPlayState.NOT_SETTING;
		}

		/**
		 * BGMを利用するかしないかを判定する変数を格納します。
		 * @param stop 再生状態のステート
		 */
		public void setPlayState(BGMPlayState stop) {
			_playState = stop;
		}

		/**
		 * BGMを利用するかしないかを判定する変数を提供します。<br>
		 * @return 再生状態のステート
		 */
		public BGMPlayState getPlayState() {
			return _playState;
		}
	}

	/**
	 * 自アクティビティで再生するバックグラウンドミュージックのステートを表す列挙体です。
	 */
	public enum BGMPlayState {
		/** 未設定 */
		NOT_SETTING,
		/** 停止指定 */
		STOP_BGM,
		/** 停止しない */
		NOT_STOP_BGM;
	}

}
