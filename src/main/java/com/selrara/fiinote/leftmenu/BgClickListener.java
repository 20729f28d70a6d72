/*
 * Applies one preset background to the current note when its button is clicked, and keeps the open
 * menu's fill colour in step with it.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.config.NoteDocument;

/** 背景按钮监听器  */
final class BgClickListener implements View.OnClickListener 
{
	/** 对应文件 */
	private String path;
	
	/** 是否平铺 */
	private boolean tiled;
	
	/** 背景菜单 */
	final BackgroundMenu panel;
	
	public BgClickListener(BackgroundMenu a,String p,boolean t) 
	{
		this.panel = a;
		this.path=p;
		this.tiled=t;
	}
	
	@Override
	public final void onClick(View v) 
	{
		// hasLength is read before the apply so that the fill colour is copied only when the
		// state's length is nonzero and hasLength did not change during the apply.
		boolean white=BgView.currentState.hasLength();
		
		NoteDocument.applyFont(panel.note,path,0,tiled?3:4);
		
		//同步当前面板的填充颜色
		if(BgView.currentState.length!=0 && white==BgView.currentState.hasLength() &&
		   panel.note.scrollView.menuView!=null &&
		   panel.note.scrollView.menuView instanceof EdgeLineLayout) {
			((EdgeLineLayout)panel.note.scrollView.menuView).setFillColor(BgView.currentState.length);
		}
	}
}
