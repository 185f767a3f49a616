/*
 * Lets the user browse folders and return one picked song to the screen that started it.
 * LoadFilesTask builds the list adapter on a background thread and also resets currentPath to the
 * root path stored in AppPrefs. Once the adapter is attached, navigation callbacks land in
 * onFolderChanged and onFileChanged. Both update currentPath, ask the adapter to enter the
 * directory and refresh the path label. The back key walks currentPath upward one segment at a
 * time and closes the screen only at rootPath or "/", while choosing a song ends the activity with
 * a result.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.FolderListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.FolderChangeListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.StoragePickerDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;
import java.io.Serializable;

public class FilePickerActivity extends AppCompatActivity implements FolderChangeListener,SongSelectListener,
        StoragePickerDialog.StorageListener {

    private TextView titleText, pathText;
    private ImageView backButton, storageButton;

    private RecyclerView recyclerView;
    private FolderListAdapter fileAdapter;
    /**
     * Back navigation stops at rootPath or at "/". The list itself opens at AppPrefs.getRootPath(),
     * which is read in LoadFilesTask.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Starts equal to rootPath but is overwritten by LoadFilesTask with the stored root path, and
     * from then on it names the directory shown in pathText.
     */
    private String currentPath = rootPath;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLanguage(this);
        InterstitialAds.init();
        setContentView(R.layout.activity_file_picker);

        titleText = findViewById(R.id.ActivityTitleTextview);
        backButton = findViewById(R.id.ToolbarBackImageView);
        pathText = findViewById(R.id.CurrentPathTextView);
        recyclerView = findViewById(R.id.FolderSongRecyclerView);
        storageButton = findViewById(R.id.storageSettingImageView);
        progressBar = findViewById(R.id.progressBar);

        // The adapter is built off the main thread, so fileAdapter stays null until onPostExecute.
        // onFolderChanged, onFileChanged and onBackPressed check for that.
        new LoadFilesTask().execute("");

        // The toolbar arrow closes the picker outright, without walking up directories as the back
        // key does, and sets no result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePickerActivity.this.finish();
            }
        });

        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoragePickerDialog pickerDialog = new StoragePickerDialog(FilePickerActivity.this);
                // The dialog reports its choice back to this activity, which implements
                // StoragePickerDialog.StorageListener.
                pickerDialog.listener = FilePickerActivity.this;
                pickerDialog.dialog.show();
            }
        });
    }
    @Override
    public void onFolderChanged(File folderName) {
        if(folderName != null) {
            // Only currentPath has "/storage/emulated" replaced by the external storage directory;
            // the adapter is still handed the File it was given.
            currentPath = folderName.getAbsolutePath();
            if(currentPath.equals("/storage/emulated")){
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            if(fileAdapter != null){
                fileAdapter.enterDirectory(folderName);
            }
            updatePathText();
        }
    }

    private void updatePathText(){
        pathText.setText(currentPath);
    }

    @Override
    public void onSongSelected(Song song, int position) {
        Intent resultIntent = new Intent();
        // The Song goes into the result under "selectedtrack" through a Serializable cast, so Song
        // must implement Serializable or the cast throws ClassCastException. The starting activity
        // must read the same key.
        resultIntent.putExtra("selectedtrack", (Serializable) song);
        // setResult must come before finish so the result reaches the activity that started this
        // one for a result.
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    /**
     * Same handling as onFolderChanged, including the "/storage/emulated" remapping and the null
     * check on the adapter.
     */
    @Override
    public void onFileChanged(File file) {

        if(file != null) {
            currentPath = file.getAbsolutePath();
            if(currentPath.equals("/storage/emulated")){
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            if(fileAdapter != null){
                fileAdapter.enterDirectory(file);
            }
            updatePathText();
        }
    }

    @Override
    public void onBackPressed() {
        // Move up one directory until the root path or the file system root is reached
        if(!currentPath.equals(rootPath) && !currentPath.equals("/")) {
            String parent = "";
            // Counts the slashes by comparing the length with and without them: "/storage" has
            // one, so its parent becomes "/".
            if(currentPath.length() - currentPath.replace("/", "").length() <= 1){
                parent = "/";
            }else{
                // Otherwise the parent is everything before the last slash:
                // "/storage/emulated/0/Music" gives "/storage/emulated/0". One more step gives
                // "/storage/emulated", which is turned into "/storage", so that level is skipped
                // on the way up.
                parent = currentPath.substring(0,currentPath
                        .lastIndexOf("/"));
                if(parent.equals("/storage/emulated")){
                    parent = "/storage";
                }
            }
            currentPath = parent;
            if(currentPath.equals("/storage/emulated")){
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            // With no adapter yet, only currentPath moves; the list and the label stay unchanged.
            if(fileAdapter != null){
                fileAdapter.enterDirectory(new File(currentPath));
                updatePathText();
            }
        }else{
            // At rootPath or "/", the default back behaviour finishes the activity, and no result
            // is set here.
            super.onBackPressed();
        }
    }

    /**
     * Raw AsyncTask whose work is reading the stored root path and building the adapter away from
     * the main thread.
     */
    private final class LoadFilesTask extends AsyncTask{

        private LoadFilesTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {

            final FilePickerActivity activity = FilePickerActivity.this;

            if(activity != null) {
                AppPrefs.init(activity);
                String path = AppPrefs.getRootPath();
                currentPath = path;

                File file = new File(path);
                // The adapter is created here on the worker thread, but it is attached to the
                // RecyclerView only in onPostExecute, which runs on the main thread.
                fileAdapter = new FolderListAdapter(activity, file);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            if (recyclerView != null) {
                recyclerView.setAdapter(fileAdapter);
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
            }

            // The listeners are wired after the adapter is attached, so folder and song taps reach
            // this activity only from this point on.
            fileAdapter.folderListener = FilePickerActivity.this;
            fileAdapter.songListener = FilePickerActivity.this;

            // The loading spinner is hidden, then the layout manager and divider are set; without
            // the layout manager the RecyclerView lays out no rows.
            progressBar.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(FilePickerActivity.this));
            recyclerView.addItemDecoration(new DividerItemDecoration(FilePickerActivity.this, DividerItemDecoration.VERTICAL));
            updatePathText();
        }
    }

}
