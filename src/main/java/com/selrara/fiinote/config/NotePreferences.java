/*
 * Holds display and time preferences (sizes, four colors, a mode, a threshold, a locale index, a
 * 12-hour flag and an optional NTP server name) as one process-wide instance backed by pref.ntp in
 * the notes folder. loadInstance creates the instance and lets the base class decide whether to
 * reread the file; decode and resetDefaults both end by rebuilding the static date formatters
 * through applyDateFormat. Each static setter locks the sync state and then the instance, changes
 * one field and saves the whole record from encode. On success it stamps the sync state's
 * uploadBytes with the current time and saves that too; formatTimestamp and formatDate read the
 * static formatters.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class NotePreferences extends FileBackedSettings {
    /**
     * Pattern strings chosen by applyDateFormat from the locale index; they stay null until it
     * first runs.
     */
    public static String paddedMonthDayPattern, paddedYearMonthPattern, shortYearMonthPattern, dateLabel, datePattern, shortMonthDayPattern;

    public boolean enabled = true;
    public int mode = 0;
    public int maxHeight = 100;//max height
    public int threshold = 65;
    public int primaryColor = 0xFF0091EA;
    public int secondaryColor = 0xFFFF0097;
    public int accentColor = 0xFFA3A321;
    public int backgroundColor = 0xFF000000;
    public int localeIndex = 0;
    public String ntpServer = null;
    public int maxWidth = 400; //max width;
    public boolean use12Hour = false;
    /**
     * Null until applyDateFormat runs, which decode and resetDefaults both call; the two format
     * helpers fall back to the first pattern meanwhile.
     */
    public static SimpleDateFormat dateFormat, dateTimeFormat;
    /**
     * Indexed by localeIndex: 0 puts the month first, 1 the day first, 2 the year first.
     */
    public final static String[] dateFormats = new String[]{"MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd"};
    public static final String FILE_NAME="pref.ntp";
    /**
     * Appends the day count in brackets only when it is positive, e.g. day 3 gives the formatted
     * date followed by "(3)", while zero or a negative day adds nothing.
     */
    public static String formatTimestamp(long timestamp,int day) {
        String formattedTime;
        if (dateFormat == null) {
            formattedTime = new SimpleDateFormat(dateFormats[0]).format(new Date(timestamp));
            if (day > 0) {
                formattedTime += "(" + day + ")";
            }
        } else {
            formattedTime = dateFormat.format(new Date(timestamp));
            if (day > 0) {
                formattedTime += "(" + day + ")";
            }
        }

        return formattedTime;
    }

    public static String formatDate(Date date) {
        String format;

        if (dateFormat == null) {
            format = new SimpleDateFormat(dateFormats[0]).format(date);
        } else {
            format = dateFormat.format(date);
        }
        return format;
    }
    /**
     * Reads the layout written by encode, gated by the leading format byte: format 0 has only the
     * primary color after the width, format 1 adds secondary, accent and background colors, and
     * format 2 adds height, mode, threshold and locale index. Every format ends with a length byte
     * and the server name.
     */
    @Override
    protected void decode(Context context, byte[] byteBuf) {
        int offset = 0;
        int format = byteBuf[offset];
        offset += 1;
        int flag = byteBuf[offset];
        offset += 1;
        // Bit 0x2 of the flag byte is the 12-hour switch; encode always sets bit 0x1 too, which is
        // not read back.
        this.use12Hour = (flag & 0x2) == 0x2;
        this.maxWidth=CommonUtils.getShort(byteBuf,offset);
        offset+=2;
        int color = CommonUtils.getInt(byteBuf,offset);
        offset+=4;
        // A stored zero stays zero; any other value has its alpha forced to 0xFF through
        // withAlpha, so the stored alpha byte is ignored.
        primaryColor = color==0?0:CommonUtils.withAlpha(0xFF,color);
        if(format >0) {
            color = CommonUtils.getInt(byteBuf, offset);
            offset += 4;
            secondaryColor = color == 0 ? 0 : CommonUtils.withAlpha(0xFF, color);
            color = CommonUtils.getInt(byteBuf, offset);
            offset += 4;
            accentColor= color == 0 ? 0 : CommonUtils.withAlpha(0xFF, color);
            color = CommonUtils.getInt(byteBuf, offset);
            offset += 4;
            backgroundColor = color == 0 ? 0 : CommonUtils.withAlpha(0xFF, color);
            if(format >1) {
                this.maxHeight = CommonUtils.getShort(byteBuf, offset);
                offset += 2;
                this.mode = byteBuf[offset];
                offset++;
                this.threshold = byteBuf[offset];
                offset++;
                this.localeIndex = byteBuf[offset];
                offset++;
            }
        }
        int len = byteBuf[offset];
        offset ++;
        // The server name becomes null when the buffer is shorter than the declared length says.
        this.ntpServer=byteBuf.length<offset+len?null:CommonUtils.decodeUtf8(byteBuf, offset, len);
        // Older formats carry no locale index, so it is derived from the app language: Chinese,
        // Japanese or Korean give 2, anything but en-US gives 1, and en-US keeps the current
        // value.
        if(format <=1){
            if(AppSettings.language.equals("zh") ||AppSettings.language.equals("ja") ||AppSettings.language.equals("ko")){
                localeIndex=2;
            }else if(!(AppSettings.language.equals("en")&& AppSettings.country.equals("US"))){
                localeIndex=1;
            }
        }
        applyDateFormat(context,localeIndex,use12Hour);

    }

    /**
     * Unlike decode, en-US sets the locale index to 0 explicitly; the date formatters are rebuilt
     * so they match the reset fields.
     */
    @Override
    protected void resetDefaults(Context context) {
        enabled=true;
        use12Hour=false;
        maxWidth=400;
        mode=0;
        threshold=65;
        maxHeight=100;
        primaryColor=0xFF2E3192;
        secondaryColor=0xFFFF0097;
        accentColor=0xFF6DD0F7;
        backgroundColor=0xFF000000;
        ntpServer=null;
        if(AppSettings.language.equals("zh") ||AppSettings.language.equals("ja") ||AppSettings.language.equals("ko")){
            localeIndex=2;
        }else if(AppSettings.language.equals("en")&& AppSettings.country.equals("US")){
            localeIndex=0;
        }else{
            localeIndex=1;
        }
        applyDateFormat(context,localeIndex,use12Hour);
    }

    /**
     * Always writes format 2: 26 fixed bytes (format, flags, width, four colors, height, mode,
     * threshold, locale index, name length) followed by the UTF-8 server name, e.g. a 12-character
     * ASCII name gives a 38-byte record. Width and height are cut to 16 bits; mode, threshold,
     * locale index and the name length are cut to 8.
     */
    @Override
    protected byte[] encode() {
        byte[] b=null;
        int len=0;
        if(ntpServer!=null) {
            try {
                b= ntpServer.getBytes("UTF-8");
                len=b.length;
            }catch (Exception e){}
        }
        byte [] byteBuf = new byte[25+1+len];
        int offset =0 ;
        byteBuf[offset]=2;//格式
        offset++;
        byteBuf[offset]=1;
        if(this.use12Hour) byteBuf[offset] |= 0x2;
        offset++;
        CommonUtils.putShort(byteBuf,offset,(short)this.maxWidth);//宽
        offset+=2;
        CommonUtils.putInt(byteBuf,offset,primaryColor);
        offset+=4;
        CommonUtils.putInt(byteBuf,offset,secondaryColor);
        offset+=4;
        CommonUtils.putInt(byteBuf,offset,accentColor);
        offset+=4;
        CommonUtils.putInt(byteBuf,offset,backgroundColor);
        offset+=4;
        CommonUtils.putShort(byteBuf,offset,(short)this.maxHeight);//高
        offset+=2;
        byteBuf[offset]= (byte) this.mode;
        offset++;
        byteBuf[offset]= (byte) this.threshold;
        offset++;
        byteBuf[offset]= (byte) localeIndex;
        offset++;
        byteBuf[offset]= (byte) len;
        offset++;
        if(len>0){
            System.arraycopy(b,0,byteBuf,offset,len);
        }
        return byteBuf;
    }

    public NotePreferences() {

    }

    /**
     * Writes pref.ntp in the notes folder, passing "pref" as the temporary-file prefix to the
     * atomic write.
     */
    public final boolean save() {
        return super.saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + FILE_NAME,"pref");
    }

    /**
     * Null until loadInstance succeeds, and again after clearInstance or a failed load; every
     * setter dereferences it, so it must be loaded first.
     */
    private static NotePreferences instance;
    public static void clearInstance(){
        instance=null;
    }
    /**
     * Returns silently if there is no sync state; otherwise holds the sync-state lock, then the
     * instance lock, in the same order as every setter below. The new value stays in memory even
     * when saving fails, and the error toast is shown after the instance lock is released but
     * while the sync-state lock is still held.
     */
    public static void setMaxWidth(Context context, int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                NotePreferences.instance.maxWidth=value;
                if (NotePreferences.instance.save()) {
                    // On success the sync state's uploadBytes takes the current time and the sync
                    // state is saved; the method returns before the toast.
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Rebuilds all static patterns from the locale index (0 to 2); e.g. index 1 with 12-hour on
     * gives dateTimeFormat "dd-MM-yyyy hh:mm a", month-day "d.M" and year-month "M.yyyy", while
     * index 2 gives "yyyy.M" and "M.d". datePattern comes from AppSettings.dateFormats at the same
     * index.
     */
    public static void applyDateFormat(Context context, int localeIndex, boolean use12Hour) {
        dateFormat=new SimpleDateFormat(dateFormats[localeIndex]);
        dateLabel= localeIndex==2?context.getString(R.string.date_ym):context.getString(R.string.date_my);
        shortYearMonthPattern=localeIndex==2?"yyyy.M":"M.yyyy";
        paddedYearMonthPattern=localeIndex==2?"yyyy.MM":"MM.yyyy";
        shortMonthDayPattern=localeIndex==1?"d.M":"M.d";
        paddedMonthDayPattern=localeIndex==1?"dd.MM":"MM.dd";
        datePattern= AppSettings.dateFormats[localeIndex];
        dateTimeFormat=new SimpleDateFormat(dateFormats[localeIndex] + (use12Hour?" hh:mm a":" HH:mm"));
    }

    /**
     * Same flow as setMaxWidth, for the primary color; a nonzero value reads back from the file
     * with full alpha.
     */
    public static void setPrimaryColor(Context context ,int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                NotePreferences.instance.primaryColor=value;
                if (NotePreferences.instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same flow as setMaxWidth, for the background color.
     */
    public static void setBackgroundColor(Context context ,int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                NotePreferences.instance.backgroundColor=value;
                if (NotePreferences.instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same flow as setMaxWidth, for the secondary color.
     */
    public static void setSecondaryColor(Context context ,int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                NotePreferences.instance.secondaryColor=value;
                if (NotePreferences.instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same flow as setMaxWidth, for the accent color.
     */
    public static void setAccentColor(Context context ,int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                NotePreferences.instance.accentColor=value;
                if (NotePreferences.instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as setMaxWidth; only the low 8 bits of the mode survive encode.
     */
    public static void setMode(Context context, int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                NotePreferences.instance.mode=value;
                if (NotePreferences.instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as setMaxWidth; the height is stored in 16 bits.
     */
    public static void setMaxHeight(Context context, int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                instance.maxHeight=value;
                if (instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Keeps an existing instance so the base class can skip rereading an unchanged file; on
     * failure the instance is dropped and getInstance returns null.
     */
    public static boolean loadInstance(Context context){
        if(instance==null){
            instance=new NotePreferences();
        }
        if(!instance.load(context, new File(PathUtils.getNotesPath() + FILE_NAME))){
            instance=null;
            return false;
        }
        return true;
    }

    public static NotePreferences getInstance() {
        return instance;
    }

    /**
     * Same flow as setMaxWidth; only the low 8 bits of the threshold survive encode.
     */
    public static void setThreshold(Context context, int value){
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return;
        }
        synchronized (syncState.lock) {
            synchronized (instance.lock) {
                instance.threshold=value;
                if (instance.save()) {
                    syncState.uploadBytes = System.currentTimeMillis();
                    syncState.save(true);
                    return;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Rebuilds the date formatters before saving, so they change even when the save fails.
     */
    public static void setLocaleIndex(Context context, int localeIndex) {
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return ;
        }
        synchronized (syncState.lock){
            synchronized (instance.lock){
                instance.localeIndex=localeIndex;
                applyDateFormat(context,instance.localeIndex,instance.use12Hour);
                if(instance.save()){
                    syncState.uploadBytes=System.currentTimeMillis();
                    syncState.save(true);
                    return ;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * A null value is saved with a name length of 0.
     */
    public static void setNtpServer(Context context, String value) {
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return ;
        }
        synchronized (syncState.lock){
            synchronized (instance.lock){
                instance.ntpServer=value;
                if(instance.save()){
                    syncState.uploadBytes=System.currentTimeMillis();
                    syncState.save(true);
                    return ;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Like setLocaleIndex, reapplies the date formats before saving, so a failed save still
     * changes how times are shown.
     */
    public static void setUse12Hour(Context context, boolean value) {
        SyncState syncState = SyncState.getInstance();
        if(syncState==null){
            return ;
        }
        synchronized (syncState.lock){
            synchronized (instance.lock){
                instance.use12Hour=value;
                applyDateFormat(context,instance.localeIndex,instance.use12Hour);
                if(instance.save()){
                    syncState.uploadBytes=System.currentTimeMillis();
                    syncState.save(true);
                    return ;
                }
            }
            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
    }
	// Members that the callers use under these names.
	public static void setBookmarkColor(android.app.Activity p0, int p1) { setBackgroundColor(p0, p1); }
	public static void setCalendarColor(android.app.Activity p0, int p1) { setPrimaryColor(p0, p1); }
	public static void setSecretColor(android.app.Activity p0, int p1) { setSecondaryColor(p0, p1); }
	public static void setTodoColor(android.app.Activity p0, int p1) { setAccentColor(p0, p1); }
	public static String templateName;
}
