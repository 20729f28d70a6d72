/*
 * An ArrayAdapter that hands each item and drop-down view, after the superclass builds or recycles
 * it, to ViewInflater.adjustLayout along with the layout id it came from. It can also hide a row
 * icon outside a position window set through setListLimit.
 */
package com.selrara.fiinote.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.gartabex.freenote.R;

public class ListItemArrayAdapter<T> extends ArrayAdapter<T> {
/**
 * Both indices start at -1, which means no limit. The resource fields record which layout id each
 * kind of view came from, for adjustLayout.
 */
private int hideAfterIndex=-1,hideBeforeIndex=-1,itemResource,dropDownResource;
 public ListItemArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
super(context, resource, textViewResourceId, objects);
dropDownResource=itemResource=resource;
}
 public ListItemArrayAdapter(Context context, int resource, T[] objects) {
super(context, resource, objects);
dropDownResource=itemResource=resource;
}
/**
 * The lower bound is always 2. For example, setListLimit(4) shows the icon at positions 2 to 4
 * only, 0 or 1 hides it on every row, and a negative value shows it everywhere again.
 */
public final void setListLimit(int i){hideAfterIndex=i;hideBeforeIndex=2;}
@Override
public View getDropDownView(int position, View convertView, ViewGroup parent) {
	View v=super.getDropDownView(position, convertView, parent);
	ViewInflater.adjustLayout(v,dropDownResource);
	return v;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	View itemView = super.getView(position, convertView, parent);
	ViewInflater.adjustLayout(itemView,itemResource);
   View imgView = itemView.findViewById(R.id.list_item_imgview);  
    // once a limit is set, the icon shows only for positions in [hideBeforeIndex, hideAfterIndex]
    if(imgView!=null)
    imgView.setVisibility((hideAfterIndex<0||(position<=hideAfterIndex&&position>=hideBeforeIndex))?View.VISIBLE:View.GONE);	
    
	return itemView;
}

@Override
public void setDropDownViewResource(int resource) {
	super.setDropDownViewResource(resource);
	// Kept in step with the superclass so that getDropDownView passes the layout id that was
	// actually inflated.
	dropDownResource=resource;
}



}
