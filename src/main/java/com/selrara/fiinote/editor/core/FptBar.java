/*
 * Drives the presentation bar, a row of numbered badges with one per entry in the current
 * document's style list. Each entry either opens another note by its label or animates the
 * editor's scroller onto the entry's bounds. Badge taps, playNext and playPrevious all go through
 * selectPage and setSelectedIndex, while the delayed message 1 on handler re-enters playNext for
 * timed play. Views are inflated lazily by initViews, so show or reset must run before anything
 * touches the buttons, and badge views are pooled across rebuilds.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.util.LinkedList;

/**
 * 放映模式控制条，管理标序点按钮的创建、放映切换、自动播放调度等。
 */
public final class FptBar {
	final Editor editView;

	ImageView showButton;
	private View promptView;
	private LinearLayout numbersLayout;
	private ImageView playButton;
	ImageView closeButton;
	private ImageView manualButton;
	public String returnFile;
	View bar;

	/**
	 * True while the 70 ms hide animation runs; isVisible reports false during it and
	 * HideAnimationListener clears it.
	 */
	boolean animating;
	/**
	 * Set by the first close tap; while set, the next close tap hides the bar, showIfHidden does
	 * nothing and getVisibleHeight subtracts the bar's height.
	 */
	public boolean collapsed;
	final FiiNoteBase activity;
	public boolean showing=true;
	private IndexBadgeView[] numberButtons;
	/**
	 * Delivers message 1, the only message used here, to AutoPlayHandler, which advances to the
	 * next entry.
	 */
	Handler handler=new AutoPlayHandler(this);

	/**
	 * Badges removed by rebuildNumbers wait here and are reused last-in first-out, keeping their
	 * listener and background.
	 */
	private LinkedList<IndexBadgeView> recycledButtons=new LinkedList<IndexBadgeView>();
	/**
	 * One listener shared by every badge; it reads the index stored in the badge that was tapped.
	 */
	private View.OnClickListener numberClickListener=new NumberClickListener(this);
	/**
	 * 标序点index
	 */
	public int selectedIndex=-1;

	public FptBar(EditorHost h,Editor a)
	{
		// activity is null when the host is not a FiiNoteBase.
		activity = h instanceof FiiNoteBase ? (FiiNoteBase)h : null;
		this.editView=a;
	}

	/**
	 * 根据文档尺寸、显示区域及字号计算最优缩放比例。
	 */
	private float computeScale(int vw,int vh)
	{
		final float fl =  Math.max(editView.renderer.getContentWidth(), activity.fontLevel);
		Layout h = editView.getLayout();
		// Height: when the document's view mode differs from its saved mode and the layout is not
		// fixed, only the text layout height counts; otherwise it is the larger of rendered
		// content and layout height. A missing layout counts as 10 density units.
		final float vl = AppSettings.currentDocument != null && AppSettings.currentDocument.viewMode != AppSettings.currentDocument.savedViewMode && !AppSettings.currentDocument.fixedLayout ? (h == null ? (10*AppSettings.density):h.getHeight()):Math.max(editView.renderer.getContentHeight(), h == null ? (10*AppSettings.density):h.getHeight());

		// The result is min(vh/vl, vw/fl), so the content fits both ways; e.g. vw 1000, vh 1600,
		// fl 2000, vl 2000 give 0.8 and 0.5, so 0.5 is returned.
		float scale = vh / vl;
		float min = vw / fl;
		// The negated test also picks min when scale is NaN.
		if(!(scale < min))scale = min;
		return scale;
	}

