/*
 * Maps the sixteen IRecordService calls onto binder transaction codes in both directions. On the
 * service side, onTransact checks the code range and the interface token, runs the matching method
 * and writes an exception marker followed by any result. On the client side, Proxy writes the
 * token and an optional int, makes a blocking transact, and checks the marker before reading the
 * value; the two sides must agree on codes, token and the order of values in each parcel.
 */
package com.selrara.fiirecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder side of IRecordService: the service's binder extends it, and clients turn the binder
 * they get into an IRecordService through asInterface (the binder itself in the same process, a
 * proxy that sends each call as a transaction otherwise).
 */
public abstract class RecordServiceStub extends Binder implements IRecordService
{
	/**
	 * Written first by every proxy call and checked by enforceInterface here; it is also the key
	 * under which the constructor attaches this object, so both sides must use the same string.
	 */
	static final String DESCRIPTOR = "com.selrara.fiirecorder.IRecordService";

	/**
	 * The codes run consecutively from FIRST_CALL_TRANSACTION; a new call would take STOP_RECORD +
	 * 1 and need the range check in onTransact widened.
	 */
	static final int DELETE_AUDIO = FIRST_CALL_TRANSACTION;
	static final int FLAG = FIRST_CALL_TRANSACTION + 1;
	static final int GET_DB = FIRST_CALL_TRANSACTION + 2;
	static final int GET_FILE_SIZE = FIRST_CALL_TRANSACTION + 3;
	static final int GET_PATH = FIRST_CALL_TRANSACTION + 4;
	static final int GET_PATH_CUR = FIRST_CALL_TRANSACTION + 5;
	static final int GET_RECORDER_TIME = FIRST_CALL_TRANSACTION + 6;
	static final int GET_RONDOM_DB = FIRST_CALL_TRANSACTION + 7;
	static final int GET_SILENT_TIME = FIRST_CALL_TRANSACTION + 8;
	static final int GET_VOLUME = FIRST_CALL_TRANSACTION + 9;
	static final int IS_FILE = FIRST_CALL_TRANSACTION + 10;
	static final int IS_RECORDING = FIRST_CALL_TRANSACTION + 11;
	static final int RENAME_AUDIO = FIRST_CALL_TRANSACTION + 12;
	static final int SET_DB = FIRST_CALL_TRANSACTION + 13;
	static final int SET_VOLUME = FIRST_CALL_TRANSACTION + 14;
	static final int STOP_RECORD = FIRST_CALL_TRANSACTION + 15;

	public RecordServiceStub()
	{
		// Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand this object
		// straight back to a caller in the same process, with no parcels.
		attachInterface(this, DESCRIPTOR);
	}

