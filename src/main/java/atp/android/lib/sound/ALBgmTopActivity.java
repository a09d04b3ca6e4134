/*
 * Top-screen base Activity whose finish leaves the shared music marked STOP_BGM, overriding the
 * NOT_STOP_BGM set by super.finish().
 */
package atp.android.lib.sound;

import atp.android.lib.sound.ALSoundBGMManager.BGMPlayState;

/**
 * TOP画面用の基底Activity<br>
 * finish時にBGMを停止する状態にします
 */
public abstract class ALBgmTopActivity extends ALBgmBaseActivity {
    /* Override Activity関数 */
    @Override
    public void finish() {
        super.finish();
        setBGMPlayState(BGMPlayState.STOP_BGM);
    }
}
