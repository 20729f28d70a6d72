/*
 * Shows one image at a time from an ordered set of paths, taking bitmaps from a BitmapCache and
 * keeping the cached bitmaps of the neighbors just before and after it ready, so a horizontal drag
 * can reveal a neighbor and slide to it. loadImages must run first; it fits the image inside the
 * screen width and view height, and showBitmap later swaps the current, previous and next images
 * after a slide. dispatchTouchEvent sends each gesture to the close button, to panning and
 * flinging a zoomed image, to paging, or to tap handling. onDraw renders from the same shared
 * scroll, zoom and lastScrollX state, and rebuilds the close button's hit rectangle on each pass.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.core.PicBaseView;
import com.image.cache.BitmapCache;
import com.gartabex.freenote.R;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class ImgSlider extends PicBaseView {

	/**
	 * Value of pressState while a press that began on the close button is still inside it;
	 * pressState is 0 when idle and -1 once the finger has left the button, which keeps events
	 * routed to the button branch until UP without closing.
	 */
	private static int statePressed = 1;
	private int pressState = 0;
	private Drawable backIcon;
	private Rect closeButtonRect = new Rect();

	public ImgSlider(Context c, AttributeSet as) {
		super(c, as);
		backIcon = activity.getResources().getDrawable(R.drawable.backhome_b);
	}

	private LinkedHashSet<String> imagePaths;
	private Bitmap currentBitmap;
	private Bitmap prevBitmap;
	private Bitmap nextBitmap;

	/**
	 * Fit-inside scale of the current bitmap, the smaller of screen width over image width and
	 * view height over image height; the zoom factor scale multiplies on top of it.
	 */
	private float baseScale;

	float prevScale, nextScale;

	private String currentPath;
	private String prevPath;
	private String nextPath;

	private BitmapCache cache;

	private boolean tracking;
	private boolean horizontalSwipe;
	private int lastX, lastY, downX, downY;
	private boolean atLeftEdge, atRightEdge;
	private boolean doubleTap;
	private boolean switching;

	private int pointerId;
	private boolean touchActive = false;

	public Handler handler = new ImageSliderHandler(this);

	@Override
	public final int getContentWidth() {
		// While paging (scrolling) or with no image, the content is just the view; otherwise it is
		// the wider of the scaled image and the zoomed viewport, plus the centering margin from
		// getMinScrollX.
		return (activity == null || scrolling || currentBitmap == null) ? getWidth() : (int) Math.max(currentBitmap.getWidth() * baseScale, AppSettings.screenWidth / scale)
				+ getMinScrollX();
	}

	public final void loadImages(BitmapCache imageCache, LinkedHashSet<String> imagePathsData, String initialPath) {
		cache = imageCache;
		imagePaths = imagePathsData;
		currentPath = initialPath;

		// A path missing from the set, an uncached bitmap or a zero dimension all end in
		// clearImages, which hides the view instead of showing a broken state.
		if (imagePaths.contains(currentPath)) {
			currentBitmap = imageCache.getBitmap(currentPath);
			if (currentBitmap == null) {
				clearImages();
				return;
			}
		} else {
			clearImages();
			return;
		}

		float imageWidth = currentBitmap.getWidth();
		float imageHeight = currentBitmap.getHeight();
		if (imageWidth == 0 || imageHeight == 0) {
			clearImages();
			return;
		}

		preparePrevImage();
		prepareNextImage();

		// Uses the view's current height, so the result depends on the view having been laid out.
		// Example: screen width 1080, view height 1920, image 2160x1080 gives min(0.5, 1.78) =
		// 0.5.
		baseScale = Math.min(AppSettings.screenWidth / imageWidth, getHeight() / imageHeight);

		scale = 1.0f;
		pinned = false;
		touchActive = false;
		scrollTo(0, 0);
		invalidate();
		setVisibility(VISIBLE);
	}

	/**
	 * Walks the set, remembering the last path seen before currentPath. Only the immediate
	 * predecessor is tried: if there is none or its bitmap is not cached, the previous slot is
	 * cleared rather than searching further back. If currentPath is not in the set, the loop ends
	 * without touching prevPath or prevBitmap.
	 */
	private void preparePrevImage() {
		String currentImagePath = null;
		for (String imagePath : imagePaths) {
			if (!imagePath.equals(currentPath)) {
				currentImagePath = imagePath;
				continue;
			}
			if (currentImagePath != null) {
				prevBitmap = cache.getBitmap(currentImagePath);
				if (prevBitmap != null) {
					prevPath = currentImagePath;
					prevScale = Math.min((float) AppSettings.screenWidth / prevBitmap.getWidth(), (float) getHeight() / prevBitmap.getHeight());
					break;
				}
			}
			prevPath = null;
			prevBitmap = null;
			break;
		}
	}

	/**
	 * Mirror of preparePrevImage for the immediate successor; nextPath is set before the cache
	 * lookup, so it is reset to null together with the bitmap when the successor is last-less or
	 * uncached.
	 */
	private void prepareNextImage() {
		Iterator<String> iter = imagePaths.iterator();
		while (iter.hasNext()) {
			if (iter.next().equals(currentPath)) {
				if (iter.hasNext()) {
					nextPath = iter.next();
					nextBitmap = cache.getBitmap(nextPath);
					if (nextBitmap != null) {
						nextScale = Math.min((float) AppSettings.screenWidth / nextBitmap.getWidth(), (float) getHeight() / nextBitmap.getHeight());
						break;
					}
				}
				nextPath = null;
				nextBitmap = null;
				break;
			}
		}
	}

	@Override
	public final int getMinScrollX() {
		// Centering offset used as the leftmost scroll position when the scaled image is narrower
		// than the screen. Example with screen 1080 and scaled image 540: scale 1 gives 0, scale
		// 1.5 gives viewport 720 > 540 so 1080*0.5/1.5/2 = 180, scale 3 gives viewport 360 < 540
		// so (1080-540)/2 = 270.
		return activity == null || scrolling || currentBitmap == null || (int) (AppSettings.screenWidth - currentBitmap.getWidth() * baseScale) <= 0 ? 0
				: AppSettings.screenWidth / scale - currentBitmap.getWidth() * baseScale > 0 ? (int) ((AppSettings.screenWidth * (scale - 1) / scale) / 2) : (int) (AppSettings.screenWidth - currentBitmap
						.getWidth() * baseScale) / 2;
	}

	@Override
	public final int getMinScrollY() {
		// Same calculation as getMinScrollX on the vertical axis, using the view height instead of
		// the screen width.
		return activity == null || scrolling || currentBitmap == null || (int) (getHeight() - currentBitmap.getHeight() * baseScale) <= 0 ? 0
				: getHeight() / scale - currentBitmap.getHeight() * baseScale > 0 ? (int) ((getHeight() * (scale - 1) / scale) / 2) : (int) (getHeight() - currentBitmap.getHeight()
						* baseScale) / 2;
	}

	@Override
	public final int getContentHeight() {
		return (activity == null || scrolling || currentBitmap == null) ? getHeight() : (int) Math.max(currentBitmap.getHeight() * baseScale, getHeight() / scale) + getMinScrollY();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// A cleared slider swallows all touches, so nothing behind it reacts while it is hidden.
		if (getVisibility() == INVISIBLE)
			return true;

		if (gestures.onTouch(e))
			return true;

		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// closeButtonRect is stored in scrolled content coordinates by onDraw, so the
			// view-relative touch point is shifted by the scroll offset before the test.
			if (closeButtonRect.contains((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY())) {
				pressState = statePressed;
				invalidate();
				return true;
			}
			pressState = 0;
		}

		if (pressState != 0) {
			if (action == MotionEvent.ACTION_MOVE) {
				if (pressState == statePressed)
					if (!closeButtonRect.contains((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY())) {
						pressState = -1;
						invalidate();
					}
			} else if (action == MotionEvent.ACTION_UP) {
				if (pressState == statePressed)
					clearImages();
				pressState = 0;
				invalidate();
			} else if (action == MotionEvent.ACTION_CANCEL) {
				pressState = 0;
				invalidate();
			}
		} else {
			pressState = 0;

			// Raw screen coordinates keep drag distances stable while the view's own scroll and
			// zoom change under the finger.
			int curX = (int) e.getRawX();
			int curY = (int) e.getRawY();

			// The VelocityTracker is shared through AppSettings, obtained lazily here and recycled
			// on UP or CANCEL, including when an exception is rethrown below.
			if (AppSettings.velocityTracker == null)
				AppSettings.velocityTracker = VelocityTracker.obtain();
			AppSettings.velocityTracker.addMovement(e);
			try {
				if (action == MotionEvent.ACTION_DOWN) {
					pointerId = android.support.v4.view.MotionEventCompat.getPointerId(e, 0);
					// a pending single-tap message means this is the second tap
					if (handler.hasMessages(3)) {
						handler.removeMessages(3);
						doubleTap = true;
					} else {
						doubleTap = false;
					}

					// right and bottom are the largest reachable scroll offsets and left the
					// smallest; if neither axis can scroll, the image fits and any drag pages
					// between images.
					int right = Math.max(getScrollX(), getContentWidth() - computeHorizontalScrollExtent());
					int bottom = Math.max(getScrollY(), getContentHeight() - computeVerticalScrollExtent());
					int left = getMinScrollX();

					// A touch that stops a running scroll animation is treated as a drag, not a
					// tap, and leaves both edge flags false so horizontal moves pan instead of
					// paging.
					if (!scroller.isFinished()) {
						horizontalSwipe = true;
						tracking = false;
						stopScrolling();
					} else {
						horizontalSwipe = false;
						tracking = true;
					}
					atRightEdge = false;
					atLeftEdge = false;
					switching = false;

					lastX = downX = curX;
					lastY = downY = curY;
					AppSettings.flingTracker.reset();
					AppSettings.flingTracker.addSample(curX, curY, e.getEventTime());

					if (!tracking || bottom > 0 || right > 0) {
						touchActive = true;
						if (tracking) {
							if (getScrollX() <= left) {
								atLeftEdge = true;
							}
							// A 2 px tolerance counts near-right positions as the edge, absorbing
							// rounding in the scroll range.
							if (getScrollX() >= right - 2) {
								atRightEdge = true;
							}
						}
					} else {
						switching = true;
					}
				} else if (lastX != Integer.MIN_VALUE) {
					if (action == MotionEvent.ACTION_MOVE) {
						if (tracking && (Math.abs(curX - downX) > AppSettings.touchSlop || Math.abs(curY - downY) > AppSettings.touchSlop)) {
							tracking = false;
						}
						if (!switching) {
							if (!horizontalSwipe) {
								// Horizontal motion past touchSlop toward a side that is not
								// already at its edge, or a mostly vertical motion past touchSlop,
								// sets horizontalSwipe, which turns the gesture into panning and
								// rules out a tap.
								if ((!atLeftEdge && curX > downX + AppSettings.touchSlop) || (!atRightEdge && curX < downX - AppSettings.touchSlop)) {
									horizontalSwipe = true;
									tracking = false;
								} else if (Math.abs(curY - downY) > Math.abs(curX - downX) * 0.5f) {
									if (curY - downY > AppSettings.touchSlop || curY - downY < -AppSettings.touchSlop) {
										horizontalSwipe = true;
										tracking = false;
									}
								}
							}

							AppSettings.flingTracker.addSample(curX, curY, e.getEventTime());
							int changeX = 0;
							// Horizontal panning is suppressed when the image sits at both edges;
							// deltas are divided by scale to turn screen pixels into content
							// pixels.
							if (horizontalSwipe && (!atLeftEdge || !atRightEdge))
								changeX = (int) ((lastX - curX) / scale);
							int changeY = (int) ((lastY - curY) / scale);
							if (!tracking && canScrollTo(changeX, changeY)) {
								AppSettings.flingTracker.reset();
							}
							lastX = curX;
							lastY = curY;
						}
						// Paging starts when the image cannot pan further in the drag direction,
						// and continues once started. lastScrollX accumulates the finger delta, so
						// dragging right makes it negative, which onDraw uses to reveal the
						// previous image.
						if (!tracking
								&& (switching
										|| (!horizontalSwipe && ((atLeftEdge && curX > downX + AppSettings.touchSlop) || (atRightEdge && curX < downX - AppSettings.touchSlop))))) {
							this.lastScrollX += lastX - curX;
							scrolling = true;
							invalidate();
							lastX = curX;
							switching = true;
							touchActive = false;
						}
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						touchActive = false;
						lastX = Integer.MIN_VALUE;
						if (!tracking) {
							if (switching) {
								int velocityX = 0;
								VelocityTracker velocityTracker = AppSettings.velocityTracker;
								velocityTracker.computeCurrentVelocity(1000, AppSettings.maxFlingVelocity);
								velocityX = (int) android.support.v4.view.VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
								int distanceX = curX - downX;
								// A quick flick needs more than 25 and 400 density2 units of
								// distance and speed, and its velocity must point the same way as
								// the drag. Example with density2 of 2: over 50 px and 800 px/s.
								if (Math.abs(distanceX) > (int) (25 * AppSettings.density2) && Math.abs(velocityX) > (int) (400 * AppSettings.density2)) {
									if (distanceX > 0) {
										if (velocityX > 0 && slideTo(prevBitmap, prevPath, velocityX, true)) {
										} else {
											restoreScrollPosition();
										}
									} else {
										if (velocityX < 0 && slideTo(nextBitmap, nextPath, velocityX, false)) {
										} else {
											restoreScrollPosition();
										}
									}
								} else if (Math.abs(distanceX) > AppSettings.screenWidth * 0.4f) {
									if ((distanceX > 0 && slideTo(prevBitmap, prevPath, velocityX, true)) || (distanceX < 0 && slideTo(nextBitmap, nextPath, velocityX, false))) {
									} else {
										restoreScrollPosition();
									}
								} else {
									restoreScrollPosition();
								}
								invalidate();
							} else {
								AppSettings.flingTracker.updateVelocity(AppSettings.maxFlingVelocity);

								int startY = AppSettings.flingTracker.getVelocityY();
								int startX = 0;
								if (horizontalSwipe && (!atLeftEdge || !atRightEdge))
									startX = AppSettings.flingTracker.getVelocityX();
								if (Math.abs(startX) > AppSettings.minFlingVelocity || Math.abs(startY) > AppSettings.minFlingVelocity) {
									// Velocities are negated because finger motion and scroll
									// offset run in opposite directions, matching changeX = lastX
									// - curX.
									scrollTo2(-startX, -startY);
								}
								invalidate();
							}
						} else {
							if (doubleTap) {
								if (currentBitmap.getWidth() > 0 && AppSettings.screenWidth > 0) {
									// s is the scale that fills the screen width. Example: image
									// 1080x3840 in a 1920 px tall view has baseScale 0.5; the
									// first double tap sets scale 2 to fill the width, and a later
									// one doubles the zoom around the screen center.
									float s = (float) AppSettings.screenWidth / currentBitmap.getWidth();
									if (baseScale * scale / s < 0.9f) {
										scale = s / baseScale;
										scrollTo(0, 0);
										stopScroll();
										invalidate();
									} else {
										scale *= 2;
										scaleAt(2, AppSettings.screenWidth / 2, AppSettings.screenHeight / 2);
										invalidate();
									}
								}
							} else {
								// The single tap is posted with its position after 180 ms, the
								// window in which a second DOWN turns it into a double tap.
								handler.sendMessageDelayed(handler.obtainMessage(3, (int) e.getX(), (int) e.getY()), 180);
							}
						}
					}
				}
			} catch (Throwable t) {
				if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					if (AppSettings.velocityTracker != null) {
						AppSettings.velocityTracker.recycle();
						AppSettings.velocityTracker = null;
					}
				}
				throw t;
			}
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				if (AppSettings.velocityTracker != null) {
					AppSettings.velocityTracker.recycle();
					AppSettings.velocityTracker = null;
				}
			}
		}
		return true;
	}

	/**
	 * Returns false when there is no neighbor bitmap, so the caller falls back to
	 * restoreScrollPosition. The target is the remaining distance to a full page offset: width
	 * 1080 dragged right 300 px gives lastScrollX -300 and target -1080 + 300 = -780.
	 */
	private boolean slideTo(Bitmap image, String path, int velocity, boolean showPrev) {
		if (image == null)
			return false;
		int velocityScrollX = lastScrollX;
		int targetScrollX = (showPrev ? -getWidth() : getWidth()) - velocityScrollX;
		if (targetScrollX == 0) {
			showBitmap(image, path, showPrev);
		} else {
			startScrollAnimation(velocityScrollX, targetScrollX, velocity);
			setScrollCallback(new ImageLoadTask(this, image, path, showPrev));
		}
		return true;
	}

	/**
	 * With the flag true, as slideTo passes when showing the previous image, the old image becomes
	 * the next neighbor and the previous one is looked up again; otherwise the roles swap. The old
	 * baseScale is reused as the neighbor scale since it uses the same fit formula.
	 */
	void showBitmap(Bitmap image, String path, boolean isMoveNext) {
		if (image != null) {
			Bitmap currentImage = currentBitmap;
			float currentScale = baseScale;
			String currentImagePath = currentPath;
			currentBitmap = image;
			currentPath = path;
			baseScale = Math.min((float) AppSettings.screenWidth / currentBitmap.getWidth(), (float) getHeight() / currentBitmap.getHeight());
			if (isMoveNext) {
				nextBitmap = currentImage;
				nextPath = currentImagePath;
				nextScale = currentScale;
				preparePrevImage();
			} else {
				prevBitmap = currentImage;
				prevPath = currentImagePath;
				prevScale = currentScale;
				prepareNextImage();
			}
			resetScrollState();
			scale = 1.0f;
			pinned = false;
			touchActive = false;
			scrollTo(0, 0);
			invalidate();
		}
	}

	/**
	 * Dropping all bitmap references and hiding the view makes dispatchTouchEvent and onDraw
	 * return early until loadImages runs again.
	 */
	public final void clearImages() {
		resetScrollState();
		nextPath = prevPath = currentPath = null;
		nextBitmap = prevBitmap = currentBitmap = null;
		setVisibility(INVISIBLE);
	}

	@Override
	public final void onLoadFinished() {
		// Cancels any pending single-tap message and puts the gesture state back to idle, with
		// lastX as the sentinel, so stray events before the next DOWN are ignored.
		handler.removeMessages(3);
		doubleTap = false;
		tracking = true;
		touchActive = false;
		lastX = Integer.MIN_VALUE;
		pressState = 0;
		resetScrollState();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (getVisibility() == INVISIBLE)
			return;
		canvas.drawColor(-15198184);
		canvas.save();
		if (lastScrollX != 0) {
			// A neighbor is drawn only once the drag exceeds 10 density units: negative offsets
			// show the previous image one view width to the left, positive ones show the next
			// image to the right, each centered at its own fit scale.
			if (lastScrollX < -10 * AppSettings.density) {
				if (prevBitmap != null) {
					canvas.save();
					canvas.translate(getScrollX() - getWidth() - lastScrollX, getScrollY());
					canvas.translate((AppSettings.screenWidth - prevScale * prevBitmap.getWidth()) / 2, (getHeight() - prevScale * prevBitmap.getHeight()) / 2);
					canvas.scale(prevScale, prevScale);
					canvas.drawBitmap(prevBitmap, 0, 0, Paints.blurPaint);
					canvas.restore();
				}
			} else if (lastScrollX > 10 * AppSettings.density) {
				if (nextBitmap != null) {
					canvas.save();
					canvas.translate(getScrollX() + getWidth() - lastScrollX, getScrollY());
					canvas.translate((AppSettings.screenWidth - nextScale * nextBitmap.getWidth()) / 2, (getHeight() - nextScale * nextBitmap.getHeight()) / 2);
					canvas.scale(nextScale, nextScale);
					canvas.drawBitmap(nextBitmap, 0, 0, Paints.blurPaint);
					canvas.restore();
				}
			}
			canvas.translate(-lastScrollX, 0);
		}
		if (currentBitmap != null) {
			if (this.scale != 1.0f) {
				// Translating by scroll*(1-scale) before scaling keeps the point at the current
				// scroll offset fixed, so zoom pivots around the top-left of the visible area.
				canvas.translate(getScrollX() * (1.0f - this.scale), getScrollY() * (1.0f - this.scale));
				canvas.scale(this.scale, this.scale);
			}
			canvas.translate((AppSettings.screenWidth - baseScale * currentBitmap.getWidth()) / 2, (getHeight() - baseScale * currentBitmap.getHeight()) / 2);
			canvas.scale(baseScale, baseScale);
			canvas.drawBitmap(currentBitmap, 0, 0, Paints.blurPaint);
			canvas.restore();

			Paints.solidFillPaint.setColor(-15198184);
			// The top bar is drawn in scrolled coordinates and shifted by -lastScrollX, so it
			// stays on screen while panning but moves with the page during a swipe.
			canvas.drawRect(getScrollX() - lastScrollX, getScrollY(), getWidth() + getScrollX() - lastScrollX, getScrollY() + 50 * AppSettings.density, Paints.solidFillPaint);

			int cCenterY = getScrollY() + (int) (22 * AppSettings.density);
			int cCenterX = getScrollX() + (int) (20 * AppSettings.density) - lastScrollX;

			// The hit area is 40 by 44 density units centered on the icon; it is rebuilt here only
			// while an image is present.
			closeButtonRect.set(cCenterX - (int) (20 * AppSettings.density), cCenterY - (int) (22 * AppSettings.density), cCenterX + (int) (20 * AppSettings.density), cCenterY
					+ (int) (22 * AppSettings.density));
			if (pressState == statePressed) {
				Paints.solidFillPaint.setColor(-1707887131);
				canvas.drawRect(closeButtonRect, Paints.solidFillPaint);
			}
			backIcon.setBounds(cCenterX - backIcon.getIntrinsicWidth() / 2, cCenterY - backIcon.getIntrinsicHeight() / 2, cCenterX + backIcon.getIntrinsicWidth() / 2, cCenterY
					+ backIcon.getIntrinsicHeight() / 2);
			backIcon.draw(canvas);

		}
	}
}
