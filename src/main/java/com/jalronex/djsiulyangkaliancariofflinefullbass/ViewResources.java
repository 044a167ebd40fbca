package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Resources that the app's own views read.
 */
public final class ViewResources {
	public static final class StyleableAttributes {
		/** SlidingPanel's attributes; index 0 is its duration in milliseconds. */
		public static final int[] SlidingPanel = R.styleable.SlidingPanel;
	}
}
