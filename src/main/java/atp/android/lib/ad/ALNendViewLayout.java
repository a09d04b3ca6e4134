/*
 * Shows one nend banner in a transparent frame and picks the banner size from the frame's own
 * laid-out size. init fills two maps keyed by size name, one of API keys and one of spot IDs, from
 * fixed values in debug mode or from string resources otherwise. Each onSizeChanged passes the
 * pixel size to setAdView, which asks getKey for a size name and, the first time both maps hold
 * that name, creates, attaches and loads the NendAdView. Ad events return through the
 * NendAdListener methods: a click is forwarded to the optional callback, and the other events are
 * only logged.
 */
package atp.android.lib.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

import java.util.HashMap;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class ALNendViewLayout extends FrameLayout implements NendAdListener {
	/**
	 * Size names used as keys in both _apiKeys and _spotID; the numbers match the dp width and
	 * height that getKey tests before returning each name.
	 */
	protected final String API_KEY_320_50 = "Key320_50";
	protected final String API_KEY_320_100 = "Key320_100";
	protected final String API_KEY_300_100 = "Key300_100";
	protected final String API_KEY_300_250 = "Key300_250";
	protected final String API_KEY_728_90 = "Key728_90";
	
	/** ALNendViewLayoutコールバック */
	public interface ALNendViewLayoutCallback {
		/**
		 * Called from onClick on each ad click, and only if a callback has been set.
		 */
		void clickNendView();
	}
	
	private ALNendViewLayoutCallback _callback;
	/**
	 * Maps a size name to its API key; getKey skips any size without an entry here, except for its
	 * final Key320_50 fallback.
	 */
	private HashMap<String, String> _apiKeys;
	/**
	 * Maps a size name to its spot ID; setAdView also needs an entry here before it will build the
	 * view.
	 */
	private HashMap<String, Integer> _spotID;
	private String _key;
	/**
	 * Null until setAdView builds it and never replaced after that, so later size changes reload
	 * the same view with its first spot.
	 */
	private NendAdView _adView;
	
	public ALNendViewLayout(Context context) {
		super(context);
		init();
	}
	
	public ALNendViewLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ALNendViewLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * NendViewを設定
	 * @param width 幅
	 * @param height 高さ
	 */
	public void setAdView(int width, int height) {
		ALGlobal.log("setAdView w:" + width + ", h:" + height);
		
		_key = getKey(width, height);
		if (_key != null) {
			String apiKey = _apiKeys.get(_key);
			Integer spotID = _spotID.get(_key);
			// The ad view is created on the first call whose size has both a key and a spot ID.
			// Later calls reuse it and just request a new ad; before it exists nothing loads.
			if (apiKey != null && spotID != null && _adView == null) {
				_adView = new NendAdView(getContext(), spotID, apiKey);
				android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER | Gravity.BOTTOM;
				_adView.setLayoutParams(params);
				_adView.setListener(this);
				this.addView(_adView);
				_adView.loadAd();
			} else if (_adView != null) {
				_adView.loadAd();
			}
		}
	}
	
	/**
	 * ALNendViewLayoutコールバックを設定
	 * @param callback コールバック
	 */
	public void setALNendViewLayoutCallback(ALNendViewLayoutCallback callback) {
		_callback = callback;
	}
	
	/**
	 * 初期化
	 */
	private void init() {
		// A fully transparent background, so only the ad itself is visible.
		this.setBackgroundColor(Color.TRANSPARENT);
		
		_apiKeys = new HashMap<String, String>();
		_spotID = new HashMap<String, Integer>();
		_key = null;
		_callback = null;
		
		// The mode is read once, so the key source stays fixed for the life of this view.
		if (ALGlobal.isDebugMode()) { // デバッグ用API Key
			setDebugKey();
		} else { // リソース参照API Key
			setProductKey();
		}
	}
	
	/**
	 * デバッグキーをセット
	 */
	private void setDebugKey() {
		_apiKeys.put(API_KEY_320_50, "YOUR_NEND_DEBUG_API_KEY_320_50");
		_apiKeys.put(API_KEY_320_100, "YOUR_NEND_DEBUG_API_KEY_320_100");
		_apiKeys.put(API_KEY_300_250, "YOUR_NEND_DEBUG_API_KEY_300_250");
		_apiKeys.put(API_KEY_300_100, "YOUR_NEND_DEBUG_API_KEY_300_100");
		_apiKeys.put(API_KEY_728_90, "YOUR_NEND_DEBUG_API_KEY_728_90");
		
		_spotID.put(API_KEY_320_50, 3174);
		_spotID.put(API_KEY_320_100, 71000);
		_spotID.put(API_KEY_300_250, 71001);
		_spotID.put(API_KEY_300_100, 70357);
		_spotID.put(API_KEY_728_90, 71002);
	}
	
	/**
	 * 製品版キーをセット
	 */
	private void setProductKey() {
		setApiKeyResouceString(API_KEY_320_50, R.string.nend_key_320_50);
		setApiKeyResouceString(API_KEY_320_100, R.string.nend_key_320_100);
		setApiKeyResouceString(API_KEY_300_100, R.string.nend_key_300_100);
		setApiKeyResouceString(API_KEY_300_250, R.string.nend_key_300_250);
		setApiKeyResouceString(API_KEY_728_90, R.string.nend_key_728_90);
		
		setSpotIDResouceString(API_KEY_320_50, R.string.nend_spot_320_50);
		setSpotIDResouceString(API_KEY_320_100, R.string.nend_spot_320_100);
		setSpotIDResouceString(API_KEY_300_100, R.string.nend_spot_300_100);
		setSpotIDResouceString(API_KEY_300_250, R.string.nend_spot_300_250);
		setSpotIDResouceString(API_KEY_728_90, R.string.nend_spot_728_90);
	}
	
	/**
	 * リソースIDからAPI Keyを取得して設定する
	 * @param key 設定対象キー
	 * @param stringID API Key入りのstringリソースID
	 */
	private void setApiKeyResouceString(String key, int stringID) {
		// A null resource string leaves this size without an API key, so getKey passes it over.
		String resourceString = ALGlobal.getResourceString(getContext(), stringID);
		if (resourceString != null) {
			_apiKeys.put(key, resourceString);
		}
	}
	
	/**
	 * リソースIDからSpotIDを取得して設定する
	 * @param key 設定対象キー
	 * @param stringID SpotID入りのstringリソースID
	 */
	private void setSpotIDResouceString(String key, int stringID) {
		String resourceString = ALGlobal.getResourceString(getContext(), stringID);
		if (resourceString != null) {
			try {
				// A spot ID that does not parse as an int is printed and left out of the map, so
				// that size never gets a view.
				int num = Integer.parseInt(resourceString);
				_spotID.put(key, num);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 必要な広告サイズから最適なAPI Keyを取得する
	 * @param width 必要な幅
	 * @param height 必要な高さ
	 * @return APIキー
	 */
	private String getKey(int width, int height) {
		// Converts pixels to dp by dividing by density. For example, 1080x200 px at density 2.0
		// gives 540x100 dp; this fails the 728 test and returns Key320_100 if that API key exists.
		final float fScale = getContext().getResources().getDisplayMetrics().density;
		int dw = Math.round(width / fScale);
		int dh = Math.round(height / fScale);
		String result;
		// Sizes are tried from widest to narrowest, taller first within a width. Only _apiKeys is
		// checked here, not _spotID.
		if ((dw >= 728 && dh >= 90) && _apiKeys.get(API_KEY_728_90) != null) {
			result = API_KEY_728_90;
		} else {
			if (dw >= 320) {
				if (dh >= 100 && _apiKeys.get(API_KEY_320_100) != null) {
					return API_KEY_320_100;
				}
				if (dh >= 50 && _apiKeys.get(API_KEY_320_50) != null) {
					return API_KEY_320_50;
				}
			}
			if (dw >= 300) {
				if (dh >= 250 && _apiKeys.get(API_KEY_300_250) != null) {
					return API_KEY_300_250;
				}
				if (dh >= 100 && _apiKeys.get(API_KEY_300_100) != null) {
					return API_KEY_300_100;
				}
			}
			// なにも見つからなかったら小さいのを適用
			result = API_KEY_320_50;
		}
		
		// Holds Key728_90 or the fallback Key320_50, which is reached when nothing fits (e.g.
		// 310x60 dp). It is returned even without an API key, and in that case setAdView creates
		// nothing.
		return result;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs on every size change, including the first layout; the view is built here and not in
		// init because the size is unknown until then.
		setAdView(w, h);
		
		ALGlobal.log("changed size w:" + w + ", h:" + h);
	}

	// NendAdListener
	@Override
	public void onClick(NendAdView adView) {
		if (_callback != null) {
			_callback.clickNendView();
		}
		ALGlobal.log("onClick");
	}

	@Override
	public void onDismissScreen(NendAdView adView) {
		ALGlobal.log("onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(NendAdView adView) {
		// Only the five listed errors are logged; any other value goes to default and is ignored.
		NendAdView.NendError error = adView.getNendError();
		switch (error) {
		case FAILED_AD_REQUEST:
			ALGlobal.log("広告取得失敗");
			break;
		case FAILED_AD_DOWNLOAD:
			ALGlobal.log("広告画像の取得失敗");
			break;
		case INVALID_RESPONSE_TYPE:
			ALGlobal.log("不明な広告エラー");
			break;
		case AD_SIZE_TOO_LARGE:
			ALGlobal.log("ディスプレイサイズより大きい");
			break;
		case AD_SIZE_DIFFERENCES:
			ALGlobal.log("リクエストサイズと取得サイズが異なる");
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceiveAd(NendAdView adView) {
		ALGlobal.log("onReceiveAd");
	}
}
