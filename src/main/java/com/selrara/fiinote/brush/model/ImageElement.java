/*
 * An image shape: PathShape data followed by a source string, pixel size and orientation. The
 * source may join a file path and a web address with "::", which getFilePart and getUrlPart split
 * again. canHandle and isValidIn share a cached check in checkState, so a file is examined once
 * until setSource clears the cache or reset marks it failed.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ItemRenderer;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.File;
import java.io.IOException;

public final class ImageElement extends PathShape implements ItemRenderer,Comparable {
	public String source;
	public int width, height;
	public int orientation;
	public transient boolean loaded;
	
	private transient int checkState=0; // 0-unknown 1-ok 2-error

	
	public ImageElement() {
		super();
		// Matches the stroke width 0 and style flags -1 that the four-argument constructor hands
		// to PathShape.
		this.strokeWidth=0;
		this.styleFlags=-1;
	}
	
	public ImageElement(int type,int color,float[]points,Path path) {
		super(type,color,0,-1,points,true,path,false);
	}
	
	/**
	 * The copy gets fresh point, path, bounds and matrix objects and keeps checkState, so it does
	 * not repeat the file check.
	 */
	@Override
	public Element create(Context ctx,String path,String pwd)
	{
		ImageElement shader=new ImageElement(type,color,new float[this.pointCount],new Path(this.path));
		shader.pointCount=this.pointCount;
		shader.bounds=new RectF(this.bounds);
		shader.matrix.set(this.matrix);
		shader.source=this.source;
		shader.width=this.width;
		shader.height=this.height;
		shader.orientation=this.orientation;
		shader.checkState=checkState;
		System.arraycopy(this.points, 0, shader.points, 0, this.pointCount);
		return shader;
	}

	@Override
	public void setStrokeWidth(float width)
	{
	}
	@Override
	public void read(int version,String path,String pwd,PackedReader in,int readFlag, boolean reserved1, LoadRequest w_reserved,
			float[]tmp,int dx,Paint.FontMetricsInt fm) throws IOException
	{
		super.read(version,path,pwd,in,readFlag, reserved1, w_reserved,tmp,dx,fm);		
		this.source=in.readShortString();
		this.width=in.readOffsetChar();
		this.height=in.readOffsetChar();
		this.orientation=in.readOffsetChar();
				
	}

	@Override
	public void draw3(Context ctx, BrushRegistry br, Canvas canvas,String text,String subtitle) {
		br.freehandTool.drawTextWithFlag(ctx, br, canvas, this, null,1,text,subtitle,false,0,false);
	}

	/**
	 * After the PathShape swap, also swaps checkState so each check result stays with its source.
	 */
	@Override
	public void copyFrom(Element _dst) {
		super.copyFrom(_dst);
		ImageElement dst=(ImageElement)_dst;
		int tmp1=this.checkState;
		this.checkState=dst.checkState;
		dst.checkState=tmp1;
		tmp1=this.orientation;
		this.orientation=dst.orientation;
		dst.orientation=tmp1;
		tmp1=this.height;
		this.height=dst.height;
		dst.height=tmp1;
		tmp1=this.width;
		this.width=dst.width;
		dst.width=tmp1;
		String tmp2=this.source;
		this.source=dst.source;
		dst.source=tmp2;
	}

	@Override
	public void write(PackedWriter out,float[] tmp) throws IOException
	{
		super.write(out,tmp);
		out.writeShortString(this.source);
		out.writeShort(this.width);
		out.writeShort(this.height);
		out.writeShort(this.orientation);
	}
	
	public void setSource(String source,String webSourceFile) {
		this.checkState=0;
		this.source=source;
		if (webSourceFile!=null
				&&(webSourceFile.toLowerCase().startsWith("http://")||webSourceFile.toLowerCase().startsWith("https://"))) {
			this.source+="::"+webSourceFile;
		}
	}

	
	/**
	 * Example: "pic.jpg::x" gives toFilePath("pic.jpg"); a source without "::" comes back
	 * unchanged, and one starting with "::" gives an empty string.
	 */
	public static String getFilePart(String source)
	{
		int ch=source.indexOf("::");
		if (ch==-1) {
			return source;
		}
		else {
			if (ch==0)
				return "";
		}
		return CommonUtils.toFilePath(source.substring(0,ch));
	}
	/**
	 * Returns the text after the first "::", e.g. "pic.jpg::x" gives "x" and "pic.jpg::" gives
	 * null.
	 */
	public static String getUrlPart(String source)
	{
		int ch=source.indexOf("::");
		// No URL when there is no separator or nothing after it.
		if(ch==-1||ch==(source.length()-2))
			return null;
		return source.substring(ch+2);
	}

	/**
	 * A null source gives null; otherwise the path as given is tried first and the file inside dir
	 * is returned without checking it exists.
	 */
	private File resolveFile(String dir)
	{
		File file;
		if (this.source==null) file=null;
		else{
			file=new File(getFilePart(this.source));
			if (!file.exists()) file=new File(dir,getFilePart(this.source));
		}
		return file;
	}

	/**
	 * Passes only for a file whose name ends in ".jpg" and that CommonUtils.isGifFile accepts;
	 * either outcome is cached.
	 */
	@Override
	public boolean canHandle(NoteDocument doc)
	{
		if (checkState==0) {
			File file=getFile(doc);
			if (file!=null&&file.getName().endsWith(".jpg")&&CommonUtils.isGifFile(file)) {
				checkState=1;
				return true;
			}
			checkState=2;
			return false;
		}
		else if (checkState==1) return true;
		else return false;
	}
	
	/**
	 * Works like canHandle with a caller-given directory and the same cache, so whichever runs
	 * first decides for both.
	 */
	public boolean isValidIn(String dir)
	{
		if (checkState==0) {
			File file=resolveFile(dir);
			if (file!=null&&file.getName().endsWith(".jpg")&&CommonUtils.isGifFile(file)) {
				checkState=1;
				return true;
			}
			checkState=2;
			return false;
		}
		else if (checkState==1) return true;
		else return false;
	}

	public boolean isCached() {
		return source!=null&&width!=0&&height!=0&&CommonUtils.isHtmlFile(getFilePart(source));
	}


	@Override
	public final File getFile(NoteDocument doc){return resolveFile(doc.getAttachmentsDir());}

	/**
	 * Needs a source and nonzero size; an HTML file part counts as video, a ".jpg" does not, and
	 * anything else depends on its MIME type starting with "video".
	 */
	public boolean isVideo()
	{
		if(source==null||width==0||height==0) return false;
		String s=getFilePart(source);
		if (CommonUtils.isHtmlFile(s)) return true;
		if (s.endsWith(".jpg")) return false;
		String t=CommonUtils.getMimeType(s);
		if(t==null||!t.startsWith("video")) return false;
		else return true;
	}

	/**
	 * Orders by top, then left, each difference truncated to int; tops 10.7 and 10.2 give 0, so
	 * the lefts decide.
	 */
	@Override
	public int compareTo(Object arg0)
	{
		ImageElement other=(ImageElement)arg0;
		int i=(int)(this.bounds.top-other.bounds.top);
		if (i==0) i=(int) (this.bounds.left-other.bounds.left);
		return i;
	}

	@Override
	public float getPaddingLeft()
	{
		return bounds==null?0:bounds.width();
	}

	@Override
	public float getPaddingTop()
	{
		return bounds==null?0:bounds.height();
	}

	@Override
	public float getPaddingRight()
	{
		return bounds==null?0:bounds.left;
	}

	@Override
	public float getPaddingBottom()
	{
		return bounds==null?0:bounds.top;
	}

	@Override
	public RectF getBounds()
	{
		return bounds;
	}

	/**
	 * Marks the check failed without looking at the file, so canHandle and isValidIn return false
	 * until setSource.
	 */
	@Override
	public void reset()
	{
		this.checkState=2;
	}

	@Override
	public String getTitle()
	{
		return source==null?null:getFilePart(source);
	}

	@Override
	public String getSubtitle()
	{
		return source==null?null:
			getUrlPart(source);
	}
}
