/*
 * Lets the user browse the file system from a start path and pick a file or a directory, listing
 * root and parent first, then sub-directories, then files that pass an extension filter, each
 * group sorted by name. The intent extras NEED_FILE, EXTENSION and START_PATH set up the screen in
 * onCreate. Each directory change rebuilds the parallel lists of display names, paths and adapter
 * rows in loadDirectory, so one list position indexes all three. Scroll positions are remembered
 * per directory, so going back up restores the row that was last opened.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class FileDialog extends ListActivity {

	private String parentPath;

	private String extension;	
	private String[] extensions;	
	
	LinearLayout selectLayout;
	LinearLayout createLayout;
	
	InputMethodManager inputMethodManager;
	EditText fileNameEdit;
	private Button createButton;
	private Button cancelButton;
	
	private Button newButton;
	private Button selectButton;

	boolean needFile;
	File selectedFile;
	private TextView pathView;
	private List displayNames = null;
    private List paths = null;
    private String rootPath = "/";
	/**
	 * Starts at rootPath, so the first loadDirectory call is never treated as a move back.
	 */
	String currentPath = rootPath;
    private ArrayList rowEntrys;
    /**
     * Maps a directory path to the list position that was tapped in it, filled when a
     * sub-directory is opened.
     */
    private HashMap positions = new HashMap();
    
    final void updateSelectButton() {
    	// Used on entering a directory: the select button stays disabled until a file in the new
    	// listing is tapped.
    	if (needFile) {
    		selectButton.setEnabled(false);
    	}
    }

	private void loadDirectory(String path) {
    	// A shorter path means the user moved up, the only case where a saved position is
    	// restored.
    	boolean backMode=path.length()<currentPath.length(); 
    	// parentPath still holds the parent of the directory being left, so moving up to it finds
    	// the position stored when this directory was opened.
    	Integer position = (Integer)positions.get(parentPath);
		pathView.setText(getText(R.string.location) + ": " + path);
        currentPath = path;

        displayNames = new ArrayList();
        paths = new ArrayList();
        rowEntrys = new ArrayList();
        
        File f = new File(path);
        File[] files = f.listFiles();
        // listFiles returns null for an unreadable or non-directory path, which is then listed as
        // empty.
        if (files == null) {
            files = new File[0];
        }
        
        // Outside the root, the first two rows jump to the root and to the parent, added to names,
        // rows and paths alike to keep them aligned.
        if (!path.equals(rootPath)) {
            displayNames.add(rootPath);
            addRow(rootPath, R.drawable.folder);
            paths.add(rootPath);

            displayNames.add("../");
            addRow("../", R.drawable.folder);
            paths.add(f.getParent());
            parentPath = f.getParent();
        }
        
        // Keyed by name, so each group comes out in case-sensitive String order.
        TreeMap keys = new TreeMap();
        TreeMap dirKeys = new TreeMap();
        TreeMap files1 = new TreeMap();
        TreeMap files2 = new TreeMap();
        
        for(File file : files) {
            if (file.isDirectory()) {
                String dirName = file.getName();
                keys.put(dirName, dirName);
                dirKeys.put(dirName, file.getPath());
            } else {
            	if(matchesExtension(file.getName())) {
                    files1.put(file.getName(), file.getName());
                    files2.put(file.getName(), file.getPath());
                }
            }
        }

        // tailMap("") is the whole map, as the empty string sorts first; directories come before
        // files in both lists.
        displayNames.addAll(keys.tailMap("").values());
        displayNames.addAll(files1.tailMap("").values());
        paths.addAll(dirKeys.tailMap("").values());
        paths.addAll(files2.tailMap("").values());
        
        // The adapter is given rowEntrys itself, so the rows added below it still show after
        // notifyDataSetChanged.
        SimpleAdapter adapter = new SimpleAdapter(this, rowEntrys,
                R.layout.file_dialog_row,
                new String[] {"key", "image"},
                new int[] {R.id.fdrowtext, R.id.fdrowimage});

        for (Object name: keys.tailMap("").values()) {
            addRow((String) name, R.drawable.folder);
        }
        for (Object name: files1.tailMap("").values())  {
            addRow((String) name, R.drawable.file);
        }
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
        
        if(position!=null&&backMode) {
        	this.getListView().setSelection(position);
        }
    }
	
	private void addRow(String text, int image) {
		HashMap<String, Object> rowEntry = new HashMap<String, Object>();
		rowEntry.put("key", text);
		rowEntry.put("image", image);
		rowEntrys.add(rowEntry);
	}
	
	private boolean matchesExtension(String file) {
		if (extensions != null) {
			String fileLowerCase = file.toLowerCase();
			for (int i = 0; i < extensions.length; i++) {
				// Each entry loses its first character, e.g. "*.txt" tests for ".txt"; entries of
				// two characters or fewer are skipped, and the lowercased name is compared with
				// the entry as given.
				if (extensions[i].length() > 2) {
					String ext = extensions[i].substring(1);
					if (fileLowerCase.endsWith(ext)) return true;
				}
			}
			return false;
		}		
		// Without an EXTENSION extra every file is listed.
		return true;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Nothing selected */
        setResult(RESULT_CANCELED, getIntent());
        
        // UI
        setContentView(R.layout.file_dialog_main);
        findViewById(R.id.file_return).setVisibility(View.GONE);
        findViewById(R.id.file_search).setVisibility(View.GONE);
        
        pathView = (TextView) findViewById(R.id.path);

        fileNameEdit = (EditText) findViewById(R.id.fdEditTextFile);
        
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        selectButton = (Button) findViewById(R.id.fdButtonSelect);
        
        // Check type of dialog
        needFile = getIntent().getBooleanExtra("NEED_FILE", true);

        // A file extension filter is provided
        extension = getIntent().getStringExtra("EXTENSION");
        if (extension != null) {
        	this.setTitle(getString(R.string.file_dialog) + "(" + extension + ")");
        	// Several extensions may be given, separated by semicolons.
        	extensions = extension.split(";");
        }
		
        if (needFile) {
        	selectButton.setEnabled(false);
        	((TextView) findViewById(R.id.textViewFilename)).setText(R.string.file_name);
        } else {
        	((TextView) findViewById(R.id.textViewFilename)).setText(R.string.dir_name);
        }
        selectButton.setOnClickListener(new SelectClickListener(this));

        newButton = (Button) findViewById(R.id.fdButtonNew);
        newButton.setOnClickListener(new NewClickListener(this));
        
        findViewById(R.id.cancelBtn).setOnClickListener(new CancelBtnClickListener(this));
        
        selectLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutSelect);
        createLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutCreate);
        createLayout.setVisibility(View.GONE);
        
        cancelButton = (Button) findViewById(R.id.fdButtonCancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        createButton = (Button) findViewById(R.id.fdButtonCreate);
        createButton.setOnClickListener(new CreateClickListener(this));
        
        // Initial directory
        String startPath = getIntent().getStringExtra("START_PATH");
        if (startPath != null) {
        	loadDirectory(startPath);
        } else {
        	loadDirectory(rootPath);
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // paths shares its indexes with the list rows, so position finds the tapped entry.
        File file = new File((String)paths.get(position));

        if (file.isDirectory()) {
        	updateSelectButton();
            if (file.canRead()){
            	// Remembers which row of the current directory was opened, for restoring when
            	// coming back up.
            	positions.put(currentPath, position);
            	loadDirectory((String)paths.get(position));
            } else {
            	new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("[" + file.getName() + "] " + getText(R.string.cant_read_folder))
                .setPositiveButton("OK", new DialogOkListener(this))
                .show();
            }
        } else {
            // Files are selectable only when a file is needed; otherwise tapping a file does
            // nothing.
            if (needFile) {
            	selectedFile = file;
            	v.setSelected(true);
            	selectButton.setEnabled(true);
            }
        }
    }
}