	public static IRecordService asInterface(IBinder binder)
	{
		// A null binder gives a null interface, not a proxy around null.
		if (binder == null) return null;
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		// For a binder from another process queryLocalInterface yields null, which fails
		// instanceof and falls through to a new Proxy.
		if (local instanceof IRecordService) return (IRecordService) local;
		return new Proxy(binder);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// This transaction carries no token, so it is answered before enforceInterface.
		if (code == INTERFACE_TRANSACTION)
		{
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Codes outside the sixteen call codes go to Binder's own handling.
		if (code < DELETE_AUDIO || code > STOP_RECORD) return super.onTransact(code, data, reply, flags);
		// Rejects a parcel whose token is not DESCRIPTOR before any argument is read.
		data.enforceInterface(DESCRIPTOR);
		switch (code)
		{
		case DELETE_AUDIO: deleteAudio(); break;
		// Getter cases write the marker and their value, then return at once; void cases break to
		// the shared marker below instead.
		case FLAG: reply.writeNoException(); reply.writeInt(flag()); return true;
		case GET_DB: reply.writeNoException(); reply.writeInt(getDb()); return true;
		case GET_FILE_SIZE: reply.writeNoException(); reply.writeLong(getFileSize()); return true;
		case GET_PATH: reply.writeNoException(); reply.writeString(getPath()); return true;
		case GET_PATH_CUR: reply.writeNoException(); reply.writeString(getPathCur()); return true;
		case GET_RECORDER_TIME: reply.writeNoException(); reply.writeInt(getRecorderTime()); return true;
		case GET_RONDOM_DB: reply.writeNoException(); reply.writeInt(getRondomDb()); return true;
		case GET_SILENT_TIME: reply.writeNoException(); reply.writeInt(getSilentTime()); return true;
		case GET_VOLUME: reply.writeNoException(); reply.writeInt(getVolume()); return true;
		// Booleans travel as 1 or 0; the proxy turns any nonzero int back into true.
		case IS_FILE: reply.writeNoException(); reply.writeInt(isFile() ? 1 : 0); return true;
		case IS_RECORDING: reply.writeNoException(); reply.writeInt(isRecording() ? 1 : 0); return true;
		case RENAME_AUDIO: reply.writeNoException(); reply.writeString(renameAudio()); return true;
		case SET_DB: setDb(data.readInt()); break;
		case SET_VOLUME: setVolume(data.readInt()); break;
		// Only STOP_RECORD reaches here: the range check leaves sixteen codes, and the other
		// fifteen have their own cases.
		default: stopRecord(); break;
		}
		// The one marker that void calls send back, which Proxy.call reads with readException.
		reply.writeNoException();
		return true;
	}

	private static final class Proxy implements IRecordService
	{
		private final IBinder remote;

		Proxy(IBinder remote)
		{
			this.remote = remote;
		}

		@Override
		public IBinder asBinder()
		{
			return remote;
		}

		/** Sends the call with its argument, if any; the caller reads the reply and recycles it. */
		private Parcel call(int code, Integer arg) throws RemoteException
		{
			// Both parcels come from the pool; data is always recycled in finally, while reply
			// passes to the caller only when nothing has thrown.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				// Only setDb and setVolume pass an argument; the stub reads it with readInt after
				// checking the token.
				if (arg != null) data.writeInt(arg.intValue());
				// Flags 0 make this a two-way call that blocks until the service's onTransact has
				// written the reply.
				remote.transact(code, data, reply, 0);
				// Rethrows an exception that the service reported in place of the no-exception
				// marker, before any value is read.
				reply.readException();
				return reply;
			}
			catch (RemoteException e)
			{
				// On failure the caller never receives the reply, so it is recycled here before
				// the exception is rethrown.
				reply.recycle();
				throw e;
			}
			catch (RuntimeException e)
			{
				reply.recycle();
				throw e;
			}
			finally
			{
				data.recycle();
			}
		}

		private int callInt(int code) throws RemoteException
		{
			Parcel reply = call(code, null);
			// The finally recycles the reply even if readInt throws.
			try { return reply.readInt(); } finally { reply.recycle(); }
		}

		private String callString(int code) throws RemoteException
		{
			Parcel reply = call(code, null);
			try { return reply.readString(); } finally { reply.recycle(); }
		}

		/**
		 * Void calls recycle the reply at once; call has already checked its exception marker.
		 */
		@Override public void deleteAudio() throws RemoteException { call(DELETE_AUDIO, null).recycle(); }
		@Override public int flag() throws RemoteException { return callInt(FLAG); }
		@Override public int getDb() throws RemoteException { return callInt(GET_DB); }
		/**
		 * The only long result, so it reads the reply inline rather than through a helper.
		 */
		@Override public long getFileSize() throws RemoteException
		{
			Parcel reply = call(GET_FILE_SIZE, null);
			try { return reply.readLong(); } finally { reply.recycle(); }
		}
		@Override public String getPath() throws RemoteException { return callString(GET_PATH); }
		@Override public String getPathCur() throws RemoteException { return callString(GET_PATH_CUR); }
		@Override public int getRecorderTime() throws RemoteException { return callInt(GET_RECORDER_TIME); }
		@Override public int getRondomDb() throws RemoteException { return callInt(GET_RONDOM_DB); }
		@Override public int getSilentTime() throws RemoteException { return callInt(GET_SILENT_TIME); }
		@Override public int getVolume() throws RemoteException { return callInt(GET_VOLUME); }
		@Override public boolean isFile() throws RemoteException { return callInt(IS_FILE) != 0; }
		@Override public boolean isRecording() throws RemoteException { return callInt(IS_RECORDING) != 0; }
		@Override public String renameAudio() throws RemoteException { return callString(RENAME_AUDIO); }
		/**
		 * The int is boxed into the Integer argument, which call writes back out as an int.
		 */
		@Override public void setDb(int value) throws RemoteException { call(SET_DB, value).recycle(); }
		@Override public void setVolume(int value) throws RemoteException { call(SET_VOLUME, value).recycle(); }
		@Override public void stopRecord() throws RemoteException { call(STOP_RECORD, null).recycle(); }
	}
}
