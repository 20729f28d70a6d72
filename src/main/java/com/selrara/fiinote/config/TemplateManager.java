/*
 * Keeps user note templates in a lock-guarded in-memory map keyed by folder name, alongside a
 * fixed set of built-in templates that are built once in a static block. init builds the single
 * instance and reads every .tpl file in the template directory; getInstance returns null until
 * init succeeds. Lookups try the built-ins first, then the map, then fall back to DEFAULT. Create,
 * add and rename write the template's bytes atomically to "<dirName>.tpl". A template that wraps a
 * note also gets a sample copy of that note's folder. The sync collectors turn templates into
 * PageSnapshot entries.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.PageSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class TemplateManager{
	/**
	 * Guards the templates map and the template files. It is static so that the static
	 * saveTemplate and fillBuiltins share it with the instance methods.
	 */
	public static final Object lock = new Object();
	private static TemplateManager instance;
	/**
	 * Set false by a failed load or by invalidate; init then builds a fresh instance.
	 */
	private boolean loaded;
	/**
	 * Keyed by dirName, which is also the base name of the ".tpl" file. Insertion order follows
	 * the order dir.list gave on load, and the list methods return entries in that order.
	 */
	public LinkedHashMap<String, NoteMeta> templates = new LinkedHashMap<String, NoteMeta>();
	public static final NoteMeta DEFAULT,PLAIN, BUILTIN_1, BUILTIN_2, BUILTIN_3, BUILTIN_4, BUILTIN_5, BUILTIN_6;
	
	public TemplateManager(){
		this.loaded = true;
	}
	
	/**
	 * Returns null before init succeeds, after a failed init and after reset.
	 */
	public static TemplateManager getInstance(){
		return instance;
	}
	
	/**
	 * 初始化
	 */
	static{
		DEFAULT = new NoteMeta();
		PLAIN = new NoteMeta();
		PLAIN.dirName = "glD1TRrpFmR3hGV-jIVNJw"; 
		PLAIN.bookmarked = true;
		// findBuiltin maps each of these dirName strings back to this same object, so identity
		// checks such as isKnownTemplate match it.
		BUILTIN_1 = new NoteMeta("gjN6ei7Td6PEmFtzXPFOag", -7350815, false, true);
		BUILTIN_2 = new NoteMeta("tOOnJHFyfPuMn4VjFmdHIw", -16777216, true, false);
		BUILTIN_3 = new NoteMeta("iOQ0q_DsF9opcadr37NB4w", -7347770, false, true);
		BUILTIN_4 = new NoteMeta("hta_kCg01UQq7iNFYRlAVw", -4201841, false, true);
		BUILTIN_5 = new NoteMeta("jKWqNOUB9yHgTq7QfdRIlg", -1973873, false, true);
		BUILTIN_6 = new NoteMeta("jmN-ehWREHe5hSBobd1Mlg", -1980273, false, true);
	}
	
	/**
	 * Returns false only if the .tpl write fails or throws. Failures while building the sample
	 * folder are swallowed, and the method still returns true.
	 */
	private static boolean saveTemplate(NoteMeta tpl, boolean delWithData, NoteDocument note){
		String dn = tpl.dirName;
		boolean bResult;
		synchronized (lock) {
			byte []data = tpl.toBytes();
			try{
				bResult = CommonUtils.writeFileAtomic(PathUtils.getTemplatePath(),PathUtils.getTemplatePath()+dn+".tpl",dn, data, -1, -1);
			}catch(Exception e){
				return false;
			}
			if (!bResult) {
				return false;
			}
			// 写入示例文件
			if (tpl.autoWrap && note != null) {
				// The copy is staged in "<dirName>_", so a half-finished copy never replaces the
				// final folder. Leftovers from an earlier run are removed first.
				final File tmpDir = new File(PathUtils.getTemplatePath() + dn + "_");
				CommonUtils.deleteFileTree(tmpDir);
				final File notzDir = new File(tmpDir, note.noteName + ".notz");
				try {
					CommonUtils.copyFile((new File(note.getNoteDir())), notzDir, true);
					// When delWithData is false, a copy of the note is also written into the
					// sample. The copy has encrypted false, cipherIv null, modifiedTime 0 and the
					// source background.
					if (!delWithData) {
						NoteDocument nd = note.copyTo(note.noteName);
						nd.encrypted = false;
						nd.cipherIv = null;
						nd.modifiedTime = 0;
						nd.document.background = note.document.background;
						nd.writeToFile(new File(notzDir,note.noteName+".note"));
					}
					File finalDir = new File(PathUtils.getTemplatePath() + dn);
					// The old folder is removed first, so the rename can take its name.
					CommonUtils.deleteFileTree(finalDir);
					tmpDir.renameTo(finalDir);
				} catch(Exception e2){
					
				}
			}
		}
		return true;
	}

	/**
	 * A missing directory is created and leaves the map empty. A directory that is unreadable or
	 * is not a directory sets loaded false and returns false, with the map left unchanged.
	 * Otherwise the map is cleared and refilled from every name ending in ".tpl" in any letter
	 * case; "abc.TPL" gives the key "abc".
	 */
	private boolean loadTemplates(File dir){
		synchronized (lock) {
			if (!dir.exists()) {
				templates.clear();
				if (dir.mkdirs()) {
					this.loaded = true;
				} else {
					this.loaded = false;
					return false;
				}
			} else if (!dir.canRead() || !dir.isDirectory()) {
				this.loaded = false;
				return false;
			} else {
				templates.clear();
				this.loaded = true;
			}
			String[] files = dir.list();
			if (files != null) {
				for (String f : files) {
					if (f.toLowerCase().endsWith(".tpl")) {
						String dn = f.substring(0, f.length() - 4);
						File tpl = new File(dir, f);
						try {
							// An unreadable file, a null read, or a Throwable from the NoteMeta
							// constructor skips only that file.
							byte[] content = CommonUtils.readAll(new FileInputStream(tpl), (FileLock) null);
							if(content == null) continue;
							templates.put(dn, new NoteMeta(dn, content));
						}catch(Throwable e){
							continue;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Compares case-insensitively against each title; name must be non-null.
	 */
	private static boolean containsName(Collection<NoteMeta> tpls, String name){
		for(NoteMeta n : tpls){
			if(name.equalsIgnoreCase(n.title))
				return true;
		}
		return false;
	}
	
	/**
	 * Fills slots 0 to 6 in a fixed display order: DEFAULT, then built-ins 1, 4, 3, 6, 2, 5.
	 * things needs at least seven slots. PLAIN is not placed.
	 */
	public static NoteMeta[] fillBuiltins(NoteMeta[] things){
		synchronized (lock) {
			things[0] = DEFAULT;
			things[1] = BUILTIN_1;
			things[2] = BUILTIN_4;
			things[3] = BUILTIN_3;
			things[4] = BUILTIN_6;
			things[5] = BUILTIN_2;
			things[6] = BUILTIN_5;
			return things;
		}
	}
	
	/**
	 * The next init reloads the templates from disk.
	 */
	public static void reset(){
		instance = null;
	}
	
	/**
	 * Returns null for any other name, including null; DEFAULT has no entry here.
	 */
	private static NoteMeta findBuiltin(String dirName){
		if("gjN6ei7Td6PEmFtzXPFOag".equals(dirName)) 
			return BUILTIN_1;
		if("tOOnJHFyfPuMn4VjFmdHIw".equals(dirName)) 
			return BUILTIN_2;
		if("iOQ0q_DsF9opcadr37NB4w".equals(dirName)) 
			return BUILTIN_3;
		if("hta_kCg01UQq7iNFYRlAVw".equals(dirName)) 
			return BUILTIN_4;
		if("jKWqNOUB9yHgTq7QfdRIlg".equals(dirName)) 
			return BUILTIN_5;
		if("jmN-ehWREHe5hSBobd1Mlg".equals(dirName)) 
			return BUILTIN_6;
		if("glD1TRrpFmR3hGV-jIVNJw".equals(dirName)) 
			return PLAIN;
		return null;
	}

	/**
	 * Rebuilds only when there is no instance or it is not loaded; otherwise returns true at once.
	 * If the load fails, instance stays null.
	 */
	public static boolean init(){
		if(instance == null || !instance.loaded){
			File dir = new File(PathUtils.getTemplatePath());
			instance = new TemplateManager();
			if (!instance.loadTemplates(dir)) {
				instance = null;
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a template from the note's settings. Each group whose sentinel (0, -1 or null) means
	 * "inherit" takes its values from src_tpl, the template of the note's category. The template
	 * goes into the map before saving, so it stays there even if the save fails; a toast then
	 * reports the error and tpl is still returned.
	 */
	public final NoteMeta createTemplate(Context ctx, String name, String dirName, NoteDocument src, boolean wrap){
		NoteMeta src_tpl = NoteRegistry.storeOf(src.category).getMeta(NoteRegistry.stripSection(src.category));
		NoteMeta tpl = new NoteMeta();
		tpl.dirName = dirName;
		tpl.title = name;
		// A document background forces autoWrap, so the sample folder is written even when wrap is
		// false.
		tpl.autoWrap = wrap || src.document.background != null;
		tpl.updateTime = System.currentTimeMillis();		
		// All four fields come from the same source: fontColor 0 takes all four from src_tpl, and
		// any other value takes all four from the note.
		if(src.fontColor == 0){
			tpl.textSize = src_tpl.textSize;
			tpl.bgColor = src_tpl.bgColor;
			tpl.author = src_tpl.author;
			tpl.sortOrder = src_tpl.sortOrder;
		}else{
			tpl.bgColor = src.fontSize;
			tpl.author = src.fontFamily;
			tpl.textSize = src.fontColor;
			tpl.sortOrder = src.fontStyle;
		}
		if(src.separatorType == 0) {
			tpl.encryption = src_tpl.encryption;
			tpl.password = src_tpl.password;
			tpl.sticky = src_tpl.sticky;
			tpl.protectedFlag = src_tpl.protectedFlag;
		}else{
			tpl.encryption = src.separatorType;
			tpl.password = src.separatorText;
			tpl.sticky = src.bold;
			tpl.protectedFlag = src.italic;
		}
		tpl.zoomPercent = src.zoomPercent == 0 ? src_tpl.zoomPercent : src.zoomPercent ;
		tpl.fontName = src.typefaceName == null ? src_tpl.fontName : src.typefaceName;
		tpl.indent = src.bulletStyle == -1 ? src_tpl.indent : src.bulletStyle;
		tpl.spacing = src.pageLines == -1 ? src_tpl.spacing : src.pageLines;
		tpl.alignment = src.numberingStyle == -1 ? src_tpl.alignment : src.numberingStyle;
		tpl.listAlign = src.indentLevel == -1 ? src_tpl.listAlign : src.indentLevel;
		if(src.spacingMode == 0){ // 继承
			tpl.scrollPos = src_tpl.scrollPos; 
			tpl.colorMode = src_tpl.colorMode;
		}else{
			tpl.scrollPos = src.spacingValue;
			tpl.colorMode = src.spacingMode;
		}
		tpl.bookmarked = src.rtl;
		// A positive lockLevel becomes 1 unless wrap is set: lockLevel 3 with wrap false gives 1,
		// and with wrap true gives 3. Zero or negative values are kept.
		tpl.level = (src.lockLevel > 0 && !wrap) ? 1 : src.lockLevel;
		tpl.lineMode = src.paragraphIndent == 0? src_tpl.lineMode : src.paragraphIndent;
		tpl.viewMode = src.displayMode == 0? src_tpl.viewMode : src.displayMode;
		tpl.layoutMode = src.textDirection == 0? src_tpl.layoutMode : src.textDirection;
		synchronized(lock){
			templates.put(tpl.dirName, tpl);
			// wrap is passed as delWithData, so with wrap true the note copy is not written into
			// the sample.
			if (saveTemplate(tpl,wrap,src)) {
				return tpl;
			}
		}
		Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		return tpl;
	}
	
	/** The template kept under dirName, else parent, else DEFAULT: the style that a note gets. */
	public final NoteMeta resolve(String dirName, NoteMeta parent){
		NoteMeta tpl = null;
		if (dirName != null) {
			synchronized (lock) {
				tpl = findBuiltin(dirName);
				if (tpl == null) tpl = templates.get(dirName);
			}
		}
		return tpl != null ? tpl : parent != null ? parent : DEFAULT;
	}

	/**
	 * 根据文件夹名或样式名查找模板
	 */
	public final NoteMeta findTemplate(String fileName, String name){
		// fileName is tried as a key first, then name, each against the built-ins and then the
		// map. name is matched against keys, not titles, so an unmatched name yields DEFAULT.
		if(fileName == null && name == null) return DEFAULT;
		NoteMeta tpl = null;
		synchronized (lock) {
			if (fileName != null) {
				tpl = findBuiltin(fileName);
				if (tpl == null) {
					tpl = templates.get(fileName);
				}
			}
			if (tpl == null){
				if (name != null) {
					tpl = findBuiltin(name);
					if (tpl == null) {
						tpl = templates.get(name);
					}
				}
			}
			if (tpl == null) {
				tpl = TemplateManager.DEFAULT;
			}
		}
		return tpl;
	}
	
	/**
	 * Strips a trailing " <integer>", then appends the smallest n from 1 for which no user
	 * template title matches case-insensitively. "Blue 3" gives the head "Blue "; if "Blue 1"
	 * exists, the result is "Blue 2". Built-in titles are not checked.
	 */
	public final String uniqueName(String title){
		int idx = 1;
		title = title.trim();
		int p = title.lastIndexOf(' ');
		if(p != -1){
			String ns = title.substring(p + 1); 
			try {
				Integer.parseInt(ns);
				title = title.substring(0, p);
			} catch (Exception e) {
				
			} 
		}
		String head = title + " ";
		synchronized (lock) {
			Collection<NoteMeta> col = templates.values();
			while(containsName(col, head + idx)) idx ++;
			return head + idx;
		}
	}
	
	public final void renameTemplate(Context ctx, String name, String newName) {
		synchronized (lock) {
			// The lock is reentrant, so calling findTemplate while holding it is allowed.
			NoteMeta tpl = findTemplate(name, null);
			// Stops when the lookup returned a template whose dirName is not name, such as the
			// DEFAULT fallback.
			if (!name.equals(tpl.dirName))
				return;
			tpl.title = newName;
			tpl.updateTime = System.currentTimeMillis();
			if (!saveTemplate(tpl, false,null)) {
				Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Adds a snapshot for each template with no recorded time in sync_state.noteIds, or whose
	 * updateTime differs from the first recorded value.
	 */
	public final void collectChanged(SyncState sync_state,LinkedList<PageSnapshot> pages){
		synchronized (lock) {
			for(NoteMeta tpl : templates.values()){
				Long updateTime = LongList.firstValue(sync_state.noteIds.get(tpl.dirName));
				if(updateTime != null && tpl.updateTime == updateTime)
					continue;
				pages.add(new PageSnapshot(tpl));
			}
		}
	}
	
	public final void collectAll(LinkedList<PageSnapshot> pages){
		synchronized (lock) {
			for(NoteMeta tpl : templates.values()){
				pages.add(new PageSnapshot(tpl));
			}
		}
	}
	
	/**
	 * A duplicate dirName returns true without replacing or saving. A new template stays in the
	 * map even if its save fails.
	 */
	public final boolean addTemplate(NoteMeta tpl){
		synchronized (lock) {
			if(!templates.containsKey(tpl.dirName)){
				templates.put(tpl.dirName, tpl);
				if(!saveTemplate(tpl,false,null)){
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * The next init builds a new instance and rereads the disk.
	 */
	public final void invalidate(){
		synchronized (lock) {
			this.loaded = false;
		}
	}

	/**
	 * Removes the map entry, the sample folder and the .tpl file.
	 */
	public final void deleteTemplate(String dirName) {
		synchronized (lock) {
			templates.remove(dirName);
			synchronized (lock) {
				CommonUtils.deleteFileTree(new File(PathUtils.getTemplatePath() + dirName));
				(new File(PathUtils.getTemplatePath() + dirName + ".tpl")).delete();
			}
		}
	}

	/**
	 * Returns the dirName of the first case-insensitive title match in map order, or null.
	 * Built-ins are not searched.
	 */
	public final String findNameByTitle(String rawTitle) {
		synchronized (lock) {
			for (NoteMeta p : templates.values()) {
				if (rawTitle.equalsIgnoreCase(p.title)) {
					return p.dirName;
				}
			}
			return null;
		}
	}
	
	public final NoteMeta[] getAllWithBuiltins(){
		synchronized (lock) {
			// Seven built-in slots come first, then the user templates in map order.
			NoteMeta[] tpls = new NoteMeta[templates.size() + 7];
			Collection<NoteMeta> coll = templates.values();
			fillBuiltins(tpls);
			int i = 7;
			for (NoteMeta note : coll) {
				tpls[i++] = note;
			}
			return tpls;
		}
	}
	
	public final NoteMeta[] getUserTemplates(){
		synchronized (lock) {
			NoteMeta[] tpls = new NoteMeta[templates.size()];
			int i = 0;
			for(NoteMeta nm : templates.values()){
				tpls[i ++] = nm;
			}
			return tpls;
		}
	}
	/** The template named by the key (its folder name), or by the name. */
	public final NoteMeta getTemplate(String name, String key){
		return findTemplate(key, name);
	}

	/** Whether the template is a built-in one or one of the user's. */
	public final boolean isKnownTemplate(NoteMeta tpl){
		// Matches by identity, so a copy with equal contents is not counted.
		for(NoteMeta m : getAllWithBuiltins())
			if(m == tpl) return true;
		return tpl == DEFAULT;
	}
}
