/*
 * SyncCheck that takes a snapshot of a token and ten counters from SyncState. isBlocked reports
 * true once any of them differs, once the expiry token is cleared, or once the optional parent
 * check blocks.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncCheck;

final class ChangeChecker implements SyncCheck
{
	final SyncCheck parent;
	
	final String key;
	final long sizeA,sizeB,timeA,sizeC,sizeD,timeB,countA,countB,countC,countD;

	
	/**
	 * The arguments fill the ten long fields in order. isBlocked pairs each field with a SyncState
	 * field by position, so the names on the two sides do not match.
	 */
	ChangeChecker(SyncCheck parent,String key,
			long cpA,long cpB,long cpC,
			long cnA,long cnB,long cnC,
			long ckA,long ckB,long ckC,
			long ckD)
	{
		this.parent=parent;
		this.key=key;
		this.sizeA=cpA;
		this.sizeB=cpB;
		this.timeA=cpC;
		this.sizeC=cnA;
		this.sizeD=cnB;
		this.timeB=cnC;
		this.countA=ckA;
		this.countB=ckB;
		this.countC=ckC;
		this.countD=ckD;
	}
	
	@Override
	public final boolean isBlocked()
	{
		boolean blocked=parent!=null && parent.isBlocked();
		if(blocked) return true;
		SyncState s=SyncState.getInstance();
		// With no sync state at all, the check reports blocked.
		if(s==null) return true;
		// The key is compared by reference, so a new token string with the same text still counts
		// as a change.
		synchronized(s.lock)
		{
			// Blocked as soon as the sync state differs from the captured snapshot
			boolean notChanged = (key == s.token 
				&& s.expiryToken != null 
				&& sizeA == s.usedBytes
				&& sizeB == s.uploadBytes
				&& timeA == s.folderCount
				&& sizeC == s.lastPullTime
				&& sizeD == s.baseRevision
				&& timeB == s.mergeCount
				&& countA == s.retryCount
				&& countB == s.totalBytes
				&& countC == s.nextSyncTime
				&& countD == s.conflictCount);
			return !notChanged;
		}
	}
}
