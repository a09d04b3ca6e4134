package atp.android.lib.source;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * BGM再生設定ファイル(/assets/bgm/setting.ini)から
 * バックグラウンドで再生するBGM音声データの設定情報を識別する文字列を読み込み、
 * 当該文字列を格納します。
 * 基本的にALSoundBGMManager から呼び出されます。<br>
 */

public class ALBGMSettingData
{

	/** 読み込むファイルの名称を保持します。 */
	private static String s_fileName = null;


	/** BGMの設定内容を格納します。 */
	private static HashMap<String, String> s_settingDatas;


	/**
	 * BGMの設定内容を格納します。<br>
	 * 文字コードはShift JISです。<br>
	 * @param assetManager アセットデータ
	 */
	public static boolean loadSettingFiles(AssetManager assetManager) {
		return loadSettingFiles(assetManager, "SJIS");
	}

	/**
	 * BGMの設定内容を格納します。<br>
	 * @param assetManager アセットデータ
	 * @param encordCode エンコードコード
	 */
	public static boolean loadSettingFiles(AssetManager assetManager, String encordCode)
	{
		return loadSettingFiles(assetManager, encordCode, s_fileName);
	}

	/**
	 * BGMの設定内容を格納します。<br>
	 * @param assetManager アセットデータ
	 * @param encordCode エンコードコード
	 * @param settingFile  BGMのステートの管理ファイル
	 */
	public static boolean loadSettingFiles(AssetManager assetManager, String encordCode, String settingFile)
	{
		boolean	result	= false;
		// Only one file is held at a time. A null name uses the default path only when nothing is
		// loaded. Once a file is loaded, a null name or the same name returns false without
		// rereading, so isLoadEnd must be used to test whether data exists.
		if(s_fileName == null) {
			if(settingFile == null) {
				// 設定ファイルが指定されていない場合は
				// 以下のパスを設定(標準設定)
				settingFile = "bgm/setting.ini";
			}
		}
		else {
			// 既に設定ファイルが格納済み、かつ
			// 再度同じファイルを読み込む場合は、処理を終了
			if(settingFile == null) {
				return result;
			}
			else if(s_fileName.equals(settingFile)) {
				// ファイル名称が一致したら
				return result;
			}
		}

		if(s_settingDatas != null){
			// 既に調べて情報が入っていればクリアして上書き
			clearAllSettingDatas();
		}

		// 設定ファイル読み込み
		s_fileName = settingFile;
		// The name is stored before reading. After an IOException, including one for an
		// unsupported encoding, the name and an empty map remain, and isLoadEnd reports that file
		// as loaded.
		s_settingDatas = new HashMap<String, String>();
		// IOの生成
		String readLine = null;
		ALFileIO fileIO = new ALFileIO(assetManager);
		try {
			InputStream in = fileIO.readAsset(s_fileName);
			InputStreamReader inr;
			inr = new InputStreamReader(in, encordCode);
			BufferedReader br = new BufferedReader(inr);
			while((readLine = br.readLine()) != null) {
				 // 「::」で分解
				if(readLine.indexOf("::") != -1) {
					// The key is the text before the first "::" and the value is the text after
					// the last one, so "A::B::C" stores C under A and "A::" stores "". A later duplicate key
					// overwrites an earlier one, and lines without "::" are skipped.
					String[] buf = readLine.split("::", -1);
					// 1つ目は項目名
					String key = buf[0];
					// 最後が設定値
					String val = buf[buf.length - 1];
					// ハッシュで格納
					s_settingDatas.put(key, val);
				}
			}
			br.close();
			// 完了したらtrue
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * BGM再生設定ファイルのデータを全て削除します。
	 */
	public static void clearAllSettingDatas() {
		if(s_settingDatas != null) {
			// すべてクリア
			s_settingDatas.clear();
			s_settingDatas = null;
			s_fileName = null;
		}
	}

	/**
	 * BGM再生設定ファイルから読み込んだ設定値を返します。
	 * @param key 設定を参照するキー
	 * @return 設定のファイルから読込んだ文字列
	 */
	public static String getSettingData(String key)
	{
		String result = null;
		if(s_settingDatas != null) {
			 result = s_settingDatas.get(key);
		}
		return result;
	}

	/**
	 * BGM再生設定ファイルの読み込みが完了しているかの状態を返します。
	 * @return BGM再生設定ファイル読み込み状態
	 */
	public static boolean isLoadEnd()
	{
		return (s_settingDatas != null);
	}

	/**
	 * 指定したファイル名のBGM再生設定ファイルの
	 * 読み込みが完了しているかの状態を返します。
	 * @param settingFile BGMファイル設定ファイル
	 * @return BGM再生設定ファイル読み込み状態
	 */
	public static boolean isLoadEnd(String	settingFile)
	{
		return ((s_fileName != null)
				&& s_fileName.equals(settingFile)
				&& (s_settingDatas != null));
	}
}
