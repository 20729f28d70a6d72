package com.selrara.fiirecorder;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.android.cong.mediaeditdemo.audiomux.LameUtil;
import com.selrara.fiinote.config.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice recorder: records to fiirecorder/record.mp3 under the home folder, with the voice-start
 * times and segment lengths in record.fir beside it. Clients bind it for an IRecordService and
 * start it with the extra "MSG": "START" records, "STOP" ends the service.
 */
public final class RecordService extends Service
{
	public static boolean deviceNotSupported;
	private static boolean libraryChecked;

	final List<Long> segmentTimes = new ArrayList<Long>();
	final List<Long> pauseDurations = new ArrayList<Long>();
	Mp3Recorder engine;
	private final RecordServiceBinder binder = new RecordServiceBinder(this);
	private SharedPreferences prefs;
	private int db = 10;
	private int volume = 100;

	/** Makes sure the encoder can run here; marks the device unsupported when it cannot. */
	public static synchronized void loadMp3Library()
	{
		if (libraryChecked) return;
		libraryChecked = true;
		try
		{
			LameUtil.initEncoder(44100);
			LameUtil.close();
		}
		catch (Throwable t)
		{
			deviceNotSupported = true;
		}
	}

	static String recordPath()
	{
		return PathUtils.getHomePath() + "fiirecorder/record.mp3";
	}

	public static long getRecordingFileSize()
	{
		return new File(recordPath()).length();
	}

	public static boolean hasRecording()
	{
		return getRecordingFileSize() > 0;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		PathUtils.getHomeDir(this);
		loadMp3Library();
		prefs = getSharedPreferences("fiirecorder", MODE_PRIVATE);
		db = prefs.getInt("db", db);
		volume = prefs.getInt("volume", volume);
		readIndex(PathUtils.getHomePath() + "fiirecorder/record.fir");
		engine = new Mp3Recorder(recordPath(), PathUtils.getHomePath() + "fiirecorder/record.fir",
				segmentTimes, pauseDurations, db, volume);
	}

	/** Takes back the marks and lengths of a recording that an earlier run left. */
	private void readIndex(String path)
	{
		File file = new File(path);
		if (!file.exists() || !hasRecording()) return;
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			try
			{
				String[] parts = in.readLine().split(";");
				for (String s : parts[0].split(",")) segmentTimes.add(Long.valueOf(s.trim()));
				if (parts.length > 1)
					for (String s : parts[1].split(",")) pauseDurations.add(Long.valueOf(s.trim()));
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			segmentTimes.clear();
			pauseDurations.clear();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String msg = intent == null ? null : intent.getStringExtra("MSG");
		if ("START".equals(msg))
		{
			synchronized (this)
			{
				if (!deviceNotSupported && !engine.isRecording())
				{
					engine.setThreshold(db);
					engine.setGain(volume);
					engine.start();
				}
			}
		}
		else if ("STOP".equals(msg))
		{
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		synchronized (this)
		{
			stopRecording();
		}
		super.onDestroy();
	}

	void stopRecording()
	{
		engine.stop();
	}

	boolean isRecording()
	{
		return engine.isRecording();
	}

	int getFlag()
	{
		return engine.status;
	}

	int getDb()
	{
		return db;
	}

	void setDb(int value)
	{
		db = value;
		engine.setThreshold(value);
		prefs.edit().putInt("db", value).apply();
	}

	int getVolume()
	{
		return volume;
	}

	void setVolume(int value)
	{
		volume = value;
		engine.setGain(value);
		prefs.edit().putInt("volume", value).apply();
	}

	/** Seconds from the first voice to now, or to the last voice once stopped. */
	int getRecorderTime()
	{
		return (int) (engine.getDuration() / 1000);
	}

	/** The level of the sound heard last, in dB. */
	int getSilentTime()
	{
		return engine.getLevel();
	}

	/** Seconds of voice kept in the file. */
	int getRecordedSeconds()
	{
		long sum = 0;
		synchronized (segmentTimes)
		{
			for (Long d : pauseDurations) sum += d.longValue();
		}
		return (int) sum;
	}
}
