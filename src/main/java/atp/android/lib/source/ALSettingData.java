package atp.android.lib.source;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/*
 *	セッティング用のデータ取得
 */
public class ALSettingData {

	/*
	 *	定数
	 */
	private static final String		INIT_FILE_NAME				= "setting/setting.ini";	//	セッティングファイル
	
	/*
	 *	変数
	 */
	private static HashMap<String, String>	s_settingDatas;										//	セッティング用のデータ
	
	/*
	 *	初期化
	 */
	public static boolean			loadSettingFiles(AssetManager assets) {
		// Defaults to reading the file as Shift_JIS text.
		return loadSettingFiles(assets, "SJIS");
	}
	
	/*
	 *	セッティングファイルを読み込む
	 */
	public static boolean			loadSettingFiles(AssetManager assets, String charSet) {
		boolean	ret			= false;
		String	text;
		
		if (s_settingDatas != null) {	//	すでに読み込み済み
			clearAllSettingDatas();
		}
		// The map exists before reading, so isLoadEnd is true even when reading the file fails.
		s_settingDatas = new HashMap<String, String>();
		
		try {
			ALFileIO	io		= new ALFileIO(assets);
			InputStream in		= io.readAsset(INIT_FILE_NAME);
			InputStreamReader inr = new InputStreamReader(in, charSet);
			BufferedReader br	= new BufferedReader(inr);
			
			while ((text = br.readLine()) != null) {
				String	key, value;
				
				if (text.indexOf("::") != -1) {
					// The key is the first part and the value the last, so "a::b::c" maps a to c
					// and "a::" maps a to ""; lines without "::" are skipped, and a repeated key
					// keeps its last value.
					String[] buf = text.split("::", -1);
					
					key		= buf[0];
					value	= buf[buf.length - 1];
					s_settingDatas.put(key, value);
				}
			}
			br.close();
			ret		= true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/*
	 *	すべてのセッティングを削除
	 */
	public static void				clearAllSettingDatas() {
		if (s_settingDatas != null) {
			s_settingDatas.clear();
			s_settingDatas = null;
		}
	}
	
	/*
	 *	セッティングデータを取得する
	 */
	public static String			getSettingData(String key) {
		return s_settingDatas != null ? s_settingDatas.get(key) : null;
	}
	
	/*
	 *	ロードが終了しているかどうか
	 */
	public static boolean			isLoadEnd() {
		return s_settingDatas != null;
	}
}
