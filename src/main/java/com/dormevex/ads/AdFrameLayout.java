/*
 * A frame layout that disregards the height offered by its parent and forces its own height to a
 * fixed dp step. The step is picked from the full display height, not from the view's own space,
 * and getHeightDp exposes it.
 */
package com.dormevex.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class AdFrameLayout extends FrameLayout {
	private int mHeightDp = 0;

	public AdFrameLayout(@NonNull Context context) {
		super(context);
	}

	public AdFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getHeightDp() {
		return mHeightDp;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float heightDp = metrics.heightPixels / metrics.density;

		if (heightDp <= 400) {
			mHeightDp = 32;
		}
		else if (heightDp <= 720) {
			mHeightDp = 50;
		}
		else {
			mHeightDp = 90;
		}

		// Example: a display 640 px tall at density 2.0 is 320 dp, so the step is 32 dp, and the
		// view is measured at exactly 64 px.
		super.onMeasure(widthMeasureSpec, ((int)(mHeightDp * metrics.density) | MeasureSpec.EXACTLY));
	}
}
