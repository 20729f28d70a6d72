package com.selrara.fanli;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.channels.FileLock;

public final class RebateCache2 {
	private byte[] cache;
	public static RebateCache2 INSTANCE=new RebateCache2();
	/**
	 * Plan 1 never matches. Plan 3 matches three fixed scid values or one rid. Any other plan
	 * checks a different rid/scid pair.
	 */
	public static boolean matchesPlan(int plan,long rid,long scid){
		return plan==1?false:((plan==3)?(scid==16539||scid==16540||scid==16541||rid==5839):(rid==13765||scid==13302));
	}
	// The data file holds a count followed by (id, name) pairs; if it cannot be read it is fetched in the background.
	public synchronized String lookupName(long rid,long scid){
		String name="";
		// After one failure, lookups stop touching the file for the life of this instance.
		if(failed){
			return name;
		}
		try{
			if(cache==null){
				// The file is read once and kept; later calls parse the cached bytes.
				cache=CommonUtils.readAll((InputStream)new FileInputStream(PathUtils.getNotesPath()+"fanli/pdd.c2"), (FileLock)null);
			}
			// A single 8-byte scratch buffer is shared by the short and long reads.
			byte[] buffer=new byte[8];
			ByteArrayInputStream bais=new ByteArrayInputStream(cache);
			int count=CommonUtils.readShort(bais, buffer);
			for(int i=0;i<count;i++){
				long id=CommonUtils.readLong(bais, buffer);
				name=CommonUtils.readShortString(bais);
				if(id==rid||id==scid){
					return name;
				}
			}
		}catch(Exception e){
			// The guard makes sure only one download thread is ever started.
			if(!failed){
				failed=true;
				File dir=new File(PathUtils.getNotesPath()+"fanli/");
				dir.mkdirs();
				new PddDownloadThread(this, dir).start();
			}
		}
		return "";
	}
	boolean failed;

	// The names file has been fetched again: the next lookup reads it afresh.
	synchronized void onDownloadComplete(){
		cache=null;
		failed=false;
	}
}
