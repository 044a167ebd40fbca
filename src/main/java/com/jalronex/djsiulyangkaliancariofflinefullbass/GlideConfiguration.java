package com.jalronex.djsiulyangkaliancariofflinefullbass;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide module that changes how images are decoded.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
	public final void a(GlideBuilder builder) {
		// override the default decode format
		builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
	}
}
