/*
 * Plays a song in a dialog. newInstance packs the Song into the fragment's arguments. onCreateView
 * reads it back, prepares a MediaPlayer and connects the play button, the seek bar and a
 * one-second progress Runnable. The Runnable, the seek listener and the completion listener all
 * share the player and the views held in fields. onDestroyView stops the Runnable and then
 * releases the player.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

/**
 * Plays one song in a dialog: play/pause, a seek bar and the current and total time.
 */
public class PlaybackDialogFragment extends DialogFragment {
    private static final String ARG_SONG = "song";
    /**
     * Set to null in onDestroyView, which makes any late progress tick stop at its null check.
     */
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private ImageView playButton;

    /**
     * Moves the seek bar and time once a second while the song plays.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules itself only while playing, so pause or the end of the song
            // stops it and the next play starts it again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The Song travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static PlaybackDialogFragment newInstance(Song song) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SONG, song);
        PlaybackDialogFragment fragment = new PlaybackDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playback, container, false);
        Song song = getArguments().getParcelable(ARG_SONG);
        ((TextView) view.findViewById(R.id.SongTitleTextView)).setText(song.title);
        ((TextView) view.findViewById(R.id.TotaltimeTextview)).setText(MediaUtils.formatDuration(song.duration));
        currentTimeText = view.findViewById(R.id.CurrentTimeTextView);
        currentTimeText.setText(MediaUtils.formatDuration(0));
        playButton = view.findViewById(R.id.PlayButton);
        seekBar = view.findViewById(R.id.SongDurationSeekBar);
        // Both the max and the progress are in milliseconds, the same unit as getCurrentPosition
        // and seekTo.
        seekBar.setMax(song.duration);

        mediaPlayer = MediaUtils.createMediaPlayer(getActivity());
        try {
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
        // At the end of the song the bar, the time and the icon go back to the start state.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(0);
                currentTimeText.setText(MediaUtils.formatDuration(0));
                playButton.setImageResource(R.drawable.ic_play_player);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_player);
                } else {
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.ic_paus_player);
                    // The first update comes a second after play, and the Runnable then keeps
                    // itself going.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Checking fromUser ignores the Runnable's own setProgress calls; otherwise every
                // tick would seek the player to where it already is.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    currentTimeText.setText(MediaUtils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks are removed before release so that no queued tick touches the released player.
        seekBar.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
