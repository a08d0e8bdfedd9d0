package app.data.album.download;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the downloaded cover images of the albums: clear() empties the memory and disk caches of
 * the image loader (the "clean image cache" button of the storage settings).
 */
public class AlbumDownloadManager
{
	private static AlbumDownloadManager instance;

	public static synchronized AlbumDownloadManager getInstance()
	{
		if (instance == null)
			instance = new AlbumDownloadManager();
		return instance;
	}

	public void clear()
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Nothing is cached before the loader has been configured at start.
		if (imageLoader.isInited())
		{
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}
}
