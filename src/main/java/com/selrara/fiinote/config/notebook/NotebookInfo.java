package com.selrara.fiinote.config.notebook;

import com.selrara.fiinote.config.template.TemplateInfo;

import java.io.File;

/**
 * The note style a notebook gives its new notes: font, spacing, separators, lock and zoom, and
 * an optional template archive whose note new notes start from. -1 in a style field means the
 * global setting.
 */
public class NotebookInfo extends TemplateInfo {
	public int spacingValue;
	public int spacingMode;
	public int paragraphIndent;
	public int textDirection;
	public String fontFamily;
	public int fontSize;
	public int fontStyle;
	public int fontColor;
	public int separatorType;
	public String separatorText;
	public boolean bold;
	public boolean italic;
	public int displayMode;
	public boolean rtl;
	public int lockLevel;
	public int zoomPercent = 100;
	public int bulletStyle = -1;
	public int pageLines = -1;
	public int numberingStyle = -1;
	public int indentLevel = -1;
	public String typefaceName;
	public boolean hasTemplate;
	public String templatePath;

	/** The template archive, or null when the notebook has none or it is gone. */
	public final File getTemplateFile() {
		if (!hasTemplate || templatePath == null) return null;
		File f = new File(templatePath);
		return f.exists() ? f : null;
	}
}