	/**
	 * 从回收池获取或新建标序按钮视图。
	 */
	private IndexBadgeView createNumberButton(LinearLayout parent,int index)
	{
		IndexBadgeView iv;
		if(recycledButtons.isEmpty())
		{
			iv=new IndexBadgeView(activity);
			// New badges are 40 by 50 units scaled by density2, vertically centred, and get the
			// shared click listener once.
			iv.setLayoutParams(new LinearLayout.LayoutParams((int)(40*AppSettings.density2),(int)(50*AppSettings.density2)));
			LinearLayout.LayoutParams lp=(android.widget.LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.gravity=Gravity.CENTER_VERTICAL;
			iv.setLayoutParams(lp);
			iv.setBackgroundResource(R.drawable.fpt_background);
			iv.setOnClickListener(numberClickListener);
		}else
		{
			iv=recycledButtons.removeLast();
		}
		// Reused badges still carry their old index and selection, so both are reset on every
		// call.
		iv.setIndex(index);
		parent.addView(iv);
		iv.setSelected(false);
		return iv;
	}

	/**
	 * 切换到第index个页面，缩放到该区域。
	 */
	final void selectPage(int index)
	{
		if(index==-1)
		{
			// Index -1 comes from the last badge when the last entry has a label: it selects that
			// entry and opens the labelled note, with no zoom.
			if(AppSettings.currentDocument.document.style.count>0)
			{
				setSelectedIndex(AppSettings.currentDocument.document.style.count-1);
				String p=AppSettings.currentDocument.document.style.items[AppSettings.currentDocument.document.style.count-1].label;
				if(p!=null)
				{
					if(activity instanceof FiiNote)
						((FiiNote)activity).openNote(p, false,false);
				}
			}
		}else
		{
			// The index is stored even when it is past the entry count, in which case nothing else
			// happens.
			setSelectedIndex(index);
			if(index<AppSettings.currentDocument.document.style.count)
			{
				// A labelled entry opens the note named by its label; an unlabelled one is zoomed
				// onto over 1000 ms and re-arms the timer.
				String p=AppSettings.currentDocument.document.style.items[index].label;
				if(p!=null)
				{
					if(activity instanceof FiiNote)
						((FiiNote)activity).openNote(p, false,false);
				}else
				{
					zoomToRect(AppSettings.currentDocument.document.style.items[index].bounds,AppSettings.currentDocument.getFontScale(activity.fontLevel),1000);
					scheduleAutoPlay();
				}
			}
		}
	}

	/**
	 * 初始化放映面板视图，只创建一次。
	 */
	private void initViews()
	{
		// Inflation happens once; later calls reuse the views found here.
		if(bar==null)
		{
			ViewInflater.inflate((ViewStub)activity.findViewById(R.id.fpt_bar_stub), R.layout.fpt_bar);
			bar=activity.findViewById(R.id.fpt_bar);
			promptView=activity.findViewById(R.id.fpt_prompt);
			numbersLayout=(LinearLayout)activity.findViewById(R.id.fpt_numbers);

			showButton=(ImageView)activity.findViewById(R.id.fpt_showfpt);
			showButton.setOnClickListener(new ShowToggleListener(this));
			showButton.setSelected(showing);

			playButton=(ImageView)activity.findViewById(R.id.fpt_play);
			if(!(activity instanceof FiiNote))playButton.setVisibility(View.GONE);
			playButton.setOnClickListener(new PlayClickListener(this));

			closeButton=(ImageView)activity.findViewById(R.id.fpt_close);
			closeButton.setOnClickListener(new CloseClickListener(this));

			manualButton=(ImageView)activity.findViewById(R.id.fpt_manual);
			manualButton.setOnClickListener(new ManualClickListener(this));
		}
	}

	/**
	 * 根据设置安排自动翻页（延时 timeouts[间隔设置] 毫秒）。
	 */
	private void scheduleAutoPlay()
	{
		// Interval 0 or manual mode means no timed play. Removing message 1 first keeps at most
		// one advance pending, so repeated calls restart the countdown instead of stacking.
		if(!AppSettings.getInstance(activity).fptManualMode && AppSettings.getInstance(activity).fptInterval!=0){
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, AppSettings.timeouts[AppSettings.getInstance(activity).fptInterval]);
		}
	}

