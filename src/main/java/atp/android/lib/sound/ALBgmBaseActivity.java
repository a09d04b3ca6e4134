/*
 * Base Activity that plays background music through ALSoundBGMManager, using either a static
 * manager shared by all subclasses or one held by this instance. Every start, stop, volume or
 * playing query goes to the shared manager when it exists, and to the per-instance one only
 * otherwise. setBGMState records its arguments so that onWindowFocus can rebuild the music after
 * another screen has released it, then start it if the saved isSoundOn preference allows. onPause
 * stops the music, and onDestroy releases both managers unless _bgmReleaseFlag is cleared.
 */
package atp.android.lib.sound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import atp.android.lib.baseactivity.ALBaseActivity;
import atp.android.lib.sound.ALSoundBGMManager.BGMPlayState;
import atp.android.lib.sound.ALSoundBGMManager.BGMState;

/**
 * BGMを鳴らす基底Activity<br>
 * <br>
 * 使い方1:setBGMState(ALSoundBGMManager.BGMState.ALL_ACTIVITY, ファイル名);<br>
 * ALL_ACTIVITYは全Activity共通で、このクラスのstatic変数に格納されます。<br>
 * 使い方2:setBGMState(ALSoundBGMManager.BGMState.ONLY_ACTIVITY, ファイル名);<br>
 * ONLY_ACTIVITYは、このActivityだけのBGMです、ALL_ACTIVITYが設定済みの場合は作成されません。<br>
 * 使い方3:それ以外の状態を設定すると、ONLY_ACTIVITYのBGMを開放します。<br>
 * <br>
 * BGMはonWindowFocusで再生、onPauseで停止します。<br>
 */
public abstract class ALBgmBaseActivity extends ALBaseActivity {
    /* Static Members */
    protected static ALSoundBGMManager s_bgmManager = null;

    /* Members */
    protected ALSoundBGMManager _bgmManager;
    /**
     * Subclasses set this to false to keep both managers alive after onDestroy.
     */
    protected boolean _bgmReleaseFlag = true;
    /**
     * Reloaded from the isSoundOn preference, default true, on every onWindowFocus; it also
     * decides whether dialog buttons play click sounds.
     */
    protected boolean _isSoundOn;
    /**
     * One-shot flag: it skips a single automatic start and is cleared at the end of onWindowFocus.
     */
    protected boolean _isStopWindowFocusSound = false;// onWindowFocus()のサウンド系をとめる

    private String _bufFileName;// 画面復帰時の再設定用
    /**
     * Replayed together with _bufFileName in onWindowFocus; only the two-argument setBGMState
     * always records it.
     */
    private BGMState _bufState;

    /* Override Activity関数 */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * サウンド設定を読み込み、BGMを再設定して再生する<br>
     */
    @Override
    protected void onWindowFocus(int width, int height) {
        // Read on every focus, so a change saved by setCanPlayBGM on another screen applies here.
        _isSoundOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isSoundOn",
                true);
        // Replays the last setBGMState call. Example: when a screen that set ALL_ACTIVITY with a
        // file regains focus after another screen's onDestroy released and nulled the shared
        // manager, this call recreates the manager with the same file.
        if (_bufFileName != null) {
            setBGMState(_bufState, _bufFileName);
        }

        // The shared manager wins; the per-instance one plays only when no shared manager exists.
        if (_isSoundOn && !_isStopWindowFocusSound) {
            if (s_bgmManager != null) {
                s_bgmManager.start(getApplicationContext());
            } else if (_bgmManager != null) {
                _bgmManager.start(getApplicationContext());
            }
        }
        // Reset even when sound is off, so the skip applies to one focus only.
        _isStopWindowFocusSound = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops without releasing, so onWindowFocus can start the same player again.
        if (s_bgmManager != null) {
            s_bgmManager.stop();
        } else if (_bgmManager != null) {
            _bgmManager.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each manager reference is nulled only when its release() returns true; otherwise the
        // reference is kept.
        if (_bgmReleaseFlag) {
            if (s_bgmManager != null) {
                if (s_bgmManager.release()) {
                    s_bgmManager = null;// 開放
                }
            }
            if (_bgmManager != null) {
                if (_bgmManager.release()) {
                    _bgmManager = null;// 開放
                }
            }
        }
    }

    @Override
    protected void onTouchBackKey() {
        super.onTouchBackKey();
    }

    @Override
    public void finish() {
        // Marks the shared manager before finishing; setBGMPlayState has no effect when only a
        // per-instance manager exists.
        setBGMPlayState(BGMPlayState.NOT_STOP_BGM);
        super.finish();
    }

    @Override
    public void startNextActivity(Class cls, Intent intent) {
        // Marks the shared manager NOT_SETTING, then starts the next Activity for a result with
        // REQUEST_NEXT_ACTIVITY.
        setBGMPlayState(BGMPlayState.NOT_SETTING);
        intent.setClass(getApplicationContext(), cls);
        startActivityForResult(intent, REQUEST_NEXT_ACTIVITY);
    }

