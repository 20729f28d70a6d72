package com.selrara.fiinote.android.animation;

/**
 * The animation that an end listener is told about.
 */
public interface AnimationEvent {
}
