/*
 * Lets the user pick an audio track for one editing tool and routes the choice to that tool, which
 * is chosen by the int extra "ACTION". The screen scans the device's songs on a background task
 * once storage permission is granted, then shows them in a filterable list. A tap on a row, or a
 * file returned by the file picker, goes through one dispatcher. That dispatcher opens the
 * trimmer, speed, mute or split screen, returns the song to the caller for merging, or opens a
 * format-conversion dialog. The conversion dialog builds an ffmpeg command and passes it to
 * PerformCommand through static fields.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter.SongListAdapter2;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Receives row taps from the list adapter through SongSelectListener.onSongSelected, after the
 * load task registers this activity as the listener.
 */
public class SongSelector extends AppCompatActivity implements SongSelectListener{

    /**
     * Full scan result, written by the background load task; stays null until that task finishes,
     * so readers must check for null.
     */
    private ArrayList<Song> songs;
    /**
     * Created on the background thread together with songs and attached to the RecyclerView only
     * when the scan found at least one song.
     */
    private SongListAdapter2 adapter;
    private RecyclerView songRecyclerView;
    private ImageView backImage;
    private TextView titleText;
    /**
     * Tool code taken from the launching intent: 1 trim, 3 merge, 4 speed, 5 mute, 6 convert, 7
     * split; it picks both the toolbar title and what onSongSelected does.
     */
    private int action;
    private AdView adView;
    private LinearLayout topBannerLayout,bottomBannerLayout;
    private EditText searchEdit;
    private ImageView filePickerButton;
    /**
     * Search results; the adapter is pointed at this list while the search box holds text.
     */
    private ArrayList<Song> filteredSongs;

    /**
     * Wires the views, reads the tool code, places a banner ad, hooks up the search box and file
     * picker, then starts the permission check that leads to the song scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLanguage(this);
        InterstitialAds.init();
        setContentView(R.layout.activity_song_selector);
        songRecyclerView = (RecyclerView)findViewById(R.id.SongRecyclerView);
        titleText = (TextView)findViewById(R.id.ActivityTitleTextview);
        backImage = (ImageView)findViewById(R.id.ToolbarBackImageView);
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; a missing "ACTION" key reads as 0, which matches no title below and leaves the
        // layout's default title.
        action = getIntent().getExtras().getInt("ACTION");
        if(action == 1){
            titleText.setText(getResources().getString(R.string.cut_text));
        }
        if(action == 4){
            titleText.setText(getResources().getString(R.string.speed_text));
        }
        if(action == 6){
            titleText.setText(getResources().getString(R.string.convert_text));
        }
        if(action == 3){
            titleText.setText(getResources().getString(R.string.merge_text));
        }
        if(action == 5){
            titleText.setText(getResources().getString(R.string.mute_text));
        }
        if(action == 7){
            titleText.setText(getResources().getString(R.string.split_text));
        }
        topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        searchEdit = (EditText) findViewById(R.id.SearchEditText);
        filePickerButton = findViewById(R.id.AppSettingImageView);

        filteredSongs = new ArrayList<>();

        // Merge mode (3) gets no banner; every other mode shows one when MediaUtils.shouldShowAds
        // allows it.
        if(action!=3){
            if(MediaUtils.shouldShowAds(SongSelector.this)){
                adView = AdManager.createBanner(SongSelector.this);
                if(adView!=null){
                    // Alternates placement by the ad counter: a count of 4 puts the banner at the
                    // top, a count of 5 at the bottom.
                    if(AdManager.getAdCount()%2==0){
                        topBannerLayout.addView(adView);
                    }else{
                        bottomBannerLayout.addView(adView);
                    }
                }
            }
        }

        filePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SongSelector.this, FilePickerActivity.class);
                // Request code 978 is matched in onActivityResult, which feeds the picked track
                // into onSongSelected.
                startActivityForResult(intent, 978);
            }
        });
        requestPermissionsAndLoad();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Rebuilds the filter on every edit with a case-insensitive substring match on the
            // title; typing "ROC" keeps a song titled "Rock Song", because "rock song" contains
            // "roc".
            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = editable.toString();
                filteredSongs.clear();

                if(!searchText.isEmpty()){
                    if(filteredSongs==null){
                        filteredSongs = new ArrayList<>();
                    }
                    // songs is still null while the background scan runs, so text typed before
                    // loading finishes filters nothing.
                    if(songs!=null){

                        for(int i=0; i<songs.size(); i++){
                            Song song = songs.get(i);
                            if(song.title.toLowerCase().contains(searchText.toLowerCase())) {
                                filteredSongs.add(song);
                            }
                        }
                        if(adapter!=null){
                            // The adapter's list is swapped by reference, so the later
                            // notifyDataSetChanged redraws the filtered rows.
                            adapter.songs = filteredSongs;
                        }
                    }
                }else{
                    // Clearing the box restores the full scan result.
                    if(adapter!=null){
                        adapter.songs = songs;
                    }
                }
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Scans songs off the UI thread and builds the adapter there; the RecyclerView is touched only
     * in onPostExecute, which runs back on the UI thread.
     */
    private final class SongLoadTask extends AsyncTask {
        @Override
        protected final void onPostExecute(Object obj) {
            // With zero songs no adapter or layout manager is set, so the list stays empty and the
            // search box has nothing to filter.
            if(songs.size()>0){
                songRecyclerView.setAdapter(adapter);
                adapter.songListener = SongSelector.this;
                songRecyclerView.setLayoutManager(new LinearLayoutManager(SongSelector.this));
                // Each run of this task adds another divider decoration, because the permission
                // flow can start the task more than once.
                songRecyclerView.addItemDecoration(new DividerItemDecoration(SongSelector.this, DividerItemDecoration.VERTICAL));
            }
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // Overwrites both shared fields; the search watcher reads them on the UI thread.
            songs = SongFinder.getSongs(SongSelector.this);
            adapter = new SongListAdapter2(SongSelector.this, songs);
            return "Executed";
        }
    }

