/*
 * Resolves the app's home folder and builds every data path under it from shared static state:
 * filesDir, homeDir (ending in "/") and storageMode. getHomeDir and initDirs take the home folder
 * from the Context's files directory and set mode 0. Without a context, checkStorage falls back to
 * a fixed folder under the system data directory and marks mode -1. checkStorage then records 1
 * when the home folder exists and 2 when it does not, leaving -1 alone. The path getters go
 * through getHomePath, so calling initDirs with a context first keeps them off the fallback
 * folder.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class PathUtils
{
	/**
	 * Absolute path of the files directory that holds the home folder; null until a getter or
	 * initializer runs.
	 */
	private static String filesDir;
	private static String homeDir;
	public static final File externalDir;
	public static final String externalPath;
	/**
	 * 0 after resolving from a Context, -1 on the fixed fallback folder, 1 when the home folder
	 * was found and 2 when it was missing.
	 */
	public static int storageMode = 0;

	static
	{
		externalDir = Environment.getExternalStorageDirectory();
		externalPath = externalDir + "/";
	}

	public static File getHomeDir(Context context)
	{
		// Mode -1 means the fallback path was used earlier, so a later call with a Context
		// replaces it.
		if (filesDir == null || storageMode == -1)
		{
			if (context != null)
			{
				File dir = context.getFilesDir();
				if (dir != null)
				{
					filesDir = dir.getAbsolutePath();
					homeDir = (new File(filesDir, "home")) + "/";
					storageMode = 0;
				}
			}
		}

		if (filesDir == null)
		{
			filesDir = Environment.getDataDirectory() + "/data/com.gartabex.freenote/files";
			homeDir = (new File(filesDir, "home")) + "/";
			storageMode = -1;
		}

		return new File(homeDir);
	}

	public static String getHomePath()
	{
		// Resolves the fallback path first if nothing has run yet, so homeDir is set on return.
		checkStorage(false);
		return homeDir;
	}

	/**
	 * Mode -1 is kept; otherwise the flag is recorded as found (1) or missing (2), which makes
	 * checkStorage(false) skip the disk check.
	 */
	public static void setStorageMode(boolean mode)
	{
		if(mode)
		{
			if(storageMode != -1)
				storageMode = 1;
		}
		else
		{
			if(storageMode != -1)
				storageMode = 2;
		}

	}

	/**
	 * With force false, a mode of 1 or 2 is trusted as is, while mode 0 or -1 leads to an exists()
	 * check of homeDir. The return value is 0 on every path, so the outcome is read through
	 * getStorageType.
	 */
	public static int checkStorage(boolean force)
	{
		if (filesDir == null)
		{
			storageMode = -1;
			filesDir = Environment.getDataDirectory() + "/data/com.gartabex.freenote/files";
			homeDir = (new File(filesDir, "home")) + "/";
		}
		else if (!force && (storageMode == 1 || storageMode == 2))
		{
			return 0;
		}

		if ((new File(homeDir)).exists())
		{
			if (storageMode != -1)
			{
				storageMode = 1;
			}
		}
		else if (storageMode != -1)
		{
			storageMode = 2;
		}

		return 0;
	}

	public static String getSyncPath()
	{
		return getHomePath() + ".fiinote_sync/";
	}

	public static void initDirs(Context context)
	{
		// && binds tighter than ||, so a differing files directory triggers re-resolution only
		// when the Context and its files directory are non-null.
		if (filesDir == null || storageMode == -1 || context != null && context.getFilesDir() != null
				&& !context.getFilesDir().getAbsolutePath().equals(filesDir))
		{
			if (context != null)
			{
				File dir = context.getFilesDir();
				if (dir != null)
				{
					filesDir = dir.getAbsolutePath();
					homeDir = (new File(filesDir, "home")) + "/";
					storageMode = 0;
				}
			}
		}
		// the home directory is made on the first start
		if (context != null && homeDir != null)
			new File(homeDir).mkdirs();
	}

	public static String getSyncTempPath()
	{
		return getHomePath() + ".fiinote_sync/temp/";
	}

	public static String getThirdPartyPath()
	{
		return getHomePath() + "fiinote_3rdparty/";
	}

	public static String getNotesPath()
	{
		return getHomePath() + "fiinote/";
	}

	public static String getNotesDir()
	{
		String path;
		// Both branches name the same folder: with homeDir "/d/files/home/", the File conversion
		// drops the trailing slash, giving "/d/files/home/fiinote", while getNotesPath gives the
		// same path with a trailing slash.
		if (Build.VERSION.SDK_INT < 9)
		{
			path = getNotesPath();
		}
		else
		{
			checkStorage(false);
			path = (new File(homeDir)) + "/fiinote";
		}

		return path;
	}

	public static File getTempFile()
	{
		// Unlike the other paths, this one sits at the root of external storage rather than in the
		// home folder.
		return new File(externalPath + "freenote_temp");
	}

	public static String getTempPath()
	{
		return getHomePath() + "fiinote_temp/";
	}

	public static String getEmotionPath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_emotion/";
	}

	public static String getTemplatePath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_template/";
	}

	public static String getMarketTemplatePath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_template/market/";
	}

	public static String getHbImagePath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_hb/hb.jpg";
	}

	public static String getGifPath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_gif/";
	}

	public static String getBackgroundPath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_template/background/";
	}

	public static String getFontsPath()
	{
		return getHomePath() + "fiinote_3rdparty/fiinote_template/fonts/";
	}

	public static int getStorageStatus()
	{
		return checkStorage(false);
	}

	/** The folder of the notes that come from outside (shared in, or shown once). */
	public static String getAppDir()
	{
		return getTempPath();
	}

	/** The note folders of the sections lie in the notes folder, one folder each. */
	public static String getCategoriesDir()
	{
		return getNotesPath();
	}

	public static String getNotesRoot()
	{
		return getNotesPath();
	}

	public static String getMediaDir()
	{
		return getHomePath() + "fiinote_media/";
	}
	public static String getDataDir()
	{
		return getHomePath();
	}

	public static int getStorageType()
	{
		return storageMode;
	}

	public static void prepare(Context context)
	{
		initDirs(context);
	}

	public static void setup(Context context)
	{
		initDirs(context);
	}
}
