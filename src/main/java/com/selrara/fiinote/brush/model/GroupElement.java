/*
 * Groups child elements and may also carry a picture description: a source string, pixel size,
 * placement matrix and clip outline, taken from a TextElement met in the stream. Reading and
 * writing mirror each other. The source goes out first as a type-61 TextElement, and a shape's
 * label goes out as a type-40 element right after that shape, where read re-attaches it. Moves and
 * transforms reach every child first, while the group's matrix and clip outline change only when a
 * source is set.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.ItemRenderer;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public final class GroupElement extends Element implements ItemRenderer {
	public final LinkedList<Element> children;
	public String source;
	public int width, height;
	/**
	 * Holds the rectangle 0,0,width,height already mapped through matrix, so it is in the same
	 * coordinates as the children.
	 */
	public Path clipPath=new Path();
	
	
	private static Path scratchPath=new Path(); // for rendering
	
	public GroupElement() {
		super(60);
		children=new LinkedList<Element>();
	}

	/**
	 * Returns Integer.MAX_VALUE for types 12 and 20 whatever total is; otherwise adds the
	 * element's text or label length, e.g. total 5 plus a TextBlock holding "abc" gives 8.
	 */
	public static int charCount(Element e,int total) {
		if (e.type==12||e.type==20)
			return Integer.MAX_VALUE;
		if (e.type==40) {
			if (((TextBlock)e).text!=null)
				total+=((TextBlock)e).text.length();
		}
		else if (e instanceof PathShape&&((PathShape)e).hasLabel()) {
			total+=((PathShape)e).label.text.length();
		}
		return total;
	}
	
	/**
	 * Makes a deep copy: each child through its own create, plus new RectF, Matrix and Path
	 * objects, while the source string is shared.
	 */
	@Override
	public Element create(Context ctx,String path,String pwd) {
		GroupElement e=new GroupElement();
		for(Element ee:children) {
			e.children.add(ee.create(ctx,path,pwd));
		}
		e.bounds=new RectF(bounds);
		e.source=this.source;
		e.width=this.width;
		e.height=this.height;
		e.matrix.set(matrix);
		e.clipPath=new Path(this.clipPath);
		return e;
	}

	@Override
	public void translate(float x,float y) {
		for(Element c:children) {
			c.translate(x,y);
		}
		bounds.offset(x,y);
		if (source!=null) {
			matrix.postTranslate(x,y);
			clipPath.offset(x, y);
		}
	}

	/**
	 * Uses scaleX as a uniform scale on both axes and scaleY as a rotation in degrees about
	 * (cx,cy), then shifts by dx,dy; bounds are rebuilt from the already transformed children.
	 */
	@Override
	public void setTransform(float scaleX,float scaleY,float dx,float dy,float cx,float cy, Matrix matrixTmp) {
		for(Element c:children) {
			c.setTransform(scaleX,scaleY,dx,dy,cx,cy,matrixTmp);
		}
		recomputeBounds();
		if (source!=null) {
			matrix.postScale(scaleX, scaleX, cx, cy);
			matrix.postRotate(scaleY, cx, cy);
			matrix.postTranslate(dx, dy);
			// The clip outline already holds every earlier transform, so it gets a fresh matrix
			// for this step alone; applying the accumulated matrix would repeat earlier steps.
			matrixTmp.setScale(scaleX, scaleX,cx,cy);
			matrixTmp.postRotate(scaleY, cx, cy);
			matrixTmp.postTranslate(dx, dy);
			clipPath.transform(matrixTmp);
		}
	}
	
	/**
	 * Reads a count, then that many elements; nulls are skipped and a TextElement is held back
	 * rather than added, the last one supplying source, size and matrix. Example: a labeled shape,
	 * a type-40 TextBlock and another shape yield two children, the first labeled by that block.
	 */
	@Override
	public void read(int version,String path,String pwd,PackedReader in,int readFlag, boolean reserved1, LoadRequest w_reserved, float[]tmp,int dx,Paint.FontMetricsInt fm) throws IOException {		
		TextElement t=null;
		int count=in.readOffsetChar();
		// shape whose label may follow as the next element
		PathShape labelOwner=null;
		for(int i=0;i<count;i++) {
			Element e=(Element)readElement(version,path,pwd,in,readFlag, reserved1, w_reserved,tmp,dx,fm);
			if (e==null) continue;
			if (e instanceof TextElement) {
				t=(TextElement)e;
				continue;
			}
			boolean insert=true;
			// The element after a labeled shape decides its label: a type-40 block replaces it, or
			// clears it when its text is null, and is not kept as a child; anything else clears it
			// and is added. A TextElement in between does not end the pairing.
			if (labelOwner!=null) {
				if (e.type==40) {
					labelOwner.label=((TextBlock)e).text==null?null:(TextBlock)e;
					insert=false;
				}
				else {
					labelOwner.label=null;
				}
				labelOwner=null;
			}
			if (insert) {
				children.add(e);
				if (e instanceof PathShape&&((PathShape)e).label!=null)
					labelOwner=(PathShape)e;
			}
		}
		recomputeBounds();
		if (t!=null) {
			this.source=t.text;
			this.width=t.width;
			this.height=t.height;
			this.matrix.set(t.matrix);
			this.clipPath.rewind();
			clipPath.addRect(0, 0, this.width,this.height,Path.Direction.CCW);
			clipPath.transform(this.matrix);
		}
	}
	
	
	@Override
	public void draw3(Context ctx, BrushRegistry br,Canvas canvas,String text,String subtitle) {
		br.groupTool.drawTextWithFlag(ctx, br, canvas, this, scratchPath,1,text,subtitle,false,0,false);
	}
	
	/**
	 * Swaps, rather than copies, bounds, clip outline, size, source and matrix with dst, then
	 * hands each child of this group to the dst child at the same position; the shorter list ends
	 * the pairing.
	 */
	@Override
	public void copyFrom(Element _dst) {
		GroupElement dst=(GroupElement)_dst;
		RectF tmp1=this.bounds;
		this.bounds=dst.bounds;
		dst.bounds=tmp1;
		
		Path tmp2=this.clipPath;
		this.clipPath=dst.clipPath;
		dst.clipPath=tmp2;
		
		int tmp3=this.height;
		this.height=dst.height;
		dst.height=tmp3;
		
		int tmp5=this.width;
		this.width=dst.width;
		dst.width=tmp5;
		
		String tmp6=this.source;
		this.source=dst.source;
		dst.source=tmp6;
		
		Matrix tmp4=this.matrix;
		this.matrix=dst.matrix;
		dst.matrix=tmp4;
		
		Iterator<Element> di=dst.children.iterator();
		for(Element e:children) {
			if (!di.hasNext()) break;
			di.next().copyFrom(e);
		}		
	}

	/**
	 * The count is one for the source, one per child and one per labeled shape; a source, three
	 * children and one label give 5.
	 */
	@Override
	public void write(PackedWriter out,float[] tmp) throws IOException {
		int count = (source==null?0:1);
		// each label is written as an extra element
		for(Element e:children) {
			if (e instanceof PathShape&&((PathShape)e).hasLabel()) count++;
		}
		out.writeShort(count+children.size());
		if (source!=null) {
			TextElement e=new TextElement();
			e.text=this.source;
			e.width=this.width;
			e.height=this.height;
			e.matrix.set(this.matrix);
			out.writeShort(e.type);
			e.write(out,tmp);
		}
		for(Element e:children) {
			out.writeShort(e.type);
			e.write(out,tmp);
			if (e instanceof PathShape&&((PathShape)e).hasLabel()) {
				out.writeShort(40);
				((PathShape)e).label.write(out,tmp);
			}
		}
	}
	
	@Override
	public float[] getPoints() {
		return null;
	}
	/**
	 * Scales uniformly by max and puts the picture's top-left at the bounds' top-left. Example:
	 * width 100, height 50, max 2 and bounds at (10,20) give a clip outline from (10,20) to
	 * (210,120).
	 */
	public void setImage(String source,int width,int height,float max) {
		this.source=source;
		this.width=width;
		this.height=height;
		matrix.setScale(max, max);
		matrix.postTranslate(bounds.left, bounds.top);
		clipPath.rewind();
		clipPath.addRect(0,0,width,height,Path.Direction.CCW);
		this.clipPath.transform(matrix);
	}
	@Override
	public void applyMatrix(boolean final_,float scale,float orientation, Matrix matrix)
	{
	}
	@Override
	public boolean canHandle(NoteDocument doc)
	{
		return false;
	}

	/**
	 * Tries the first image child's file part as a path as given, then inside the attachments
	 * directory; that fallback is returned even if it does not exist.
	 */
	@Override
	public File getFile(NoteDocument doc){
		ImageElement i=findImage();
		if(((i!=null)&&(i.source!=null))){
			File file=new File(ImageElement.getFilePart(
				i.source));
			if(!file.exists()){
				file = new File(doc.getAttachmentsDir(),
					ImageElement.getFilePart(i.source));
			}
			return file;
		}
		return null;
	}
	
	
	public ImageElement findImage() {
		for(Element e:children) {
			if (e instanceof ImageElement)
				return (ImageElement)e;
		}
		return null;
	}
	
	@Override
	public void onAttach(NodeList nodes,boolean reserved2) {
		for(Element e:children) {
			e.onAttach(nodes,reserved2);
		}
	}
	/**
	 * Bounds cover the children of any type other than 20; only when all
	 * children are of type 20 do they cover those.
	 */
	public void recomputeBounds() {
		// The first loop gathers leading type-20 children until another type appears, which resets
		// the box and starts it afresh; the second loop adds only non-20 children. Example: types
		// 20,20,40,20,12 give the union of the 40 and the 12; no children give an empty box.
		this.bounds.setEmpty();
		Iterator<Element> it=children.iterator();
		while (it.hasNext()) {
			Element e=it.next();
			if (e.type!=20) {
				this.bounds.setEmpty();
				this.bounds.union(e.bounds);
				break;
			}
			this.bounds.union(e.bounds);
		}
		while (it.hasNext()) {
			Element e=it.next();
			if (e.type!=20) {
				this.bounds.union(e.bounds);
			}
		}
	}
	/**
	 * Left, top, right and bottom padding report the bounds' width, height, left and top, each 0
	 * when bounds is null.
	 */
	@Override
	public float getPaddingLeft() {
		return bounds==null?0:bounds.width();
	}
	@Override
	public float getPaddingTop() {
		return bounds==null?0:bounds.height();
	}
	@Override
	public float getPaddingRight() {
		return bounds==null?0:bounds.left;
	}
	@Override
	public float getPaddingBottom() {
		return bounds==null?0:bounds.top;
	}

	@Override
	public RectF getBounds()
	{
		return bounds;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public String getTitle()
	{
		ImageElement p= findImage();
		return p==null||p.source==null?null:ImageElement.getFilePart(p.source);
	}

	@Override
	public String getSubtitle() {
		ImageElement p= findImage();
		return p==null||p.source==null?null:ImageElement.getUrlPart(p.source);
	}
}
