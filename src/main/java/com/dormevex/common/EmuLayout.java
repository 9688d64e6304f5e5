package com.dormevex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the emulator screen: the ad views stacked above the game view, which lays out its
 * picture and pad for the orientation.
 */
public class EmuLayout extends LinearLayout {
	public EmuLayout(Context context) {
		super(context);
	}

	public EmuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While restricted the game picture is not enlarged.
	 */
	public void setRestrictionEnabled(boolean enabled) {
		for (int i = 0; i < getChildCount(); ++i) {
			if (getChildAt(i) instanceof EmuView) {
				((EmuView) getChildAt(i)).setRestrictionEnabled(enabled);
			}
		}
	}
}
