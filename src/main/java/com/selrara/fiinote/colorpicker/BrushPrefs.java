/*
 * Keeps the colour picker's brush and colour settings in the app's default SharedPreferences under
 * keys that start with "cp_". Many keys end in a brush id, colour index or grid type. The
 * constructor seeds the stored palette once. Brush ids 82 to 85 point indirectly to real ids
 * stored in the comma-separated cp_custom_brush string, and resolveBrush follows that link for
 * selectBrush, getCurrentBrush and getPenStyle. Changing the pen style also reorders a
 * recent-brush list. Instance setters save at once through CommonUtils.applyPrefs, while the
 * static put helpers only fill an editor the caller must apply.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.util.CommonUtils;

import java.util.Arrays;

//brush,color,lineStyle,paintSize,fill,opacity,penStyle
public final class BrushPrefs {

    /**
     * Sixteen ARGB values that initDefaults writes to cp_color1 through cp_color16; its loop reads
     * exactly 16 entries, so this array must keep at least 16.
     */
    private static final int[] DEFAULT_COLORS = new int[]{
            0xff00aab9,
            0xffffff00,
            0xff2e3192,
            0xff8dc73f,
            0xffff0000,
            0xfff26522,
            0xff808080,
            0xff000000,
            0xff00ff00,
            0xffed008c,
            0xff662d91,
            0xff754c24,
            0xff6dd0f7,
            0xff00a99d,
            0xff790000,
            0xfff26d7d
    };

    // position i (0-based) → 1-based palette color index
    public static final int[] COLOR_INDEX_MAP = new int[]{8, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * Used as the recent-brush list while cp_recent_brush is unset, which also sets that list's
     * length at 13 until one is stored; the first entry is the default pen style.
     */
    private static final int[] DEFAULT_BRUSHES = new int[]{
            1,
            2,
            5,
            6,
            12,
            19,
            10,
            7,
            8,
            3,
            4,
            11,
            9
    };
    
    /**
     * Every read and write in this class goes through this one preferences object.
     */
    public SharedPreferences prefs;
    
    public BrushPrefs(Context ctx){
        
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        
        // cp_init_v is 0 only until this block has run once. The palette is seeded only if cp_init
        // is also unset, so stored colours are kept, but the colour index is reset to 100 either
        // way.
        if(prefs.getInt("cp_init_v",0)==0){
            
            boolean alr = prefs.getBoolean("cp_init", false);
            if(!alr) initDefaults();
            
            SharedPreferences.Editor ed = prefs.edit();
            // Index 100 is the first recent-colour slot; see getColor.
            putColorIndex(ed,100);
            ed.putInt("cp_init_v",1);
            CommonUtils.applyPrefs(ed);

        }

    }
    
    /**
     * The static put helpers only stage a value in the given editor, so nothing is saved until the
     * caller applies it.
     */
    public static void putColorIndex(SharedPreferences.Editor ed, int color){
        ed.putInt("cp_color_index", color);
    }
    
    public static void putPaintSize(SharedPreferences.Editor ed, int brush, float value){
        ed.putFloat("cp_paintsize"+brush, value);
    }
    
    public static void putLineStyle(SharedPreferences.Editor ed, int brush, int value){
        ed.putInt("cp_line_style"+brush, value);
    }
    
    public static void putFill(SharedPreferences.Editor ed, int brush, boolean value){
        ed.putBoolean("cp_fill"+brush, value);
    }
    
    /**
     * The index is taken as text, so putColor(ed, "100", c) writes key cp_color100.
     */
    public static void putColor(SharedPreferences.Editor ed, String index, int value){
        ed.putInt("cp_color"+index, value);
    }
    
    public static void putGridSize(SharedPreferences.Editor ed, int gridType, int value){
        ed.putInt("cp_grid_size"+gridType, value);
    }
    
    public static void putOpacity(SharedPreferences.Editor ed, int brush, int value){
        ed.putInt("cp_opacity"+brush, value);
    }
    
    /**
     * Stages all sixteen palette colours, the default pen style and the cp_init flag in one editor
     * and applies them together.
     */
    private void initDefaults(){
        SharedPreferences.Editor ed = prefs.edit();
        int i;
        for(i=0;i<16;i++){
            ed.putInt("cp_color"+(i+1), DEFAULT_COLORS[i]);
        }
        ed.putInt("cp_pen_style", DEFAULT_BRUSHES[0]);
        ed.putBoolean("cp_init", true);
        CommonUtils.applyPrefs(ed);
    }
    
    public final float getPaintSize(int brush, float defaultSize){
        return prefs.getFloat("cp_paintsize"+brush, defaultSize);
    }
    
    public final int getBackupColor(){
        return prefs.getInt("cp_backup_color", 0);
    }
    
    /**
     * Ids 82 to 85 select entries 0 to 3 of cp_custom_brush. For example, with "3,,7,9" stored, 84
     * resolves to 7 and 83 reads an empty entry that is parsed with fallback -1. The result is -1
     * when the string is absent or has fewer than four parts, and any other id is returned
     * unchanged.
     */
    public final int resolveBrush(int brush){
        if(brush>=82&&brush<=85){
        
            String custom = prefs.getString("cp_custom_brush", null);

            if(custom == null)
                return -1;

            String[] brushes = CommonUtils.splitChar(custom, ',');

            if(brushes.length<4)
                return -1;

            // brush - 82 is between 0 and 3 here, and the length check above keeps that index
            // inside the array.
            brush = CommonUtils.parseIntOr(brushes[brush - 82], -1);
        }
        
        return brush;
        
    }
    
    /**
     * Writes only key cp_paintsize20, that is brush id 20, whatever brush is current.
     */
    public final void setPaintSize(float value){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("cp_paintsize" + 20, value);
        CommonUtils.applyPrefs(ed);
    }
    
    /**
     * penType picks slot 0 to 3, and newBrush -1 is stored as an empty slot, which resolveBrush
     * then returns as -1. If no usable four-part string exists, the other three slots start empty.
     */
    public final void setCustomBrush(int penType, int newBrush){
        String[] brushes = new String[4];
        Arrays.fill(brushes, "");

        String str = prefs.getString("cp_custom_brush", null);
        if(str==null){
            brushes[penType] = newBrush==-1?"":String.valueOf(newBrush);
        }
        else{
            brushes = CommonUtils.splitChar(str, ',');

            if(brushes.length<4){
                brushes = new String[4];
                Arrays.fill(brushes, "");
                
                brushes[penType] = newBrush==-1?"":String.valueOf(newBrush);
            }
            else
                brushes[penType] = newBrush==-1?"":String.valueOf(newBrush);
        }
        
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("cp_custom_brush", CommonUtils.joinWithChar(brushes, ','));
        CommonUtils.applyPrefs(ed);
        
    }
    
    /**
     * Nothing is written when the id cannot be resolved. Otherwise the unresolved id is saved, so
     * slots 82 to 85 stay indirect, and the resolved tool applies its settings for that id.
     */
    public final boolean selectBrush(Context context, int brush){
        int resolved = resolveBrush(brush);
        if(resolved==-1)
            return false;
        
        SharedPreferences.Editor ed = prefs.edit();
        putPenStyle(ed, brush);
        CommonUtils.applyPrefs(ed);
        
        ((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(resolved)).applyConfig(brush,context,this);
        return true;
    }
    
    public final int getCurrentColor(){
        return getColor(getColorIndex());
    }
    
    /**
     * n must be 0 to 3. The result is 0xff000000 when the string is missing, has fewer than four
     * parts, or the entry does not parse.
     */
    public final int getCustomColor(int n){
        int result = 0xff000000;
        String str = prefs.getString("cp_custom_color", null);
        if(str!=null){
            String[] array = CommonUtils.splitChar(str, ',');
            if(array.length >= 4)
                result = CommonUtils.parseIntOr(array[n], 0xff000000);
        }
        return result;
    }
    
    /**
     * Same four-slot, comma-joined layout as cp_custom_brush; a missing or short string is
     * replaced by four empty slots before slot n is set.
     */
    public final void setCustomColor(int n, int value){
        String[] array = new String[4];
        Arrays.fill(array, "");

        String str = prefs.getString("cp_custom_color", null);
        if(str==null){
            array[n] = String.valueOf(value);
        }
        else{
            array = CommonUtils.splitChar(str, ',');

            if(array.length<4){
                array = new String[4];
                Arrays.fill(array, "");
                
                array[n] = String.valueOf(value);
            }
            else
                array[n] = String.valueOf(value);
        }

        SharedPreferences.Editor ed = prefs.edit();

        ed.putString("cp_custom_color",CommonUtils.joinWithChar(array, ','));

        CommonUtils.applyPrefs(ed);
        
    }
    
    /**
     * Moves brush to the front of the recent list while keeping its length. For example, [1,2,5,6]
     * with 5 becomes [5,1,2,6], and with 9 becomes [9,1,2,5], dropping the last entry. If brush is
     * already first, only the pen style is staged.
     */
    public final void putPenStyle(SharedPreferences.Editor ed, int brush){
        ed.putInt("cp_pen_style", brush);

        int recent[] = getRecentBrushes();
        if(recent[0]!=brush){
            int recentLength = recent.length;

            int newRecent[]= new int[recentLength];
            newRecent[0] = brush;

            for(int x=0, y=1; x<recentLength && y<recentLength; x++){
                if(recent[x]!=brush){
                    newRecent[y] = recent[x];
                    y++;
                }
            }

            ed.putString("cp_recent_brush", CommonUtils.joinInts(newRecent));

        }
    }
    
    public final int getOpacity(int brush, int defaultValue){
        return prefs.getInt("cp_opacity"+brush, defaultValue);
    }
    
    /**
     * Goes through getPenStyle, so an id that no longer resolves is reset to 1 and saved first.
     */
    public final Brush getCurrentBrush(){
        return (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(resolveBrush(getPenStyle()));
    }
    
    public final void setBackupColor(int color){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("cp_backup_color", color);
        CommonUtils.applyPrefs(ed);
    }
    
    public final int getColorIndex(){
        return prefs.getInt("cp_color_index", 100);
    }
    
    /**
     * Indices from 100 up are recent slots stored under cp_color100 and up. A slot holding 0
     * counts as unset and falls back to palette colour COLOR_INDEX_MAP[n - 100]; for example, 100
     * reads cp_color8. Base indices 1 to 8 also pass through Paints.resolveColor, and n - 100 must
     * stay below 16.
     */
    public final int getColor(int n){
        if (n >= 100) {
            int color = prefs.getInt("cp_color"+n, 0);
            if (color == 0) {
                // Get base color from position n-100 in the fixed map
                int baseN = COLOR_INDEX_MAP[n - 100];
                int baseColor = prefs.getInt("cp_color" + baseN, 0xFF000000);
                color = baseN <= 8 ? Paints.resolveColor(baseColor) : baseColor;
            }
            return color;
        }
        return prefs.getInt("cp_color" + n, 0xFF000000);
    }
    
    public final int getLineStyle(int brush, int defaultValue){
        return prefs.getInt("cp_line_style"+brush, defaultValue);
    }
    
    public final void setColorIndex(int index){
        SharedPreferences.Editor ed = prefs.edit();
        putColorIndex(ed, index);
        CommonUtils.applyPrefs(ed);
    }
    
    /** Selects palette swatch col (0 to 7) of row 0, the presets, or row 1, the custom colours. */
    public final void select(int row, int col){
        // Row 0, column 0 gives 1 and row 1, column 7 gives 16, matching keys cp_color1 to
        // cp_color16.
        setColorIndex(row * 8 + col + 1);
    }
    
    public final void setColor(int index, int color){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("cp_color"+index, color);
        CommonUtils.applyPrefs(ed);
    }
    
    /**
     * Returns DEFAULT_BRUSHES itself when nothing is stored, so callers must not write into the
     * returned array.
     */
    public final int[] getRecentBrushes(){
        String val = prefs.getString("cp_recent_brush", null);
        return val==null ? DEFAULT_BRUSHES : CommonUtils.parseIntList(val, 1);
    }
    
    
    /**
     * Falls back to id 1 when the list is empty or its first id does not resolve.
     */
    public final int getRecentBrush(){
        int[] recentBrushes=getRecentBrushes();
        return (recentBrushes.length > 0 && resolveBrush(recentBrushes[0]) != -1)
        ? recentBrushes[0]
        : 1;
    }
    
    /**
     * Looks through recent slots 100 up to 100 + max(colorCount, 3) - 1; with colorCount 5 that is
     * slots 100 to 104. Unset slots compare by their fallback colour. A match is selected;
     * otherwise the colour overwrites slot 100 and that slot is selected.
     */
    public final void saveRecentColor(int color){
        
        for(int n=100; n<Math.max(MenuScrollView.colorCount,3)+100; n++){
            if(getColor(n)==color){
                setColorIndex(n);
                return;
            }
        }

        SharedPreferences.Editor ed = prefs.edit();
        
        putColorIndex(ed, 100);
        putColor(ed, "100", color);

        CommonUtils.applyPrefs(ed);
    }
    
    /**
     * A stored id that no longer resolves, such as a cleared custom slot, is replaced by 1 and
     * saved, and that change also updates the recent list.
     */
    public final int getPenStyle(){  
        int brush = prefs.getInt("cp_pen_style", DEFAULT_BRUSHES[0]);
        
        if(resolveBrush(brush)==-1){
            brush = 1;
            SharedPreferences.Editor ed = prefs.edit();
            putPenStyle(ed, brush);
            CommonUtils.applyPrefs(ed);
        }
        
        return brush;
    }
    
}
