package com.fenvario.mobile.utility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shares the app's files with other apps through content URIs, declared in the manifest with
 * authority "com.fenvario.mobile.provider" and grantUriPermissions. A URI has the form
 * content://authority/root/path, where root names one of the directories in getRoots and path
 * is the file's path below it. No paths xml is needed: the roots are fixed here.
 */
public class FileProvider extends ContentProvider {

	private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

	/**
	 * Builds the content URI for a file under one of the shared roots. The most specific root
	 * wins, so a file in getExternalFilesDir gets "external_files" rather than "external".
	 * Throws IllegalArgumentException for a file outside every root.
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = canonicalPath(file);
		String rootName = null;
		String rootPath = null;
		for (Map.Entry<String, File> root : getRoots(context).entrySet()) {
			String candidate = canonicalPath(root.getValue());
			if ((path.equals(candidate) || path.startsWith(candidate + "/"))
					&& (rootPath == null || candidate.length() > rootPath.length())) {
				rootName = root.getKey();
				rootPath = candidate;
			}
		}
		if (rootName == null) {
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		}
		String relative = path.length() > rootPath.length() ? path.substring(rootPath.length() + 1) : "";
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(rootName) + "/" + Uri.encode(relative, "/")).build();
	}

	/**
	 * Maps a URI made by getUriForFile back to its file. Throws IllegalArgumentException for an
	 * unknown root and SecurityException for a path that leaves its root (for example "..").
	 */
	public static File getFileForUri(Context context, String authority, Uri uri) {
		String path = uri.getEncodedPath();
		int split = path.indexOf('/', 1);
		String rootName = Uri.decode(path.substring(1, split < 0 ? path.length() : split));
		String relative = split < 0 ? "" : Uri.decode(path.substring(split + 1));

		File root = getRoots(context).get(rootName);
		if (root == null) {
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		}
		String rootPath = canonicalPath(root);
		File file = new File(canonicalPath(new File(root, relative)));
		if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPath + "/")) {
			throw new SecurityException("Resolved path jumped beyond configured root");
		}
		return file;
	}

	/**
	 * The shared directories by URI root name. Directories that are unavailable (external
	 * storage not mounted) are left out.
	 */
	private static Map<String, File> getRoots(Context context) {
		Map<String, File> roots = new LinkedHashMap<>();
		roots.put("cache", context.getCacheDir());
		roots.put("files", context.getFilesDir());
		File externalCache = context.getExternalCacheDir();
		if (externalCache != null) {
			roots.put("external_cache", externalCache);
		}
		File externalFiles = context.getExternalFilesDir(null);
		if (externalFiles != null) {
			roots.put("external_files", externalFiles);
		}
		roots.put("external", Environment.getExternalStorageDirectory());
		// Resource library downloads live in the public Downloads directory, which need not lie
		// under the storage directory above.
		roots.put("downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
		return roots;
	}

	private static String canonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
	}

	private File fileFor(Uri uri) {
		return getFileForUri(getContext(), uri.getAuthority(), uri);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Returns one row with the file's display name and size, limited to the requested columns.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = fileFor(uri);
		if (projection == null) {
			projection = COLUMNS;
		}
		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int i = 0;
		for (String col : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(col)) {
				cols[i] = OpenableColumns.DISPLAY_NAME;
				values[i++] = file.getName();
			} else if (OpenableColumns.SIZE.equals(col)) {
				cols[i] = OpenableColumns.SIZE;
				values[i++] = file.length();
			}
		}
		String[] outCols = new String[i];
		Object[] outValues = new Object[i];
		System.arraycopy(cols, 0, outCols, 0, i);
		System.arraycopy(values, 0, outValues, 0, i);
		MatrixCursor cursor = new MatrixCursor(outCols, 1);
		cursor.addRow(outValues);
		return cursor;
	}

	/**
	 * MIME type from the file extension, or application/octet-stream when it is unknown.
	 */
	@Override
	public String getType(Uri uri) {
		String name = fileFor(uri).getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (mime != null) {
				return mime;
			}
		}
		return "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return fileFor(uri).delete() ? 1 : 0;
	}

	/**
	 * Opens the file in the given mode ("r", "w", "wt", "wa", "rw", "rwt"); the camera writes its
	 * capture through this.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), modeToFlags(mode));
	}

	private static int modeToFlags(String mode) {
		if ("r".equals(mode)) {
			return ParcelFileDescriptor.MODE_READ_ONLY;
		} else if ("w".equals(mode) || "wt".equals(mode)) {
			return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
					| ParcelFileDescriptor.MODE_TRUNCATE;
		} else if ("wa".equals(mode)) {
			return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
					| ParcelFileDescriptor.MODE_APPEND;
		} else if ("rw".equals(mode)) {
			return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
		} else if ("rwt".equals(mode)) {
			return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
					| ParcelFileDescriptor.MODE_TRUNCATE;
		}
		throw new IllegalArgumentException("Invalid mode: " + mode);
	}
}