	/**
	 * Key navigation: true starts auto play from the current point, false stops it before the
	 * point is changed by hand.
	 */
	final void step(boolean auto)
	{
		if(auto)
			scheduleAutoPlay();
		else
			handler.removeMessages(1);
	}

	void goBack()
	{
		// 返回原文档，或显示整页
		if(returnFile!=null && !returnFile.equals(AppSettings.currentDocument.noteName))
		{
			if(activity instanceof FiiNote)
				((FiiNote)activity).openNote(returnFile, false,false);
		}else
		{
			activity.moveCursor(6, false);
			setSelectedIndex(-1);
			zoomToFit();
		}
	}

	/**
	 * 将文档缩放到适合画布大小，适用标序点与整页视图切换。
	 */
	private void zoomToFit()
	{
		float scale=computeFitZoom();
		// The scroller moves from the current scroll (in zoomed units) by minus that scroll, so
		// the page ends at the origin, and changes zoom by the difference; differences of 0.01 or
		// less skip the animation.
		if(Math.abs(scale-editView.zoom)>0.01)
		{
			editView.mScroller.startAnimation(editView.getScrollX()*editView.zoom, editView.getScrollY()*editView.zoom, editView.zoom,-editView.getScrollX()*editView.zoom,-editView.getScrollY()*editView.zoom, scale-editView.zoom,1000);
		}
		editView.invalidate();
		// When selectedIndex is -1, the timed advance armed here goes to entry 0.
		scheduleAutoPlay();
	}

	/**
	 * 计算放映时使文档内容适合显示区域的缩放比例。
	 */
	public final float getFitScale(NoteDocument doc,float Z)
	{
		int vh=getVisibleHeight();
		// Usable width is the screen width minus a 14-unit margin on each side.
		int vw=AppSettings.screenWidth-(int)(14*AppSettings.density)*2;
		float a,c;
		if(activity==null || doc==null){
			a=0;
		}else{
			float d=doc.getFontScale(activity.fontLevel);
			float margin=AppSettings.density*doc.getTopMargin();
			float right=doc.document.right;
			// A right edge of -Float.MAX_VALUE marks no content; using -margin makes only
			// style.maxRight plus margin count.
			if(right==-Float.MAX_VALUE)
				right=-margin;
			a = ((right < doc.document.style.maxRight ? doc.document.style.maxRight : right) + margin)*d;
		}
		// The width is floored at fontLevel, as in computeScale.
		c = Math.max(a, activity.fontLevel);
		
		if(activity==null || doc==null){
			a=0;
		}else{
			float d=doc.getFontScale(activity.fontLevel);
			// An unset bottom counts as 0; the larger of it and style.maxBottom, times the font
			// factor, is then floored at Z.
			float bottom=doc.document.bottom == -Float.MAX_VALUE ? 0 : doc.document.bottom;
			if(bottom < doc.document.style.maxBottom)
				bottom = doc.document.style.maxBottom;
			a = bottom*d;
		}

		float b=Z;
		a = Math.max(a, b);

		// Example: vh 1600, height 3200, vw 900, width 1200 give 0.5 and 0.75, so 0.5 is returned.
		float scale=vh/a;
		float scale2=vw/c;
		if(!(scale<scale2))
			scale=scale2;
		return scale;
	}
	
	public final void animateTo(float cx,float cy,float scale_d,int duration)
	{
 
		// Centres document point (cx, cy), scaled by scale_d, in the viewport. The target zoom is
		// 1, or computeScale's fit when editMode is 6; half the viewport (fontLevel wide,
		// displayHeight tall) over that zoom is subtracted so the point lands mid-screen.
		float scale =1;
		if(activity.editMode==6)
		{
			scale=computeScale(activity.fontLevel, activity.displayHeight);
		}
		cx= cx*scale_d+AppSettings.currentDocument.getTopMargin()*AppSettings.density*scale_d-activity.fontLevel/2/scale;
		cy=cy*scale_d-activity.displayHeight/2   /scale;
		// Passes the current position and zoom, then the change needed to reach cx*scale, cy*scale
		// and scale, over duration.
		editView.mScroller.startAnimation(editView.getScrollX()*editView.zoom, editView.getScrollY()*editView.zoom, editView.zoom,cx*scale-editView.getScrollX()*editView.zoom,cy*scale-editView.getScrollY()*editView.zoom,scale-editView.zoom,duration);
		editView.invalidate();
	}

