/*
 * Plays audio from an asset descriptor through one MediaPlayer. The constructor sets the data
 * source and starts asynchronous preparation, onPrepared starts playback, and onCompletion either
 * releases or rewinds depending on looping. close releases the player, and a second close does
 * nothing because the field is nulled.
 */
package app.media.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.Closeable;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Closeable
{
	public MediaPlayer player;
	public boolean looping;

	public AudioPlayer(AssetFileDescriptor afd)
	{
		player = new MediaPlayer();
		try
		{
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.prepareAsync();
		}
		catch (IOException e)
		{
			// If setDataSource fails, the player is released and nulled at once, so no callback
			// fires and a later close does nothing.
			player.release();
			player = null;
			e.printStackTrace();
		}
	}

	@Override
	public void close()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// When the flag is set the player is released after one run; otherwise it is rewound
		if (looping)
		{
			close();
		}
		else
		{
			mp.seekTo(0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
	}
}