    /**
     * From API 23 (M) on, storage access needs a runtime grant, so the scan starts at once only
     * when both permissions are already held; otherwise it waits for onRequestPermissionsResult
     * with request code 101.
     */
    private void requestPermissionsAndLoad(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED))) {
                ActivityCompat.requestPermissions(SongSelector.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            } else {
                new SongLoadTask().execute("");
            }
        } else {
            new SongLoadTask().execute("");
        }
    }

    /**
     * Handles the answer to the code-101 request; the scan starts when grantResults[0], the write
     * permission listed first in the request, is granted.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Granted", "hurray");
                new SongLoadTask().execute("");
            } else {
                // On refusal the dialog cannot be dismissed by tapping outside; its only button
                // runs the permission check again, which repeats until the user grants.
                new AlertDialog.Builder(SongSelector.this, R.style.MyAlertDialogStyle)
                        .setTitle(getResources().getString(R.string.permission_text))
                        .setMessage("\n" + getResources().getString(R.string.permission_message_text) + "\n")
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissionsAndLoad();
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Dispatches a chosen song by the tool code; the index argument is not used here.
     */
    @Override
    public void onSongSelected(final Song song, int index) {
        // Trimming receives only the file path, while the speed, mute and split screens receive
        // the whole Song as a Serializable extra under "songmodel".
        if(action==1){
            Intent intent = new Intent(SongSelector.this, Mp3Trimmer.class);
            intent.putExtra("key",song.path);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // In merge mode the selector was started for a result, so it returns the song under
        // "selectedaudio" and closes.
        if(action==3){
            Intent intent = new Intent();
            intent.putExtra("selectedaudio",(Serializable) song);
            setResult(RESULT_OK, intent);
            finish();
        }
        if(action==4){
            Intent intent = new Intent(SongSelector.this, SpeedChangerActivity.class);
            intent.putExtra("songmodel",(Serializable) song);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if(action == 5){
            Intent intent = new Intent(SongSelector.this, AudioMuteActivity.class);
            intent.putExtra("songmodel",(Serializable) song);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if(action == 7){
            Intent intent = new Intent(SongSelector.this, AudioSplitActivity.class);
            intent.putExtra("songmodel",(Serializable) song);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Convert mode asks for a name, format, bitrate and save-as type in a dialog, then hands
        // off to PerformCommand.
        if(action==6){
            if(MediaUtils.shouldShowAds(SongSelector.this)){
                InterstitialAds.showInterstitial(SongSelector.this);
            }
            final Dialog dialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);
            dialog.setContentView(R.layout.mp3_converter_savedialog);
            final EditText fileNameText = dialog.findViewById(R.id.filename);
            final Spinner fileSpinner = (Spinner) dialog.findViewById(R.id.FileTypeSpinner);
            final Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
            // The suggested output name is built from the song title and the "convert" tag; the
            // user can edit it.
            String songName = MediaUtils.buildFileName(song.title, "convert");
            fileNameText.setText(songName);
            Button saveButton = (Button) dialog.findViewById(R.id.save);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancel);

            final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);
            final Spinner saveAsSpinner = (Spinner)dialog.findViewById(R.id.ringtone_type);
            ArrayList<String> saveAsTypes = new ArrayList<>();

            saveAsTypes.add(getResources().getString(R.string.type_music));
            saveAsTypes.add(getResources().getString(R.string.type_alarm));
            saveAsTypes.add(getResources().getString(R.string.type_notification));
            saveAsTypes.add(getResources().getString(R.string.type_ringtone));

            // The save-as spinner uses a plain ArrayAdapter, so it skips the accent text colour
            // that setupSpinner applies to the format and bitrate spinners.
            ArrayAdapter arrayAdapter = new ArrayAdapter(SongSelector.this, R.layout.spinner_view_one, saveAsTypes);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_view_second);
            saveAsSpinner.setAdapter(arrayAdapter);

            final ArrayList<String> fileTypes = new ArrayList<>();
            fileTypes.add("mp3");
            fileTypes.add("wav");
            fileTypes.add("aac");
            fileTypes.add("m4a");

            // These labels are passed unchanged as the bitrate value for m4a and aac output; mp3
            // and wav output ignore them.
            final ArrayList<String> bitrates = new ArrayList<>();
            bitrates.add("32k");
            bitrates.add("64k");
            bitrates.add("128k");
            bitrates.add("192k");

            setupSpinner(fileSpinner, fileTypes);
            setupSpinner(bitrateSpinner,bitrates);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Reads all choices at click time; an empty trimmed name shows an error and keeps the
            // dialog open.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String outputFileName = fileNameText.getText().toString().trim();
                    String fileType = fileSpinner.getSelectedItem().toString();
                    String bitrateType = bitrateSpinner.getSelectedItem().toString();
                    // Spinner positions 0 to 3 become 1 to 4, so Music gives 1 and Ringtone gives
                    // 4.
                    int saveAsType = saveAsSpinner.getSelectedItemPosition() + 1;

                    if (outputFileName.length() == 0) {
                        errorText.setText(getResources().getString(R.string.filename_validation));
                        fileNameText.requestFocus();
                    } else {
                        dialog.dismiss();
                        // The extension comes from the format choice, so picking "wav" with name
                        // "song" builds the name "song" plus ".wav" under the convert folder.
                        String outputFile = FileUtils.buildFilePath(Constants.CONVERT, outputFileName, "."+fileType);

                        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();

                        if(fileType.equals("m4a") || fileType.equals("aac")){
                            if(fileType.equals("mp3")){
                                commandBuilder.add("-y");
                                commandBuilder.add("-i", song.path);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("cnvrt_catag"), Mp3EditorApplication.getSecureValue("cnvrt_aactag_value"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("cnvrt_tag"), Mp3EditorApplication.getSecureValue("cnvrt_tag_value"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title="+outputFileName);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=Audio Converter");
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album="+getResources().getString(R.string.app_name));
                                commandBuilder.output(outputFile);
                            }else if(fileType.equals("m4a")){
                                commandBuilder.add("-y");
                                commandBuilder.add("-i", song.path);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("cnvrt_catag"), Mp3EditorApplication.getSecureValue("cnvrt_aactag_value"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("bitrate_tag"), bitrateType);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("cnvrt_tag"), Mp3EditorApplication.getSecureValue("cnvrt_tag_value"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title="+outputFileName);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=Audio Converter");
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album="+getResources().getString(R.string.app_name));
                                commandBuilder.output(outputFile);
                            }else{
                                commandBuilder.add("-y");
                                commandBuilder.add("-i", song.path);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("cnvrt_catag"), Mp3EditorApplication.getSecureValue("cnvrt_aactag_value"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("bitrate_tag"), bitrateType);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("cnvrt_tag"), Mp3EditorApplication.getSecureValue("cnvrt_tag_value"));
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title="+outputFileName);
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=Audio Converter");
                                commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album="+getResources().getString(R.string.app_name));
                                commandBuilder.output(outputFile);
                            }
                        }else{
                            // mp3 and wav output use a single codec pair and no bitrate, plus the
                            // same title, album and artist metadata.
                            commandBuilder.add("-y");
                            commandBuilder.add("-i", song.path);
                            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("newvn_tag"));
                            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("mixer_third"), Mp3EditorApplication.getSecureValue("mixer_fourth"));
                            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "title="+outputFileName);
                            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "album="+getResources().getString(R.string.app_name));
                            commandBuilder.add("-" + Mp3EditorApplication.getSecureValue("metadata_tag"), "artist=Audio Converter");
                            commandBuilder.output(outputFile);
                        }

                        // PerformCommand reads its job from static fields, so all five must be set
                        // before it starts; the song duration is passed along as the total length
                        // of the job.
                        PerformCommand.ffmpegCommand = commandBuilder.build();
                        PerformCommand.statusMessage = "Converting...";
                        PerformCommand.outputFile = outputFile;
                        PerformCommand.saveAsType = saveAsType;
                        PerformCommand.totalDuration = song.duration;

                        startActivity(new Intent(SongSelector.this,PerformCommand.class));
                        // Closing the selector means going back from the conversion screen skips
                        // this list.
                        finish();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Request code 103 always returns early, so only other codes reach the file-picker check
     * below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 103:
                if (intent != null && intent.getData() != null) {
                    Uri contactData = intent.getData();
                    Cursor cursor = getContentResolver().query(contactData, new String[]{
                            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);

                    // Reads the first row of the picked contact's ID and display name before the
                    // cursor is closed.
                    cursor.moveToFirst();

                    int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    String contactID = cursor.getString(idColumn);
                    String contactDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    cursor.close();
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID);

                    ContentValues values = new ContentValues();
                    // Writes the string form of the returned data Uri into the contact's
                    // custom_ringtone column, then reports success with the contact's name.
                    values.put("custom_ringtone", contactData.toString());
                    getContentResolver().update(uri, values, null, null);
                    Toast.makeText(this, this.getResources().getText(R.string.success_contact_ringtone) + " " + contactDisplayName, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
        }
        // A song picked with the file picker, delivered as a Parcelable under "selectedtrack",
        // goes through the same per-tool routing as a tap on a list row.
        if(resultCode == RESULT_OK && requestCode == 978){
            Song selectedSong = intent.getParcelableExtra("selectedtrack");
            onSongSelected(selectedSong,0);
        }
    }

    /**
     * Gives both the closed spinner and its drop-down rows the accent text colour; the cast
     * assumes each item layout's root view is a TextView.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> spinnerOptions) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(SongSelector.this, R.layout.spinner_view_one, spinnerOptions){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                return view;
            }
        };
        arrayAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * The toolbar home button acts as back; other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Pauses the banner together with the activity; adView stays null when no banner was created,
     * hence the checks here and in onResume and onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(adView!=null){
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView!=null){
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView!=null){
            adView.resume();
        }
    }
}
