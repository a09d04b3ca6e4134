/*
 * Builds, but does not show, an alert dialog with the given message, a positive button running the
 * caller's listener and a negative button that only dismisses. If building fails, it logs the
 * exception and returns null, so callers must check for null before calling show().
 */
package app.dranozo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import atp.android.lib.source.ALGlobal;

/**
 * ダイアログなど共通して使う処理をまとめました
 */
public class Standard {

	/**
	 * アラートダイアログ
	 */
	public static AlertDialog.Builder makeDialog(Context obj, String title,
			DialogInterface.OnClickListener lisOk, String okTitle, String noTitle) {

		AlertDialog.Builder dialog = null;

		try {
			dialog = new AlertDialog.Builder(obj);
			dialog.setMessage(title);
			dialog.setPositiveButton(okTitle, lisOk);
			dialog.setNegativeButton(noTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		}catch(Exception e) {
			ALGlobal.log("落ちました->" + e);
			dialog = null;
		}

		return dialog;
	}
}
