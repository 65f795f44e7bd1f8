/*
 * A stand-in for the device's media store (the host's part under Robolectric, which has none): it holds the
 * image files a run puts in it and answers the gallery's content addresses with their paths.
 */
package stubserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class MediaStore extends ContentProvider {

	private static final List<String> paths = new ArrayList<String>();

	/** Puts the image in the store and returns its gallery address, as a pick would answer it. */
	public static Uri add(File image) {
		Robolectric.setupContentProvider(MediaStore.class, "media");
		paths.add(image.getPath());
		return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment())) });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
