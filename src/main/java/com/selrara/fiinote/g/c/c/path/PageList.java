/*
 * Keeps PageItems in a doubly linked list and renders them into an ElementLayer. render builds one
 * GroupElement per non-empty item. The transforms up to the item's anchor are inverted and scaled
 * by 100/scale. A JPEG named by the item timestamp is added as an ImageElement when its size
 * decodes as positive. The strokes up to the anchor are then drawn with the same matrix.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.Paints;

import java.io.File;

public final class PageList {
	
	public int count;
	public PageItem head;
	public PageItem tail;
	
	public final ElementLayer render(File fileDir,long timeStamp,int scale)
	{
		ElementLayer nel = new ElementLayer();
		
		PageItem pi=this.head;
		while(pi!=null)
		{
			if(pi.isEmpty())
			{
				pi=pi.next;
				continue;
			}

			GroupElement ge=new GroupElement();
			// scale is a percentage: 200 gives a factor of 0.5, 50 gives 2.
			float scaleFactor = 100.0f / scale;

			Matrix m=new Matrix();
			Matrix inv;

			// With no anchor only the scale applies; inv aliases m, which is not changed
			// afterwards.
			if(pi.anchor==null)
			{
				m.postScale(scaleFactor, scaleFactor);

				inv=m;
			}
			else
			{
				// Transforms from head through anchor are combined and inverted, mirroring
				// drawRange with evalDelta but with the scale applied last.
				StrokeNode tmpNode=pi.group.head;
				while(tmpNode!=null&&tmpNode!=pi.anchor)
				{
					if(tmpNode.type>=125)
						m.setConcat(m,((Transform)tmpNode.data).toMatrix());
					tmpNode=tmpNode.next;
				}
				if(pi.anchor.type>=125)
					m.setConcat(m, ((Transform)pi.anchor.data).toMatrix());

				inv=new Matrix();
				m.invert(inv);

				inv.postScale(scaleFactor, scaleFactor);
			}

			if(pi.timestamp!=0)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds=true;
				
				// The path is fileDir/timeStamp/<item timestamp>.jpg. inJustDecodeBounds reads
				// only the size, and a missing or undecodable file leaves outWidth not positive,
				// so no image is added.
				BitmapFactory.decodeFile(fileDir.getAbsolutePath()+"/"+timeStamp+"/"+pi.timestamp+".jpg", opts);

				if(opts.outWidth>0&&opts.outHeight>0){

					ImageElement ie=new ImageElement();

					ie.color= Paints.colorMid;
					ie.points=new float[4];
					ie.pointCount=4;
					ie.height=opts.outHeight;
					ie.width=opts.outWidth;
					// layer goes into orientation, and the item bounds supply the two corner
					// points.
					ie.orientation=pi.layer;
					ie.points[0]=pi.bounds.left;
					ie.points[1]=pi.bounds.top;
					ie.points[2]=pi.bounds.right;
					ie.points[3]=pi.bounds.bottom;
					ie.source=pi.timestamp+".jpg";
					ie.matrix.set(inv);

					ge.children.add(ie);
				}
			}
			
			if(pi.anchor!=null)
			{
				// evalDelta is false because inv already holds the inverted transforms.
				PageItem.drawRange(ge, inv, pi.group.head, pi.anchor,false);
			}
			
			// A single child is added directly rather than wrapped in a group; an item that yields
			// no children adds nothing.
			int s0=ge.children.size();
            if(s0!=0)
            {
                    if(s0==1) 
                            nel.add(ge.children.get(0));
                    else
                            nel.add(ge);
            }

			pi=pi.next;
		}
		return nel;
	}
	
	/**
	 * Links pi at the tail and renumbers the whole list from 1, so index is a 1-based position and
	 * each append walks every item.
	 */
	public final void append(PageItem pi)
	{
		if(this.head==null)
        {
                this.head=pi;
                this.tail=pi;
                this.count=1;
                pi.next=null;
                pi.prev=null;
                pi.index=1;
        }
        else
        {
                this.tail.next=pi;
                pi.prev=this.tail;
                pi.next=null;
                this.tail=pi;
                ++this.count;
                PageItem tmpItem=this.head;
                int c=1;
                while(tmpItem!=null)
                {
                        tmpItem.index=c;
                        ++c;
                        tmpItem=tmpItem.next;
                }
        }
	}

}
