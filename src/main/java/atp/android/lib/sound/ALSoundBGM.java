package atp.android.lib.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * MediaPlayerを使ったBGM再生<br>
 * <br>
 * リソースID、ファイルパス、Assetsのファイル名のいずれかで再生します。<br>
 * 同じファイルを指定した場合は、停止中のときだけ再生し直します。<br>
 */
public class ALSoundBGM {
    /* Members */
    private int _fileID;// Raw番地
    /**
     * Defaults to true in init(). The one-argument constructor overrides it after init().
     */
    private boolean _isLoopFlag; // ループフラグ
    private float _volume; // 音量
    private String _fileName;// ファイル名
    private MediaPlayer _bgm; // Bgmプレイヤー

    public ALSoundBGM() {
        init();
    }

    /**
     * 
     * @param isLoop true:ループあり / false:ループなし
     */
    public ALSoundBGM(boolean isLoop) {
        init();
        _isLoopFlag = isLoop;
    }

    /* Public Method */
    /**
     * 音量,ファイル名,ファイルID,ループフラグをデフォルトで初期化<br>
     */
    public void init() {
        _bgm = null;
        _volume = 1.0f;
        _fileName = null;
        _fileID = 0;
        _isLoopFlag = true;
    }

    /**
     * 設定されている音楽を再生します<br>
     * 
     * @param context Activityのコンテキスト または、Applicationのコンテキスト
     * @param fileID タグ ： Java周り："R.raw.ALSoundBGM"など
     */
    public boolean start(Context context, int fileID) {
        return start(context, fileID, _volume);
    }

    /**
     * 設定されている音楽を再生します<br>
     * 
     * @param context Activityのコンテキスト または、Applicationのコンテキスト
     * @param path ファイルパスまたはURL
     */
    public boolean start(Context context, String path) {
        return start(context, path, _volume);
    }

    /**
     * 設定されている音楽を再生します<br>
     * 
     * @param context Activityのコンテキスト または、Applicationのコンテキスト
     * @param manager Assetsのマネージャー
     * @param filName Assets内のファイル名
     */
    public boolean start(Context context, AssetManager manager, String filName) {
        return start(context, manager, filName, _volume);
    }

    /**
     * 設定されている音楽を再生します<br>
     * 
     * @param context Activityのコンテキスト または、Applicationのコンテキスト
     * @param fileID タグ ： Java周り："R.raw.ALSoundBGM"など
     * @param volume 音量 1-0
     */
    public boolean start(Context context, int fileID, float volume) {
        // The same ID does not reload while its player is kept. It resumes only when stopped and
        // returns false when already playing.
        if (fileID != _fileID || _bgm == null) { // FileIDが現在と同じでないか確認
            if (_bgm != null) { // 音楽を止める
                stop();
                _bgm.release();
            }
            // MediaPlayer.create returns null on failure. Then false is returned and _fileID keeps
            // its old value.
            _bgm = MediaPlayer.create(context, fileID); // 定義してある音楽をBGMに登録する
            if (_bgm != null) { // BGMがいる場合、
                _bgm.setLooping(_isLoopFlag); // ループフラグを設定
                _bgm.setVolume(volume, volume); // 音量調節
                _bgm.start(); // 音楽開始
                // Only one source is remembered at a time, so switching between ID, path and asset
                // always reloads.
                _fileName = null; // 過去のファイル名を消す
                _fileID = fileID;
                return true;
            }
        } else { // 音楽ファイルは前のと同じの為、
            if (_bgm != null && !_bgm.isPlaying()) { // 鳴ってるか確認し、鳴ってない場合は、再生する
                _bgm.start();
                return true;
            }
        }
        return false;
    }

