/*
 * Plays an audio file for the note editor in one of two ways. The first is through a bottom audio
 * bar with a seek bar, chapter skip buttons and a time label. The second plays a single marker
 * span from the text with no visible bar. open() inflates the bar once, loads chapter data into
 * two parallel lists, prepares a MediaPlayer, requests audio focus and starts playback; play()
 * does the same for a marker but keeps the bar hidden. updateProgress, seekTo, previous and next
 * all map a playback second onto a chapter index and rebuild the recorded-time label from it. Many
 * methods return early until initViews has inflated the bar.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import a.a.a.a.e;
import a.a.a.a.g;
import a.a.a.a.h;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class AudioPlayer {
	/**
	 * Only resetState and releasePlayer set Prepared_1, and togglePlayPause flips between
	 * Prepared_1 and Playing_2; Idle_0 is only the starting value. Prepared_1 also serves as a
	 * handler message code in togglePlayPause.
	 */
	private static final int Idle_0 = 0;
	private static final int Prepared_1 = 1;
	private static final int Playing_2 = 2;

	/**
	 * Command-bar button labels built in initViews: a space, an object-replacement character
	 * carrying an icon span, and a space, all over one background colour.
	 */
	private SpannableStringBuilder pauseLabel;
	private SpannableStringBuilder playLabel;
	private SpannableStringBuilder stopLabel;

	// 当前的章节索引
	public int currentIndex = 0;
	/**
	 * Whole seconds read back from the seek bar after each setProgress.
	 */
	public int progress = 0;
	/**
	 * Start second of the chapter last jumped to by previous or next.
	 */
	private int seekSeconds = 0;
	public int duration;

	/**
	 * Cleared after the first volume prompt in open; from then on the prompt appears only when the
	 * volume is at or below half.
	 */
	private boolean volumeAdjustPending = true;

	// 章节时间
	List<Long> chapterTimes = new ArrayList<Long>();
	// 各章节的起始秒数（累计）
	public List<Long> chapterSeconds = new ArrayList<Long>();

	/**
	 * Milliseconds added to currentTrackTime for the label while inside one chapter;
	 * updateProgress adds 1000 per call and chapter changes reset it to 0.
	 */
	long segmentElapsed = 0;
	final FiiNoteBase host;
	View audioBarView;
	SeekBar progressBar;
	private TextView timeText;
	private String timeLabel = "";

	ImageButton btnRewind;
	private ImageButton btnPlay;
	private ImageButton btnPause;
	ImageButton btnFastForward;
	private ImageView btnClose;

	/**
	 * Recorded time of the current chapter, in milliseconds, passed to formatTime.
	 */
	long currentTrackTime;
	String mp3Path;
	MediaPlayer mediaPlayer;
	/**
	 * Chapter whose start second equals the current second, or -1 when none does.
	 */
	int matchIndex;
	int playState = Idle_0;
	boolean isPlaying = false;

	/**
	 * Set from open's hideAudioBar. When true and the host is a FiiNote, the time is mirrored to
	 * the command bar, and hide() keeps the player alive.
	 */
	boolean inNoteMode;

	/**
	 * Marker started by play(). stop() and open() call resetFrame on it and redraw the editor.
	 */
	MarkerSpan primarySpan;

	AudioManager.OnAudioFocusChangeListener focusListener;
	AudioManager audioManager;

	boolean interrupted;
	/**
	 * True while the hide animation runs, so isVisible already reports false.
	 */
	boolean hiding;

	Handler handler = new ProgressHandler(this);
	
	public AudioPlayer(FiiNoteBase v) {

		host = v;
	}

	/**
	 * A time of 0 means no recorded time and yields an empty string.
	 */
	private static String formatTime(long milliseconds){
		return milliseconds == 0 ? "" : NotePreferences.dateTimeFormat.format(new Date(milliseconds));
	}

	// 当前录音标记播放结束后，接着播放文中位于其后最近的录音标记
	static void playNextMarker(AudioPlayer player, MarkerSpan finishedSpan) {
		// Stops first, then does nothing while the host is recording or no note is open. Any
		// exception is swallowed, so a failure simply ends the chain.
		try {
			player.stop();
			if ((!(player.host instanceof FiiNote) || ((FiiNote) player.host).audioRecorder == null
					|| !((FiiNote) player.host).audioRecorder.isRecording())
					&& AppSettings.currentNote != null) {
				Editable text = player.host.editor.getText();
				int spanStart = text.getSpanStart(finishedSpan);
				// A start of -1 means the finished span is no longer in the text, so there is
				// nothing to continue from.
				if (spanStart != -1) {
					MarkerSpan[] spans = text.getSpans(0, text.length(), MarkerSpan.class);
					int nearestStart = text.length();
					MarkerSpan nextSpan = null;
					for (MarkerSpan span : spans) {
						int start;
						// Picks the smallest start after the finished span. Because the test is
						// <=, of two markers at the same start the later one in the array wins.
						// For example, with spans at 5, 12 and 12 after one at 3, the second span
						// at 12 is chosen.
						if (span != finishedSpan && (start = text.getSpanStart(span)) > spanStart
								&& start <= nearestStart) {
							nextSpan = span;
							nearestStart = start;
						}
					}
					if (nextSpan != null)
						player.play(nextSpan);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns false only when the bar is not inflated or the file is missing; otherwise true, even
	 * when no chapters were found. The content is "times;seconds", each part a comma list.
	 * chapterTimes and chapterSeconds leave this method with equal sizes or both empty, which
	 * every index lookup elsewhere relies on.
	 */
	private boolean loadChapters(String filePath) {
		if (audioBarView == null)
			return false;
		chapterTimes.clear();
		chapterSeconds.clear();
		if (filePath == null || !CommonUtils.toFile(filePath).exists())
			return false;
		String result="";
		// Only .mp3 paths are searched, so other files play with no chapters. A .fir file beside
		// the audio takes priority over the text readComment returns.
		if (filePath.toLowerCase().endsWith(".mp3")) {
			File firFile = CommonUtils.toFile(filePath.substring(0, filePath.length() - 4) + ".fir");
			if (firFile.exists()) {
				FileReader fr = null;
				BufferedReader br = null;
				
				try {
					// 打开文件流对象
					fr = new FileReader(firFile);
					// 从流中读取数据的读取器，是一个带缓冲的字符读取器
					br = new BufferedReader(fr);
					String line;
					// 循环读取文件的每一行并拼接
					while ((line = br.readLine()) != null) {
						// Lines are joined without separators, so the data must not depend on line
						// breaks.
						result+=line;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fr != null) {
						try {
							// 关闭流
							fr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else
				result = readComment(filePath);
		}

		if (result != null && result != "") {
			String[] fileds = CommonUtils.splitChar(result, ';');

			// Anything other than exactly two fields leaves both lists empty. A number that fails
			// to parse clears whatever was already added.
			if (fileds.length == 2) {
				try {
					parseChapterTimes(fileds[0]);
					parseChapterSeconds(fileds[1]);
				} catch (Exception e) {
					chapterTimes.clear();
					chapterSeconds.clear();
				}
			}

		}

		// parseChapterSeconds adds one more entry than there are durations. For "T0,T1;10,20",
		// chapterTimes is [T0,T1] and chapterSeconds is [0,10,30]; the trailing 30 is dropped to
		// give [0,10].
		if (chapterSeconds.size() > chapterTimes.size())
			chapterSeconds.remove(chapterSeconds.size() - 1);

		// A length mismatch discards both lists so that index i always refers to the same chapter
		// in each.
		if (chapterSeconds.size() != chapterTimes.size()) {
			chapterTimes.clear();
			chapterSeconds.clear();
		}

		return true;
	}

	/**
	 * Returns the text after "FIR:" in the "Text" value of the first "COMM" entry read through g.
	 * It returns null if there is no such entry, the prefix is absent, or reading throws.
	 */
	private String readComment(String filePath) {
		String lyric = null;

		if (audioBarView == null)
			return lyric;

		try {

			File f = CommonUtils.toFile(filePath);
			if (!f.exists())
				return null;

			RandomAccessFile file = new RandomAccessFile(f, "r");
			try {

				g tag = new g(file);

				// 章节信息保存在 'COMM' 注释帧中，以 "FIR:" 开头
				if (tag.b("COMM")) {

					Iterator iterator = tag.a("COMM");

					if (iterator.hasNext()) {

						h frame = (h) iterator.next();

						e body = (e) frame.d();

						String str = (String) body.a("Text");
						if (str != null && str.startsWith("FIR:"))
							lyric = str.substring(4);
					}
				}
				return lyric;
			}

			finally {
				// Closing in finally releases the file even when reading fails.
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void parseChapterTimes(String timesString) {
		if (audioBarView == null || timesString == null)
			return;
		String[] timeField = CommonUtils.splitChar(timesString, ',');
		for (int i = 0; i < timeField.length; i++) {
			chapterTimes.add(Long.parseLong(timeField[i]));
		}
	}

	private void parseChapterSeconds(String secondsString) {
		if (audioBarView == null || secondsString == null)
			return;
		String[] secondField = CommonUtils.splitChar(secondsString, ',');
		long chapterTotalDuration = 0;
		// Chapter starts are running totals that begin at 0. Durations 10 and 20 give [0,10,30].
		// Index 0 is always 0, and seekTo depends on that.
		chapterSeconds.add((long) 0);
		for (int i = 0; i < secondField.length; i++) {
			chapterTotalDuration += Integer.parseInt(secondField[i]);
			chapterSeconds.add(chapterTotalDuration);
		}
	}
	
	 final void showTime(String time){
		// An unchanged label is skipped. togglePlayPause sets timeLabel to "xx" to force a redraw,
		// so the command bar picks up the new play or pause button.
		if(!time.equals(timeLabel)){
			timeLabel = time;
			timeText.setText(timeLabel);
			if(inNoteMode&&host instanceof FiiNote)
				((FiiNote)host).commandBar.show(timeLabel +"...", playState==Playing_2?pauseLabel:playLabel, pauseClickListener, stopLabel, stopClickListener, resumeClickListener, true, true, false, 10, false, true);
		}
	}

	private void initViews() {
		// Runs once; after that audioBarView is non-null and the later calls return here.
		if (audioBarView != null)
			return;

		audioManager = (AudioManager) host
				.getSystemService(Context.AUDIO_SERVICE);
		pauseLabel = new FiiSpannableStringBuilder(" \ufffc ");
		pauseLabel.setSpan(
				new DrawableSpan(host.getResources().getDrawable(
						R.drawable.pause2), 0, 0 , -256855888),
				1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pauseLabel.setSpan(new BackgroundColorSpan(-256855888), 0,
				3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		playLabel = new FiiSpannableStringBuilder(" \ufffc ");
		playLabel.setSpan(
				new DrawableSpan(host.getResources().getDrawable(
						R.drawable.play2), 0, 0 , -256855888),
				1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		playLabel.setSpan(new BackgroundColorSpan(-256855888), 0,
				3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stopLabel = new FiiSpannableStringBuilder(" \ufffc ");
		stopLabel.setSpan(
				new DrawableSpan(host.getResources().getDrawable(
						R.drawable.stop2), 0, 0 , -256855888),
				1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stopLabel.setSpan(new BackgroundColorSpan(-256855888), 0,
				3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The bar is inflated from its stub before any view inside it is looked up.
		ViewStub stub = (ViewStub) host.findViewById(R.id.audio_bar_stub);
		ViewInflater.inflate(stub, R.layout.audio_bar);
		audioBarView = host.findViewById(R.id.audio_bar);
		progressBar = (SeekBar) host.findViewById(R.id.audio_progress);
		btnRewind = (ImageButton) host.findViewById(R.id.audio_rew);
		btnRewind.setOnClickListener(new PanelClickListener(this));
		btnPlay = (ImageButton) host.findViewById(R.id.audio_play);
		btnPause = (ImageButton) host.findViewById(R.id.audio_pause);
		PlayButtonListener playButtonListener = new PlayButtonListener(this);
		btnPlay.setOnClickListener(playButtonListener);
		btnPause.setOnClickListener(playButtonListener);
		btnFastForward = (ImageButton) host.findViewById(R.id.audio_ffwd);
		btnFastForward.setOnClickListener(new StopButtonListener(this));
		btnClose = (ImageView) host.findViewById(R.id.audio_close);
		btnClose.setOnClickListener(new ShareButtonListener(this));
		timeText = (TextView) host.findViewById(R.id.audio_time_current);
		progressBar
				.setOnSeekBarChangeListener(new SeekListener(this));

	}

	// 按播放位置刷新进度条和章节时间，返回当前播放位置（毫秒）
	static int updateProgress(AudioPlayer player) {
		// Returns the player position in milliseconds, or 0 with no bar. Integer division
		// truncates to whole seconds, and a chapter change is only caught when the second equals a
		// start exactly.
		if (player.audioBarView == null)
			return 0;
		int currentPosition = player.mediaPlayer.getCurrentPosition();
		int seconds = currentPosition / 1000;
		player.progressBar.setProgress(seconds);
		player.progress = player.progressBar.getProgress();
		int index = -1;
		for (int i = 0; i < player.chapterSeconds.size(); i++) {
			if ((int) player.chapterSeconds.get(i).longValue() == seconds) {
				index = i;
				break;
			}
		}
		player.matchIndex = index;
		if (player.matchIndex != -1) {
			player.currentIndex = player.matchIndex;
			// Rewind is enabled only once past the first chapter.
			if (player.currentIndex != 0)
				player.btnRewind.setEnabled(player.chapterTimes.size() > 0);
			if (player.currentIndex == player.chapterTimes.size() - 1)
				player.btnFastForward.setEnabled(player.chapterTimes.size() > 0);
			if (player.chapterTimes.size() > 0 && player.matchIndex <= player.chapterTimes.size() - 1) {
				long chapterTime = player.chapterTimes.get(player.matchIndex);
				// If the label already shows this chapter's time, the clock keeps running.
				// Otherwise it jumps to the chapter's recorded time. For example, with
				// chapterSeconds [0,10] and chapterTimes [T0,T1], reaching second 10 sets
				// currentTrackTime to T1 and segmentElapsed to 0.
				if (formatTime(player.currentTrackTime).equalsIgnoreCase(formatTime(chapterTime))) {
					player.showTime(formatTime(player.currentTrackTime + player.segmentElapsed)
							+ " ("
							+ (player.currentIndex + 1)
							+ "/"
							+ (player.chapterTimes.size() == 0 ? 1 : player.chapterTimes.size())
							+ ")");
					if (player.currentTrackTime > 0)
						player.segmentElapsed += 1000;
				} else {
					player.currentTrackTime = chapterTime;
					player.segmentElapsed = 0;
					player.showTime(formatTime(player.currentTrackTime)
							+ " ("
							+ (player.currentIndex + 1)
							+ "/"
							+ (player.chapterTimes.size() == 0 ? 1 : player.chapterTimes.size())
							+ ")");
				}
			}
		} else {
			// Between chapter starts, the label advances by one second per call from the chapter's
			// recorded time.
			player.showTime(formatTime(player.currentTrackTime + player.segmentElapsed)
					+ " ("
					+ (player.currentIndex + 1)
					+ "/"
					+ (player.chapterTimes.size() == 0 ? 1 : player.chapterTimes.size())
					+ ")");
			if (player.currentTrackTime > 0)
				player.segmentElapsed += 1000;
		}
		return currentPosition;
	}

	/**
	 * Clearing the listener makes repeat calls do nothing.
	 */
	private void abandonAudioFocus() {
		if (audioManager != null && focusListener != null) {
			audioManager.abandonAudioFocus(focusListener);
			focusListener = null;
		}
	}

	/**
	 * Requires initViews first, because resetState touches the bar's buttons. Preparation is
	 * synchronous. On failure it shows a toast, calls stop() and returns false.
	 */
	private boolean prepareMedia() {
		if (audioBarView == null)
			return false;
		mediaPlayer = new MediaPlayer();

		// resetState reads chapterTimes, so chapters must be loaded before this call.
		resetState();

		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
		mediaPlayer.setOnErrorListener(new RestoreErrorListener(this));
		
		try {
			mediaPlayer.setDataSource(mp3Path);
			mediaPlayer.prepare();
			mediaPlayer.setWakeMode(host, PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setVolume(1f, 1f);
		}
		catch (Exception e) {
			host.showToast(host.getString(R.string.prompt_restore_err), 0);
			stop();
			return false;
		}

		// The duration in whole seconds becomes the seek bar maximum, matching the units
		// updateProgress uses.
		duration = (int) mediaPlayer.getDuration() / 1000;
		progressBar.setMax(duration);
		return true;
	}

	final void togglePlayPause() {
		if (audioBarView == null)
			return;
		// In any state other than Prepared_1 or Playing_2 this does nothing.
		if (playState == Prepared_1) {
			mediaPlayer.start();
			btnRewind.setEnabled(chapterTimes.size() > 0);
			isPlaying = true;
			// Removing message 1 before sending it keeps only one such message queued.
			handler.removeMessages(Prepared_1);
			handler.sendEmptyMessage(Prepared_1);
			playState = Playing_2;
			btnPause.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.GONE);
			
			String tmp = timeLabel;
			timeLabel = "xx";
			showTime(tmp);
		} else if (playState == Playing_2) {

			mediaPlayer.pause();
			playState = Prepared_1;
			isPlaying = false;

			btnPause.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
			
			String tmp = timeLabel;
			timeLabel = "xx";
			showTime(tmp);
		}
	}

	// 清除音频焦点监听
	static AudioManager.OnAudioFocusChangeListener clearFocusListener(AudioPlayer player) {
		// Always returns null.
		player.focusListener = null;
		return null;
	}

	final void resetState() {
		// Clearing timeLabel first makes the showTime calls below always redraw. With no chapters
		// the label reads "(1/1)".
		timeLabel = "";
		playState = Prepared_1;
		matchIndex = 0;
		segmentElapsed = 0;
		isPlaying = false;

		currentIndex = 0;

		btnPause.setVisibility(View.GONE);
		btnPlay.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		progress = progressBar.getProgress();

		btnRewind.setEnabled(false);
		btnFastForward.setEnabled(chapterTimes.size() > 0);

		if (chapterTimes.size() > 0) {
			currentTrackTime = chapterTimes.get(0);
			showTime(formatTime(currentTrackTime)
					+ " ("
					+ (currentIndex + 1)
					+ "/"
					+ (chapterTimes.size() == 0 ? 1 : chapterTimes.size())
					+ ")");
		} else {
			showTime("(1/1)");
		}
	}

	// 停止时用此方法关闭播放器
	private void releasePlayer() {
		// Leaves handler messages and audio focus to the callers.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playState = Prepared_1;
		isPlaying = false;
		timeLabel = "";
	}

	// 停止并释放播放器
	static void stopAndRelease(AudioPlayer player) {
		if (player.mediaPlayer != null) {
			// stop and reset throw IllegalStateException in some player states; that is ignored so
			// release still runs.
			try {
				player.mediaPlayer.stop();
				player.mediaPlayer.reset();
			} catch (IllegalStateException e) {
			}
			player.mediaPlayer.release();
			player.mediaPlayer = null;
		}
	}

	/**
	 * Hides the command bar that showTime fills in note mode.
	 */
	final void notifyNote(){
		if(inNoteMode&&host instanceof FiiNote)
			((FiiNote)host).commandBar.hide(10);
	}
	private View.OnClickListener resumeClickListener = new ToolbarClickListener2(this);
	private View.OnClickListener stopClickListener = new EditorClickListener(this);
	private View.OnClickListener pauseClickListener = new FileListClickListener(this);
	
	/**
	 * Assumes initViews has already run, since audioBarView is used without a null check.
	 */
	public final void show() {
		if (!isVisible()) {
			ScaleAnimation scale = new ScaleAnimation(1, 1, 0, 1);
			scale.setDuration(70);
			audioBarView.startAnimation(scale);
		}
		audioBarView.setVisibility(View.VISIBLE);
		hiding = false;
	}

	/**
	 * Maps a seek-bar second to a chapter and its recorded time for the label only; it does not
	 * move the player. With chapterSeconds [0,10,30] and seconds 15, the first start above 15 is
	 * 30 at index 2, so the chapter is 1 and the time is T1+5000. A second past 30 selects the
	 * last chapter, while exactly 30 matches neither branch and changes nothing.
	 */
	public final void seekTo(int seconds) {
		if (audioBarView == null)
			return;
		if (chapterSeconds.size() > 0
				&& seconds > chapterSeconds.get(chapterSeconds.size() - 1)) {
			currentIndex = chapterSeconds.size() - 1;
			currentTrackTime = chapterTimes.get(currentIndex)
					+ (int) (seconds - chapterSeconds.get(chapterSeconds.size() - 1)) * 1000;
			showTime(formatTime(currentTrackTime)
					+ " ("
					+ (currentIndex + 1)
					+ "/"
					+ (chapterTimes.size() == 0 ? 1 : chapterTimes.size())
					+ ")");
			return;
		}
		for (int i = 0; i < chapterSeconds.size(); i++) {
			if (chapterSeconds.get(i) > seconds) {
				currentIndex = i - 1;
				
				long millis = seconds - chapterSeconds.get(currentIndex);
				currentTrackTime =chapterTimes.get(currentIndex)+ (int) millis * 1000;
				showTime(formatTime(currentTrackTime)
						+ " ("
						+ (currentIndex + 1)
						+ "/"
						+ (chapterTimes.size() == 0 ? 1 : chapterTimes.size())
						+ ")");
				return;
			}
		}
	}

	/**
	 * Returns early while the host is recording. The order matters: views first, then the previous
	 * marker and focus are cleared, the old player is released, and chapters are loaded before
	 * prepareMedia, because resetState reads them.
	 */
	public final void open(String mp3FilePath, boolean hideAudioBar) {
		if (host instanceof FiiNote && ((FiiNote) host).audioRecorder != null
				&& ((FiiNote) host).audioRecorder.isRecording())
			return;
		initViews();
		abandonAudioFocus();
		if(primarySpan != null){
			primarySpan.resetFrame();
			primarySpan = null;
			host.editor.invalidate();
		}
		
		// Drops any pending message 2 that play() may have queued for a marker.
		handler.removeMessages(2);
		
		inNoteMode = hideAudioBar;
		if (host.editor.pageOverlay != null)
			host.editor.pageOverlay.stopRecording();
		if (host.editor.drawHandler != null)
			host.editor.drawHandler.setActive(false);
		if (hasPlayer()) {
			 releasePlayer();
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Animation a = audioBarView.getAnimation();
				if (a != null)
					a.cancel();
				hiding = false;
			}
		}
			btnClose.setImageResource(R.drawable.ic_save_white_24dp);

		// In note mode the bar stays hidden; resetState later replaces this "(1/1)" placeholder
		// with the real label.
		if (hideAudioBar && host instanceof FiiNote) {
			audioBarView.setVisibility(View.GONE);
			showTime("(1/1)");
		} else {
			if (!isVisible()) {
				ScaleAnimation scale = new ScaleAnimation(1, 1, 0, 1);
				scale.setDuration(70);
				audioBarView.startAnimation(scale);
			}
			audioBarView.setVisibility(View.VISIBLE);
		}
		hiding = false;
		loadChapters(mp3FilePath);
		mp3Path = mp3FilePath;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (prepareMedia()) {
			focusListener = new AudioFocusHandler(this);
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			int currVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// ADJUST_SAME with FLAG_SHOW_UI only shows the volume panel without changing the
			// level. With a maximum of 15, a volume of 7 triggers it on every open, and 12
			// triggers it only the first time.
			if ((currVolume < maxVolume && volumeAdjustPending)||currVolume <= (int)(maxVolume / 2))
				{
				volumeAdjustPending=false;
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				}
			
			// prepareMedia left the state at Prepared_1, so this starts playback.
			this.togglePlayPause();
		}

	}

	public final void hide(boolean animation) {
		// The player survives hiding in note mode or while a marker is playing.
		if (!inNoteMode&&primarySpan == null&&hasPlayer()) {
			releasePlayer();
		}
		
		if (isVisible()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Animation a = audioBarView.getAnimation();
				if (a != null)
					a.cancel();
				hiding = false;
			}

			// When animated, hiding stays true until HideAnimationListener runs. Without animation
			// the bar is removed at once and the editor layout is reset.
			if (animation) {
				hiding = true;
				ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 0);
				scale.setDuration(70);
				audioBarView.startAnimation(scale);
				scale.setAnimationListener(new HideAnimationListener(this));
			} else {
				audioBarView.setVisibility(View.GONE);
				hiding = false;
				host.editor.resetLayout();
			}
		}
	}

	/**
	 * At the first chapter this restarts from second 0. Otherwise it steps back one chapter and
	 * seeks the player to that chapter's start.
	 */
	public final void previous() {
		if (audioBarView == null || chapterTimes.size() == 0)
			return;

		if (currentIndex - 1 < 0) {
			currentIndex = 0;
			currentTrackTime = chapterTimes.get(currentIndex);
			segmentElapsed = 0;
			showTime(formatTime(currentTrackTime)
					+ " ("
					+ (currentIndex + 1)
					+ "/"
					+ (chapterTimes.size() == 0 ? 1 : chapterTimes.size())
					+ ")");
			seekSeconds = 0;
			progressBar.setProgress(0);
			if (mediaPlayer != null)
				mediaPlayer.seekTo(seekSeconds * 1000);
		} else {
			if (currentIndex != 0)
				currentIndex--;
			seekSeconds = (int) chapterSeconds.get(currentIndex).longValue();
			progressBar.setProgress(seekSeconds);
			if (mediaPlayer != null)
				mediaPlayer.seekTo(seekSeconds * 1000);
			currentTrackTime = chapterTimes.get(currentIndex);
			segmentElapsed = 0;
			showTime(formatTime(currentTrackTime)
					+ " ("
					+ (currentIndex + 1)
					+ "/"
					+ (chapterTimes.size() == 0 ? 1 : chapterTimes.size())
					+ ")");
			if (currentIndex == 0)
				btnRewind.setEnabled(false);
			btnFastForward.setEnabled(chapterTimes.size() > 0);
		}
	}

	/**
	 * Does nothing at the last chapter. Reaching the last chapter disables fast-forward.
	 */
	public final void next() {
		if (audioBarView == null || chapterTimes.size() == 0
				|| currentIndex + 1 > chapterTimes.size() - 1)
			return;
		if (currentIndex != chapterTimes.size() - 1)
			currentIndex++;
		seekSeconds = (int) chapterSeconds.get(currentIndex).longValue();
		progressBar.setProgress(seekSeconds);
		if (mediaPlayer != null)
			mediaPlayer.seekTo(seekSeconds * 1000);
		currentTrackTime = chapterTimes.get(currentIndex);
		segmentElapsed = 0;
		showTime(formatTime(currentTrackTime)
				+ " ("
				+ (currentIndex + 1)
				+ "/"
				+ (chapterTimes.size() == 0 ? 1 : chapterTimes
						.size()) + ")");
		if (currentIndex == chapterTimes.size() - 1)
			btnFastForward.setEnabled(false);
		btnRewind.setEnabled(chapterTimes.size() > 0);
	}

	public final boolean hasPlayer() {
		return mediaPlayer != null;
	}
	
	/**
	 * primarySpan is cleared before hide(false), so hide releases the player unless in note mode.
	 * The branch below therefore only runs in note mode.
	 */
	public final void stop() {
		handler.removeMessages(2);
		if (primarySpan != null) {
			primarySpan.resetFrame();
			primarySpan = null;
			host.editor.invalidate();
		}
		hide(false);
		abandonAudioFocus();
		if (hasPlayer()){
			notifyNote();
			releasePlayer();
		}
	}

	/**
	 * False while the hide animation runs, even though the view is still VISIBLE.
	 */
	public final boolean isVisible() {
		return audioBarView != null && audioBarView.getVisibility() == View.VISIBLE && !hiding;
	}
	
	public final void play(MarkerSpan span) {

		if (host instanceof FiiNote && ((FiiNote) host).audioRecorder != null
				&& ((FiiNote) host).audioRecorder.isRecording())
			return;

		if (span.linkText == null || AppSettings.currentNote == null)
			return;

		// The marker's linkText is resolved against the current note's base path.
		mp3Path = AppSettings.currentNote.getBasePath() + span.linkText;

			initViews();
			abandonAudioFocus();

			handler.removeMessages(2);
			handler.removeMessages(1);

			// Calling play while any player exists stops playback instead of starting the new
			// marker.
			if (hasPlayer()) {
				stop();
				return;
			}
			inNoteMode = false;
			primarySpan = span;
			span.resetFrame();
			// Marker playback never shows the bar.
			audioBarView.setVisibility(View.GONE);
			hiding = false;
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new CompletionListener(this, span));
			mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
			try {
				mediaPlayer.setDataSource(mp3Path);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				mediaPlayer.setWakeMode(host, PowerManager.PARTIAL_WAKE_LOCK);
				mediaPlayer.setVolume(1f, 1f);
			} catch (Exception e) {
				stop();
				return;
			}

	
			focusListener = new AudioFocusListener(this);
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			mediaPlayer.start();
			
			// Queues message 2 after 300 ms; open and stop remove it.
			handler.sendEmptyMessageDelayed(2, 300);

	}

	/**
	 * Same as hide.
	 */
	public final void dismiss(boolean animation) {
		hide(animation);
	}

	public final boolean isShowing() {
		return isVisible();
	}

	/**
	 * Same as open.
	 */
	public final void playFile(String mp3FilePath, boolean hideAudioBar) {
		open(mp3FilePath, hideAudioBar);
	}

	/**
	 * Same as play.
	 */
	public final void playVoiceNote(MarkerSpan span) {
		play(span);
	}
}
