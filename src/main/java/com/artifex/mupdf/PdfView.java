/*
 * Displays one PDF from a fixed path under external storage inside this layout. showPdf first
 * clears any existing children and resolves the path to a plain file path. If the file is missing
 * or empty, it shows an alert. Otherwise it opens the file with MuPDFCore and adds a ReaderView
 * fed by a MuPDFPageAdapter. The reader starts at the page index stored in the host Activity's
 * private preferences, or at 0.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.util.SLog;

import java.io.File;

public class PdfView extends RelativeLayout {
	private static final String TAG = "PdfView";
	private Context mContext;

	public PdfView(Context context) {
		super(context);
		mContext = context;
		this.setBackgroundResource(R.drawable.tiled_background);
	}

	public void showPdf() {
		try {
			// Clearing first means a second call replaces the previous reader instead of stacking
			// another one on top of it.
			removeAllViews();
			String path = Uri.parse(Environment.getExternalStorageDirectory()+"/pdf/Read.pdf")
					.toString();

			Uri uri = Uri.parse(path);

			// A media content URI is turned into a real file path through its DATA column; when
			// the cursor has no first row, the URI is used unchanged.
			if (uri.toString().startsWith("content://media/external/file")) {

				Cursor c = getContext().getContentResolver().query(
						uri, new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);

				if (c.moveToFirst())
					uri = Uri.parse(c.getString(0));

			}

			// Taking the encoded path and then decoding it gives the plain filesystem path that
			// File and MuPDFCore need.
			path = Uri.decode(uri.getEncodedPath());
			Log.d(TAG, "PDF PATH: " + path);

			File file = new File(path);

			SLog.e(" f.length()" +file.length());
			// File.length() returns 0 both for a missing file and for an empty one, so both cases
			// lead to the same alert.
			if (file.length()<1) {
				new AlertDialog.Builder(mContext)
						.setTitle("")
						.setMessage("無法開啟PDF檔案")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			} else {
				// For example, "/sdcard/pdf/Read.pdf" gives "Read.pdf", and a path with no slash
				// is used whole.
				int lastSlashPos = path.lastIndexOf('/');
				String mFileName = new String(lastSlashPos == -1 ? path : path
						.substring(lastSlashPos + 1));

				Log.d(TAG, "mFileName:" + mFileName);

				MuPDFCore core = new MuPDFCore(path);

				Log.d(TAG, "MuPDFCore: " + core);

				ReaderView mDocView = new ReaderView(getContext()) {
				};

				Log.d(TAG, "ReaderView: " + mDocView);

				mDocView.setAdapter(new MuPDFPageAdapter(getContext(), core));

				SharedPreferences prefs = null;
				int index = 0;
				// Preferences are only read when the context is an Activity, so in any other
				// context the reader opens at index 0; the key here would be "pageRead.pdf".
				if (getContext() instanceof Activity) {
					prefs = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);

					Log.d(TAG, "SharedPreferences: " + prefs);

					index = prefs.getInt("page" + mFileName, 0);
				}

				Log.d(TAG, "index: " + index);
				mDocView.setDisplayedViewIndex(index);
				addView(mDocView);

			}
		} catch (Exception ex) {
			// Any exception, including MuPDFCore failing to open the file, is only logged, so the
			// layout can stay empty after the earlier removeAllViews.
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex));
		}
	}
}
