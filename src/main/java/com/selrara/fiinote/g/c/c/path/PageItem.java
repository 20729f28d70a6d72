/*
 * Holds one positioned item (a bounds box, a timestamp, a layer and a tree of stroke nodes) read
 * from a stream, and turns stroke trees into drawable elements. read picks one of several record
 * layouts by its leading byte, and only the tree-bearing layout sets group from StrokeNode.read
 * and anchor to the group's tail. drawRange walks sibling nodes from first through last. For each
 * node, drawNode recurses into groups, multiplies transform nodes into the shared Matrix in place,
 * or maps the node type to a stroke class that adds a shape to the GroupElement.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public final class PageItem {
	
	public long timestamp;
	public RectF bounds;
	public StrokeGroup group;
	public int layer;
	public StrokeNode anchor=null;
	public transient PageItem next;
	public transient PageItem prev;
	public transient int index;

	private PageItem()
	{
		
	}

	private PageItem(long stamp,int layer,RectF box)
	{
		timestamp=stamp;
		this.bounds=box;
		this.layer=layer;
		group=new StrokeGroup();
	}
	
	public static PageItem read(InputStream is,byte[] buf) throws Exception
	{
		// A leading value of 0 or below takes the int-bounds layout, and this includes -1 at end
		// of stream. Values 1 and 2 read short bounds, and 3 and up read a stroke tree.
		int shapeType = is.read();
		PageItem ret;
		if(shapeType<3)
		{
			if(shapeType<=0)
			{
				RectF r=new RectF();
				// Each edge here is a 4-byte int, so the four edges take two 8-byte blocks.
				if(8!=is.read(buf,0,8))throw new Exception();
				
				r.left=CommonUtils.getInt(buf,0);
				r.top=CommonUtils.getInt(buf,4);
				
				if(8!=is.read(buf,0,8))throw new Exception();

				r.right=CommonUtils.getInt(buf,0);
				r.bottom=CommonUtils.getInt(buf,4);
				
				// The third block is the timestamp; this layout has no layer, so it is 0.
				if(8!=is.read(buf,0,8))throw new Exception();
				ret=new PageItem(CommonUtils.readLong(buf,0),0,r);
			}
			else
			{
				RectF r=new RectF();
				if(8!=is.read(buf,0,8))throw new Exception();
				
				r.left=CommonUtils.getShort(buf,0);
				r.top=CommonUtils.getShort(buf,2);
				r.right=CommonUtils.getShort(buf,4);
				r.bottom=CommonUtils.getShort(buf,6);

				// Only type 2 carries an extra layer byte; type 1 uses layer 0.
				int l=shapeType>1?is.read():0;

				if(8!=is.read(buf,0,8))throw new Exception();
				ret=new PageItem(CommonUtils.readLong(buf,0),l,r);
			}
		}
		else
		{
			ret=new PageItem();
			
			// Only type 4 carries a bounds block; type 3 and types above 4 leave bounds null, and
			// isEmpty then judges the item by its anchor.
			if(shapeType==4)
			{
				if(8!=is.read(buf,0,8))throw new Exception();

				ret.bounds=new RectF(
						CommonUtils.getShort(buf, 0),
						CommonUtils.getShort(buf, 2),
						CommonUtils.getShort(buf, 4),
						CommonUtils.getShort(buf, 6)
				);
			}

			if(8!=is.read(buf,0,8))throw new Exception();
			
			ret.timestamp=CommonUtils.readLong(buf,0);
			// The stored byte is tripled, e.g. byte 2 gives layer 6.
			ret.layer=is.read()*3;
			
			ret.group=(StrokeGroup) StrokeNode.read(is, buf, false);

			// Replacing a null result keeps group non-null for render.
			if(ret.group==null)ret.group=new StrokeGroup();

			// anchor marks the last node render draws; an empty group has no tail, so anchor stays
			// null.
			ret.anchor=ret.group.tail;
		}
		return ret;
	}

	/**
	 * Draws one node with m. Group nodes (type 30) recurse with delta evaluation. Transform nodes
	 * (125 and up) are multiplied into m itself, so every later node drawn with the same matrix
	 * inherits them. Other nodes become a stroke only for type 6 or a path of at least two points.
	 */
	private static void drawNode(GroupElement ge,Matrix m,StrokeNode sn)
	{
		if(sn.type==30)
			drawRange(ge, m, ((StrokeGroup)sn).head, ((StrokeGroup)sn).tail, true);else
		// types from 125 up are transforms
		if(sn.type>=125)
		{
			m.setConcat(m,((Transform)sn.data).toMatrix());
		}
		else if(sn.type==6||(sn.path!=null&&sn.path.count>1))
		{
			StrokeBase sb;
			boolean styled=true;
			// Types 1 and 9 share DotStroke.
			switch(sn.type)
			{
				case 1:
					sb=new DotStroke();
				break;
				case 2:
					sb=new LineStroke();
				break;
				case 3:
					sb=new StrokePath();
				break;
				case 4:
					sb=new PenStroke();
				break;
				case 5:
					sb=new SolidPath();
				break;
				case 6:
					sb=new TransformedPath();
				break;
				case 7:
					sb=new TextStroke();
				break;
				case 8:
					sb=new RectStroke();
				break;
				case 9:
					sb=new DotStroke();
				break;
				case 10:
					sb=new GlyphShape();
				break;
				case 20:
					sb=new ImageStroke();
				break;
				default:
					// unknown types are drawn with the default style
					sb=new RectStroke();
					styled=false;
            }
			// Without style data the stroke keeps the StrokeBase defaults: color 0xffff0000, width
			// 0, opacity 15.
			if(styled&&sn.data!=null)
			{
				sb.copyStyle(sn.data);
			}
			sb.draw(ge, m, sn.path);
		}
	}
	
	/**
	 * Draws nodes from first through last, following next links; a null last draws to the end of
	 * the chain. With evalDelta, the product of every transform in the range is inverted and
	 * applied after m, so once the range's transforms have been applied in turn the matrix is back
	 * to m. For example, with one translate by (10,0), nodes before it are drawn shifted by
	 * (-10,0) in local coordinates and nodes after it with m alone.
	 */
	public static void drawRange(GroupElement ge,Matrix m,StrokeNode first,StrokeNode last,boolean evalDelta)
	{
		if(evalDelta&&first!=null)
		{
			boolean needInv=false;
			Matrix delta = new Matrix();
			StrokeNode tmpNode=first;
			while(tmpNode!=null&&tmpNode!=last)
			{
				if(tmpNode.type>=125)
				{
					needInv=true;
					delta.setConcat(delta,((Transform)tmpNode.data).toMatrix());
				}
				tmpNode=tmpNode.next;
			}
			if(last!=null&&last.type>=125)
			{
				delta.setConcat(delta,((Transform)last.data).toMatrix());
				needInv=true;
			}
			Matrix m2;
			if(needInv)
			{
				m2=new Matrix();
				// Matrix.invert returns false for a singular matrix and leaves m2 as the identity,
				// so the range then draws as if no delta were applied.
				delta.invert(m2);
			}
			else m2=null;
			if(m2!=null)
			{
				// Working on a copy keeps the caller's matrix unchanged here; without evalDelta,
				// transform nodes modify the caller's matrix directly.
				Matrix m3=new Matrix(m);
				m3.setConcat(m3,m2);
				m=m3;
			}
		}
		

		StrokeNode tmpNode=first;
		while(tmpNode!=null&&tmpNode!=last)
		{
			if(tmpNode.isDrawable())
				drawNode(ge, m, tmpNode);
			tmpNode=tmpNode.next;
		}
		// The loop stops before last, so last is drawn separately.
		if(last!=null&&last.isDrawable())	
			drawNode(ge, m, last);
	}
	
	/**
	 * Empty means no bounds box and no anchor with bounds; render skips such items.
	 */
	public final boolean isEmpty()
	{
		return bounds==null&&(anchor==null||anchor.bounds==null);
	}
}
