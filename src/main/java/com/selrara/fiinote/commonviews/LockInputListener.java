/*
 * Receives finished input from the lock view and advances LockController's mode. onPatternDrawn
 * serializes the drawn cells and onPatternEncoded prefixes a digit sequence with "lock_number:".
 * Both then take the same path: record in modes 2 and 5, confirm through checkPattern in 4 and 6,
 * or compare with the stored value in 1, 8, 3 and 9. onPatternMismatch handles a string treated as
 * numeric input, echoes it masked and can unlock as soon as it matches. All handlers read and
 * write the controller's fields directly, and the two input handlers ignore input once the overlay
 * is hidden.
 */
package com.selrara.fiinote.commonviews;

import android.widget.Toast;

import com.selrara.fiinote.android.PatternCallback;
import com.selrara.fiinote.android.PatternCell;
import com.selrara.fiinote.android.PatternConverter;
import com.selrara.fiinote.config.LinkStore;
import com.gartabex.freenote.R;

import java.util.List;

final class LockInputListener implements PatternCallback {
    final LockController controller;

    LockInputListener(LockController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPatternEncoded(String digitSequence) {
        if (controller.isVisible()) {
            // An empty digit sequence is ignored, so it is neither recorded nor counted as a
            // failure.
            if (digitSequence.length() > 0) {
                String encoded = "lock_number:" + digitSequence;
                // The too-many-failures message, shared by the toasts and tips below.
                int msg = R.string.lockpattern_too_many_failed_confirmation_attempts_header;
                // The first entry of a recording is kept as savedPattern and the mode moves to its
                // confirm step: 2 to 4 for patterns, 5 to 6 for numbers.
                if (controller.mode == 2 || controller.mode == 5) {
                    controller.savedPattern = encoded;
                    controller.tipsView.setText(R.string.lockpattern_need_to_confirm);
                    if (controller.mode == 2) {
                        controller.mode = 4;
                    } else {
                        controller.mode = 6;
                    }
                    controller.patternView.clearPattern();
                } else {
                    if (controller.mode == 4 || controller.mode == 6) {
                        controller.patternView.clearPattern();
                        // On a mismatch the mode drops back to the matching record step so the
                        // user starts over. On a match checkPattern has already saved the entry
                        // and closed the overlay.
                        if (!controller.checkPattern(encoded)) {
                            controller.tipsView.setText(R.string.lockpattern_need_to_unlock_wrong);
                            if (controller.mode == 4) {
                                controller.mode = 2;
                            } else {
                                controller.mode = 5;
                            }
                        }
                    } else {
                        if (controller.mode == 1 || controller.mode == 8) {
                            controller.patternView.clearPattern();
                            // Traced failure counting: tries 1 to 3 show the wrong-entry tip with
                            // the invalid-password toast. Try 4 shows the too-many-failures tip
                            // with that same toast. Try 5 shows the too-many-failures message in
                            // both and finishes the activity.
                            if (!controller.savedPattern.equals(encoded)) {
                                controller.failCount++;
                                int toast = controller.failCount > 4 ? msg : R.string.password_invalid;
                                Toast.makeText(controller.activity, toast, Toast.LENGTH_SHORT).show();
                                controller.tipsView.setText(controller.failCount <= 3 ? R.string.lockpattern_need_to_unlock_wrong : msg);
                                if (controller.failCount > 4) {
                                    if (controller.activity instanceof Refreshable) {
                                        ((Refreshable) controller.activity).refresh2();
                                    }
                                    controller.activity.finish();
                                }
                            } else {
                                // A correct entry in modes 1 and 8 removes the note's link, stores
                                // the entry in sentinelA and clears sentinelB before closing.
                                LinkStore.sentinelB = null;
                                LinkStore.sentinelA = encoded;
                                LinkStore.INSTANCE.unlink(controller.noteFolder, controller.noteName);
                                controller.dismiss();
                            }
                        } else {
                            if (controller.mode == 3 || controller.mode == 9) {
                                controller.patternView.clearPattern();
                                // Same counting as in modes 1 and 8, ending the activity on the
                                // fifth failure.
                                if (!controller.savedPattern.equals(encoded)) {
                                    controller.failCount++;
                                    int toast2 = controller.failCount > 4 ? msg : R.string.password_invalid;
                                    Toast.makeText(controller.activity, toast2, Toast.LENGTH_SHORT).show();
                                    controller.tipsView.setText(controller.failCount <= 3 ? R.string.lockpattern_need_to_unlock_wrong : msg);
                                    if (controller.failCount > 4) {
                                        if (controller.activity instanceof Refreshable) {
                                            ((Refreshable) controller.activity).refresh2();
                                        }
                                        controller.activity.finish();
                                    }
                                } else {
                                    // Success in modes 3 and 9 keeps the link and only shifts the
                                    // previous sentinelA into sentinelB.
                                    LinkStore.sentinelB = LinkStore.sentinelA;
                                    LinkStore.sentinelA = encoded;
                                    controller.dismiss();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same state machine as onPatternEncoded on the serialized form of the drawn cells.
     * Here no empty-input check comes before the mode logic.
     */
    @Override
    public final void onPatternDrawn(List<PatternCell> cells) {
        if (controller.isVisible()) {
            String serialized = PatternConverter.toPatternString(cells);
            int msg = R.string.lockpattern_too_many_failed_confirmation_attempts_header;
            // The recorded pattern is stored without a prefix, which is how beginLock and
            // startUnlock tell it apart from a numeric code.
            if (controller.mode == 2 || controller.mode == 5) {
                controller.savedPattern = serialized;
                controller.tipsView.setText(R.string.lockpattern_need_to_confirm);
                if (controller.mode == 2) {
                    controller.mode = 4;
                } else {
                    controller.mode = 6;
                }
                controller.patternView.clearPattern();
            } else {
                if (controller.mode == 4 || controller.mode == 6) {
                    controller.patternView.clearPattern();
                    if (!controller.checkPattern(serialized)) {
                        controller.tipsView.setText(R.string.lockpattern_need_to_unlock_wrong);
                        if (controller.mode == 4) {
                            controller.mode = 2;
                        } else {
                            controller.mode = 5;
                        }
                    }
                } else {
                    if (controller.mode == 1 || controller.mode == 8) {
                        controller.patternView.clearPattern();
                        // The failure ladder matches onPatternEncoded, so the fifth wrong drawing
                        // finishes the activity.
                        if (!controller.savedPattern.equals(serialized)) {
                            controller.failCount++;
                            int toast = controller.failCount > 4 ? msg : R.string.password_invalid;
                            Toast.makeText(controller.activity, toast, Toast.LENGTH_SHORT).show();
                            controller.tipsView.setText(controller.failCount <= 3 ? R.string.lockpattern_need_to_unlock_wrong : msg);
                            if (controller.failCount > 4) {
                                if (controller.activity instanceof Refreshable) {
                                    ((Refreshable) controller.activity).refresh2();
                                }
                                controller.activity.finish();
                            }
                        } else {
                            // Success in modes 1 and 8 removes the link, sets sentinelA to the
                            // pattern and clears sentinelB.
                            LinkStore.sentinelB = null;
                            LinkStore.sentinelA = serialized;
                            LinkStore.INSTANCE.unlink(controller.noteFolder, controller.noteName);
                            controller.dismiss();
                        }
                    } else {
                        if (controller.mode == 3 || controller.mode == 9) {
                            controller.patternView.clearPattern();
                            if (!controller.savedPattern.equals(serialized)) {
                                controller.failCount++;
                                int toast2 = controller.failCount > 4 ? msg : R.string.password_invalid;
                                Toast.makeText(controller.activity, toast2, Toast.LENGTH_SHORT).show();
                                controller.tipsView.setText(controller.failCount <= 3 ? R.string.lockpattern_need_to_unlock_wrong : msg);
                                if (controller.failCount > 4) {
                                    if (controller.activity instanceof Refreshable) {
                                        ((Refreshable) controller.activity).refresh2();
                                    }
                                    controller.activity.finish();
                                }
                            } else {
                                // Success in modes 3 and 9 leaves the link and moves the earlier
                                // sentinelA into sentinelB.
                                LinkStore.sentinelB = LinkStore.sentinelA;
                                LinkStore.sentinelA = serialized;
                                controller.dismiss();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the numeric input masked as stars and acts on a match without waiting for the input to
     * be completed.
     */
    @Override
    public final void onPatternMismatch(String serialized) {
        String masked;
        // Masking keeps only the length, so three digits show as three stars after the password
        // label.
        if (serialized.length() > 0) {
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < serialized.length(); i++) {
                stars = stars.append("*");
            }
            masked = stars.toString();
            controller.tipsView.setText(controller.activity.getString(R.string.password) + ": " + masked);
            // In mode 8 a match removes the link and closes the overlay. In mode 9 a match keeps
            // the link and shifts sentinelA into sentinelB. A non-match does nothing here, so no
            // failure is counted.
            if (controller.mode == 8) {
                if (controller.savedPattern.equals("lock_number:" + serialized)) {
                    LinkStore.sentinelB = null;
                    LinkStore.sentinelA = "lock_number:" + serialized;
                    LinkStore.INSTANCE.unlink(controller.noteFolder, controller.noteName);
                    controller.dismiss();
                }
            } else if (controller.mode == 9) {
                if (controller.savedPattern.equals("lock_number:" + serialized)) {
                    LinkStore.sentinelB = LinkStore.sentinelA;
                    LinkStore.sentinelA = "lock_number:" + serialized;
                    controller.dismiss();
                }
            } else if (controller.mode == 6) {
                controller.checkPattern("lock_number:" + serialized);
            }
        } else if (controller.mode != 6 && controller.mode != 5) {
            if (controller.mode == 8 || controller.mode == 9) {
                controller.tipsView.setText(R.string.master_clear_gesture_prompt);
                controller.patternView.clearPattern();
            }
        } else {
            controller.tipsView.setText(R.string.lockpattern_recording_intro_header);
            controller.mode = 5;
            controller.patternView.clearPattern();
        }
    }
}
