/*
 * Encodes a cell list as a string with one byte per cell.
 */
package com.selrara.fiinote.android;

import java.util.List;

public final class PatternConverter 
{
	public static String toPatternString(List<PatternCell> patternCells)
	{
		String str;
		if(patternCells==null)
			str="";
		else
		{
			int l=patternCells.size();
			byte[] bs=new byte[l];
			for(int i=0;i<l;i++)
			{
				PatternCell c=patternCells.get(i);
				// Each byte is index*3+value, so index 2 with value 1 gives byte 7.
				bs[i]=(byte)(c.index*3+c.value);
			}
			// Decodes the bytes with the platform default charset. A null list or an empty list
			// both give an empty string.
			str= new String(bs);
		}
		return str;
	}
}