	/**
	 * 设置当前选中的标序点，并刷新按钮的选中状态。
	 */
	public final void setSelectedIndex(int index)
	{
		// Before the bar exists there are no badges to update, so only the index is kept.
		if(bar==null)
			selectedIndex=index;
		else
		{
			// The old highlight is cleared before the index is overwritten; bounds checks cover -1
			// and indexes past a shorter rebuilt badge array.
			if(numberButtons!=null && selectedIndex>=0 && selectedIndex<numberButtons.length)
				numberButtons[selectedIndex].setSelected(false);
			selectedIndex=index;
			// Manual mode stores the index without highlighting any badge.
			if(!AppSettings.getInstance(activity).fptManualMode && numberButtons!=null && selectedIndex>=0 && selectedIndex<numberButtons.length)
				numberButtons[selectedIndex].setSelected(true);
		}
	}

	/**
	 * 使指定区域正好填满可视区域，用于放映时的单页缩放。
	 */
	public final void zoomToRect(RectF r,float Z,int delay)
	{
		// Padding matches overlapsBar: 12 units added to width, 24 to height, and the top raised
		// by 12.
		float width=r.width()+12*AppSettings.density;
		float height=r.height()+12*AppSettings.density*2;
		float scale,cx,cy;
		int vw=activity.fontLevel;
		int vh=activity.displayHeight;
		// A larger vh*width/height than vw means the padded rect is wider than the viewport's
		// shape, so width sets the zoom and the rect is centred vertically; e.g. vw 1000, vh 2000,
		// 500 by 500, Z 1: scale 2, cy moved up by (1000 - 500)/2 = 250.
		if(vh*width/height>vw)
		{
			scale=vw/(width*Z);
			cx=(r.left)*Z+AppSettings.currentDocument.getTopMargin()*AppSettings.density*Z;
			cy=(r.top-12*AppSettings.density)*Z-(vh/2-height*vw/width/2)/scale;
		}else
		{
			scale=vh/(height*Z);
			cx=(r.left)*Z+AppSettings.currentDocument.getTopMargin()*AppSettings.density*Z-(vw/2-width*vh/height/2)/scale;
			cy=(r.top-12*AppSettings.density)*Z;
		}
		editView.mScroller.startAnimation(editView.getScrollX()*editView.zoom, editView.getScrollY()*editView.zoom, editView.zoom,cx*scale-editView.getScrollX()*editView.zoom,cy*scale-editView.getScrollY()*editView.zoom,scale-editView.zoom,delay);
		editView.invalidate();
	}

	/**
	 * 隐藏放映控制条，可选带收起动画。
	 */
	public final void hide(boolean animate)
	{
		if(bar!=null && bar.getVisibility()!=View.GONE)
		{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
			{
				Animation a=bar.getAnimation();
				if(a!=null)
					a.cancel();
				animating=false;
			}
			if(animate)
			{
				animating=true;
				// Shrinks height to 0 over 70 ms; HideAnimationListener then does the same final
				// steps as the immediate branch below.
				Animation a=new ScaleAnimation(1,1,1,0);
				a.setDuration(70);
				bar.startAnimation(a);
				a.setAnimationListener(new HideAnimationListener(this));
			}else
			{
				closeButton.setImageResource(R.drawable.audio_pin);
				bar.setVisibility(View.GONE);
				animating=false;
				editView.scrollToEnd();
			}
		}
	}