    /**
     * 設定されている音楽を再生します<br>
     * 
     * @param context Activityのコンテキスト または、Applicationのコンテキスト
     * @param path ファイルパスまたはURL
     * @param volume 音量 1-0
     */
    public boolean start(Context context, String path, float volume) {
        // ファイル名が指定があり且つ検索条件と同じか確認
        if (_fileName != null && _fileName.equals(path) && _bgm != null) {
            if (_bgm != null && !_bgm.isPlaying()) { // 鳴ってるか確認し、鳴ってない場合は、再生する
                _bgm.start();
                return true;
            }
        } else { // 新しいファイルを設定
            if (_bgm != null) { // BGMがあるのでリリース
                stop();
                _bgm.release();
            }
            _bgm = new MediaPlayer(); // 新しく生成
            try {
                _bgm.setDataSource(path); // ファイルの検索
                _bgm.prepare(); // ファイルの前準備
                _bgm.setLooping(_isLoopFlag); // ループフラグ
                _bgm.setVolume(volume, volume); // 音量調節
                _bgm.start(); // 音楽を開始
            } catch (Exception e) { // 実行エラー
                e.printStackTrace(); // NOTE:エラー文
                _bgm.release();
                _bgm = null; // 開放
                return false; // 実行エラー
            }
            _fileName = path; // ファイル名を保存
            // 0 marks "no resource ID", so a later start with a resource ID reloads.
            _fileID = 0; // 他のファイル選択と干渉しないように配慮
            return true;
        }
        return false;
    }

    /**
     * 設定されている音楽を再生します<br>
     * 
     * @param context Activityのコンテキスト または、Applicationのコンテキスト
     * @param manager Assetsのマネージャー
     * @param fileName Assets内のファイル名
     * @param volume 音量 1-0
     * @return 実行時true 失敗や、既に鳴っている場合false
     */
    public boolean start(Context context, AssetManager manager, String fileName, float volume) {
        boolean ret = true;
        // ファイル名が指定があり且つ検索条件と同じか確認
        if (_fileName != null && _fileName.equals(fileName) && _bgm != null) {
            if (_bgm != null && !_bgm.isPlaying()) {
                _bgm.start();
            } else {
                ret = false;
            }
        } else { // 新規追加の場合
            if (_bgm != null) { // NOTE:Player存在時
                stop();
                _bgm.release();
            }

            _bgm = new MediaPlayer(); // 新しく生成
            try {
                // ファイルの検索
                AssetFileDescriptor afd = manager.openFd(fileName);
                _bgm.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer does not need the descriptor after setDataSource returns, so it can
                // be closed here.
                afd.close();
                _bgm.prepare(); // ファイルの前準備
                _bgm.setLooping(_isLoopFlag); // ループフラグ
                _bgm.setVolume(volume, volume); // 音量調節

                _bgm.start();// NOTE:開始命令
            } catch (IOException e) { // エラー型 IO
                e.printStackTrace(); // NOTE:エラー内容
                _bgm.release();
                _bgm = null; // 変数の参照解除
                ret = false;
            }
            if (ret) {// NOTE:接続OK
                _fileName = fileName;// ファイル名保存
                _fileID = 0; // 他のファイル選択と干渉しないように配慮
            }
        }
        return ret;
    }

    /**
     * 先頭に戻します
     */
    public void reset() {
        if (_bgm != null) { // プレイヤーがある場合
            _bgm.seekTo(0); // 先頭にシーク
            return;
        }
        return;
    }

    /**
     * 停止します。停止後は再生できるよう準備し直します
     */
    public void stop() {
        // Acts only while playing; a paused player is left as it is.
        if (_bgm != null && _bgm.isPlaying()) {
            _bgm.stop();
            // A stopped MediaPlayer must be prepared again before start() can play it; this
            // finishes before returning, so a start() right after plays.
            try {
                _bgm.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * 1.停止します 2.位置を保持 3.開始で再開
     */
    public void pause() {
        if (_bgm != null && _bgm.isPlaying()) {
            _bgm.pause();
            return;
        }
    }

    /**
     * 現在再生中かどうか
     * 
     * @return
     */
    public boolean isPlaying() {
        if (_bgm != null) {
            return _bgm.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * 音の大きさ 0-1.0 プレイヤーがある場合のみ設定
     * 
     * @param targetAlpha 0-1.0
     */
    public void setVolume(float targetAlpha) {
        if (_bgm != null) {
            // The volume is stored only when a player exists, so a call before start does not
            // affect the next start.
            _volume = targetAlpha;
            _bgm.setVolume(targetAlpha, targetAlpha);
            return;
        }
    }

    /**
     * プレイヤーを開放します
     */
    public void release() {
        if (_bgm != null) {
            _bgm.stop();
            // After this _bgm is null, so the next start, of any file, creates a fresh player.
            _bgm.reset();
            _bgm.release();
            _bgm = null;
        }
    }

}
