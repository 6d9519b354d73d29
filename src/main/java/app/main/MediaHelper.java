package app.main;

import ixvelor.algeriepolice.dz.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Network and location state, the app's photo files and their encoding for sending.
 */
public final class MediaHelper {
    public final Context context;

    public MediaHelper(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The no-connection dialog.
     */
    public void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_connection);
        builder.setMessage(R.string.msg_no_connection);
        builder.setPositiveButton(R.string.btn_ok, new NoOpClickListener());
        builder.show();
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system's location settings.
     */
    public void showLocationSettingsDialog() {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * A new empty JPEG file in the app's pictures folder.
     */
    public File createImageFile() throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * The image scaled down to at most 500 px on its longer side, as Base64 JPEG; a path that
     * holds no readable image throws FileNotFoundException.
     */
    public static String encodeResizedImage(String path) throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        float scale = Math.min(1f, 500f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A file as is, as Base64.
     */
    public String readFileEncoded(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    /**
     * The date ("dd-MM-yyyy") at index 0 and the time on the 24-hour clock ("HH:mm:ss") at index
     * 1, which HistoryStore.DateComparator's lenient pattern reads.
     */
    public static List<String> currentDateTime() {
        Date now = new Date();
        return Arrays.asList(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(now),
                new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(now));
    }

    /**
     * The file path of a picked image; content that is no file is first copied into an app file.
     */
    public String getPathFromUri(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = createImageFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file.getAbsolutePath();
    }

    /**
     * A copy of the file in a new app file, whose path is returned.
     */
    public String copyToTempFile(String path) throws IOException {
        File copy = createImageFile();
        Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy.getAbsolutePath();
    }
}
