package atp.android.lib.source;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assetData用とSDカード内部ファイル用のファイルIO処理をまとめています。
 * 端末ごとにパスが異なる可能性があるので、
 * 外部ストレージにアクセスする場合はこのクラスを経由してアクセスします。
 */
public class ALFileIO {
	/** アセット管理 */
	private AssetManager _assets;

	/** 外部メモリのパス */
	private String _externalStoragePath;

	public ALFileIO(AssetManager assets) {
		this._assets = assets;
		// The path is resolved once and ends with a separator, so names passed to readFile and
		// writeFile must be relative; for example, "a/b.txt" becomes the storage root followed by
		// "/a/b.txt".
		this._externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * インプットストリームを返します。
	 * AssetManagerを利用して返します。
	 * @param fileName アセット内のファイル名
	 * @return アセットのインプットストリーム
	 * @throws IOException 読み込みに失敗した場合
	 */
	public InputStream readAsset(String fileName) throws IOException {
		// The name is relative to the assets root, and the caller must close the stream.
		return _assets.open(fileName);
	}

	/**
	 * インプットストリームを返します。
	 * SDカードからデータを返します。
	 * @param fileName 外部ストレージ上のファイル名
	 * @return ファイルのインプットストリーム
	 * @throws IOException 読み込みに失敗した場合
	 */
	public InputStream readFile(String fileName) throws IOException {
		InputStream in = new FileInputStream(this._externalStoragePath + fileName);
		return in;
	}

	/**
	 * 外部SDカードへのOutputStreamを返します。
	 *
	 * @param fileName 外部ストレージ上のファイル名
	 * @return ファイルのアウトプットストリーム
	 * @throws IOException 書き込みに失敗した場合
	 */
	public OutputStream writeFile(String fileName) throws IOException {
		// This overwrites an existing file, and a missing parent directory raises
		// FileNotFoundException.
		OutputStream out = new FileOutputStream(this._externalStoragePath + fileName);
		return out;
	}
}
