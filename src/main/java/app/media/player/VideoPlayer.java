/*
 * Inflates a video view with a play/pause button and drives one MediaPlayer onto the view's
 * TextureView. The constructor sets the data source and begins asynchronous preparation. Once
 * onPrepared fires, start and pause commands go through a PlaybackHandler that runs them on its
 * own background thread. Playback starts by itself only when the player is prepared, a surface
 * exists, autoPlay is true and the user has not paused, so whichever of onPrepared and
 * onSurfaceTextureAvailable comes last starts it. Clicks toggle paused and the button icon, and
 * the button hides two seconds after it was last shown.
 */
package app.media.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.support.FileLogger;

import com.brivanix.kuaibao.R;

import java.io.IOException;

public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, View.OnClickListener
{
	public final View playerView;
	public final TextureView videoView;
	public final ImageView playButton;

	public MediaPlayer mediaPlayer;
	public SurfaceTexture surface;
	private Surface videoSurface;
	public PlaybackHandler playbackHandler;

	/**
	 * True after the user pauses or playback completes; it blocks automatic starts and decides
	 * what the next button click does.
	 */
	public boolean paused;
	/**
	 * Playback starts without a click only when this is true; it is read in onPrepared and
	 * onSurfaceTextureAvailable but not set in this class.
	 */
	public boolean autoPlay;

	/**
	 * Bound to the looper of the thread that constructs the player, which must therefore have one;
	 * hideControls runs there.
	 */
	public final Handler handler = new Handler();
	public final Runnable hideControls = new Runnable()
	{
		@Override
		public void run()
		{
			playButton.setVisibility(View.INVISIBLE);
		}
	};

	public VideoPlayer(ViewGroup parent, String videoPath)
	{
		// The layout is attached to parent, so player_view is looked up in parent rather than
		// taken from the return value.
		LayoutInflater.from(parent.getContext()).inflate(R.layout.video_player_view, parent, true);
		playerView = parent.findViewById(R.id.player_view);

		videoView = playerView.findViewById(R.id.video_view);
		videoView.setSurfaceTextureListener(this);
		videoView.setOnClickListener(this);

		playButton = playerView.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		// The pause icon shows first because the player starts in the not-paused state.
		playButton.setImageResource(R.mipmap.pause);

		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.prepareAsync();
		}
		catch (IOException e)
		{
			// With a failed data source no prepared callback ever creates a PlaybackHandler, so
			// play and pause clicks only change the icon.
			mediaPlayer.release();
			mediaPlayer = null;
			e.printStackTrace();
		}

		// Removing first keeps exactly one pending hide, so the 2000 ms timer restarts instead of
		// stacking.
		handler.removeCallbacks(hideControls);
		handler.postDelayed(hideControls, 2000L);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		if (FileLogger.isEnabled())
		{
			FileLogger.debug("VideoPlayer", "onBufferingUpdate percent=" + percent);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (playButton == v)
		{
			// While playbackHandler is null, that is before preparation or after release, the
			// command is dropped but the flag and icon still flip.
			if (paused)
			{
				paused = false;
				PlaybackHandler h = playbackHandler;
				if (h != null)
				{
					h.play();
				}
				playButton.setImageResource(R.mipmap.pause);
			}
			else
			{
				paused = true;
				PlaybackHandler h = playbackHandler;
				if (h != null)
				{
					h.pause();
				}
				playButton.setImageResource(R.mipmap.play);
			}
		}
		else if (videoView == v)
		{
			// Tapping the video shows the button again and restarts the two-second hide timer.
			playButton.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideControls);
			handler.postDelayed(hideControls, 2000L);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (FileLogger.isEnabled())
		{
			FileLogger.debug("VideoPlayer", "onCompletion");
		}
		// After completion the button stays visible with the play icon, and the pending hide is
		// cancelled so it does not disappear.
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.mipmap.play);
		paused = true;
		// Rewind to the start
		Message.obtain(playbackHandler.handler, 4, 0, 0).sendToTarget();
		handler.removeCallbacks(hideControls);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		if (FileLogger.isEnabled())
		{
			FileLogger.debug("VideoPlayer", "onError what=" + what + "; extra=" + extra);
		}
		// Returning true marks the error as handled, which keeps MediaPlayer from calling
		// onCompletion afterwards.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (FileLogger.isEnabled())
		{
			FileLogger.debug("VideoPlayer", "onError onPrepared");
		}
		// Each preparation gets its own handler thread. Clicks, surface loss and release all send
		// their commands through this field.
		PlaybackHandler handler = new PlaybackHandler(mp);
		playbackHandler = handler;
		if (surface != null && autoPlay && !paused)
		{
			handler.play();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		this.surface = surface;
		MediaPlayer p = mediaPlayer;
		if (p != null)
		{
			// The Surface wrapper is kept so it can be released when the texture goes away; if the
			// player failed to load, only the texture is stored.
			videoSurface = new Surface(surface);
			p.setSurface(videoSurface);
		}
		PlaybackHandler playbackHandler = this.playbackHandler;
		if (playbackHandler != null && autoPlay && !paused)
		{
			playbackHandler.play();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Only the texture currently in use is torn down, and a stale one is ignored. The player
		// is detached and paused so it stops rendering into the released surface.
		if (this.surface == surface)
		{
			this.surface = null;
			MediaPlayer p = mediaPlayer;
			if (p != null)
			{
				p.setSurface(null);
			}
			if (videoSurface != null)
			{
				videoSurface.release();
				videoSurface = null;
			}
			PlaybackHandler playbackHandler = this.playbackHandler;
			if (playbackHandler != null)
			{
				playbackHandler.pause();
			}
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight)
	{
		if (FileLogger.isEnabled())
		{
			FileLogger.debug("VideoPlayer", "onBufferingUpdate width=" + videoWidth + "; height=" + videoHeight);
		}
		// Fits the video inside the container while keeping its aspect ratio: the width fills the
		// container first, then the height is clamped. For 1920x1080 in a 1000x400 container,
		// scale is 0.5625 and the height of 562 exceeds 400, so the height becomes 400 and the
		// width (int)(400/0.5625) = 711.
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		int containerWidth = playerView.getWidth();
		int containerHeight = playerView.getHeight();
		float scale = videoHeight / (float)videoWidth;
		params.height = (int)(containerWidth * scale);
		params.width = containerWidth;
		if (params.height > containerHeight)
		{
			params.height = containerHeight;
			params.width = (int)(containerHeight / scale);
		}
		videoView.setLayoutParams(params);
	}


	/**
	 * Runs the player commands on its own thread: 1 start, 2 pause, 3 release, 4 seek to arg1.
	 */
	public static class PlaybackHandler
	{
		/**
		 * Runs on a dedicated HandlerThread that lives until message 3 makes it quit, after the
		 * messages already due are handled.
		 */
		public final Handler handler;
		public PlaybackHandler(MediaPlayer player)
		{
			HandlerThread handlerThread = new HandlerThread("video:play");
			handlerThread.start();
			this.handler = new Handler(handlerThread.getLooper(), new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 1:
							player.start();
							break;
						case 2:
							player.pause();
							break;
						case 3:
							player.reset();
							player.release();
							handlerThread.quitSafely();
							break;
						case 4:
							player.seekTo(msg.arg1);
							break;
					}
					// Codes other than 1 to 4 are consumed too, since every message returns true.
					return true;
				}
			});
		}

		public void pause()
		{
			Message.obtain(handler, 2).sendToTarget();
		}

		public void play()
		{
			Message.obtain(handler, 1).sendToTarget();
		}
	}

	/** Stops playback for good: the player is released on its own thread, or here when it has none. */
	public void release()
	{
		handler.removeCallbacks(hideControls);
		PlaybackHandler h = playbackHandler;
		// Clearing the field first means later clicks and surface callbacks find no handler and
		// send nothing.
		playbackHandler = null;
		if (h != null)
		{
			Message.obtain(h.handler, 3).sendToTarget();
		}
		else if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		// The field is nulled in both branches, so the surface callbacks stop touching the
		// released player.
		mediaPlayer = null;
	}
}
