/*
 * Lays out template choices as rows of cells, with builtin template rows first and then rows of
 * template files. getView builds a row of builtinColumns cells once and recycles it. bindRow fills
 * the cells for either section, hides unused ones and attaches click listeners that create a note
 * through TemplateMarket. Missing file thumbnails are queued on ThumbnailCache as
 * MarketPeriodicTask jobs.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.gartabex.freenote.R;

import java.io.File;

final class TemplateGridAdapter extends BaseAdapter {
	/**
	 * Display names for each section. File names are also used to build template and thumbnail
	 * paths.
	 */
	private CharSequence[] builtinNames, fileNames;
	/**
	 * Builtin template entries, matched to builtinNames by index.
	 */
	com.selrara.fiinote.alarm2.NoteMeta[] templates;
	private int builtinColumns, fileColumns;
	private float builtinMargin, fileMargin;
	final TemplateMarket market;
	
	public TemplateGridAdapter(TemplateMarket market, 
			CharSequence[] builtinNames, 
			CharSequence[] fileNames, 
			com.selrara.fiinote.alarm2.NoteMeta[] templates,
			int builtinColumns, 
			float builtinMargin,
			int fileColumns,
			float fileMargin)
	{
		this.market=market;
		this.fileNames = fileNames;
		this.builtinNames = builtinNames;
		this.templates = templates;
		this.builtinColumns = builtinColumns;
		this.builtinMargin = builtinMargin;
		this.fileColumns = fileColumns;
		this.fileMargin = fileMargin;
	}
	
	@Override
	public final int getCount()
	{
		// Row counts are ceiling divisions: 7 builtin names in 3 columns give (7 - 1) / 3 + 1 = 3
		// rows. An empty builtin list still gives one row, because -1 / 3 is 0 in Java, while an
		// empty file list gives none.
		int builtinRows=(builtinNames.length-1)/this.builtinColumns + 1;
		int fileRows=this.fileNames.length==0?0:((this.fileNames.length-1) / this.fileColumns + 1);
		return builtinRows + fileRows;
	}

	
	/**
	 * Fills row rowIndex of one section. It walks all builtinColumns cells because every row has
	 * that many, so fileColumns must not exceed builtinColumns. Cells past elementsPerRow or past
	 * the end of names are hidden.
	 */
	private void bindRow(
			int rowIndex,
			CharSequence[] names,
			int elementsPerRow,
			View v,
			float margin,
			float w,
			float h,
			boolean builtin,
			float margin3)
	{
		// Chooses the folder under the market's templateDir: port for builtin rows, land for file
		// rows.
		String dw=builtin?"port":"land";
		for(int j=0;j<this.builtinColumns;j++)
		{
			int curImgIndex=rowIndex * elementsPerRow + j;
			View sub= v.findViewWithTag("tpl_" + j);
			if(j < elementsPerRow && curImgIndex < names.length)
			{
				CharSequence filename=names[curImgIndex];
				ImageView img=(ImageView)v.findViewWithTag("tpl_img" + j);
				TextView text=(TextView)v.findViewWithTag("tpl_txt" + j);

				sub.setVisibility(View.VISIBLE);
				// Each cell is resized to w by h with margin on both sides. The first cell instead
				// takes margin3 on its left, which getView passes as the smaller of the two
				// section margins.
				LinearLayout.LayoutParams   llp2=new LinearLayout.LayoutParams((int)w,(int)h);
				llp2.leftMargin = llp2.rightMargin = (int)margin;
				if(j==0)
					llp2.leftMargin =(int)margin3;
				sub.setLayoutParams(llp2);
				// A builtin name with no matching template entry falls through to the file branch,
				// under the port folder.
				if(builtin&&curImgIndex<this.templates.length)
				{
					img.setBackgroundColor(this.templates[curImgIndex].bgColor);
					if(BgView.currentState.length==this.templates[curImgIndex].bgColor)
						img.setImageResource(R.drawable.rect);
					else
						img.setImageDrawable(null);
					text.setText(filename);
					
					// Listeners are replaced on each bind, so a recycled cell acts on its new
					// entry.
					sub.setOnClickListener(new BuiltinTemplateClickListener(this, curImgIndex));
				}
				else
				{
					img.setBackgroundColor(Color.WHITE);
					String path=this.market.templateDir + "/"+ dw +"/" + filename;
					// The thumbnail is expected at templateDir/dw/thumbnail/ followed by the name
					// and .jpg. When it is missing, the image is cleared and a task for the
					// template path is queued.
					File dst=new File(this.market.templateDir + "/"+dw+"/thumbnail/" + filename + ".jpg");
					if(!dst.exists())
					{
						img.setImageDrawable(null);
						ThumbnailCache.getInstance().enqueue(new MarketPeriodicTask(this.market, path));
					}
					else
						img.setImageURI(Uri.fromFile(dst));

					// The label is the text between the first and last dot, or the text before the
					// only dot. For example, 12.Lined.fnt gives Lined and Grid.fnt gives Grid.
					String fn=filename.toString();
					int idx=fn.indexOf('.');
					int idx2=fn.lastIndexOf('.');
					if(idx2 > idx)
						fn=fn.substring(idx + 1, idx2);
					else
						fn=fn.substring(0,idx);
					text.setText(fn);
					
					sub.setOnClickListener(new FileTemplateClickListener(this, path));
				}
			}
			else
				sub.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	public final Object getItem(int position)
	{
		// Items are rows, not single templates, so no item object is returned.
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	/**
	 * Builds the row once for each recycled view: builtinColumns vertical cells, each an image
	 * over a label. They are tagged tpl_j, tpl_imgj and tpl_txtj so that bindRow can find them.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			v = new LinearLayout(this.market);
			((LinearLayout)v).setOrientation(LinearLayout.HORIZONTAL);
			v.setClickable(false);
			v.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

			for(int j=0;j<this.builtinColumns;j++)
			{
				Context ctx=BgView.currentState.hasLength()?new ContextThemeWrapper(this.market, R.style.White):new ContextThemeWrapper(this.market, R.style.Black);
				LinearLayout   llp=new LinearLayout(ctx);
				llp.setOrientation(LinearLayout.VERTICAL);
				llp.setClickable(true);
				llp.setBackgroundResource(R.drawable.menu_background);
				// This size is only initial; bindRow sets each cell's final size.
				llp.setLayoutParams(new LinearLayout.LayoutParams((int)(160*AppSettings.density2),(int)(245*AppSettings.density2)));
				llp.setPadding((int)(10* AppSettings.density2),(int)(10* AppSettings.density2),(int)(10* AppSettings.density2), 0);
				llp.setTag("tpl_" + j);
				
				ImageView img=new ImageView(ctx);
				img.setBackgroundColor(Color.WHITE);
				LinearLayout.LayoutParams   llp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
				llp2.weight=1;
				img.setLayoutParams(llp2);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setTag("tpl_img" + j);
				llp.addView(img);
				
				TextView text=new TextView(ctx);
				llp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(45*AppSettings.density2));
				llp2.topMargin =(int)(5 * AppSettings.density2);
				text.setLayoutParams(llp2);
				text.getPaint().setTextSize(14 * AppSettings.density2);
				text.setTag("tpl_txt" + j);

				llp.addView(text);
				((LinearLayout)v).addView(llp);
			}
		}
		
		// Positions below builtinRows bind builtin rows at 160 by 243 units of density2. The rest
		// bind file rows at 230 by 194, with the index shifted back by builtinRows.
		int builtinRows=(builtinNames.length-1)/this.builtinColumns + 1;
		if(position<builtinRows)
			bindRow(position,builtinNames,builtinColumns,v,builtinMargin,160*AppSettings.density2,243*AppSettings.density2,true,Math.min(builtinMargin,fileMargin));
		else
			bindRow(position - builtinRows,fileNames,fileColumns,v,fileMargin,230*AppSettings.density2,194*AppSettings.density2,false,Math.min(builtinMargin,fileMargin));	
		return v;
	}


}
