/*
 * Builds the background panel of the side menu: it wires the preset background buttons and the
 * gallery, camera, file and no-image buttons to their listeners, then fills the stretch/tile
 * spinner from the current page. Every listener keeps a reference to this panel, and several read
 * its scroller and typeSpinner, so both fields must be assigned here before any click or selection
 * can arrive.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.ScrollView;
import android.widget.Spinner;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.gartabex.freenote.R;

/** 背景-工具栏 */
public final class BackgroundMenu 
{
	/** 主窗体 */
	final FiiNote note;
	
	/** 滚动视图 */
	ScrollView scroller;	
	
	/** 类型 */
	Spinner typeSpinner;	
	
	public BackgroundMenu(FiiNote n) 
	{
		this.note = n;
		
		// Kept so that BgTypeSelectedListener can scroll the panel when the fill type changes.
		this.scroller=(ScrollView)this.note.findViewById(R.id.imgScroller);
		
		// Each preset button passes a fixed path and a tile flag; tiled presets apply type 3 and
		// the others apply type 4.
		this.note.findViewById(R.id.bg_pic).setOnClickListener(new BgClickListener(this,"/1",false));
		this.note.findViewById(R.id.bg_paper).setOnClickListener(new BgClickListener(this,"/2",false));
		this.note.findViewById(R.id.bg_t1_r).setOnClickListener(new BgClickListener(this,"/3",true));
		this.note.findViewById(R.id.bg_t2_r).setOnClickListener(new BgClickListener(this,"/4",true));
		this.note.findViewById(R.id.bg_t3_r).setOnClickListener(new BgClickListener(this,"/5",true));
		this.note.findViewById(R.id.bg_t4_r).setOnClickListener(new BgClickListener(this,"/6",true));
		this.note.findViewById(R.id.bg_blue).setOnClickListener(new BgClickListener(this,"/7",false));
		this.note.findViewById(R.id.bg_green).setOnClickListener(new BgClickListener(this,"/a",false));

		// These four listeners read typeSpinner when clicked, so they use whichever entry is
		// selected at that moment.
		this.note.findViewById(R.id.gallery).setOnClickListener(new GalleryClickListener2(this,note));
		this.note.findViewById(R.id.camera).setOnClickListener(new CameraClickListener(this,note));
		this.note.findViewById(R.id.file).setOnClickListener(new FileClickListener(this,note));
		this.note.findViewById(R.id.no_image).setOnClickListener(new NoImageClickListener2(this,note));
		
		//应用下拉
		String[] ids = new String[] {note.getString(R.string.stretch),note.getString(R.string.tile)};
		this.typeSpinner=(Spinner) note.findViewById(R.id.bgtype);
		ListItemArrayAdapter<String> list = new ListItemArrayAdapter<String>(this.typeSpinner.getContext(),R.layout.spinner_list_item,android.R.id.text1, ids);
		this.typeSpinner.setAdapter(list);
		int bgtype = AppSettings.currentPage.getBackgroundType();
		// Stretch is entry 0 and tile is entry 1, so a page type of 4 selects 0 and any other
		// value selects 1.
		this.typeSpinner.setSelection(bgtype==4?0:1);
		this.typeSpinner.setOnItemSelectedListener(new BgTypeSelectedListener(this,note));
	}
}