	public final boolean isVisible()
	{
		// Reports false while a hide animation runs, even though the view is still visible.
		return bar!=null && !animating && bar.getVisibility()==View.VISIBLE;
	}

	/**
	 * 判断当前视图是否已缩放到正好显示该区域。
	 */
	public final boolean overlapsBar(RectF r,float z)
	{
		// Rebuilds the rect's screen position and size with zoomToRect's padding, allowing 20
		// units of error. If the width fills the viewport, the left edge must be near 0 and the
		// bottom on screen (or the view scrolled to the top); otherwise the height must fill it,
		// the top sit near 0, with the same check horizontally.
		float errorMargin=20*AppSettings.density;
		float cx=(r.left*z-editView.getScrollX()+AppSettings.currentDocument.getTopMargin()*AppSettings.density*z)*editView.zoom;
		float cy=((r.top-12*AppSettings.density)*z-editView.getScrollY())*editView.zoom;
		float width=(r.width()+12*AppSettings.density)*z*editView.zoom;
		float height=(r.height()+12*AppSettings.density*2)*z*editView.zoom;
		if(Math.abs(activity.fontLevel-width)<errorMargin)
		{
			return Math.abs(cx)<errorMargin && (cy>-errorMargin?cy+height<errorMargin+activity.displayHeight:editView.getScrollY()<=0);
		}else
		{
			return Math.abs(activity.displayHeight-height)<errorMargin && Math.abs(cy)<errorMargin && (cx>-errorMargin?cx+width<errorMargin+activity.fontLevel:editView.getScrollX()<=0);
		}
	}