    /**
     * ダイアログ表示 ボタンのクリック音をサウンド設定に合わせる<br>
     * UIスレッド外から呼ばれた場合は_handler経由で表示
     * 
     * @param message
     * @param okStr
     * @param okEvent
     * @param cancelStr
     * @param cancelEvent
     * @return UIスレッドで終了中の場合false
     */
    public boolean showAlertDialog(String message, String okStr, View.OnClickListener okEvent, String cancelStr,
            View.OnClickListener cancelEvent) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage(message);

        // ボタンのリスナーは表示後に直接設定する（押してもダイアログを閉じない）
        alert.setCancelable(false);
        if (okEvent != null) {
            // The buttons are created with a null listener, and the real listeners are attached
            // only after show(), once getButton() can return the created buttons.
            alert.setPositiveButton(okStr, null);
        }
        if (cancelEvent != null) {
            alert.setNegativeButton(cancelStr, null);
        }

        boolean ret = true;
        // On the current thread the dialog is shown at once; false is returned only here, when the
        // Activity is finishing.
        if (isCurrentThread()) {
            if (!isFinishing()) {
                _alert = alert.create();
                _alert.show();
                if (okEvent != null) {
                    Button btn = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (btn != null) {
                        btn.setOnClickListener(okEvent);
                        btn.setSoundEffectsEnabled(_isSoundOn);// サウンド設定に合わせてクリック音を切り替え
                    }
                }
                if (cancelEvent != null) {
                    Button btn = _alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (btn != null) {
                        btn.setOnClickListener(cancelEvent);
                        btn.setSoundEffectsEnabled(_isSoundOn);
                    }
                }
            } else {
                ret = false;
            }
        } else {
            // Otherwise the builder goes to _handler and the method returns true before anything
            // is shown. isFinishing is checked only when the Runnable runs, so the dialog may not
            // appear at all.
            final android.app.AlertDialog.Builder finAlert = alert;
            final View.OnClickListener finOkEvent = (okEvent != null) ? okEvent : null;// okイベント
                                                                                      // NULLチェック
            final View.OnClickListener finCancelEvent = (cancelEvent != null) ? cancelEvent : null;// キャンセルイベント
                                                                                                   // NULLチェック
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    _alert = finAlert.create();
                    if (!isFinishing()) {
                        _alert.show();
                        if (finOkEvent != null) {
                            Button btn = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (btn != null) {
                                btn.setOnClickListener(finOkEvent);
                                btn.setSoundEffectsEnabled(_isSoundOn);
                            }
                        }
                        if (finCancelEvent != null) {
                            Button btn = _alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                            if (btn != null) {
                                btn.setOnClickListener(finCancelEvent);
                                btn.setSoundEffectsEnabled(_isSoundOn);
                            }
                        }
                    }
                }
            });
        }
        return ret;
    }

    /**
     * ダイアログ表示 ボタンのクリック音をサウンド設定に合わせる<br>
     * UIスレッド外から呼ばれた場合は_handler経由で表示
     * 
     * @param message
     * @param okStr
     * @param okEvent
     * @param cancelStr
     * @param cancelEvent
     * @return UIスレッドで終了中の場合false
     */
    @Override
    public boolean showAlertDialog(String message, String okStr, DialogInterface.OnClickListener okEvent,
            String cancelStr, DialogInterface.OnClickListener cancelEvent) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage(message);

        alert.setCancelable(false);
        // Here the listeners go to the builder, so pressing a button also dismisses the dialog;
        // after show(), only the click sound is adjusted.
        if (okEvent != null)
            alert.setPositiveButton(okStr, okEvent);
        if (cancelEvent != null)
            alert.setNegativeButton(cancelStr, cancelEvent);

        boolean ret = true;
        if (isCurrentThread()) {
            if (!isFinishing()) {
                _alert = alert.create();
                _alert.show();
                Button btn = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setSoundEffectsEnabled(_isSoundOn);
                }
                btn = _alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btn != null) {
                    btn.setSoundEffectsEnabled(_isSoundOn);
                }
            } else {
                ret = false;
            }
        } else {
            final android.app.AlertDialog.Builder finAlert = alert;
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    // The dialog is created before the isFinishing check, but it is shown only if
                    // the Activity is not finishing.
                    _alert = finAlert.create();
                    if (!isFinishing()) {
                        _alert.show();
                        Button btn = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (btn != null) {
                            btn.setSoundEffectsEnabled(_isSoundOn);
                        }
                        btn = _alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                        if (btn != null) {
                            btn.setSoundEffectsEnabled(_isSoundOn);
                        }
                    }
                }
            });
        }
        return ret;
    }

    /* Public Method */
    /**
     * BGM再生可能不可か
     * 
     * @return
     */
    public boolean getCanPlayBGM() {
        // Returns the in-memory flag, which is refreshed on each onWindowFocus.
        return _isSoundOn;
    }

    /**
     * BGM再生可否を設定し保存
     * 
     * @param isFlag
     */
    public void setCanPlayBGM(boolean isFlag) {
        // Only stores the flag under the isSoundOn key. Playback is neither started nor stopped
        // here; the new value is applied on the next onWindowFocus.
        _isSoundOn = isFlag;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSoundOn", _isSoundOn);
        editor.commit();
    }

    /**
     * 設定されているBGMを再生します
     */
    public void startBGM() {
        // Unlike onWindowFocus, this does not check the isSoundOn setting.
        if (s_bgmManager != null) {
            s_bgmManager.start(this);
        } else if (_bgmManager != null) {
            _bgmManager.start(this);
        }
    }

    /**
     * BGMをrestartします。
     */
    public void reset() {
        if (s_bgmManager != null) {
            s_bgmManager.restart(this);
        } else if (_bgmManager != null) {
            _bgmManager.restart(this);
        }
    }

    /**
     * BGMを停止します。
     */
    public void stopBGM() {
        if (s_bgmManager != null) {
            s_bgmManager.stop();

        } else if (_bgmManager != null) {
            _bgmManager.stop();
        }
    }

    /**
     * BGMが再生中かどうか
     * 
     * @return
     */
    public boolean isBGMPlaying() {
        if (s_bgmManager != null) {
            return s_bgmManager.isPlaying();
        } else if (_bgmManager != null) {
            return _bgmManager.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * isStopFlagを立てるだけです、BGMの再生・停止は行いません
     * 
     * @param playState
     */
    @SuppressWarnings("deprecation")
    public void setBGMPlayState(BGMPlayState playState) {
        // Only the shared manager is marked; a per-instance manager gets no play state.
        if (s_bgmManager != null) {
            s_bgmManager.setIsStopFlag(playState);
        }
    }

    /* Protected Method */
    /**
     * BGMの状態を設定<br>
     * ALL_ACTIVITY : 共通のBGMを未作成の場合のみ作成<br>
     * ONLY_ACTIVITY : どちらのBGMも未作成の場合のみ作成<br>
     * それ以外 : ONLY_ACTIVITYのBGMを開放
     * 
     * @param state
     */
    protected void setBGMState(BGMState state) {
        // ALL_ACTIVITY leaves an existing shared manager untouched, so music keeps playing across
        // screens.
        if (state == BGMState.ALL_ACTIVITY) {
            if (s_bgmManager == null) {
                s_bgmManager = new ALSoundBGMManager(); // 生成
                s_bgmManager.setBGMState(state);
                _bufState = state; // 画面遷移時の再セット用
            }
        } else if (state == BGMState.ONLY_ACTIVITY) {
            // ONLY_ACTIVITY is ignored while a shared manager exists, so a per-instance player is
            // never added on top of the shared music.
            if (_bgmManager == null && s_bgmManager == null) {
                _bgmManager = new ALSoundBGMManager(); // 生成
                _bgmManager.setBGMState(state);
                _bufState = state; // 画面遷移時の再セット用
            }
        } else { // NOTE:範囲外
            // Any other state releases only this instance's manager; the shared one keeps playing.
            if (_bgmManager != null) {
                _bgmManager.release(); // From ONLY_ToNOT 開放
                _bgmManager = null; // 無音になるので、尚更
            }
            // Nor does onWindowFocus set up the released music again.
            _bufFileName = null;
        }
    }

    /**
     * BGMの状態とファイル名を設定<br>
     * ALL_ACTIVITY : 共通のBGMを未作成の場合は作成、ファイル名が違う場合は再設定<br>
     * ONLY_ACTIVITY : どちらのBGMも未作成の場合のみ作成<br>
     * それ以外 : ONLY_ACTIVITYのBGMを開放
     * 
     * @param state
     * @param filename
     */
    protected void setBGMState(BGMState state, String filename) {
        // Recorded before branching, even for states that only release, so onWindowFocus replays
        // exactly this call.
        _bufState = state;
        _bufFileName = filename; // 画面遷移時の再セット用
        if (state == BGMState.ALL_ACTIVITY) {
            if (s_bgmManager == null) {
                s_bgmManager = new ALSoundBGMManager(); // 生成
                s_bgmManager.setBGMState(state, filename);
            } else if (s_bgmManager != null && !s_bgmManager.isFileName(filename)) {// ALLであり且つ、ファイル名が違う場合
                s_bgmManager.setBGMState(state, filename);
            }
        } else if (state == BGMState.ONLY_ACTIVITY) {
            if (_bgmManager == null && s_bgmManager == null) {
                _bgmManager = new ALSoundBGMManager(); // 生成
                _bgmManager.setBGMState(state, filename);
            }
        } else { // NOTE:範囲外
            // _bufFileName is kept here, so each later onWindowFocus repeats this branch, which
            // does nothing once _bgmManager is null.
            if (_bgmManager != null) {
                _bgmManager.release(); // From ONLY_ToNOT 開放
                _bgmManager = null; // 無音になるので、尚更
            }
        }
    }

    /**
     * BGMの音量を設定
     * 
     * @param targetAlpha
     */
    protected void setBGMVolume(float targetAlpha) {
        // With neither manager present, the volume call does nothing.
        if (s_bgmManager != null) {
            s_bgmManager.setVolume(targetAlpha);
        } else if (_bgmManager != null) {
            _bgmManager.setVolume(targetAlpha);
        }
    }
}
