/*
 * Shows the app's preferences screen and writes each change straight into the shared
 * Settings2.prefs state. onCreate inflates the preference layout, fills the controls from
 * Settings2.prefs and registers this activity as their change or click listener.
 * onPreferenceChange handles checkboxes and lists, and onPreferenceClick opens editors, colour
 * pickers and info dialogs. Actions that need another screen start it with a request code, and
 * onActivityResult finishes them: 1 moves the data folder, 2 picks a font, and 6, 7, 11 and 12
 * import a background image. Most handlers call a Settings2 setter, then Settings2.save(), then
 * rewrite the affected summary.
 */
package com.gartabex.freenote.store;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.gartabex.freenote.R;
import com.gartabex.freenote.alarm.AlarmConfig;
import com.gartabex.freenote.util.BitmapLoader;
import com.gartabex.freenote.control.BgDialog;
import com.gartabex.freenote.control.EditDialog;
import com.gartabex.freenote.control.FileDialog;
import com.gartabex.freenote.control.PasswordDialog;
import com.gartabex.freenote.control.TextDialog;

import java.io.File;

/**
 * Settings screen backed by the shared Settings2.prefs. Each preference change or click writes
 * through a Settings2 setter and then Settings2.save(), so state is persisted as soon as each
 * control changes rather than when the screen closes.
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{
	/**
	 * Set to true when the back key goes down and reset to false in onResume, so it is true only
	 * between a back press and the next time this screen comes to the front.
	 */
	public boolean backPressed;
	
	/**
	 * Order matters: the new location is stored first, then the "idx.fn" private file is deleted,
	 * then the summary reads Settings2.dataDir, so it shows the path that was just set.
	 */
	final void onDataLocationChanged(File location)
	{
		Settings2.setDataLocation(this, location);
		deleteFile("idx.fn");
    	((Preference)findPreference("adv_location")).setSummary(Settings2.dataDir);
    	// The same refresh call follows the font and language changes, so it runs after every
    	// change that swaps where notes or fonts are read from.
    	BitmapLoader.refresh(this);
	}
	
	/**
	 * Dispatches on the request code. 2 is the font file picker started from the "set_font"
	 * checkbox, and 1 is the folder picker started from "adv_location". 7 and 11 return a content
	 * URI, while 6 and 12 return a file path in the "RESULT_PATH" extra. Any other code is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Font result. The checkbox is re-synced below even when the picker was cancelled, because
		// onPreferenceChange already let it turn on before the picker opened.
		if(2==requestCode)
		{
		    if (resultCode == Activity.RESULT_OK && data != null)
		    {
		        String filePath = data.getStringExtra("RESULT_PATH");
		        if(filePath!=null)
		        {
		        	// Only a non-null path is stored. A cancelled or empty result leaves
		        	// typefacePath as it was.
		        	Settings2.setFontPath(filePath);
		        	Settings2.save();
		        	BitmapLoader.refresh(this);
		        }
		    }
		    // Checked state follows typefacePath, not the picker outcome. With no font stored, a
		    // cancelled pick turns the box back off, and the summary shows the stored path or
		    // nothing.
		    CheckBoxPreference font=(CheckBoxPreference)findPreference("set_font");
		    font.setChecked(null!=Settings2.prefs.typefacePath);
		    font.setSummary(Settings2.prefs.typefacePath);
		}
	    else if(1==requestCode)
	    {
	    	// Data location result. The chosen folder replaces Settings2.dataDir only after the
	    	// checks and the copy below succeed.
	    	if (resultCode == Activity.RESULT_OK && data != null)
		    {
	    		String filePath = data.getStringExtra("RESULT_PATH");
	    		File dataPath=new File(filePath);
	    		File oldPath=new File(Settings2.dataDir);
	    		
	    		// File.compareTo compares the abstract path strings, so choosing the current
	    		// folder again does nothing at all.
	    		if(dataPath.compareTo(oldPath)!=0)
	    		{
	    			// An existing target is handled without copying. A plain file is refused, and
	    			// a non-empty folder is only switched to after confirmation.
	    			if(dataPath.exists())
	    			{
	    				// The target names an existing file rather than a folder, so it cannot
	    				// hold the notes. An alert is shown and nothing changes.
	    				if(!dataPath.isDirectory())
	    				{
	    					BitmapLoader.showAlert(this, R.string.prompt, R.string.location_is_file);
    						return ;
	    				}else if(dataPath.list().length>0){
	    					new AlertDialog.Builder(this)
	    					.setTitle(R.string.prompt)
	    					.setMessage(R.string.location_not_empty)
	    					.setCancelable(true)
	    					.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener(){
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							
	    						}})
							.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
								@Override
			    				public void onClick(DialogInterface dialog, int which) {
									// Runs later, when the user confirms, which is why dataPath
									// must be effectively final to be captured here.
									onDataLocationChanged(dataPath);
								}}).show();
	    					return ;
	    				}
	    			}
	    			
    				// Creates the target and any missing parents. The result is ignored, and the
    				// exists() check that follows decides success instead.
    				dataPath.mkdirs();

    				// If the folder still does not exist after mkdirs, it could not be created, so
    				// an error is shown and the location stays unchanged.
    				if (!dataPath.exists())
    					BitmapLoader.showAlert(this, R.string.prompt, R.string.location_err);
    				else{
    					try {
							// If the copy fails, the location is left unchanged, so the app keeps
							// reading the notes from the old folder.
							BitmapLoader.copyFile(oldPath, dataPath);
						} catch (Exception e) {
							BitmapLoader.showAlert(this, R.string.prompt, R.string.location_err);
							return ;
						}
    					// Reached only after the copy returned without throwing, so the switch
    					// never points at a folder that lacks the copied notes.
    					onDataLocationChanged(dataPath);
    				}
    			}
		    }
	    }
	    else if(7==requestCode || 11==requestCode)
	    {
	    	// Background chosen through a content URI. The MediaStore DATA column is queried to
	    	// turn the URI into a file system path.
	    	if (resultCode == Activity.RESULT_OK)
            {
    	    	Uri uri=data.getData();
    	        String name=null;
    	        
    	    	// Projection with a single column, so idx[0] is both the requested column and the
    	    	// one read back.
    	    	String[] idx = { Media.DATA};
    	        Cursor c = getContentResolver().query(uri, idx,null, null, null);
    	        // A null cursor or an empty result leaves name null, and the method returns
    	        // without changing the background.
    	        if(c!=null && c.moveToFirst()){
    	        	name=c.getString(c.getColumnIndex(idx[0]));
    	        	try{
    	        	c.close();}catch(Exception e){}
    	        }
    	        if(null==name)
    	        	return;
    	        
    	        File srcFile=new File(name);
    	        
    	        // Decoding the image only checks that it is a loadable bitmap. The bitmap is
    	        // recycled straight away, and only the file is kept.
    	        Bitmap bmp=BitmapLoader.loadBitmap(srcFile);
    	        if(null==bmp)
    	        	return ;
    	        bmp.recycle();
                
    	        // Settings2.dataDir is joined with "bg" with no separator, so the path is only
    	        // right if dataPath ends in a separator.
    	        File f=new File(Settings2.dataDir+"bg");
    	        // Creates the bg folder inside the data folder if it is missing. mkdir creates no
    	        // parents, so it relies on the data folder already existing.
    	        f.mkdir();
    	        name=srcFile.getName();
    	        File dstFile=new File(f,name);
    	        // Copies the image into the bg folder unless the user picked a file that is
    	        // already there. For example, choosing dataDir+"bg/sky.png" itself skips the copy.
    	        if(srcFile.compareTo(dstFile)!=0)
    	        {
    	        	try{
    	        		BitmapLoader.copyFile(srcFile, dstFile);
    	        	}catch(Exception e){
    	        		// A failed copy aborts silently, so the previous background stays in
    	        		// effect.
    	        		return ;
    	        	}
    	        }
                // Only the bare file name is stored, so the background is later found by that name
                // inside the bg folder. Request 11 passes true as the third argument, and request
                // 7 passes false.
                Settings2.setBackground(null,name,11==requestCode);
            }
	    }
	    else if(6==requestCode || 12==requestCode)
	    {
	    	// Same import as for 7 and 11, but the path comes straight from the file picker, and
	    	// an undecodable file produces a toast instead of a silent return.
	    	if (resultCode == Activity.RESULT_OK && data!=null)
            {
    	    	String name=data.getStringExtra("RESULT_PATH");
    	        if(null==name)
    	        	return;

    	        File srcFile=new File(name);
    	        
    	        Bitmap bmp=BitmapLoader.loadBitmap(srcFile);
    	        if(bmp==null)
    	        {
    	        	// An undecodable file shows a long toast and leaves the background unchanged.
    	        	Toast.makeText(this, R.string.prompt_file_ext_err, Toast.LENGTH_LONG).show();
    	        }else{
	    	        bmp.recycle();
	                
	    	        // From here the steps match the 7/11 branch: make the bg folder, copy the file
	    	        // in unless it is already there, and store the bare name.
	    	        File f=new File(Settings2.dataDir+"bg");
	    	        f.mkdir();
	    	        name=srcFile.getName();
	    	        File dstFile=new File(f,name);
	    	        if(srcFile.compareTo(dstFile)!=0)
	    	        {
	    	        	try{
	    	        		BitmapLoader.copyFile(srcFile, dstFile);
	    	        	}catch(Exception e){
	    	        		return ;
	    	        	}
	    	        }
	                // Request 12 passes true as the third argument, and request 6 passes false.
	                Settings2.setBackground(null,name,12==requestCode);
    	        }
    	    }
	    }
	}
	
	/**
	 * Builds the screen from Settings2.prefs. Every control is given its current value and
	 * summary, and this activity becomes its listener, so later edits land in onPreferenceChange
	 * or onPreferenceClick.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content is set, which
		// addPreferencesFromResource does below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);
        
        // Read once into a local. Every initial value below comes from this snapshot, except
        // dataDir and localeIndex, which are read from Settings2 directly.
        Settings2 ss=Settings2.prefs;
        
        addPreferencesFromResource(R.layout.preferences);
        
        // Without loaded settings there is nothing to edit, so the screen closes at once after
        // inflating.
        if (ss==null){
        	finish();
        	return ;
        }
        
        // Any failure while wiring the controls, such as a key missing from the layout or an index
        // outside a string array, jumps to a single error alert. Controls after the failing one
        // are then left unwired.
        try
        {
	        CheckBoxPreference cp=(CheckBoxPreference)findPreference("readOnly");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.readOnly);
	        
	        cp=(CheckBoxPreference)findPreference("trackball");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.keyHandling);
	        
	        // The checkbox shows the inverse of noSpeed. onPreferenceChange inverts it again when
	        // storing.
	        cp=(CheckBoxPreference)findPreference("nospeed");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(!ss.noSpeed);
	        
	        cp=(CheckBoxPreference)findPreference("smooth");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.smooth);
	        
	        cp=(CheckBoxPreference)findPreference("menu_sina");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.sinaEnabled);
	        
	        cp=(CheckBoxPreference)findPreference("menu_twitter");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.twitterEnabled);
	        
	        cp=(CheckBoxPreference)findPreference("baseline");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.baseline);
	        
	        cp=(CheckBoxPreference)findPreference("hint");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.showHints);
	        
	        // Checked exactly when a font path is stored, and the path itself is the summary. A
	        // null path leaves the summary empty.
	        cp=(CheckBoxPreference)findPreference("set_font");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(null!=ss.typefacePath);
	        cp.setSummary(ss.typefacePath);
	        
	        cp=(CheckBoxPreference)findPreference("showGrid");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.showGrid);
	        
	        cp=(CheckBoxPreference)findPreference("useBack");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.useBack);

	        cp=(CheckBoxPreference)findPreference("adv_title");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.advTitle);

	        cp=(CheckBoxPreference)findPreference("set_multiwidget");
	        cp.setOnPreferenceChangeListener(this);
	        cp.setChecked(ss.multiWidget);

	        Preference p=(Preference)findPreference("widget");
	        p.setOnPreferenceClickListener(this);
	        // Shows the ARGB colour in hex without leading zeros. For example, 0xFF336699 is shown
	        // as "ff336699".
	        p.setSummary(Integer.toHexString(ss.widgetColor));
	        
	        p=(Preference)findPreference("widgeta");
	        p.setOnPreferenceClickListener(this);
	        // Alpha as a percentage. The top byte is taken with an unsigned shift and scaled by
	        // 100/255 using integer division, so alpha 0x80 = 128 gives 128*100/255 = 50, shown as
	        // "50%".
	        p.setSummary((ss.widgetColor>>>24)*100/255+"%");
	        
	        p=(Preference)findPreference("colorOffset");
	        p.setOnPreferenceClickListener(this);

	        p=(Preference)findPreference("bgbmp");
	        p.setOnPreferenceClickListener(this);
	        
	        ListPreference lp=(ListPreference)findPreference("orientation");
	        lp.setOnPreferenceChangeListener(this);
	        // The list values are decimal strings of the stored index, and the summary is the same
	        // index looked up in or_list.
	        lp.setValue(String.valueOf(ss.orientation));
	        lp.setSummary(getResources().getStringArray(R.array.or_list)[ss.orientation]);
	        
	        lp=(ListPreference)findPreference("language");
	        lp.setOnPreferenceChangeListener(this);
	        // Index 0 is shown as the default entry. Other indexes are one higher than their
	        // position in the languages array, so index 3 shows languages[2].
	        lp.setValue(String.valueOf(Settings2.localeIndex));
	        if(Settings2.localeIndex==0)
	        	lp.setSummary(R.string._default);
	        else 
	        	lp.setSummary(getResources().getStringArray(R.array.languages)[Settings2.localeIndex-1]);
	        
	        lp=(ListPreference)findPreference("change");
	        lp.setOnPreferenceChangeListener(this);
	        lp.setValue(String.valueOf(ss.change));
	        
	        lp=(ListPreference)findPreference("dbchange");
	        lp.setOnPreferenceChangeListener(this);
	        lp.setValue(String.valueOf(ss.dbChange));
	        
	        lp=(ListPreference)findPreference("s42");
	        lp.setOnPreferenceChangeListener(this);
	        // The stored s42 value is one more than the list index. For example, a stored 2
	        // selects list value "1" and s4_list[1].
	        lp.setValue(String.valueOf(ss.s42-1));
	        lp.setSummary(getResources().getStringArray(R.array.s4_list)[ss.s42-1]);
	        // This list is disabled while stoptimeMode is 2, the same mode in which the
	        // "stoptime2" editor is allowed.
	        lp.setEnabled(ss.stoptimeMode!=2);
	        
	        lp=(ListPreference)findPreference("clickAct");
	        lp.setOnPreferenceChangeListener(this);
	        lp.setValue(String.valueOf(ss.clickAct));
	        lp.setSummary(getResources().getStringArray(R.array.ck_list)[ss.clickAct]);
	        
	        p=(Preference)findPreference("backup");
	        p.setOnPreferenceClickListener(this);
	        // "ssx" in the resource string is replaced by the data folder path. The same
	        // substitution is used for several summaries below.
	        p.setSummary(getString(R.string.set_backup_info).replace("ssx", Settings2.dataDir));

	        p=(Preference)findPreference("alarm");
	        p.setOnPreferenceClickListener(this);
	        
	        p=(Preference)findPreference("password");
	        p.setOnPreferenceClickListener(this);
	        
	        p=(Preference)findPreference("bgcolor");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(Integer.toHexString(ss.paperColor));
	        
	        p=(Preference)findPreference("usecolor");
	        p.setOnPreferenceClickListener(this);

	        p=(Preference)findPreference("kbcolor");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(Integer.toHexString(ss.textColor));
	        
	        p=(Preference)findPreference("adv_location");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(Settings2.dataDir);
	        
	        p=(Preference)findPreference("historysize");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(getString(R.string.set_historysize_info).replace("ssx", ss.historySize+""));
	        
	        p=(Preference)findPreference("em_text_set");
	        p.setOnPreferenceClickListener(this);

	        p=(Preference)findPreference("set_ctgry");
	        p.setOnPreferenceClickListener(this);
	        // Categories are joined with spaces for display. A null label leaves the layout's own
	        // summary in place.
	        String sum=Settings2.categoryLabel(ss.customCategories,' ');
	        if(null!=sum)
	        	p.setSummary(sum);
	        
	        p=(Preference)findPreference("fontsize");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(""+ss.textSize);
	        
	        p=(Preference)findPreference("c44");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(""+ss.c44);
	        
	        p=(Preference)findPreference("widgetsize");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(""+ss.widgetSize);
	        
	        p=(Preference)findPreference("splitColor");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(Integer.toHexString(ss.splitColor));
	        
	        p=(Preference)findPreference("padding");
	        p.setOnPreferenceClickListener(this);
	        // paddingPx is cast to int, so the fractional part is dropped from the summary.
	        p.setSummary(getString(R.string.set_padding_info).replace("ssx", (int)ss.paddingPx+""));
	        
	        p=(Preference)findPreference("stoptime");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(getString(R.string.set_stoptime_info).replace("ssx", ss.strokeDelay+""));

	        p=(Preference)findPreference("stoptime2");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(getString(R.string.set_stoptime_info).replace("ssx", ss.stoptime2+""));
	        
	        p=(Preference)findPreference("aboutMe");
	        p.setOnPreferenceClickListener(this);
	        p.setSummary(R.string.set_version);
        }catch(Exception e)
        {
            // The alert is tied to this activity. The controls wired before the failure keep
            // working.
            BitmapLoader.showActivityAlert(this,R.string.prompt,R.string.set_error);
        }
    }
    
    /**
     * Only records the back key. The event still goes to the default handling, so the screen
     * closes as usual.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			backPressed=true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Called before a checkbox or list takes its new value. Returning true lets the preference
	 * keep the value, and false rejects it, which happens only for keys not listed here.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result=false;

		// Checkbox values arrive as Boolean and are unboxed by the cast. Each of these branches
		// stores the value and saves immediately.
		if(preference.getKey().equals("readOnly"))
        {
			Settings2.setReadOnly((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("trackball")){
			Settings2.setTrackball((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("nospeed")){
			// Inverted on purpose to match onCreate: a checked box stores noSpeed=false.
			Settings2.setNoSpeed(!(Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("smooth")){
			Settings2.setSmooth((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("menu_sina")){
			Settings2.setMenuSina((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("menu_twitter")){
			Settings2.setMenuTwitter((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("baseline")){
			Settings2.setBaseline((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("hint")){
			Settings2.setHint((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("showGrid")){
			Settings2.setShowGrid((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("set_font")){
        	if (!((Boolean)newValue)){
        		Settings2.setFontPath(null);
        		Settings2.save();
        		BitmapLoader.refresh(this);
        	}else{
        		Intent intent = new Intent(this, FileDialog.class);
        		intent.putExtra("START_PATH", Settings2.dataDir);
        		intent.putExtra("NEED_FILE", true);
        		intent.putExtra("EXTENSION","*.ttf");
        		try{
        			// A failure to start the picker is swallowed. The box still turns on here, and
        			// nothing later resets it in that case.
        			startActivityForResult(intent,2);
        		}catch(Exception e){}
        	}
			// Returned true in both cases so the checkbox moves right away. onActivityResult then
			// sets its real state from typefacePath.
			result=true;
        }else if(preference.getKey().equals("useBack")){
			Settings2.setUseBack((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("adv_title")){
			Settings2.setAdvTitle((Boolean)newValue);
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("set_multiwidget")){
			Settings2.setMultiWidget((Boolean)newValue);
			Settings2.save();
			// After saving, a long toast shows the widget hint text.
			Toast.makeText(this, R.string.set_widget_hint, Toast.LENGTH_LONG).show();
			result=true;
        }else if(preference.getKey().equals("orientation")){
            // Despite its name this holds the newly chosen orientation index, which is also used
            // to pick the summary from or_list.
            int oldValue=Integer.parseInt((String)newValue);
            Settings2.setOrientation(oldValue);
            Settings2.save();
            preference.setSummary(getResources().getStringArray(R.array.or_list)[oldValue]);
			result=true;
        }else if(preference.getKey().equals("language")){
        	int lang=Integer.parseInt((String)newValue);
        	// Only index 1 and indexes 9 and above are applied directly. For any other index, a
        	// dialog offers a store page instead, and the stored language is not changed.
        	if(lang==1 || lang>=9)
        	{
        		Settings2.setLanguage(this, lang);
                // List indexes are one-based into the languages array, so choosing 9 shows
                // languages[8].
                preference.setSummary(getResources().getStringArray(R.array.languages)[lang-1]);
                BitmapLoader.refresh(this);
    		}else{
    			new AlertDialog.Builder(this)
    			.setTitle(R.string.prompt)
    			.setMessage(getString(R.string.set_lang_na).replace("ssx", getResources().getStringArray(R.array.languages)[lang-1]))
    			.setCancelable(true)
    			.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					
    				}})
				.setPositiveButton(R.string.market,new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					BitmapLoader.showMarket(Settings.this,"com.gartabex.download.language");
    				}}).show(); 				
    		}
        	
			// True even when the language is not applied, so the list shows the new entry while
			// Settings2 keeps the old one.
			result=true;
        }else if(preference.getKey().equals("change")){
        	Settings2.setChange(Integer.parseInt((String)newValue));
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("dbchange")){
        	Settings2.setDbChange(Integer.parseInt((String)newValue));
			Settings2.save();
			result=true;
        }else if(preference.getKey().equals("s42")){
        	// The list value is zero-based and stored one higher. For example, choosing "0" stores
        	// s42=1 and shows s4_list[0].
        	int idx=Integer.parseInt((String)newValue);
        	Settings2.setS42(idx+1);
			Settings2.save();
            preference.setSummary(getResources().getStringArray(R.array.s4_list)[idx]);
            // After the new value is saved, the clipboard cache is cleared and NoteSaver is
            // flushed.
            ClipboardHelper.cache=null;
            NoteSaver.flush();
			result=true;
        }else if(preference.getKey().equals("clickAct")){
        	int a=Integer.parseInt((String)newValue);
        	Settings2.setClickAct(a);
			Settings2.save();
            preference.setSummary(getResources().getStringArray(R.array.ck_list)[a]);
			result=true;
        }

        return result;
	}

	/**
	 * Opens the editor or dialog for a clicked preference. Edits are applied only in their OK
	 * callbacks, so cancelling leaves Settings2 untouched. Returns true for every key handled here
	 * and false for any other key.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key=preference.getKey();
		if(key.equals("password"))
		{
			PasswordDialog.showDialog(this);
		}else if(key.equals("bgcolor")){
			// The picker receives the default and current paper colour, and a BgColorListener
			// bound to the clicked preference, which handles the chosen colour.
			yuku.ambilwarna.a d=new yuku.ambilwarna.a(this, Settings2.prefs.bgColorDefault, Settings2.prefs.paperColor, new BgColorListener(this, preference));
		    d.c();			
		}else if(key.equals("kbcolor")){
			yuku.ambilwarna.a d=new yuku.ambilwarna.a(this, Settings2.prefs.colorPickerDefault, Settings2.prefs.textColor, new KbColorListener(this, preference));
		    d.c();	
		}else if(key.equals("adv_location")){
			// Asks for confirmation first. Only OK opens the folder picker, whose result comes
			// back as request 1.
			new AlertDialog.Builder(this)
			.setTitle(R.string.prompt)
			.setMessage(R.string.set_adv_location_info)
			.setCancelable(true)
			.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}})
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	Intent intent = new Intent(Settings.this, FileDialog.class);
		        	intent.putExtra("START_PATH", Settings2.dataDir);
		        	// NEED_FILE false lets the picker return a folder rather than a file.
		        	intent.putExtra("NEED_FILE", false);
		        	try{
		        		startActivityForResult(intent,1);
		        	}catch(Exception e){}
				}}).show(); 
		}else if(key.equals("splitColor")){
			yuku.ambilwarna.a d=new yuku.ambilwarna.a(this, Settings2.prefs.colorPickerDefault, Settings2.prefs.splitColor, new SplitColorListener(this, preference));
		    d.c();
		}else if(key.equals("widget")){
			yuku.ambilwarna.a d=new yuku.ambilwarna.a(this, Settings2.prefs.bgColorDefault, Settings2.prefs.widgetColor, new WidgetColorListener(this, preference));
		    d.c();
		}else if(key.equals("widgeta")){
			// The editor opens with the current alpha as a percentage, computed as in onCreate.
			EditDialog.showDialog(this, R.string.set_widgeta, R.string.set_widgeta_desc, R.string.set_widgeta, ((Settings2.prefs.widgetColor>>>24)*100)/255, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					// Integer.parseInt throws on empty or non-numeric input. EditListener.validate
					// catches that and shows an error, and the dialog stays open.
					int a=Integer.parseInt(edit.getText().toString())*255/100;
					if(a<0 || a>255){
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_widgeta_range_err);
						return ;
					}
					Settings2 ss=Settings2.prefs;
					// new alpha in the top byte, RGB kept from the current color
					int c=(a<<24)|(ss.widgetColor&0xFFFFFF);
		       	 	// The second argument, widgetA, is passed through unchanged. Only the colour
		       	 	// value changes here.
		       	 	Settings2.setWidgetColor(c,ss.widgetA);
		       	 	Settings2.save();
		       	 	((Preference)findPreference("widgeta")).setSummary(((ss.widgetColor>>>24))*100/255+"%");
				}
			});
		}else if(key.equals("bgbmp")){
			// Opens the background dialog with false. Image choices made from it return through
			// request codes 6, 7, 11 or 12 in onActivityResult.
			BgDialog.showDialog(this,false);
		}else if(key.equals("colorOffset")){
			EditDialog.showDialog(this,R.string.set_colorOffset, R.string.set_colorOffset_desc, R.string.set_colorOffset, Settings2.prefs.colorOffset, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					// Accepts -255 to 255 inclusive. The summary is not updated, because none is
					// set for this preference in onCreate.
					int n=Integer.parseInt(edit.getText().toString());
					if(n<-255 || n>255)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_colorOffset_range_err);
						return ;
					}
					Settings2.setColorOffset(n);
					Settings2.save();						
				}
			});
		}else if(key.equals("fontsize")){
			EditDialog.showDialog(this, R.string.set_fontsize, R.string.set_fontsize_desc, R.string.set_fontsize, Settings2.prefs.textSize, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					int d=Integer.parseInt(edit.getText().toString());
					// Font sizes from 6 to 100 inclusive are accepted. For example, 5 or 101 shows
					// the range error and keeps the old size.
					if(d<6 || d>100)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_fontsize_range_err);
						return ;
					}
		       	 	Settings2.setFontSize(d);
		       	 	Settings2.save();
					((Preference)findPreference("fontsize")).setSummary(""+Settings2.prefs.textSize);
				}
			});
		}else if(key.equals("c44")){
			EditDialog.showDialog(this, R.string.set_c44, R.string.set_c44_hint, R.string.set_c44_name, Settings2.prefs.c44, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					String text=edit.getText().toString();
					// Any non-empty text is accepted, including spaces only. An empty field shows
					// an error and keeps the old value.
					if(text.length()==0)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_c44_name_empty);
						return ;
					}
		       	 	Settings2.setC44(text);
		       	 	Settings2.save();
					((Preference)findPreference("c44")).setSummary(Settings2.prefs.c44);
				}
			});
		}else if(key.equals("widgetsize")){
			EditDialog.showDialog(this, R.string.set_widgetsize, R.string.set_fontsize_desc, R.string.set_widgetsize, Settings2.prefs.widgetSize, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					int d=Integer.parseInt(edit.getText().toString());
					// Any size of 0 or more is accepted. The dialog reuses the font size
					// description string.
					if(d<0)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_widgetsize_range_err);
						return ;
					}
		       	 	Settings2.setWidgetSize(d);
		       	 	Settings2.save();
					((Preference)findPreference("widgetsize")).setSummary(""+Settings2.prefs.widgetSize);
				}
			});
		}else if(key.equals("padding")){
			EditDialog.showDialog(this, R.string.set_padding, R.string.set_padding_desc, R.string.set_padding, (int)Settings2.prefs.paddingPx, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					int d=Integer.parseInt(edit.getText().toString());
					// Padding must be 0 to 29. 30 is already rejected because the upper test is
					// >=.
					if(d<0 || d>=30)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_padding_range_err);
						return ;
					}
		       	 	Settings2.setPadding(d);
		       	 	Settings2.save();
					((Preference)findPreference("padding")).setSummary(getString(R.string.set_padding_info).replace("ssx", (int)Settings2.prefs.paddingPx+""));
				}
			});
		}else if(key.equals("stoptime")){
			EditDialog.showDialog(this, R.string.set_stoptime, R.string.set_stoptime_desc, R.string.set_stoptime, Settings2.prefs.strokeDelay, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					int d=Integer.parseInt(edit.getText().toString());
					// Accepts 30 to 599. For example, 600 is rejected.
					if(d<30 || d>=600)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_stoptime_range_err);
						return ;
					}
		       	 	Settings2.setStoptime(d);
		       	 	Settings2.save();
					((Preference)findPreference("stoptime")).setSummary(getString(R.string.set_stoptime_info).replace("ssx", Settings2.prefs.strokeDelay+""));
				}
			});
		}else if(key.equals("stoptime2")){
			// The second stop time can be edited only while stoptimeMode is 2. In any other mode a
			// hint is shown and true is still returned.
			if(Settings2.prefs.stoptimeMode!=2){
				BitmapLoader.showAlert(this, R.string.prompt,R.string.set_stoptime2_hint);
				return true;
			}
			EditDialog.showDialog(this, R.string.set_stoptime2, R.string.set_stoptime2_desc, R.string.set_stoptime2, Settings2.prefs.stoptime2, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					// Accepts 30 to 59.
					int d=Integer.parseInt(edit.getText().toString());
					if(d<30 || d>=60)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_stoptime2_range_err);
						return ;
					}
		       	 	Settings2.setStoptime2(d);
		       	 	Settings2.save();
					((Preference)findPreference("stoptime2")).setSummary(getString(R.string.set_stoptime_info).replace("ssx", Settings2.prefs.stoptime2+""));
				}
			});
		}else if(key.equals("em_text_set")){
			BitmapLoader.showTextSettings(this);
		}else if(key.equals("set_ctgry")){
			TextDialog.showDialog(this, R.string.set_ctgry, R.string.set_ctgry_info, new TextDialog.TextListener() {
				@Override
				public void onOk(TextDialog dialog) {
					// The category list is built from Settings2.prefs.customCategories joined with ','.
					// The summary uses ' ' as the separator instead.
					String name=Settings2.categoryLabel(Settings2.prefs.customCategories, ',');
					if(null==name)
						return;
					Settings2.setCategoryList(name);
					Settings2.save();
					
					String summary=Settings2.categoryLabel(Settings2.prefs.customCategories,' ');
					if(null!=summary)
						((Preference)findPreference("set_ctgry")).setSummary(summary);
						
				}
			});
		}else if(key.equals("historysize")){
			EditDialog.showDialog(this, R.string.set_historysize, R.string.set_historysize_desc, R.string.set_historysize, Settings2.prefs.historySize, new EditDialog.EditListener() {
				@Override
				public void onOk(EditDialog edit) {
					int d=Integer.parseInt(edit.getText().toString());
					// Any history size of 10 or more is accepted, with no upper limit.
					if(d<10)
					{
						BitmapLoader.showAlert(Settings.this, R.string.prompt, R.string.set_historysize_range_err);
						return ;
					}
		       	 	Settings2.setHistorySize(d);
		       	 	Settings2.save();
					((Preference)findPreference("historysize")).setSummary(getString(R.string.set_historysize_info).replace("ssx", Settings2.prefs.historySize+""));
				}
			});
		}else if(key.equals("aboutMe")){
			String msg,reg;
			boolean unregistered=true;
			// A null registration or one equal to the fixed string counts as unregistered. Only
			// that case gets the extra positive button.
			if(null==Settings2.prefs.registration || "tqeoixbu".equals(Settings2.prefs.registration)){
				reg=getResources().getString(R.string.set_reg_pub);
				msg=reg;
				unregistered=true;
			}else{
				reg=getResources().getString(R.string.set_reg_ok);
				msg=reg;
				unregistered=false;
			}
			// "%3" becomes the app label and "%1" is removed. "%2" becomes the version name, and
			// stays in the text if the package lookup throws.
			String info=getResources().getString(R.string.app_info).replace("%3", getApplicationInfo().loadLabel(getPackageManager())).replace("%1", "");
			try{
				info=info.replace("%2", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			}catch(Exception e){}
			AlertDialog.Builder b=new AlertDialog.Builder(this)
			.setTitle(R.string.set_reg_info)
			.setMessage(info+"\n\n"+msg)
			.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}})
			.setCancelable(true);
			// show() is called in both branches. The unregistered branch chains it after adding
			// the button, and the other calls it on the plain builder.
			if(unregistered)
				b.setPositiveButton(R.string.donate,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BitmapLoader.showMarket(Settings.this,"com.gartabex.reg");
					
				}}).show();
			else
				b.show();
		}else if(key.equals("backup")){
			// The positive button rebuilds the note store from the data folder shown in the
			// message. Cancel does nothing.
			new AlertDialog.Builder(this)
			.setPositiveButton(R.string.set_rebuild, new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				NoteStore.rebuild(Settings.this);
    			}})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}})
			.setCancelable(true)
			.setTitle(R.string.set_backup)
			.setMessage(getString(R.string.set_backup_info).replace("ssx", Settings2.dataDir))
			.show();
		}else if(key.equals("usecolor")){
			BitmapLoader.showAlert(this, R.string.set_usecolor, R.string.set_usecolor_hint);
		}else if(key.equals("alarm")){
			new AlertDialog.Builder(this)
			.setPositiveButton(R.string.set_realarm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passes the system AlarmManager and true to AlarmConfig.resetTimers. Nothing
					// is reset unless the positive button is pressed.
					AlarmConfig.resetTimers(Settings.this, (AlarmManager) getSystemService(ALARM_SERVICE), true);
				}})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}})
			.setCancelable(true)
			.setTitle(R.string.set_alarm)
			.setMessage(getString(R.string.set_alarm_info).replace("%1", getApplicationInfo().loadLabel(getPackageManager())).replace("%2", getString(R.string.reactivate)))
			.show();
		}
		else 
			return false;
		return true;
	}

	@Override
	public void onResume()
	{
		// Cleared on every return to the foreground, so a back press is only remembered until this
		// screen is shown again.
		backPressed=false;
		super.onResume();
	}
}
