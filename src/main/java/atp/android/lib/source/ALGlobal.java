/*
 * Static Android helpers that parse text with fallbacks, split gravity bits, write debug logs
 * tagged with the calling class and method, load, save, resize and convert bitmaps, check files,
 * report free storage, and read display and camera facts. Two static fields are shared:
 * _sIsDebugMode is only filled by checkDebugMode, and _sMatrix is created on first use by
 * resizeBitmap and dropped by release. The file helpers all build paths from getAppFolderName, and
 * the capacity string comes from getRestCapacity formatted by getGoodByteString.
 */
package atp.android.lib.source;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import atp.android.lib.kind.ALStorageKind;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 *	Global関数用 クラス
 */
public class ALGlobal {
	/*
	 *	変数
	 */
	private static Matrix	_sMatrix;										//	変形時のMatrix
	/**
	 * Stays false until checkDebugMode runs, so isDebugMode reports release mode before that call.
	 */
	private static boolean	_sIsDebugMode	= false;						//	AndroidManifest.xmlから取得するデバッグモードかリリースモードか
	
	/*
	 *	解放処理
	 */
	public static void		release() {
		_sMatrix = null;
	}
	
	/*
	 *	Debug環境かどうかを取得する
	 */
	public static void		checkDebugMode(Context context) {
		ApplicationInfo	info		= context.getApplicationInfo();
		// True only when the manifest marks the app debuggable.
		_sIsDebugMode				= (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	}
	public static boolean	isDebugMode() { return _sIsDebugMode; }
	
	/*
	 *	文字列系のパーサ
	 */
	public static int		getIntWithString(String String, int defaultInt) {
		try {
			// Null, empty, non-numeric text such as "12a" and values outside the int range all
			// throw NumberFormatException and give defaultInt.
			return Integer.parseInt(String);
		} catch (NumberFormatException e) {
			return defaultInt;
		}
	}
	
	public static float		getFloatWithString(String String, float defaultFloat) {
		try {
			return Float.parseFloat(String);
		} catch (NumberFormatException e) {
			return defaultFloat;
		}
	}
	
	public static double	getDoubleWithString(String String, double defaultDouble) {
		try {
			return Double.parseDouble(String);
		} catch (NumberFormatException e) {
			return defaultDouble;
		}
	}
	
	public static boolean	getBooleanWithString(String String, boolean defaultValue) {
		// Only "true" or "false", in any letter case, is read; null or other text gives defaultValue.
		if ("true".equalsIgnoreCase(String))	return true;
		if ("false".equalsIgnoreCase(String))	return false;
		return defaultValue;
	}
	
	/*
	 *	バーティカルのGravityのみを抜き取る
	 */
	public static int		getGravityVertical(int gravity) {
		// The low four bits hold horizontal gravity and the next four vertical, so Gravity.CENTER
		// (0x11) gives 0x10 here and 0x01 in getGravityHorizontal; no vertical bits falls back to
		// TOP.
		int		ret		= gravity & 0xf0;
		
		if (ret == 0)	ret = android.view.Gravity.TOP;
		return	ret;
	}
	
	/*
	 *	ホリゾンタルのGravityのみを抜き取る
	 */
	public static int		getGravityHorizontal(int gravity) {
		int		ret		= gravity & 0xf;
		
		if (ret == 0)	ret = android.view.Gravity.LEFT;
		return	ret;
	}
	
	/*
	 *	アプリ用のLog出力
	 */
	public static void		log(String tag, String text) {
		// The class and method name come from the stack as seen from getClassName, so they name
		// the code that called log, not log itself.
		Log.d(ALGlobal.getClassName() + " : " + tag,
				ALGlobal.getFunctionName() + " : " + text);
	}
	
	public static void		log(String tag, String text, boolean isFunction) {
		if (isFunction) {
			Log.d(ALGlobal.getClassName() + " : " + tag,
					ALGlobal.getFunctionName() + " : " + text);
		} else {
			Log.d(tag, text);
		}
	}
	
	//	Tagなし
	public static void		log(Object object) {
		// object must not be null, since its toString() builds the message.
		Log.d(ALGlobal.getClassName(),
				ALGlobal.getFunctionName() + " : " + object.toString());
	}
	
	public static void		log(Object object, boolean isFunction) {
		
		if (isFunction) {
			Log.d(ALGlobal.getClassName(),
					ALGlobal.getFunctionName() + " : " + object.toString());
		} else {
			Log.d(ALGlobal.getClassName(), object.toString());
		}
	}
	
	/*
	 *	クラス名や関数名を取得する
	 */
	public static String	getClassName() {
		String	className	= "";
		
		try {
			// Frame 0 is this method and frame 1 its caller, so frame 2 is the caller's caller;
			// when log calls this, that is the code that called log.
			className = new Throwable().getStackTrace()[2].getClassName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return className;
	}
	
	/*
	 *	クラス名を取得する
	 */
	public static String	getClassName(Object object) {
		return object != null ? object.getClass().getName() : "";
	}
	
	/*
	 *	関数の名前を取得する
	 */
	public static String	getFunctionName() {
		String	functionName	= "";
		
		try {
			functionName = new Throwable().getStackTrace()[2].getMethodName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return functionName;
	}
	
	/*
	 *	背景をDrawableIDから入れ替え
	 */
	public static void		setBackgroundDrawable(View view, Context context, int drawableID) {
		Drawable		drawable	= context.getResources().getDrawable(drawableID);
		
		setBackgroundDrawable(view, drawable);
	}
	
	//	Deprecateの対策版
	@SuppressWarnings("deprecation")
	public static void		setBackgroundDrawable(View view, Drawable drawable) {
		// Below API 16 setBackground does not exist, so the older method is used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)	view.setBackgroundDrawable(drawable);
		else							view.setBackground(drawable);
	}
	
	/*
	 *	PxをDpiへ変換
	 *	context	:	ActivityContext
	 *	pixel	:	変換前のピクセル
	 */
	public static float		pxToDpi(Context context, float pixel) {
		DisplayMetrics	metrics	= new DisplayMetrics();
		
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The value is multiplied by the scaled density, so 10 at a density of 2.0 gives 20.
		return pixel * metrics.scaledDensity;
	}
	
	/*
	 *	PxをSpへ変換
	 */
	public static float		pxToSp(Context context, float pixel) {
		// Falls back to a scale of 1 when the system has no font scale, so 30 at a font scale of
		// 1.5 gives 20.
		float		fScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1);
		
		return pixel / fScale;
	}
	
	/*
	 *	画像の比率を計算
	 */
	public static Point		getRatio(int width, int height) {
		Point	ratio	= new Point();
		boolean	_isLoopW;
		int		bufW	= width, bufH = height;
		int		i;
		
		if (width > height) {
			i = width;
			_isLoopW = true;
		} else {
			i = height;
			_isLoopW = false;
		}
		
		// Walks candidate divisors down from the larger side; for 1920x1080 the first common
		// divisor found is 120, giving 16x9, and the loop restarts from 17 but finds none of 16
		// and 9 above 1, so the result is 16:9.
		for (; i >= 2; i--) {
			if (bufW % i == 0 && bufH % i == 0) {
				bufW /= i;	bufH /= i;
				// After dividing, restarting just above the reduced larger side lets the loop test
				// the remaining common divisors again.
				i = _isLoopW ? bufW + 1 : bufH + 1;
			}
		}
		
		ratio.x = bufW;	ratio.y = bufH;
		return ratio;
	}
	
	/*
	 *	リソースIDから文字列を取得する
	 */
	public static String	getResourceString(Context mainContext, int resourceId) {
		return (String) mainContext.getText(resourceId);
	}
	
	/*
	 *	リソースIDからBitmapを作っちゃう
	 */
	public static Bitmap	getBitmapWithResourceID(Context mainContext, int resourceID) {
		return BitmapFactory.decodeResource(mainContext.getResources(), resourceID);
	}
	
	/*
	 *	ImageViewからBitmapを得る
	 */
	public static Bitmap	getBitmapWithImageView(ImageView imageView) {
		BitmapDrawable	drawable	= (BitmapDrawable) imageView.getDrawable();
		
		return drawable.getBitmap();
	}
	
	/*
	 *	Assetsにあるファイルを取得してくるやつ
	 *		srcAssetsFileName	:	AssetsのFileName
	 *		return				:	読み込んだBitmap、失敗時はnull
	 */
	public static Bitmap	getAssetBitmap(Context mainContext, String srcAssetsFileName) {
		InputStream	input	= null;
		Bitmap		ret		= null;
		
		try
		{
			//	Assets とってくるやつ
			ALFileIO	fileIO		= new ALFileIO(mainContext.getAssets());
			
			input			= fileIO.readAsset(srcAssetsFileName);
			// Gives null when the stream is not a decodable image; a read failure is swallowed and
			// also leaves null.
			ret				= BitmapFactory.decodeStream(input);
		}
		catch (IOException e) {}
		finally
		{
			if (input != null) try { input.close(); } catch (IOException e) {}
		}
		return ret;
	}
	
	/*
	 *	ビットマップ→Byteへ
	 */
    public static byte[]	getBitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat imageType) {
        ByteArrayOutputStream	os = new ByteArrayOutputStream();

        // Quality 100 is the highest; formats without loss such as PNG ignore it.
        bitmap.compress(imageType, 100, os);
        return os.toByteArray();
    }
    
    /*
     *	Byte→Bitmapに
     */
    public static Bitmap	getBitmapFromBytes(byte[] bytes) {
        BitmapFactory.Options	options	= new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
	
	/*
	 *	Bitmapを倍率変更する
	 */
	public static Bitmap	resizeBitmap(Bitmap srcBitmap, float scale) {
		if (srcBitmap == null)	return null;
		int width			= srcBitmap.getWidth();
		int height			= srcBitmap.getHeight();
		
		if (_sMatrix == null)	_sMatrix	= new Matrix();
		// The shared matrix is scaled in place and scaled back by the inverse right after, so
		// later calls start from about identity.
		_sMatrix.postScale(scale, scale, 0, 0);
		Bitmap	bitmap		= Bitmap.createBitmap(srcBitmap, 0, 0, width, height, _sMatrix, true);
		_sMatrix.postScale(1 / scale, 1 / scale, 0, 0);
		return bitmap;
	}
	
	/*
	 *	クリアBitmapを生成
	 */
	public static Bitmap	createClearBitmap(int width, int height, int color) {
		// ARGB_8888 keeps an alpha channel, so a transparent color leaves the bitmap clear.
		Bitmap		bmp	= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas		canvas	= new Canvas(bmp);
		canvas.drawColor(color);
		return bmp;
	}
	
	/*
	 *	Bitmapをストレージから取得
	 *		directory			:	アプリの中の特定フォルダ
	 *		context				:	アクティビティー内用のコンテキスト
	 *		tmp_fileName		:	読み込むファイル名
	 */
	public static Bitmap	loadBitmapInsideStrage(Context context, String directory, String tmp_fileName) {
		Bitmap		bitmap		= null;
		InputStream	in;
		String		debugName	= tmp_fileName;

		log("file front:" + debugName);
		
		String	appFolder	= getAppFolderName(context);
		try {
			if (directory != null) {
				in = new FileInputStream(appFolder + "/" + directory + "/" + tmp_fileName);
			} else {
				in = new FileInputStream(appFolder + "/" + tmp_fileName);
			}
			// A missing file is printed and leaves null, as does a file that does not decode as an
			// image.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/*
	 * Bitmapをストレージに保存
	 *
	 * Params:
	 * 		directory			:	アプリの中の特定フォルダ
	 * 		context				:	アクティビティー内用のコンテキスト
	 * 		tmp_fileName		:	tmp_fileNameを
	 * 		bmp					:	bmpを保存
	 * 
	 * 	Return:
	 * 		boolean						：保存成否の真偽値
	 */
	public static boolean saveBitmapInsideStrage(Context context,String directory,String tmp_fileName,Bitmap bmp){
	
		boolean		ret			= false;
		
		if (bmp == null) {
			return ret;
		}
		String	appFolder	= getAppFolderName(context);
		
		if (directory != null) {
			File	filPath		= new File(appFolder + "/" + directory);
			
			// ファイルが存在しなければ
			if (!filPath.exists()) {
				// mkdir makes only the last folder, so directory must be one level under the app
				// folder.
				filPath.mkdir();
			}
		}
		try {
			OutputStream	out;
			
			if (directory != null) {
				out = new FileOutputStream(appFolder + "/" + directory + "/" + tmp_fileName);
			} else {
				out = new FileOutputStream(appFolder + "/" + tmp_fileName);
			}
			// Always saved as JPEG at quality 100, whatever the file name says.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				log("out:" + out.toString());
			} else {
				log("out:error");
			}
			out.close();
			// True once the stream closes without an IOException; the compress result only chooses
			// the log line.
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/*
	 *	ファイルが存在するかどうかを確認
	 */
	public static boolean	isFileExist(Context context, String directory, String fileName) {
		boolean	ret			= false;
		String	appFolder	= getAppFolderName(context);
		
		if (directory != null) {
			appFolder += "/" + directory;
		}
		File	filPath		= new File(appFolder);
		// listFiles gives null when the folder is missing or is not a folder, and that gives
		// false.
		File[]	files		= filPath.listFiles();
		
		if (files == null)	return ret;
		for (File file : files) {
			if (fileName.equals(file.getName())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/*
	 *	数値のByteをGoodな文字列に変換する
	 */
	public static String	getGoodByteString(long total) {
		String	ret		= "";
		double	dBuf	= total;
		int		i, iBuf, change;
		
		for (i = change = 0; i < 3; ++i) {
			// Divides by STORAGE_UNIT at most three times, and change counts the divisions that
			// picked the unit suffix.
			if (dBuf < ALStorageKind.STORAGE_UNIT) {	break;	}
			dBuf /= ALStorageKind.STORAGE_UNIT;
			change = i + 1;
		}
		// Cuts to two decimals without rounding, so 1.4999 becomes 1.49.
		iBuf = (int) (dBuf * 100);
		dBuf = iBuf / 100.0;
		
		switch (change) {
		case 0:
			ret = dBuf + ALStorageKind.getStorageString(0);
			break;
		case 1:
			ret = dBuf + ALStorageKind.getStorageString(1);
			break;
		case 2:
			ret = dBuf + ALStorageKind.getStorageString(2);
			break;
		default:
			ret = dBuf + ALStorageKind.getStorageString(3);
			break;
		}
		return ret;
	}
	
	/*
	 *	スマホ残容量を得る
	 */
	public static long		getRestCapacity() {
		StatFs	stat	= new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long	size	= stat.getBlockSize();
		long	total	= stat.getBlockCount();
		long	avail	= stat.getAvailableBlocks();
		
		// avail now holds the used block count; with 4096-byte blocks, 1000 total and 250 free,
		// used is 750 and the result is 4,096,000 minus 3,072,000, which is 1,024,000 free bytes.
		avail	= total - avail;
		total	= size * total;
		avail	= size * avail;
		return (total - avail);
	}
	
	/*
	 *	残容量容量を文字列で
	 */
	public static String	getRestCapacityString() {
		return getGoodByteString(getRestCapacity());
	}
	
	/*
	 *	保存可能かどうかを返す
	 */
	public static boolean	isSavePossible(int consumeCapacity, ALStorageKind storageSize) {
		// The free bytes against the asked amount in bytes: each kind is STORAGE_UNIT times the
		// one before, so 50 MEGA_BYTE is 50 * 1024 * 1024.
		long	consume	= consumeCapacity;
		for (int i = 0; i < storageSize.ordinal(); ++i) {
			consume	*= ALStorageKind.STORAGE_UNIT;
		}
		return ALGlobal.getRestCapacity() >= consume;
	}
	
	/*
	 *	画面の幅を取得する
	 */
	public static int		getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/*
	 *	画面の高さを取得する
	 */
	public static int		getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/*
	 *	アプリのフォルダ名
	 */
	public static String	getAppFolderName(Context context) {
		// The path is built from the package name, not asked of the system.
		return "/data/data/" + context.getPackageName();
	}
	
	/*
	 *	Cameraが使用可能かどうかを取得する
	 */
	public static boolean	canUseCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	/*
	 *	フロントカメラが使用可能かどうかを取得する
	 */
	public static boolean	canUseFrontCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
}
