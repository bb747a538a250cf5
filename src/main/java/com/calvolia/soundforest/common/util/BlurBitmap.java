package com.calvolia.soundforest.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a background picture with a box blur run twice in each direction; the result is a new
 * bitmap of the same size, so an immutable input is fine.
 */
public class BlurBitmap {
	private static final int RADIUS = 8;

	public BlurBitmap(Context context) {
	}

	public Bitmap getBlurBitmap(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 2; pass++) {
			pixels = blurLines(pixels, width, height, 1, width);
			pixels = blurLines(pixels, height, width, width, 1);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Averages each pixel with its RADIUS neighbours on either side along one direction. */
	private int[] blurLines(int[] in, int length, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					count++;
				}
				out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
		return out;
	}
}
