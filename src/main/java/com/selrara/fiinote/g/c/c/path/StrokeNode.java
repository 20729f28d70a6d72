/*
 * One node of a stroke tree, read recursively from a stream. A leading byte of 2 starts a group: a
 * header node, a 2-byte child count and that many children linked in order. If any child has type
 * 5, the group becomes type 1 and takes over all child points as one path. Any other leading byte
 * is followed by an optional short bounds box (present for 1), the type, a payload whose class
 * depends on the type, a 2-byte origin pair and the path.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.RectF;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public class StrokeNode {

	public transient	StrokeNode prev;
	public transient	StrokeNode next;
	public RectF bounds;
	public PathData path;
	public int originX;
	public int originY;
	public int type;
	public Object data;
	/**
	 * Type 0 marks a node that drawRange skips.
	 */
	public boolean isDrawable()
	{
		return type!=0;
	}
	
	public static StrokeNode read(InputStream fis,byte buff[],boolean group) throws Exception
	{
		int levels = fis.read();
		StrokeNode ret;
		if (levels == 2) {
			// The header is read with group=true so it becomes a StrokeGroup, which the casts
			// below rely on.
			ret = StrokeNode.read(fis, buff,true);
			if(2!=fis.read(buff,0,2))throw new Exception();
			int count=CommonUtils.getUnsignedShort(buff,0);
			boolean hasPath=false;
			for(int i=0;i<count;++i)
			{
				StrokeNode stroke=StrokeNode.read(fis, buff,false);
				
				if(stroke.type==5)hasPath=true;
				
				if(((StrokeGroup)ret).head==null)
				{
					((StrokeGroup)ret).tail=((StrokeGroup)ret).head=stroke;
					((StrokeGroup)ret).count=1;
					stroke.next=null;
					stroke.prev=null;
				}
				else
				{
					((StrokeGroup)ret).tail.next=stroke;
					stroke.prev=((StrokeGroup)ret).tail;
					stroke.next=null;
					((StrokeGroup)ret).tail=stroke;
					++((StrokeGroup)ret).count;
				}
				
			}
			// The children's point chains are linked into one chain, so the group path shares
			// PathPoints with the child paths; e.g. children with 3 and 2 points give 5. Children
			// with empty paths are skipped, and data takes the first non-null child payload.
			if(hasPath)
			{
				ret.type=1;
				ret.path=new PathData();
				ret.data=null;
				
				StrokeNode tmpStroke=((StrokeGroup)ret).head;
				
				while(tmpStroke!=null)
				{
					if(tmpStroke.path!=null)
					{
						// append the child's points to the group path
						PathData dst=ret.path;
						PathData src=tmpStroke.path;
						if(src.count!=0)
						{
							if(dst.first==null)
							{
								dst.first=src.first;
								dst.last=src.last;
								dst.count=src.count;
							}
							else
							{
								dst.last.next=src.first;
								src.first.prev=dst.last;
								dst.last=src.last;
								dst.count=src.count+dst.count;
							}
						}
					}
					if(ret.data==null)ret.data=tmpStroke.data;
					tmpStroke=tmpStroke.next;
				}
			}
		} 
		else
		{
			if(group)ret=new StrokeGroup();else
			ret=new StrokeNode();
			if(levels==1)
			{
				if(8!=fis.read(buff, 0, 8))throw new Exception();
				ret.bounds=new RectF(
						CommonUtils.getShort(buff, 0),
						CommonUtils.getShort(buff,2),
						CommonUtils.getShort(buff,4),
						CommonUtils.getShort(buff,6)
				);
			}
			ret.type=fis.read();
			// A value of 0 or -1 means no payload; 1 selects the short form, so BrushInfo then
			// skips its flags byte.
			int rl=fis.read();
			if(rl>0)
			{
				switch(ret.type)
				{
				case 6:
					ret.data = PathHeader.read(fis,buff,rl==1);
					break;
				case 125:
					ret.data=RotateTransform.read(fis, buff);
					break;
				case 126:
					ret.data=ScaleTransform.read(fis, buff);
					break;
				case 127:
					ret.data=TranslateOp.read(fis, buff);
					break;
				default:
					ret.data=BrushInfo.read(fis,buff,rl==1);
				}
			}
			// Origins are unsigned, 0 to 65535.
			if(4!=fis.read(buff, 0, 4))throw new Exception();
			ret.originX=CommonUtils.getUnsignedShort(buff,0);
			ret.originY=CommonUtils.getUnsignedShort(buff,2);
			ret.path=PathData.read(fis,buff);
		}
		return ret;
	}
}
