/*
 * Parses one page record from a stream. It reads a version byte, a timestamp, a length-prefixed
 * title, creation and modification times and a flags byte, then fields present only from a given
 * version on. The stored creation time is replaced by a date built from the timestamp plus the
 * time argument in milliseconds. applyTo copies the title and both times into a NoteEntry.
 */
package com.selrara.fiinote.notefile;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public final class PageRecord {
	public long timestamp;
	public String title;
	public long created;
	public long modified;
	public boolean visible;
	public boolean locked;
	public boolean shared;
	public int colorCode;
	public String remark;
	public int pageType;
	public int layerIndex;
	public int rotation;
	public int pressure;
	public int scale;
	public boolean enabled;

	private PageRecord(long timestamp) {
		this.timestamp = timestamp;
	}

	public static PageRecord read(InputStream is, byte[] buff, int time)
			throws IOException {
		int version = is.read();
		if (version == -1)
			throw new IOException();

		if (8 != is.read(buff, 0, 8))
			throw new IOException();

		PageRecord ret = new PageRecord(CommonUtils.readLong(buff, 0));

		if (2 != is.read(buff, 0, 2))
			throw new IOException();

		short len = CommonUtils.getShort(buff, 0);
		if (len == 0)
			ret.title = null;
		else {
			// The fixed reads need buff to hold at least 8 bytes, so a new buffer is made only for
			// longer titles.
			if (8 < len)
				buff = new byte[len];
			if (len != is.read(buff, 0, len))
				throw new IOException();
			ret.title = new String(buff, 0, len, "UTF-8");
		}
		
		if (8 != is.read(buff, 0, 8))
			throw new IOException();
		// This stored value is overwritten by the computed date below.
		ret.created = CommonUtils.readLong(buff, 0);
		// the timestamp encodes the date as yyMMdd in its upper digits
		int tmpInt,tmp,month;
        Calendar c = Calendar.getInstance();
        tmpInt = (int)(ret.timestamp / 10000);
        tmp = tmpInt / 10000;
        tmpInt = tmpInt - (tmp*10000);
        month = tmpInt/100;
        c.set(Calendar.DAY_OF_MONTH, tmpInt - (month*100));
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.YEAR, tmp+2000);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        // Calendar is lenient by default, so seconds above 59 carry into minutes and hours, e.g.
        // time 3723000 gives 01:02:03.
        c.set(Calendar.SECOND,time/1000);
        c.set(Calendar.MILLISECOND,time%1000);
        ret.created=c.getTimeInMillis();
		
		if (8 != is.read(buff, 0, 8))
			throw new IOException();
		ret.modified = CommonUtils.readLong(buff, 0);
		int flag = is.read();
		if (flag == -1)
			throw new IOException();
		// visible is false when bit 0x08 is set. Bit 0x40 sets enabled only from version 4 on, and
		// earlier versions keep it true.
		ret.visible = (flag & 8) != 8;
		ret.locked = (flag & 0x10) == 16;
		ret.shared = (flag & 0x20) == 0x20;
		ret.enabled=true;
		
		// Each version adds fields in order. break optional stops after the last field that
		// version has, so later fields keep zero or null.
		optional:
		{
			if (version <= 0)
				break optional;
			
			if (4 != is.read(buff, 0, 4))
				throw new IOException();
			ret.colorCode = CommonUtils.getInt(buff, 0);

			if (version <= 1)
				break optional;
			
			int rlen = is.read();
			if (rlen == -1)
				throw new IOException();
			if (rlen == 0)
				ret.remark = null;
			else {
				if (buff.length < rlen)
					buff = new byte[rlen];
				if (rlen != is.read(buff, 0, rlen))
					throw new IOException();
				ret.remark = new String(buff, 0, rlen, "UTF-8");
			}
			
			ret.pageType = is.read();
			if (ret.pageType == -1)
				throw new IOException();
			else
				if(ret.pageType>=10||ret.pageType==4||ret.pageType==3);
				else ret.pageType = 0;

			if(version<=2)break optional;
			int tmp2=is.read();
	   	   	if (tmp2 == -1)
				throw new IOException();
			else if(tmp2>0)
				ret.layerIndex=tmp2;
			
			ret.rotation=is.read();
			if(ret.rotation==-1)throw new IOException();
			
			if(version<=3)break optional;
			ret.pressure=is.read();
			if(ret.pressure==-1)throw new IOException();
			
			ret.enabled=(flag&64)==64;
			
			if(version<=4)break optional;
			// scale is stored halved; end of stream reads -1, which doubles to -2.
			ret.scale=is.read()*2;
			if(ret.scale==-2)throw new IOException();
		}

		// an optional trailing record is read and skipped
		if (is.read() == 0) {
			if (2 != is.read(buff, 0, 2))
				throw new IOException();
			short skipLen = CommonUtils.getShort(buff, 0);
			if (skipLen != 0) {
				if (buff.length < skipLen)
					buff = new byte[skipLen];
				if (skipLen != is.read(buff, 0, skipLen))
					throw new IOException();
			}
			if (2 != is.read(buff, 0, 2))
				throw new IOException();
			if (8 != is.read(buff, 0, 8))
				throw new IOException();
			is.read();
		}

		return ret;
	}

	public final void applyTo(NoteEntry ne) {
		ne.style = this.title;
		ne.date = this.created;
		ne.missingSince = this.modified;
	}

}
