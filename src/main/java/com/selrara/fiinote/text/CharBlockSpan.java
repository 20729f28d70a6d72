/*
 * Style value holding an integer code and an optional char array, stored as a short length
 * followed by the chars. copy hands the same array to the new instance rather than cloning it.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class CharBlockSpan implements SerializableStyle {
	public int type;
	
	private CharBlockSpan(final int type,final char[] chars){
		this.chars=chars;
		this.type=type;
	}
	protected CharBlockSpan(int type){
		this.type=type;
	}
	
	@Override
	public final int getTypeId(){
        return 33;
    }
	@Override
	public final SerializableStyle copy(){
		return new CharBlockSpan(type,chars);
	}

	@Override
	public final int getCode() {
		return type;
	}
	
	public char[] chars;
	@Override
	public final int read(String path,String relpath, int version, boolean alpha, PackedReader rd,LoadRequest ex, int[] isi)
			throws IOException {
		// Returns the units consumed, which is the length plus one: length 5 reads 5 chars and
		// returns 6, and a zero length leaves chars null and returns 1.
		int c=rd.readOffsetChar();
		if(c<=0){
			chars=null;
		}else{
			chars=new char[c];
			if(chars.length != rd.read(chars))
				throw new IOException();
		}
		c++;
		return c;
	}

	@Override
	public final void write(PackedWriter wr) throws IOException {
		// Null and empty arrays are both written as length 0, so both read back as null.
		if(chars==null||chars.length==0){
			wr.writeShort(0);
		}else{
			wr.writeShort(chars.length);
			wr.write(chars);
		}
	}
}
