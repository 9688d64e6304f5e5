package com.dormevex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dormevex.engine.EmuEngine;

/**
 * Shows the game picture scaled to the view and a virtual pad over it, and turns touches and
 * hardware keys into EMU_PAD1_BUTTON_PRESS_* bits.
 */
public class EmuView extends View {
	/**
	 * A held turbo button is pressed for this many frames, then released for as many.
	 */
	private static final int TURBO_FRAMES = 3;
	private static final int KEY_LR = EmuEngine.EMU_PAD1_BUTTON_PRESS_L | EmuEngine.EMU_PAD1_BUTTON_PRESS_R;
	private static final String[] KEY_LABELS = {"UP", "DOWN", "LEFT", "RIGHT", "A", "B", "L", "R", "START", "SELECT"};
	private static final int[] KEY_MASKS = {
		EmuEngine.EMU_PAD1_BUTTON_PRESS_UP, EmuEngine.EMU_PAD1_BUTTON_PRESS_DOWN,
		EmuEngine.EMU_PAD1_BUTTON_PRESS_LEFT, EmuEngine.EMU_PAD1_BUTTON_PRESS_RIGHT,
		EmuEngine.EMU_PAD1_BUTTON_PRESS_A, EmuEngine.EMU_PAD1_BUTTON_PRESS_B,
		EmuEngine.EMU_PAD1_BUTTON_PRESS_L, EmuEngine.EMU_PAD1_BUTTON_PRESS_R,
		EmuEngine.EMU_PAD1_BUTTON_PRESS_START, EmuEngine.EMU_PAD1_BUTTON_PRESS_SELECT};
	private static final int KEY_COLOR = 0xC0505A64;
	private static final int KEY_PRESSED_COLOR = 0xE0FF9900;

	private final RectF[] mKeyRects = new RectF[KEY_MASKS.length];
	private final Rect mPictureRect = new Rect();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap mBitmap = null;
	private boolean mVPadEnabled = true;
	private boolean mToggleLR = false;
	private boolean mRestriction = false;
	private int mTouchKeys = 0;
	private int mHardKeys = 0;
	private int mToggledKeys = 0;
	private int mTurboMask = 0;
	private int mTurboCount = 0;

	public EmuView(Context context) {
		super(context);
	}

