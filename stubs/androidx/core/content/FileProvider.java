package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stands in for the support library's FileProvider (not served): the app's content provider that
 * maps the app's own files to content URIs and opens such a URI for whoever reads or writes it.
 * Files under the app's external files folder get the root "external", under its data folder
 * "internal".
 */
public class FileProvider extends ContentProvider {

    public static PathStrategy getPathStrategy(Context context, String authority) {
        return new PathStrategy(context, authority);
    }

    public static final class PathStrategy {
        public final String authority;
        public final File externalRoot;
        public final File internalRoot;

        public PathStrategy(Context context, String authority) {
            this.authority = authority;
            this.externalRoot = context.getExternalFilesDir(null);
            this.internalRoot = context.getDataDir();
        }

        public Uri getUriForFile(File file) {
            String path = canonical(file).getPath();
            for (String root : new String[]{"external", "internal"}) {
                String rootPath = canonical(root(root)).getPath() + "/";
                if (path.startsWith(rootPath)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(root).appendEncodedPath(Uri.encode(path.substring(rootPath.length()), "/")).build();
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }

        public File getFileForUri(Uri uri) {
            String root = uri.getPathSegments().get(0);
            return new File(root(root), uri.getPath().substring(root.length() + 2));
        }

        private File root(String name) {
            switch (name) {
                case "external":
                    return externalRoot;
                case "internal":
                    return internalRoot;
                default:
                    throw new IllegalArgumentException("Unknown root " + name);
            }
        }

        private static File canonical(File file) {
            try {
                return file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileFor(Uri uri) {
        return getPathStrategy(getContext(), uri.getAuthority()).getFileForUri(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
