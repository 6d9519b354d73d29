package app.main;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Report form state kept across screens: the comment text (photoPath), the three slot URIs, and for
 * each slot how its photo came (1 gallery, 1313 camera, 0 empty).
 */
public final class SharedMediaState {
    public static String photoPath;
    public static Uri photoUri1, photoUri2, photoUri3;
    public static int captureMode, captureCount, captureIndex;
    public static final ArrayList<Integer> selectedIds = new ArrayList<>();
    public static final ArrayList<Integer> pendingIds = new ArrayList<>();
}