	public EmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		layoutControls(getWidth(), getHeight());
	}

	public void setVPadEnabled(boolean enabled) {
		mVPadEnabled = enabled;
		mTouchKeys = 0;
		mToggledKeys = 0;
		invalidate();
	}

	public void setEnableToggleLR(boolean enabled) {
		mToggleLR = enabled;
		mToggledKeys = 0;
		invalidate();
	}

	public void setTurbo(int mask) {
		mTurboMask = mask;
	}

	public void setRestrictionEnabled(boolean enabled) {
		mRestriction = enabled;
		layoutControls(getWidth(), getHeight());
	}

	public void setHardKey(int mask, boolean pressed) {
		mHardKeys = pressed ? (mHardKeys | mask) : (mHardKeys & ~mask);
		invalidate();
	}

	private int getHeldKeys() {
		int touch = mToggleLR ? ((mTouchKeys & ~KEY_LR) | mToggledKeys) : mTouchKeys;
		return mHardKeys | touch;
	}

	/**
	 * The keys for the next frame. Each call is one frame for the turbo buttons.
	 */
	public int getKeyState() {
		int keys = getHeldKeys();
		if ((mTurboCount++ / TURBO_FRAMES) % 2 == 1) {
			keys &= ~mTurboMask;
		}
		return keys;
	}

	/**
	 * Portrait puts the picture at the top and the pad below it; landscape centres the picture
	 * and lays the pad over its sides.
	 */
	private void layoutControls(int w, int h) {
		if (w == 0 || h == 0) return;

		boolean portrait = h > w;
		int bw = (mBitmap != null) ? mBitmap.getWidth() : 240;
		int bh = (mBitmap != null) ? mBitmap.getHeight() : 160;
		float space = portrait ? h * 0.55f : h;
		float scale = Math.min(w / (float) bw, space / bh);
		if (mRestriction) scale = Math.min(scale, 1.0f);
		int dw = (int) (bw * scale);
		int dh = (int) (bh * scale);
		int left = (w - dw) / 2;
		int top = portrait ? 0 : (h - dh) / 2;
		mPictureRect.set(left, top, left + dw, top + dh);

		float u = Math.min(w, h) / 8.0f;
		float cx = u * 1.8f;
		float cy = h - u * 2.2f;
		float ax = w - u * 1.2f;
		mKeyRects[0] = new RectF(cx - u / 2, cy - u * 1.5f, cx + u / 2, cy - u / 2);
		mKeyRects[1] = new RectF(cx - u / 2, cy + u / 2, cx + u / 2, cy + u * 1.5f);
		mKeyRects[2] = new RectF(cx - u * 1.5f, cy - u / 2, cx - u / 2, cy + u / 2);
		mKeyRects[3] = new RectF(cx + u / 2, cy - u / 2, cx + u * 1.5f, cy + u / 2);
		mKeyRects[4] = new RectF(ax - u * 0.6f, cy - u * 1.1f, ax + u * 0.6f, cy + u * 0.1f);
		mKeyRects[5] = new RectF(ax - u * 2.0f, cy - u * 0.1f, ax - u * 0.8f, cy + u * 1.1f);
		mKeyRects[6] = new RectF(0, cy - u * 2.6f, u * 1.6f, cy - u * 1.8f);
		mKeyRects[7] = new RectF(w - u * 1.6f, cy - u * 2.6f, w, cy - u * 1.8f);
		mKeyRects[8] = new RectF(w / 2 + u * 0.2f, h - u * 0.9f, w / 2 + u * 1.6f, h - u * 0.3f);
		mKeyRects[9] = new RectF(w / 2 - u * 1.6f, h - u * 0.9f, w / 2 - u * 0.2f, h - u * 0.3f);
		mPaint.setTextSize(u * 0.28f);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutControls(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, mPictureRect, mPaint);
		}
		if (!mVPadEnabled || mKeyRects[0] == null) return;

		int held = getHeldKeys();
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < KEY_MASKS.length; ++i) {
			RectF r = mKeyRects[i];
			mPaint.setColor(((held & KEY_MASKS[i]) != 0) ? KEY_PRESSED_COLOR : KEY_COLOR);
			if (i == 4 || i == 5) {
				canvas.drawOval(r, mPaint);
			} else {
				canvas.drawRoundRect(r, r.height() / 4, r.height() / 4, mPaint);
			}
			mPaint.setColor(Color.WHITE);
			canvas.drawText(KEY_LABELS[i], r.centerX(), r.centerY() + mPaint.getTextSize() / 3, mPaint);
		}
	}

	private int getTouchedKeys(float x, float y) {
		int keys = 0;
		for (int i = 0; i < KEY_MASKS.length; ++i) {
			if (mKeyRects[i] != null && mKeyRects[i].contains(x, y)) keys |= KEY_MASKS[i];
		}
		return keys;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mVPadEnabled) return false;

		int action = event.getActionMasked();
		int keys = 0;
		for (int i = 0; i < event.getPointerCount() && action != MotionEvent.ACTION_CANCEL; ++i) {
			boolean lifted = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
					&& i == event.getActionIndex();
			if (!lifted) keys |= getTouchedKeys(event.getX(i), event.getY(i));
		}
		if (mToggleLR && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
			int i = event.getActionIndex();
			mToggledKeys ^= getTouchedKeys(event.getX(i), event.getY(i)) & KEY_LR;
		}
		mTouchKeys = keys;
		invalidate();
		return true;
	}
}
