/*
 * Builds two 64x64 test images in memory and passes one to TextureUploader.uploadTexture,
 * returning its int result. Both images are made once, when the class initializes. Each is a
 * direct ByteBuffer of premultiplied pixels in blue, green, red, alpha byte order, rewound to
 * position 0. Every loadTexture call reuses the same buffer for its image.
 */
package com.gallavia.ksing.huajiao.effsurpport;

import java.nio.ByteBuffer;

public class GeneratedTexture {
	private static final int NONE = 0x00000000;

	private static final int ZERO = 0;

	private static final int MAX_BYTE = 255;

	private static final int WHITE = 0x00ffffff;

	private static final int RED_MASK = 0x00ff0000;
	private static final int GREEN_MASK = 0x0000ff00;

	private static final int SIGN_BIT = 0x80000000;
	private static final int BIT_30 = 0x40000000;

	private static final int BLACK = 0xff000000;
	private static final int YELLOW = 0x00ffff00;
	private static final int CYAN = 0x0000ffff;
	private static final int MAGENTA = 0x00ff00ff;

	private static final int SIZE = 64;
	// GL_RGBA
	private static final int RGBA_FORMAT = 6408;
	private static final int BYTES_PER_PIXEL = 4;

	// ARGB colors of the 4x4 blocks of the coarse texture
	private static final int PALETTE[] = { 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffff00ff, 0xffffffff, 0x400000ff,
			0x4000ff00, 0xff00ffff, 0xffff00ff, GREEN_MASK, 0x800000ff, BLACK, 0xffffff00, 0xffff00ff, 0xffffff00, 0xffff0000, };

	public enum Image {
		/**
		 * A 4x4 grid of colored blocks.
		 */
		COARSE,

		/**
		 * Four quadrants, each a checkerboard of a different pitch.
		 */
		FINE
	}

	/**
	 * Static fields initialize in textual order, so PALETTE must stay declared above this line;
	 * otherwise buildCoarseBuffer would read it as null.
	 */
	private static final ByteBuffer coarseTexture = buildCoarseBuffer();

	private static final ByteBuffer fineTexture = buildFineBuffer();

	public static int loadTexture(Image image) {
		ByteBuffer raw = null;

		// A null image makes the enum switch throw NullPointerException. The default branch throws
		// for any constant not handled above.
		switch (image) {
		case COARSE:
			raw = coarseTexture;
			break;
		case FINE:
			raw = fineTexture;
			break;
		default:
			throw new RuntimeException("unknown image");
		}

		return TextureUploader.uploadTexture(raw, SIZE, SIZE, RGBA_FORMAT);
	}

	private static ByteBuffer buildCoarseBuffer() {
		int w = SIZE;
		int h = SIZE;

		byte[] barr = new byte[w * h * BYTES_PER_PIXEL];
		for (int i = 0; i < barr.length; i += 4) {
			int pixel = i / 4;
			int x = pixel % w;
			int y = pixel / w;

			// Dividing by 16 splits each 64-pixel axis into 4 blocks, so color_i runs from 0 to
			// 15, matching the 16 palette entries. For example, pixel 1320 is at x 40, y 20, which
			// is block (2, 1) and entry 6.
			int cy = y / 16;
			int cx = x / 16;

			int color_i = (cy * 4) + cx;

			int color = PALETTE[color_i];

			// set first and last pixels to white
			if (i == 0) {
				color = WHITE | BLACK;
			} else if (i == barr.length - 4) {
				color = WHITE | BLACK;
			}

			int blue = color & 0xff;
			int green = (color >> 8) & 0xff;
			int red = (color >> 16) & 0xff;
			int alpha = (color >> 24) & 0xff;

			// Premultiplies each channel by alpha. The float products are truncated back to int,
			// so alpha 128 turns blue 255 into 128.
			float fact = alpha / (float) MAX_BYTE;

			blue *= fact;
			green *= fact;
			red *= fact;

			barr[i] = (byte) blue;
			barr[i + 1] = (byte) green;
			barr[i + 2] = (byte) red;
			barr[i + 3] = (byte) alpha;
		}

		ByteBuffer bb = ByteBuffer.allocateDirect(barr.length);
		bb.put(barr);

		// put leaves the position at the end, so rewinding lets the reader start at the first
		// byte.
		bb.position(0);

		return bb;
	}

	private static ByteBuffer buildFineBuffer() {
		int w = SIZE;
		int h = SIZE;

		byte[] texture = new byte[w * h * BYTES_PER_PIXEL];

		int halfSize = SIZE / 2;
		int bit;

		// The quadrants use bits 1, 2, 4 and 8, giving checker squares 1, 2, 4 and 8 pixels wide.
		// Together the four calls cover every pixel exactly once.
		bit = 1;
		fillQuadrant(texture, ZERO, ZERO, halfSize, halfSize, 0xff0000ff, 0xffff0000, bit);

		bit = 2;
		fillQuadrant(texture, halfSize, halfSize, SIZE, SIZE, 0xff0000ff, 0xff00ff00, bit);

		bit = 4;
		fillQuadrant(texture, ZERO, halfSize, halfSize, SIZE, 0xffff0000, 0xff00ff00, bit);

		bit = 8;
		fillQuadrant(texture, halfSize, ZERO, SIZE, halfSize, 0xffffffff, 0xff000000 | NONE, bit);

		ByteBuffer bb = ByteBuffer.allocateDirect(texture.length);
		bb.put(texture);
		bb.position(0);

		return bb;
	}

	// writes an ARGB color as premultiplied BGRA bytes
	private static void setPixel(byte[] b, int offset, int color) {
		int blue = color & 0xff;
		int green = (color >> 8) & 0xff;
		int red = (color >> 16) & 0xff;
		int alpha = (color >> 24) & 0xff;

		float fact = alpha / (float) MAX_BYTE;

		blue *= fact;
		green *= fact;
		red *= fact;

		// offset++ advances only the local copy, because the caller computes each pixel's offset
		// itself.
		b[offset++] = (byte) blue;
		b[offset++] = (byte) green;
		b[offset++] = (byte) red;
		b[offset++] = (byte) alpha;
	}

	/**
	 * Fills the half-open rectangle [startx, endx) by [starty, endy) in rows of 64 pixels at 4
	 * bytes each. A pixel takes c2 when exactly one of x and y has the given bit set: with bit 4,
	 * x 5 and y 33 give c2.
	 */
	private static void fillQuadrant(byte[] texture, int startx, int starty, int endx, int endy, int c1, int c2, int bit) {
		int cur;
		for (int y = starty; y < endy; ++y) {
			for (int x = startx; x < endx; ++x) {
				cur = (y * (SIZE * BYTES_PER_PIXEL)) + (x * BYTES_PER_PIXEL);
				boolean xbit = (x & bit) != 0;
				boolean ybit = (y & bit) != 0;
				int color = (xbit ^ ybit) ? c2 : c1;
				setPixel(texture, cur, color);
			}
		}
	}
}
