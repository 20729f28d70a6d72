/*
 * Drives a full-screen lock overlay that either records a new pattern or numeric code for a note,
 * or checks one already stored in LinkStore under its folder and name. beginLock and startUnlock
 * read the stored value and set a numeric mode. setupViews then inflates the overlay and attaches
 * LockInputListener and the bar listeners, which advance mode and call back into checkPattern and
 * dismiss. A stored "lock_device" value hands the check to the system keyguard, whose result
 * returns through onCredentialResult. Successes update LinkStore's static sentinel fields, and
 * repeated failures or a failed device check finish the host activity.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.selrara.fiinote.android.LockPatternViewEx;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class LockController {
    Activity activity;
    private View lockWindow;
    LockPatternViewEx patternView;
    private View barView;
    TextView tipsView;
    private TextView titleView;
    private View exitButton;
    private View fingerBar;
    private View numberBar;
    private View patternBar;
    /**
     * The stored credential being checked, or during recording the first entry that the confirming
     * entry must equal.
     */
    String savedPattern;
    String noteFolder;
    String noteName;
    public LayoutSpec savedBackground;
    /**
     * Wrong attempts since the last beginLock or startUnlock. LockInputListener finishes the
     * activity once this passes 4.
     */
    int failCount = 0;
    /**
     * As the code sets it, modes 1 and 8 check a stored pattern or number and remove the link on
     * success, and 3 and 9 check without removing it. Modes 2 and 5 record a new pattern or
     * number, and 4 and 6 confirm that recording.
     */
    int mode;

    public LockController(Activity host) {
        this.activity = host;
    }

    /**
     * Returns false only when the entry differs from savedPattern. On a match with an unregistered
     * device the overlay closes and a prompt appears, with nothing saved. Otherwise the entry is
     * saved as the note's link, both sentinels are cleared and a confirmation alert is shown.
     */
    final boolean checkPattern(String serializedRecord) {
        boolean success = true;
        if (!savedPattern.equals(serializedRecord)) {
            success = false;
        } else if (!AppSettings.isDeviceRegistered(activity)) {
            dismiss();
            AttachmentHelper.checkAndPrompt(activity, true);
        } else {
            LinkStore.INSTANCE.addLink(noteFolder, noteName, serializedRecord);
            dismiss();
            LinkStore.sentinelB = null;
            LinkStore.sentinelA = null;
            DialogUtils.showAlert(activity, R.string.lockpassword_pattern_set_toast, activity.getString(R.string.pattern_recorded_content));
        }
        return success;
    }

    final void dismiss() {
        // Does nothing unless the overlay is showing, so repeated calls are harmless.
        if (isVisible()) {
            AnimationSet animSet = new AnimationSet(false);
            Animation fadeAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
            fadeAnim.setDuration(800L);
            animSet.addAnimation(fadeAnim);
            // Scales to twice its size about the window's centre while fading out over 800 ms. The
            // animation still plays even though visibility is set to INVISIBLE right after.
            Animation scaleAnim = new ScaleAnimation(1f, 2, 1f, 2, lockWindow.getWidth() / 2, lockWindow.getHeight() / 2);
            scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnim.setDuration(fadeAnim.getDuration());
            animSet.addAnimation(scaleAnim);
            animSet.setDuration(fadeAnim.getDuration());
            lockWindow.startAnimation(animSet);
            lockWindow.setVisibility(View.INVISIBLE);
            // Restores the background captured when the overlay was opened.
            BgView.applyState(activity, savedBackground);
        }
    }

    /**
     * Inflates the overlay from its stub on first use and caches its views, then configures it for
     * the current mode, so mode must be set before this call.
     */
    private void setupViews() {
        if (lockWindow == null && lockWindow == null) {
            ViewInflater.inflate((ViewStub) activity.findViewById(R.id.lock_window_stub), R.layout.lock_window);
            lockWindow = activity.findViewById(R.id.lock_window);
            patternView = (LockPatternViewEx) activity.findViewById(R.id.lock_pattern);
            barView = activity.findViewById(R.id.lock_window_bar);
            tipsView = (TextView) activity.findViewById(R.id.lock_tips);
            titleView = (TextView) activity.findViewById(R.id.lock_title);
            exitButton = activity.findViewById(R.id.lock_exit);
            fingerBar = activity.findViewById(R.id.lock_bar_finger);
            numberBar = activity.findViewById(R.id.lock_bar_number);
            patternBar = activity.findViewById(R.id.lock_bar_pattern);
        }
        // Recording modes show the bar for choosing device lock, pattern or number. Checking modes
        // hide it and set the input view to numeric for 8 and 9, or pattern otherwise.
        if (mode == 5 || mode == 2 || mode == 4 || mode == 6) {
            barView.setVisibility(View.VISIBLE);
            fingerBar.setOnClickListener(new LockDeviceClickListener(this));
            patternBar.setOnClickListener(new PatternClickListener(this));
            numberBar.setOnClickListener(new NumberClickListener(this));
        } else {
            barView.setVisibility(View.GONE);
            if (mode == 8 || mode == 9) {
                patternView.setInputMode(1);
            } else {
                patternView.setInputMode(0);
            }
        }
        // The background is captured only when the overlay becomes visible, so a second call while
        // it is showing keeps the state that dismiss will restore.
        if (lockWindow.getVisibility() != View.VISIBLE) {
            lockWindow.setVisibility(View.VISIBLE);
            savedBackground = BgView.currentState.copy();
        }

        // Paints a flat grey background for as long as the overlay is up.
        BgView.applyState(activity, new LayoutSpec(0xffd8d8d8, 0xffd8d8d8, 0xffd8d8d8, false));
        exitButton.setOnClickListener(new ExitClickListener(this));
        patternView.setPatternCallback(new LockInputListener(this));
    }

    /**
     * Receives the system credential result. Code 66 comes from beginLock, and success removes the
     * note's link. Code 67 comes from startUnlock, and success only shifts sentinelA into
     * sentinelB. Any other code, such as 65 from the bar's device button, saves "lock_device" as
     * the link on success. A failure on 66 or 67 finishes the activity, while a failure on other
     * codes is ignored.
     */
    public final void onCredentialResult(int requestCode, boolean success) {
        if (requestCode == 66) {
            if (success) {
                // Folder and name are read back from the values written to AppSettings just before
                // the credential screen was launched.
                noteFolder = AppSettings.getInstance(activity).string1;
                noteName = AppSettings.getInstance(activity).string2;
                LinkStore.sentinelB = null;
                LinkStore.sentinelA = "lock_device";
                LinkStore.INSTANCE.unlink(noteFolder, noteName);
                dismiss();
            } else {
                if (activity instanceof Refreshable) {
                    ((Refreshable) activity).refresh2();
                }
                activity.finish();
            }
        } else {
            if (requestCode == 67) {
                if (success) {
                    LinkStore.sentinelB = LinkStore.sentinelA;
                    LinkStore.sentinelA = "lock_device";
                    dismiss();
                } else {
                    if (activity instanceof Refreshable) {
                        ((Refreshable) activity).refresh2();
                    }
                    activity.finish();
                }
            } else {
                if (success) {
                    // As in checkPattern, an unregistered device gets the prompt and no link is
                    // saved.
                    if (!AppSettings.isDeviceRegistered(activity)) {
                        AttachmentHelper.checkAndPrompt(activity, true);
                    } else {
                        noteFolder = AppSettings.getInstance(activity).string1;
                        noteName = AppSettings.getInstance(activity).string2;
                        LinkStore.INSTANCE.addLink(noteFolder, noteName, "lock_device");
                        dismiss();
                        LinkStore.sentinelA = null;
                        LinkStore.sentinelB = null;
                        DialogUtils.showAlert(activity, R.string.lockpassword_pattern_set_toast, activity.getString(R.string.pattern_recorded_content));
                    }
                }
            }
        }
    }

    /**
     * Opens the lock for a note whose stored credential is removed on success, or starts recording
     * when nothing is stored. Each call resets the failure count.
     */
    public final void beginLock(String folder, String name) {
        noteFolder = folder;
        noteName = name;
        failCount = 0;
        String serialized = LinkStore.INSTANCE.getLink(folder, name);
        if (serialized != null) {
            // A device-lock value skips the overlay. On API 21+ with a secure keyguard it launches
            // the system confirm screen. Otherwise, or if creating the intent throws, it removes
            // the link at once as though confirmed.
            if (serialized.equals("lock_device")) {
                KeyguardManager keyguard = null;
                if (Build.VERSION.SDK_INT >= 21) {
                    keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                }
                if (keyguard != null && keyguard.isKeyguardSecure()) {
                    try {
                        Intent intent = keyguard.createConfirmDeviceCredentialIntent(null, null);
                        // A null intent leaves everything unchanged.
                        if (intent != null) {
                            AppSettings.setString1(noteFolder);
                            AppSettings.setString2(noteName);
                            activity.startActivityForResult(intent, 66);
                        }
                    } catch (Exception e) {
                        LinkStore.sentinelB = null;
                        LinkStore.sentinelA = "lock_device";
                        LinkStore.INSTANCE.unlink(noteFolder, noteName);
                        dismiss();
                    }
                } else {
                    LinkStore.sentinelB = null;
                    LinkStore.sentinelA = "lock_device";
                    LinkStore.INSTANCE.unlink(noteFolder, noteName);
                    dismiss();
                }
                return;
            }

            // Numeric codes are stored with the "lock_number:" prefix, so the prefix selects
            // numeric mode 8 and any other value selects pattern mode 1.
            if (serialized.startsWith("lock_number:")) {
                mode = 8;
            } else {
                mode = 1;
            }

            setupViews();
            tipsView.setText(R.string.master_clear_gesture_prompt);
            savedPattern = serialized;
        } else {
            // With nothing stored, the overlay opens in recording mode 2 with pattern input first.
            mode = 2;
            setupViews();
            tipsView.setText(R.string.lockpattern_recording_intro_header);
        }

        // The title is the section's display name, a slash, then the folder description.
        titleView.setText(NoteRegistry.sectionDisplayName(activity, folder) + "/" + NoteRegistry.describeFolder(activity, name));
    }

    /**
     * False before the first setupViews and after release, since both leave lockWindow null.
     */
    public final boolean isVisible() {
        return lockWindow != null && lockWindow.getVisibility() == View.VISIBLE;
    }

    /**
     * In recording and confirming modes (2, 4, 5, 6) back only closes the overlay. In checking
     * modes it refreshes the host if the host is Refreshable, then finishes it.
     */
    public final void onBack() {
        if (mode != 2 && mode != 4 && mode != 5 && mode != 6) {
            if (activity instanceof Refreshable) {
                ((Refreshable) activity).refresh2();
            }
            activity.finish();
        } else {
            dismiss();
        }
    }

    /**
     * Checks a note's stored credential without removing it. With nothing stored it returns after
     * setting folder, name and failCount, and no overlay is shown.
     */
    public final void startUnlock(String folder, String name) {
        noteFolder = folder;
        noteName = name;
        failCount = 0;
        String serialized = LinkStore.INSTANCE.getLink(folder, name);
        if (serialized == null) {
            return;
        }

        // Device-lock handling matches beginLock except that it uses request code 67, and its
        // fallback only shifts sentinelA into sentinelB before closing, so the link stays in
        // place.
        if (serialized.equals("lock_device")) {
            KeyguardManager keyguard = null;
            if (Build.VERSION.SDK_INT >= 21) {
                keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            }
            if (keyguard != null && keyguard.isKeyguardSecure()) {
                try {
                    Intent intent = keyguard.createConfirmDeviceCredentialIntent(null, null);
                    if (intent != null) {
                        AppSettings.setString1(noteFolder);
                        AppSettings.setString2(noteName);
                        activity.startActivityForResult(intent, 67);
                    }
                } catch (Exception e) {
                    LinkStore.sentinelB = LinkStore.sentinelA;
                    LinkStore.sentinelA = "lock_device";
                    dismiss();
                }
            } else {
                LinkStore.sentinelB = LinkStore.sentinelA;
                LinkStore.sentinelA = "lock_device";
                dismiss();
            }
        } else {
            if (serialized.startsWith("lock_number:")) {
                mode = 9;
            } else {
                mode = 3;
            }
            setupViews();
            tipsView.setText(R.string.master_clear_gesture_prompt);
            titleView.setText(NoteRegistry.sectionDisplayName(activity, folder) + "/" + NoteRegistry.describeFolder(activity, name));
            savedPattern = serialized;
        }
    }

    /**
     * Drops the overlay reference, so isVisible reports false and the next setupViews call runs
     * its inflate step again.
     */
    public final void release() {
        lockWindow = null;
    }
}
