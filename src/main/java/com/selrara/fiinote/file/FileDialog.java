/*
 * Runs a list-based picker that returns a chosen file or folder path in the RESULT_PATH extra.
 * onCreate reads the launch extras (extensions, excluded folders, title, message, file or folder
 * mode), then either starts a search or calls navigateTo. navigateTo lists a directory, rebuilds
 * the clickable breadcrumb or storage label, and passes the listing to updateList, which filters,
 * sorts and installs a new FileAdapter. A search walks external storage as the progress dialog's
 * task and collects matches in foundFiles. The walk and the refresh handler share that map under
 * its own lock, and the static searchCancelled flag stops the walk.
 */
package com.selrara.fiinote.file;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FileDialog extends ListActivity {
	private String rootPath = "/";
	private TextView pathView;
	/**
	 * Directory shown now. It starts at the root and is replaced on each navigateTo.
	 */
	String currentPath = rootPath;
	/**
	 * Last item tapped. ConfirmResultListener reads it when the pick is confirmed.
	 */
	File selectedFile;
	int titleRes;
	/**
	 * Confirmation text. Its %s is replaced by the chosen path, or by the path's storage label
	 * when there is one.
	 */
	String message;
	/**
	 * Row index last tapped in each directory, keyed by path, so moving back up scrolls to where
	 * the user was.
	 */
	private HashMap<String,Integer> scrollPositions = new HashMap<String, Integer>();
	private String[] extensions;
	private boolean needFile = true;
	private Button selectButton;
	private Button searchButton;
	private String[] excludedFolders;
	/**
	 * One-step history for back: the folder to return to, or null when back should close the
	 * picker.
	 */
	private String previousPath = null;
	
	/**
	 * Created with the activity, so it handles messages on the main thread. The search posts
	 * message 0 here to refresh the list.
	 */
	private Handler handler = new UpdateListHandler(this);
	/**
	 * Time and match count at the last list refresh. searchDirectory compares against them to
	 * throttle refreshes.
	 */
	long lastSearchUpdate  = 0;
	int foundCount = 0;
	/**
	 * Matches keyed by absolute path, kept in discovery order. Every read and write holds this
	 * map's lock because the walk and the handler both use it.
	 */
	final LinkedHashMap<String,File> foundFiles = new LinkedHashMap<String,File>();
	/**
	 * Depth-first walk that skips dot-named entries and records files whose lowercased name ends
	 * with aExt. aExt is compared as given, so it has to be lowercase to match. It returns early
	 * when searchCancelled is set or when a path was already recorded.
	 */
	final  void searchDirectory(File aDir, String aExt) {
		File[] files = aDir.listFiles();
		// listFiles gives null for a path that cannot be listed, which is treated as an empty
		// folder.
		if (null == files) {
			return;
		}
		
		for (File file : files) {
			if (searchCancelled)
				return;
			String fn = file.getName();
			if (fn.toLowerCase().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				searchDirectory(file, aExt);
			} else {
				if (fn.toLowerCase().endsWith(aExt)) {
					int foundSize;
					synchronized(foundFiles){
						// put returns the previous value, so non-null means this path was already
						// recorded, and the walk of this directory stops there.
						if(foundFiles.put(file.getAbsolutePath(), file)!=null){
							return;
						}
						foundSize = foundFiles.size();
					}
					// Refresh when more than 300 ms have passed with over 10 new matches, or more
					// than 1500 ms with at least one. For example, 400 ms with 5 new matches
					// waits, while 1600 ms with 1 new match refreshes.
					long now = System.currentTimeMillis();
					// refresh the list periodically while the search is running
					if ((now - lastSearchUpdate > 300
							&& foundSize - foundCount > 10 )
							|| (now - lastSearchUpdate > 1500 && foundSize - foundCount > 0)) {
						foundCount = foundSize;
						lastSearchUpdate = now;
						// Queue a refresh only when none is already pending, so a busy main thread
						// is not flooded.
						if(!handler.hasMessages(0)){
							handler.sendEmptyMessage(0);
						}
						try {
							// Short pause after posting, giving the handler a chance to run.
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
	}

	/**
	 * Static, so shared by every FileDialog. startSearch clears it and CancelSearchListener sets
	 * it.
	 */
	static boolean searchCancelled = false;
    /**
     * Shows a progress dialog whose task searches external storage for names ending in extName.
     * The dialog's cancel button is wired to CancelSearchListener.
     */
    final void startSearch(final String extName) {
    	TaskProgressDialog dialog= new TaskProgressDialog<Boolean> (this, R.string.prompt_processing, -1, null);

		pathView.setText(getString(R.string.search_results) + "(*" + extName
				+ ")");
		// Remember the folder being left, so back leaves the results and returns there.
		previousPath = currentPath;

		// Cleared before the task starts, or a cancel from an earlier search would end this one at
		// once.
		searchCancelled = false;
		DialogUtils.setCancelButton(this, dialog, new CancelSearchListener(this, dialog));
		
		dialog.setTask(new SearchTask(this, extName));
		
		dialog.show();
	}


	/**
	 * Makes two passes over files: the first counts the entries that pass the filters to size the
	 * array, and the second fills it. Both passes must use identical tests, or the array will hold
	 * nulls or overflow. A null array gives an empty list.
	 */
	final void updateList(File[] files) {
		// In folder mode, the select button is enabled and shows the gou icon only when storage is
		// available and the current folder exists.
		if (!needFile) {
			if (!CommonUtils.isStorageAvailable()) {
				selectButton.setCompoundDrawables(null, null, null, null);
				selectButton.setEnabled(false);
			} else if (!new File(currentPath).exists()) {
				selectButton.setEnabled(false);
				selectButton.setCompoundDrawables(null, null, null, null);
			} else {
				selectButton.setEnabled(true);
				selectButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.gou), null);
			}

		}
		if (files == null) {
			FileEntry[] fileEntries = new FileEntry[0];
			adapter = new FileAdapter(this, this, fileEntries);
			setListAdapter(adapter);
		} else {
			int filesCount = 0;
			for (File file : files) {
				if (file.getName().startsWith(".")) {
					continue;
				} else if (file.isDirectory()) {
					if (!isExcludedFolder(file.getAbsolutePath())) {
						filesCount++;
					}
				} else if (!needFile || matchesExtension(file.getName())) {
					filesCount++;
				}
			}
			FileEntry[] fileEntries = new FileEntry[filesCount];
			int i = 0;
			for (File file : files) {
				if (file.getName().startsWith(".")) {
					continue;
				}
				String fName = file.getName();
				if (file.isDirectory()) {
					if (!isExcludedFolder(file.getAbsolutePath())) {
						fileEntries[i++] = new FileEntry(true, fName,
								file.getPath());
					}
				} else if (!needFile || matchesExtension(fName)) {
					fileEntries[i++] = new FileEntry(false, fName,
							file.getPath());
				}

			}
			// Sorted by name with CommonUtils.compareLocalized, with directories and files mixed
			// together.
			Arrays.sort(fileEntries, new NameComparator(this));
			adapter = new FileAdapter(this, this, fileEntries);
			setListAdapter(adapter);
		}

	}

	/**
	 * Shows path in the list and the header, falling back to the external storage root when path
	 * cannot be listed. It keeps a one-step back target in previousPath. When moving to a shorter
	 * path, it restores the saved scroll row for that path.
	 */
	final void navigateTo(String path) {
		// Keep the old back target so it can be restored if this call stays in the same folder.
		String p = previousPath;
		previousPath = currentPath;
		File[] files = CommonUtils.toFile(path).listFiles();
		if (files == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			files =  CommonUtils.toFile(path).listFiles();
		}
		// A shorter path means moving up. For example, going from /sdcard/Books to /sdcard is 13
		// to 7 characters, so the saved row is applied.
		boolean greaterThanCurrent = path.length() < currentPath.length();
		Integer position = scrollPositions.get(path);
		currentPath = path;
		String[] paths = CommonUtils.splitChar(path, '/');

		 String spath = "";
		 // Builds a breadcrumb such as "/ sdcard / Books /". In file mode each name is a PathSpan
		 // to the path up to it. For example, after appending " sdcard /" to "/", the length is
		 // 10, so the span covers 2 to 8, exactly "sdcard".
		 SpannableStringBuilder ssb = new SpannableStringBuilder("/");
		for (String f : paths) {
			if (f.length() > 0) {
				spath += "/" + f;
				ssb.append(" " + f + " /");
				if (needFile) {
					ssb.setSpan(
							new PathSpan(this, spath),
							ssb.length() - 2 - f.length(),
							ssb.length() - 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
			
			}
		}

		// A path under external storage shows its storage label instead of the breadcrumb. Folder
		// mode puts the text on the select button, because the header is hidden there.
		String storageDesc = getStorageLabel(spath);
		if (storageDesc != null) {
			if (needFile) {
				pathView.setText(storageDesc);
			} else {
				selectButton.setText(storageDesc);
			}
		} else {
			if (needFile) {
				pathView.setText(ssb);
			} else {
				selectButton.setText(spath);
			}
		}

		// Re-listing the same folder would make back return to it, so the earlier target is
		// restored instead.
		if (previousPath != null && previousPath.equals(currentPath)) {
			previousPath = p;
		}
		updateList(files);
		if (position != null && greaterThanCurrent)
			getListView().setSelection(position);
	}

	/**
	 * For paths under external storage, returns the internal or external card label with the rest
	 * of the path appended, otherwise null. For example, root /storage/emulated/0 and path
	 * /storage/emulated/0/Books give the label followed by /Books. Below API 9 it always returns
	 * null.
	 */
	final String getStorageLabel(String path) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			File sdRoot = new File(path);
			String absPath = sdRoot.getAbsolutePath();
			String storage = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (absPath.startsWith(storage)) {
				String storageDesc = getString(Environment.isExternalStorageRemovable() ? R.string.ext_sdcard
						: R.string.int_sdcard);
				if (!absPath.equals(storage)) {
					storageDesc += absPath.substring(storage.length());
				}
				return storageDesc;

			}
		}
		return null;
	}

	private boolean matchesExtension(String aName) {

		return CommonUtils.endsWithAny(aName, extensions);

	}

	/**
	 * Matches the absolute path exactly against the EXCLUDE_FOLDERS entries. Empty entries are
	 * skipped so they never match.
	 */
	private boolean isExcludedFolder(String aFolder) {
		if (excludedFolders != null) {
			for (int i = 0; i < excludedFolders.length; i++) {
				if (excludedFolders[i].length() > 0
						&& aFolder.equals(excludedFolders[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private FileAdapter adapter;

	/**
	 * Back returns once to the remembered folder, then clears it so the next back closes the
	 * picker.
	 */
	@Override
	public void onBackPressed() {
		if (previousPath == null) {
			super.onBackPressed();
		} else {
			navigateTo(previousPath);
			previousPath = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PathUtils.initDirs(this);
		// The result defaults to cancel, so any exit without a confirm returns RESULT_CANCELED.
		setResult(RESULT_CANCELED, getIntent());

		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.file_dialog_main,
				null);
	
		view.setBackgroundColor(Color.WHITE);
		setContentView(view);
		findViewById(R.id.fdLinearLayoutSelect).setVisibility(View.GONE);


		searchButton = (Button) findViewById(R.id.file_search);

		pathView = (TextView) findViewById(R.id.path);
		pathView.setMovementMethod(LinkMovementMethod.getInstance());

		String search = getIntent().getStringExtra("SEARCH");
		String ext = getIntent().getStringExtra("EXTENSION");
		// A SEARCH-only launch derives the filter from the search text. For example, SEARCH ".txt"
		// gives the filter "*.txt".
		if (ext == null && search != null) {
			ext = "*" + search;
		}
		if (ext != null) {

			setTitle(getString(R.string.select_file) + "(" + ext + ")");

			extensions = CommonUtils.splitChar(ext, ';');

			// The search button targets .pdf or .ttf when the filter mentions them, otherwise the
			// SEARCH text. With none of these, the button is hidden.
			String extf;
			if (ext.indexOf("pdf") != -1) {
				extf = ".pdf";
			} else if (ext.indexOf("ttf") != -1) {
				extf = ".ttf";
			} else if (search != null) {
				extf = search;
			} else {
				searchButton.setVisibility(View.GONE);
				extf = null;
			}

			if ( extf != null) {
				searchButton.setText("*" + extf);
				searchButton.setOnClickListener(new SearchClickListener(this, extf));
			}
		} else {
			setTitle(getString(R.string.select_file));
			searchButton.setVisibility(View.GONE);
		}

		String exclude = getIntent().getStringExtra("EXCLUDE_FOLDERS");
		if (exclude != null) {
			excludedFolders = CommonUtils.splitChar(exclude, ';');
		}

		titleRes = getIntent().getIntExtra("TITLE", R.string.prompt);

		// Folder mode hides search and the header, and shows a select button that confirms the
		// current folder.
		needFile = getIntent().getBooleanExtra("NEED_FILE", true);
		if (!needFile) {
			searchButton.setVisibility(View.GONE);
			pathView.setVisibility(View.GONE);
			setTitle(R.string.select_folder);
			selectButton = (Button) findViewById(R.id.file_select);
			selectButton.setVisibility(View.VISIBLE);
			selectButton.setOnClickListener(new SelectFolderClickListener(this));
			View bar = findViewById(R.id.button_bar);
			// move the button bar to the end of its parent
			try{
				// Removing and re-adding the bar makes it the parent's last child. Any failure is
				// ignored and leaves the inflated layout as it was.
				ViewGroup parent = (ViewGroup) bar.getParent();
				parent.removeView(bar);
				parent.addView(bar);
				bar.setBackgroundColor(Color.WHITE);
			}
			catch(Exception e){
			}
		} else {
			findViewById(R.id.button_bar).setBackgroundColor(0xFFA0A0A0);
		}

		// MSG is a string resource id. 0 picks the default prompt for the mode.
		int mres = getIntent().getIntExtra("MSG", 0);

		if (mres == 0) {
			message = getString(needFile ? R.string.prompt_select_file
					: R.string.prompt_select_folder);
		} else {
			message = getString(mres);

		}
		if (search != null) {

			startSearch(search);

		} else {
			String startPath = getIntent().getStringExtra("START_PATH");
			if (startPath != null) {
				File f = CommonUtils.toFile(startPath);
				// A missing start folder is created. If that fails, the picker opens at the root.
				if (!f.exists() && !f.mkdirs()) {
					startPath = rootPath;
				}
				navigateTo(startPath);
			} else {
				navigateTo(rootPath);
			}
			// navigateTo recorded a back target, so clear it to make the first back close the
			// picker.
			previousPath = null;
		}

		
		findViewById(R.id.file_return).setOnClickListener(new ParentDirClickListener(this));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FileEntry item;
		// An out-of-range position makes getItem throw, and the click is then ignored.
		try{
			item = adapter.getItem(position);
		}
		catch(Exception e){
			return;
		}

		selectedFile = CommonUtils.toFile(item.path);
		if (selectedFile.isDirectory()) {
			if (selectedFile.canRead()) {
				// Save the tapped row so that coming back up to this folder scrolls to it.
				scrollPositions.put(currentPath, position);

				navigateTo((item.path));
			} else {
				CommonUtils
						.createDialogBuilder(this)
						.setTitle(R.string.prompt)
						.setMessage(
								"[" + selectedFile.getName() + "] "
										+ getString(R.string.cant_read_folder))
						.setPositiveButton("OK", new NoOpClickListener(this))
						.show();
			}
		} else if (!needFile) {

		} else {
			// Only file mode reaches here, because folder mode ignores taps on files. The %s in
			// the message becomes the storage label when there is one, otherwise the full path.
			if (selectedFile != null) {
				String storageDesc = getStorageLabel(selectedFile.getPath());
				final String format = message.replace("%s",
						storageDesc == null ? selectedFile.getPath()
								: storageDesc);

				DialogUtils.showConfirmDialog(this, titleRes, format,
						android.R.string.ok, new ConfirmResultListener(this));
			}
		}
	}
}
