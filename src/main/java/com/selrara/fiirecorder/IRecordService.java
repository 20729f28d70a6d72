/*
 * Declares the sixteen calls a bound client makes on the recorder service. Each may throw
 * RemoteException because a client in another process reaches it through the parcel-sending proxy
 * in RecordServiceStub.
 */
package com.selrara.fiirecorder;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The recorder service's calls, as its clients bind it.
 */
public interface IRecordService extends IInterface
{
	/**
	 * Each call's transaction code is fixed in RecordServiceStub, so a new call here also needs a
	 * new code there, inside its DELETE_AUDIO to STOP_RECORD range check.
	 */
	void deleteAudio() throws RemoteException;

	int flag() throws RemoteException;

	int getDb() throws RemoteException;

	long getFileSize() throws RemoteException;

	String getPath() throws RemoteException;

	String getPathCur() throws RemoteException;

	int getRecorderTime() throws RemoteException;

	int getRondomDb() throws RemoteException;

	int getSilentTime() throws RemoteException;

	int getVolume() throws RemoteException;

	boolean isFile() throws RemoteException;

	boolean isRecording() throws RemoteException;

	String renameAudio() throws RemoteException;

	void setDb(int value) throws RemoteException;

	void setVolume(int value) throws RemoteException;

	void stopRecord() throws RemoteException;
}
