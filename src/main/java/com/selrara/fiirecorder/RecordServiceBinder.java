/*
 * Exposes RecordService operations to bound clients, mostly by forwarding to the service and its
 * engine. deleteAudio, renameAudio and stopRecord lock the service object so they run one at a
 * time, and each stops recording first so the recorder thread has finished with the files. Both
 * file paths are fixed under PathUtils.getHomePath(): record.mp3, with record.fir beside it.
 * renameAudio moves the finished audio to a timestamped name, stores the index string in it and
 * clears the session.
 */
package com.selrara.fiirecorder;

import a.a.a.a.e;
import a.a.a.a.g;
import a.a.a.a.h;
import a.a.a.f;

import com.selrara.fiinote.config.PathUtils;

import java.io.File;

final class RecordServiceBinder extends RecordServiceStub
{
	final RecordService service;

	RecordServiceBinder(RecordService service)
	{
		this.service = service;
	}

	@Override
	public final void deleteAudio()
	{
		synchronized (service)
		{
		    service.stopRecording();
			File mp3 = new File(PathUtils.getHomePath() + "fiirecorder/record.fir");
			if (mp3.exists()) mp3.delete();
			mp3 = new File(PathUtils.getHomePath() + "fiirecorder/record.mp3");
			if (mp3.exists()) mp3.delete();
			// reset
			synchronized (service.segmentTimes)
			{
				// Both lists are cleared inside one lock and the engine is reset, so the next
				// session starts with no segments, zero duration and wasStarted false.
				service.segmentTimes.clear();
				service.pauseDurations.clear();
			}
			service.engine.reset();
		}
	}

	@Override
	public final int flag()
	{
		return service.getFlag();
	}

	@Override
	public final int getDb()
	{
		return service.getDb();
	}

	@Override
	public final long getFileSize()
	{
		return RecordService.getRecordingFileSize();
	}

	@Override
	public final String getPath()
	{
		return PathUtils.getHomePath() + "fiirecorder/record.mp3";
	}

	@Override
	public final String getPathCur()
	{
		return PathUtils.getHomePath() + "fiirecorder/record.fir";
	}

	@Override
	public final int getRecorderTime()
	{
		return service.getRecorderTime();
	}

	@Override
	public final int getRondomDb()
	{
		return service.getSilentTime();
	}

	@Override
	public final int getSilentTime()
	{
		return service.getRecordedSeconds();
	}

	@Override
	public final int getVolume()
	{
		return service.getVolume();
	}

	@Override
	public final boolean isFile()
	{
		return RecordService.hasRecording();
	}

	@Override
	public final boolean isRecording()
	{
		return service.isRecording();
	}

	@Override
	public final String renameAudio()
	{
		synchronized (service)
		{
			String idx;
			File fir;
			File target;
			String targetPath = null;
			service.stopRecording();
			// Read before the lists are cleared below. Null means no voice was recorded, so
			// nothing is renamed.
			idx = service.engine.getIndexString();
			if (idx == null)
			{
			    return targetPath;
			}
			fir = new File(PathUtils.getHomePath() + "fiirecorder/record.fir");
			fir.delete();
			target = new File(PathUtils.getHomePath() + "fiirecorder/record.mp3");
			// get time
			long time = System.currentTimeMillis();
			// rename
			targetPath = target.getParent() + "/" + time + ".mp3";
			// The new name is the current time in milliseconds plus .mp3, in the same folder as
			// record.mp3.
			final File dest = new File(targetPath);
			// If the source is missing or the rename fails, null is returned and the session data
			// is kept.
			if (!target.exists() || !target.renameTo(dest)) return null;
			synchronized (service.segmentTimes)
			{
				service.segmentTimes.clear();
				service.pauseDurations.clear();
			}
			service.engine.reset();
			// write index
			try
			{
				// Stores idx in the renamed file through the types e, h, g and f. Any failure
				// returns null even though the file has already been moved and the session
				// cleared.
				f mp3 = new f(dest);
				g tag = new g();
				e txxx = new e("ENG", "", idx);
				tag.a(new h(txxx));
				mp3.a(tag);
				mp3.a();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				targetPath = null;
			}
			return targetPath;
		}
	}

	@Override
	public final void setDb(int value)
	{
		service.setDb(value);
	}

	@Override
	public final void setVolume(int value)
	{
		service.setVolume(value);
	}

	@Override
	public final void stopRecord()
	{
		synchronized (service)
		{
			service.stopRecording();
		}
	}
}