	/**
	 * 显示放映控制条。
	 */
	public final void show()
	{
		initViews();
		rebuildNumbers();
		// Clears any running animation and its flag before reshowing.
		bar.clearAnimation();
		animating=false;
		if(editView.overlayTool!=null)
			editView.overlayTool.hideSearchBar(false);
		if(activity instanceof FiiNote)
			((FiiNote)activity).quickBar.hide();
		// Only a bar not already visible is uncollapsed and grown from zero height over 70 ms.
		if(bar.getVisibility()!=View.VISIBLE)
		{
			collapsed=false;
			Animation a=new ScaleAnimation(1,1,0,1);
			a.setDuration(70);
			bar.startAnimation(a);
			bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 进入放映模式，初始化控制条并缩放到整页。
	 */
	public final void reset()
	{
		initViews();
		rebuildNumbers();
		if(AppSettings.currentDocument.document.style.count>0)
			activity.setSelection(R.string.fpt_tips2,1);
		showButton.setVisibility(AppSettings.currentDocument.document.style.count>0?View.VISIBLE:View.GONE);
		manualButton.setImageResource(R.drawable.hwsetting_b);
		showing=true;
		showButton.setSelected(true);
		editView.renderer.refreshCanvas();
		editView.invalidate();
		if(activity instanceof FiiNote)
		{
			((FiiNote)activity).toolbar.toolbar.setVisibility(View.GONE);
			((FiiNote)activity).popupMenu.dismiss();
			((FiiNote)activity).applyImmersiveMode(true);
			((FiiNote) activity).editor.invalidate();
		}
		playButton.setImageResource(R.drawable.menu_edit_b);
		zoomToFit();
		// Selection is cleared after zoomToFit armed the timer, so the first timed advance goes to
		// entry 0.
		setSelectedIndex(-1);
		// Set only when empty, so following labelled notes keeps the first note as goBack's
		// target.
		if(returnFile==null)
			returnFile=AppSettings.currentDocument.noteName;
	}

	/**
	 * 重建标序按钮条，刷新所有 IndexBadgeView。
	 */
	public final void rebuildNumbers()
	{
		// Needs the inflated views and a current document.
		if(bar==null || AppSettings.currentDocument==null)return;
		int count=numbersLayout.getChildCount();

		// Every current child goes to the pool before removal, so each child is cast to
		// IndexBadgeView.
		for(int i=0;i<count;i++)
		{
			View b=numbersLayout.getChildAt(i);
			recycledButtons.addLast((IndexBadgeView)b);

		}
		numbersLayout.removeAllViews();
		if(AppSettings.currentDocument.document.style.count>0)
		{
			numberButtons=new IndexBadgeView[AppSettings.currentDocument.document.style.count];
			int i;
			// The loop stops before the last entry, leaving i at count-1 (0 when count is 1).
			for(i=0;i<AppSettings.currentDocument.document.style.count-1;i++)
			{
				numberButtons[i]=createNumberButton(numbersLayout,i);
			}

			// The last badge carries index -1 when its entry has a label, so tapping it goes
			// through selectPage's -1 branch.
			if(AppSettings.currentDocument.document.style.items[i].label==null)
				numberButtons[i]=createNumberButton(numbersLayout,i);
			else
				numberButtons[i]=createNumberButton(numbersLayout,-1);
			promptView.setVisibility(View.INVISIBLE);
		}else
		{
			numberButtons=null;
			promptView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 控制条未固定时，以动画将其隐藏。
	 */
	public final void showIfHidden()
	{
		// Hides with animation only when the bar is not collapsed.
		if(!collapsed)
			hide(true);
	}

	/**
	 * 退出放映模式，恢复普通编辑界面。
	 */
	public final void exit()
	{
		// Cancels any pending timed advance and forgets the start note, so the next reset records
		// a new one.
		handler.removeMessages(1);
		returnFile=null;
		if(bar!=null)
		{
			manualButton.setImageResource(R.drawable.share2_b);
			showButton.setVisibility(View.GONE);
			if(AppSettings.currentDocument!=null)
			{
				editView.renderer.refreshCanvas();
			}
			if(activity instanceof FiiNote)
				((FiiNote)activity).toolbar.toolbar.setVisibility(View.VISIBLE);
			if(!AppSettings.getInstance(activity).fullScreen)
				activity.applyImmersiveMode(false);
			playButton.setImageResource(R.drawable.quanping);
			// A zoom below 1 is reset to 1 with the view moved to the origin.
			if(editView.zoom<1)
			{
				editView.zoom=1;
				editView.move(0, 0,true);
				activity.clearSelection();
			}
		}
	}

	/**
	 * 当前文档存在时播放下一页。
	 */
	protected final void onHidden()
	{
		if(AppSettings.currentDocument!=null)
			playNext();
	}

	/**
	 * 跳转到下一页；已是最后一页时结束放映或返回。
	 */
	public final boolean playNext()
	{
		// The end is reached with no badges or the last one selected, e.g. 3 badges and
		// selectedIndex 2; false is returned there. From -1 the next entry is 0.
		if(numberButtons==null || selectedIndex+1==numberButtons.length)
		{
			//返回
			if(activity instanceof FiiNote)
				activity.moveCursor(0, true);
			else
				goBack();
			return false;
		}
		selectPage(selectedIndex+1);
		return true;
	}

	/**
	 * 跳到上一页；已在首页时返回。
	 */
	public final void playPrevious()
	{
		// At the first entry or with nothing selected, goes back instead.
		if(selectedIndex<=0)
			goBack();
		else
			selectPage(selectedIndex-1);
	}

	/**
	 * 获取当前可见区域高度（扣除固定显示的工具条遮挡）。
	 */
	public final int getVisibleHeight()
	{
		int height=AppSettings.screenHeight;
		// The bar's height is subtracted only when collapsed and fully shown, not during a hide
		// animation.
		if(collapsed && isVisible())
			height-=bar.getMeasuredHeight();
		return height;
	}

	/**
	 * 计算适配当前屏幕的缩放比例。
	 */
	public final float computeFitZoom()
	{
		int height=getVisibleHeight();
		// The 14-unit side margin is rounded to int before doubling, as in getFitScale.
		int width=AppSettings.screenWidth-(int)(14*AppSettings.density)*2;
		return computeScale(width, height);
	}
}
