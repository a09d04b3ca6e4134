/*
 * String constants that the activities pass to the analytics tracker. UI_ACTION is sent as the
 * event category, BUTTON_CLICK as the action, and one label below names the button that was
 * pressed.
 */
package app.dranozo;

/**
 * 共通定数
 */
public class Define {

    /** Analytics : ボタン押下到達 */
    public static final String BUTTON_CLICK        = "buttonClick";

    /**
     * Third sendEvent argument: START and AD_TITLE come from the title screen, AD_GAME from the
     * game screen.
     */
    public static final String START = "start";
    public static final String SOUND_ON = "sound_on";
    public static final String SOUND_OFF = "sound_off";
    public static final String AD_GAME = "ad_game";
    public static final String AD_TITLE = "ad_title";
    public static final String LINK_WEB1 = "link_web1";
    public static final String LINK_APPS1 = "link_apps1";

    public static final String LINK_WEB2 = "link_web2";
    public static final String LINK_APPS2 = "link_apps2";

    /** Analytics：UI到達イベント */
    public static final String UI_ACTION = "ui_action";

}
