package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

// Stands in for the support library's FileProvider, which support-v4 r7 lacks: content uris for files under the
// paths that the manifest's provider declares, and the provider that opens them for the app receiving them.
public class FileProvider extends ContentProvider {

    /** Gives content://authority/name/relative-path, or throws IllegalArgumentException. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Uses the absolute path and the first root that contains it, in declaration order; the
        // support library uses the canonical path and picks the most specific (longest) matching
        // root.
        String path = file.getAbsolutePath();
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getAbsolutePath() + "/";
            if (path.startsWith(rootPath)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root.getKey()).appendEncodedPath(Uri.encode(path.substring(rootPath.length()), "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /** Reads the provider's paths xml: name to folder. */
    private static Map<String, File> roots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No provider for authority " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            int type;
            while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (type != XmlResourceParser.START_TAG) continue;
                String tag = parser.getName();
                // Only these three tags are read; the library also accepts root-path and the
                // external files, cache and media paths.
                File base = "external-path".equals(tag) ? Environment.getExternalStorageDirectory()
                        : "files-path".equals(tag) ? context.getFilesDir()
                        : "cache-path".equals(tag) ? context.getCacheDir() : null;
                if (base != null) {
                    String sub = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "path");
                    if (sub == null) sub = parser.getAttributeValue(null, "path");
                    String name = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                    if (name == null) name = parser.getAttributeValue(null, "name");
                    roots.put(name, sub == null ? base : new File(base, sub));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS", e);
        }
        return roots;
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        String name = uri.getPathSegments().get(0);
        File root = roots(getContext(), uri.getAuthority()).get(name);
        if (root == null) throw new FileNotFoundException(uri.toString());
        return new File(root, uri.getPath().substring(name.length() + 2));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always opens read-only and ignores mode; the library opens the file with the mode asked
        // for.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Can return null for an unknown extension, where the library falls back to
        // application/octet-stream.
        return java.net.URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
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
