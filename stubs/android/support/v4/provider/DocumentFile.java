// Stand-in for the support library's DocumentFile (support-v4 22+, not served here). No document
// provider runs on this host, so a tree URI is taken as a file: URI of a folder and each document
// as a plain file in it.
package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class DocumentFile {
	private File file;

	private DocumentFile(File file) {
		this.file = file;
	}

	public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
		return new DocumentFile(new File(treeUri.getPath()));
	}

	public DocumentFile findFile(String displayName) {
		File child = new File(file, displayName);
		return child.exists() ? new DocumentFile(child) : null;
	}

	/**
	 * mimeType is ignored here; the real class hands it to the document provider.
	 */
	public DocumentFile createFile(String mimeType, String displayName) {
		File child = new File(file, displayName);
		try {
			return child.createNewFile() || child.isFile() ? new DocumentFile(child) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public Uri getUri() {
		return Uri.fromFile(file);
	}

	public boolean exists() {
		return file.exists();
	}

	public long length() {
		return file.length();
	}

	public boolean delete() {
		return file.delete();
	}

	public boolean renameTo(String displayName) {
		File target = new File(file.getParentFile(), displayName);
		if (file.renameTo(target)) {
			file = target;
			return true;
		}
		return false;
	}
}
