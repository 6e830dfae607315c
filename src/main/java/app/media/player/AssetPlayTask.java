/*
 * Runnable that opens a packaged asset as a file descriptor and hands it to an AudioPlayer, which
 * starts playing once its asynchronous preparation ends; if the open fails, it is logged and
 * nothing plays.
 */
package app.media.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import app.support.FileLogger;

import java.io.IOException;

public final class AssetPlayTask implements Runnable
{
	public final Context context;
	public final String assetPath;

	public AssetPlayTask(Context context, String assetPath)
	{
		this.context = context;
		this.assetPath = assetPath;
	}

	@Override
	public void run()
	{
		try
		{
			AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
			AudioPlayer player = new AudioPlayer(afd);
			player.looping = true;
		}
		catch (IOException e)
		{
			FileLogger.error("AudioPlayer", "withAssetFile", e);
		}
	}
}
