/*
 * Stand-in for the AudioWife audio player helper (a modified fork: getInstance(Context),
 * useDefaultUi, setSource(Uri, boolean), clear, destroy and a status bus). Plain stand-in: one
 * shared instance hands the source to an android.media.MediaPlayer (prepared asynchronously,
 * never started by itself); the default UI is one play/pause Button added to the given
 * container. The boolean given with the source is ignored. AUDIO_STATUS_CHANGE_BUS is an otto
 * Bus the stand-in posts nothing on.
 *
 * Static test hook: AudioWife.getInstance(context).getSource() is the last source given to
 * setSource (null after clear/destroy).
 */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.IOException;

public class AudioWife {
	public static final Bus AUDIO_STATUS_CHANGE_BUS = new Bus(ThreadEnforcer.ANY);

	private static final String TAG = "AudioWife";
	private static AudioWife instance;

	private Context context;
	private MediaPlayer player;
	private boolean prepared;
	private Uri source;
	private Button playButton;

	public static synchronized AudioWife getInstance(Context context) {
		if (instance == null) {
			instance = new AudioWife();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void useDefaultUi(ViewGroup container, LayoutInflater inflater) {
		removeButton();
		playButton = new Button(container.getContext());
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null || !prepared) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				updateButton();
			}
		});
		updateButton();
		container.addView(playButton);
	}

	public void setSource(Uri uri, boolean flag) {
		releasePlayer();
		source = uri;
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				updateButton();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				updateButton();
			}
		});
		try {
			player.setDataSource(context, uri);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot play " + uri, e);
			releasePlayer();
		}
		updateButton();
	}

	public Uri getSource() {
		return source;
	}

	public void clear() {
		releasePlayer();
		source = null;
		updateButton();
	}

	public void destroy() {
		clear();
		removeButton();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	private void removeButton() {
		if (playButton != null && playButton.getParent() instanceof ViewGroup) {
			((ViewGroup) playButton.getParent()).removeView(playButton);
		}
		playButton = null;
	}

	private void updateButton() {
		if (playButton != null) {
			playButton.setText(player != null && prepared && player.isPlaying() ? "暂停" : "播放");
			playButton.setEnabled(player != null && prepared);
		}
	}
}
