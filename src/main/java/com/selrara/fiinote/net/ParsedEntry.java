/*
 * Parses a record of the form "key|version|timestamp|value" into fields, throwing when the key,
 * version, timestamp or value is empty or a number fails to parse.
 */
package com.selrara.fiinote.net;

public final class ParsedEntry
{
	public String key, value;
	public int version;
	public long timestamp;

	public ParsedEntry(String data) throws Exception
	{
		int a,b,c;
		a = data.indexOf('|');
		if(a<=0) throw new Exception();
		key = data.substring(0,a).trim();
		b = data.indexOf('|',a+1);
		if(b<=a+1) throw new Exception();
		version = Integer.parseInt(data.substring(a+1,b).trim());
		c = data.indexOf('|',b+1);
		if(c<=b+1) throw new Exception();
		timestamp = Long.parseLong(data.substring(b+1,c).trim());
		// The value keeps everything after the third pipe, so "k|2|100|a|b" gives the value "a|b".
		value = data.substring(c+1).trim();
		if(value.length()==0) throw new Exception();
	}
}
