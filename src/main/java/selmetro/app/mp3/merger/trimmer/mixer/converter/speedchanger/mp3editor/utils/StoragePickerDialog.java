/*
 * Builds, once in the constructor, a list dialog of storage root paths. The caller shows dialog
 * and sets listener. A tap dismisses the dialog and hands the File at the tapped index to
 * listener, so the names array and the roots list must keep the same order.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage roots (the primary storage, then any removable one) and reports the root
 * picked to listener.
 */
public class StoragePickerDialog {

    public interface StorageListener {
        void onFileChanged(File file);
    }

    /**
     * Built by the constructor; the caller shows it.
     */
    public AlertDialog dialog;
    /**
     * Set by the caller before the user picks. While it is null a pick only closes the dialog.
     */
    public StorageListener listener;

    public StoragePickerDialog(Activity activity) {
        final List<File> roots = new ArrayList<>();
        // The primary storage always comes first.
        roots.add(Environment.getExternalStorageDirectory());
        // Each storage's app folder is <root>/Android/data/<package>/files, so its root is four
        // levels up.
        File[] appFolders = ContextCompat.getExternalFilesDirs(activity, null);
        // Index 0 of getExternalFilesDirs is the primary storage's app folder, which was already
        // added above, so the loop starts at 1.
        for (int i = 1; i < appFolders.length; i++) {
            // Entries are null for storage that is not available at the moment.
            if (appFolders[i] != null) {
                roots.add(appFolders[i].getParentFile().getParentFile().getParentFile().getParentFile());
            }
        }
        // Each name is a root's absolute path, at the same index as its File in roots, so which in
        // onClick selects the matching root.
        String[] names = new String[roots.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = roots.get(i).getAbsolutePath();
        }
        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (listener != null) {
                            listener.onFileChanged(roots.get(which));
                        }
                    }
                })
                .create();
    }
}
