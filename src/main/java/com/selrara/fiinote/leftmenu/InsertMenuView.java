/*
 * Wires up the insert menu of the left panel in one constructor call. For each entry it themes the
 * icon, sets the hint text with its coloured suffix and attaches a click listener built from this
 * object and the note. It also fills the symbol line and the article-type list, and sizes an
 * emotion grid from the files in the emotion folder or hides the grid. The two static helpers
 * build the strings for the symbol and article-type views and need no instance.
 */
package com.selrara.fiinote.leftmenu;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.config.SymbolStore;
import com.selrara.fiinote.config.Theme;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

public final class InsertMenuView {
	/**
	 * Editor activity whose views are looked up here; it is also handed to every listener.
	 */
	final FiiNote note;
	/**
	 * Holds the shortcut lines followed by the trailing "+-" entry from getArticleTypes.
	 */
	private ArticleTypeViewGroup articleTypeView;
	/**
	 * Package-visible, so other classes in this package can reach the symbol grid; it is assigned
	 * in the constructor.
	 */
	ArticleTypeViewGroup symbolsView;

	public InsertMenuView(FiiNote note) {
		this.note = note;
		// The four line-break icons are found by their string tags inside this container, and all
		// of them share the single InsertTextElementClickListener created below.
		View lineBreakContainer = note.findViewById(R.id.line_break_container);
		InsertTextElementClickListener lineBreakListener = new InsertTextElementClickListener(this, note);
		ImageView lineView = (ImageView) lineBreakContainer.findViewWithTag("1");
		// Each icon gets the light-theme variant of its drawable, and refreshDensity is called
		// only after the image has been set.
		lineView.setImageResource(ThemeUtil.toLightDrawable(R.drawable.line_b));
		CommonUtils.refreshDensity(lineView);
		lineView.setOnClickListener(lineBreakListener);
		ImageView dotView = (ImageView) lineBreakContainer.findViewWithTag("3");
		dotView.setImageResource(ThemeUtil.toLightDrawable(R.drawable.dian_b));
		CommonUtils.refreshDensity(dotView);
		dotView.setOnClickListener(lineBreakListener);
		ImageView doubleLineView = (ImageView) lineBreakContainer.findViewWithTag("4");
		doubleLineView.setImageResource(ThemeUtil.toLightDrawable(R.drawable.dbline_b));
		CommonUtils.refreshDensity(doubleLineView);
		doubleLineView.setOnClickListener(lineBreakListener);
		ImageView tripleLineView = (ImageView) lineBreakContainer.findViewWithTag("5");
		tripleLineView.setImageResource(ThemeUtil.toLightDrawable(R.drawable.triline_b));
		CommonUtils.refreshDensity(tripleLineView);
		tripleLineView.setOnClickListener(lineBreakListener);
		((TextView) note.findViewById(R.id.todo)).setCompoundDrawablesWithIntrinsicBounds(note.getResources().getDrawable(ThemeUtil.toLightDrawable(R.drawable.todo_b)), null, null, null);
		((TextView) note.findViewById(R.id.bookmark)).setCompoundDrawablesWithIntrinsicBounds(note.getResources().getDrawable(ThemeUtil.toLightDrawable(R.drawable.bookmark_b)), null, null, null);
		((TextView) note.findViewById(R.id.bulletleft)).setCompoundDrawablesWithIntrinsicBounds(note.getResources().getDrawable(ThemeUtil.toLightDrawable(R.drawable.bulletleft)), null, null, null);
		((TextView) note.findViewById(R.id.bulletright)).setCompoundDrawablesWithIntrinsicBounds(note.getResources().getDrawable(ThemeUtil.toLightDrawable(R.drawable.bulletright)), null, null, null);
		note.findViewById(R.id.bookmark).setOnClickListener(new InsertEmptyElementClickListener(this, note));
		SpannableStringBuilder todoText = new SpannableStringBuilder(note.getString(R.string.todo) + " (v )");
		todoText.setSpan(new ForegroundColorSpan(-13388830), todoText.length() - "(v )".length(), todoText.length(), 33);
		((TextView) note.findViewById(R.id.todo)).setText(todoText);
		note.findViewById(R.id.todo).setOnClickListener(new InsertCheckboxClickListener(this, note));
		note.findViewById(R.id.bklink).setOnClickListener(new PressKey28ClickListener(this, note));
		note.findViewById(R.id.pagelink).setOnClickListener(new PressKey29ClickListener(this, note));
		note.findViewById(R.id.morelink).setOnClickListener(new PickFileClickListener(this, note));
		note.findViewById(R.id.pllink).setOnClickListener(new ClearNoteClickListener(this, note));
		note.findViewById(R.id.wwwlink).setOnClickListener(new OpenUrlClickListener(this, note));
		SpannableStringBuilder bulletText = new SpannableStringBuilder(note.getString(R.string.bullet) + " (. )");
		bulletText.setSpan(new ForegroundColorSpan(-13388830), bulletText.length() - "(. )".length(), bulletText.length(), 33);
		((TextView) note.findViewById(R.id.bulletleft)).setText(bulletText);
		note.findViewById(R.id.bulletleft).setOnClickListener(new InsertDotMarkerClickListener(this, note));
		SpannableStringBuilder numberingText = new SpannableStringBuilder(note.getString(R.string.numbering) + " (1. ;a. ;i. )");
		// The numbering hint "(1. ;a. ;i. )" has 13 characters, so the span starts 13 characters
		// before the end of the label.
		numberingText.setSpan(new ForegroundColorSpan(-13388830), numberingText.length() - "(1. ;a. ;i. )".length(), numberingText.length(), 33);
		((TextView) note.findViewById(R.id.bulletright)).setText(numberingText);
		note.findViewById(R.id.bulletright).setOnClickListener(new InsertBlankElementClickListener(this, note));
		// "%1" is the emotion folder, "%2" becomes a clickable link
		SpannableStringBuilder emInfoText = new SpannableStringBuilder(note.getString(R.string.em_info).replace("%1", PathUtils.getEmotionPath()));
		// The "click here" text is styled by toLink and then written over the two characters of
		// the "%2" marker.
		SpannableStringBuilder clickHere = SpanUtils.toLink(note.getString(R.string.click_here));
		// Precondition: the em_info string must contain "%2". Without it, indexOf returns -1 and
		// replace receives a negative range.
		int linkIndex = TextUtils.indexOf(emInfoText, "%2");
		emInfoText.replace(linkIndex, linkIndex + 2, clickHere);
		TextView emInfoView = (TextView) note.findViewById(R.id.em_info);
		emInfoView.setText(emInfoText);
		// The listener sits on the whole TextView, so a tap anywhere on the text triggers it, not
		// only a tap on the link part.
		emInfoView.setOnClickListener(new ShowDialogClickListener2(this, note));
		TextView emTricksView = (TextView) note.findViewById(R.id.em_tricks);
		// The help_plugins2 text is placed into the "%s" of help_plugins3 before the first line is
		// cut out.
		String tricks = note.getString(R.string.help_plugins3).replace("%s", note.getString(R.string.help_plugins2));
		// only the first line is shown until "more" is clicked
		int lineEnd = tricks.indexOf(10);
		// When there is no newline, lineEnd becomes 0 and only the "more" link shows. For example,
		// "abc\ndef" gives lineEnd 3 and shows "abc" followed by the link.
		if (lineEnd == -1) {
			lineEnd = 0;
		}

		SpannableStringBuilder tricksText = (new SpannableStringBuilder(tricks.substring(0, lineEnd))).append(SpanUtils.toLink(note.getString(R.string.more_)));
		emTricksView.setText(tricksText);
		// The listener receives the view together with the full, untruncated text.
		emTricksView.setOnClickListener(new SetTextClickListener(this, emTricksView, tricks));
		// The symbol line shows the stored characters joined by joinChars, and tapping it runs
		// ShowSymbolsClickListener.
		this.symbolsView = (ArticleTypeViewGroup) note.findViewById(R.id.symbols_view);
		((TextView) note.findViewById(R.id.symbols)).setText(joinChars(SymbolStore.getInstance().getSymbols()));
		((TextView) note.findViewById(R.id.symbols)).setOnClickListener(new ShowSymbolsClickListener(this, note));
		// The article-type list is filled once here from getArticleTypes.
		this.articleTypeView = (ArticleTypeViewGroup) note.findViewById(R.id.article_type_view);
		this.articleTypeView.setStringItems(getArticleTypes());
		GridView emotionView = (GridView) note.findViewById(R.id.emotionView);
		File emotionDir = new File(PathUtils.getEmotionPath());
		// The emotion grid is hidden when the folder cannot be created, or when it
		// holds no files.
		if (!emotionDir.exists() && !emotionDir.mkdirs()) {
			emotionView.setVisibility(View.GONE);
		} else {
			// list() returns null when the path is not a readable directory. A null result, like
			// an empty folder, also hides the grid.
			String[] emotions = emotionDir.list();
			if (emotions != null && emotions.length != 0) {
				emotionView.setBackgroundColor(Theme.backgroundColor);
				// The height is 10 dp plus 42 dp per row, with rows = (n-1)/4+1. For example, 9
				// files give 3 rows, which is 136 dp, or 272 px at density 2.0.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emotionView.getLayoutParams();
				// four emotions per row
				layoutParams.height = (int) (10.0F * AppSettings.density + 42.0F * AppSettings.density * (float) ((emotions.length - 1) / 4 + 1));
				emotionView.setLayoutParams(layoutParams);
				// The adapter receives the raw file names in whatever order File.list returns
				// them.
				emotionView.setAdapter(new EmotionAdapter(this, note, emotions));
			} else {
				emotionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Joins the characters with two spaces between neighbours, so {'a','b','c'} gives "a  b  c".
	 * Precondition: at least one character, because chars[0] is read unconditionally.
	 */
	public static String joinChars(char[] chars) {
		StringBuilder builder = new StringBuilder();
		builder.append(chars[0]);

		for (int i = 1; i < chars.length; ++i) {
			builder.append("  ").append(chars[i]);
		}

		return builder.toString();
	}

	/**
	 * Copies the shortcut lines into an array one slot longer and puts "+-" in the last slot.
	 * {"A","B"} becomes {"A","B","+-"}, and no lines give {"+-"}.
	 */
	public static String[] getArticleTypes() {
		String[] lines = ShortcutStore.getInstance().getLines();
		String[] types = new String[lines.length + 1];
		System.arraycopy(lines, 0, types, 0, lines.length);
		types[types.length - 1] = "+-";
		return types;
	}

}
