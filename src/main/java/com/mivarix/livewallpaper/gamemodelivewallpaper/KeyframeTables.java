/*
 * Static keyframe tables with twelve rows each, one row per sprite index, where each row is a flat
 * run of {time in ms, value} pairs in the layout FloatCurve.addPointsFrom reads two floats at a
 * time, scaling each value by driftScale, so every row must have an even length. The off offset
 * tables start at the values the on tables end at and return to 0. The breath tables hold those
 * end values as single constant points. Alpha rows feed SpriteItem.draw, which skips a sprite
 * whose alpha is exactly 0.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

/**
 * Keyframe tables, one row per sprite index; each row holds {time, value} pairs.
 */
public class KeyframeTables {


	/**
	 * Between two keys FloatCurve eases out cubically; for row 2 at 1250 ms, t = 1250/2500 - 1 =
	 * -0.5, so the value is 0.070454545 * (1 - 0.125) ≈ 0.0616 before driftScale.
	 */
	public static final float[][] onOffsetXTrack = new float[][] {
			{0,             0},
			{0,             0},
			{0,             0, 2500,  0.070454545f},	//x
			{0,             0, 2500, -0.070454545f},	//x
			{0,             0},
			{0,             0, 2500,  0.070454545f},
			{0,             0, 2500, -0.070454545f},
			{0,             0},
			{0,             0},
			{0,             0},
			{0,             0},
			{0,             0},
	};


	/**
	 * Rows 4 and 7 move up by 0.048611112 while rows 2, 3, 5 and 6 drop slightly, all over the
	 * same 2500 ms.
	 */
	public static final float[][] onOffsetYTrack = new float[][] {
			{0,              0},
			{0,              0},
			{0,              0, 2500, -0.011111111f},	//y
			{0,              0, 2500, -0.011111111f},
			{0,              0, 2500,  0.048611112f},
			{0,              0, 2500, -0.011111111f},
			{0,              0, 2500, -0.011111111f},
			{0,              0, 2500,  0.048611112f},
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              0},
	};

	/**
	 * Row 9 stays at 0 until 350 ms and then rises to 1 by 1300 ms, so it is not drawn at first.
	 * Row 8 is constantly 0 and never drawn.
	 */
	public static final float[][] onAlphaTrack = new float[][] {
			{0,              1},
			{0,              0, 2500, 1},	//fade in
			{0,              1},
			{0,              1},
			{0,              1},
			{0,              0, 2000, 1}, //fade in
			{0,              0, 2000, 1},
			{0,              0, 2000, 1},
			{0,              0},
			{0,              0, 350, 0,  1300, 1},
			{0,              0, 350, 0,  1700, 1},
			{0,              1},
	};

	//=============== Off ===============================================

	public static final float[][] offOffsetXTrack = new float[][] {
			{0,             0},
			{0,             0},
			{0,        0.070454545f, 2500, 0},	//x
			{0,       -0.070454545f, 2500, 0},	//x
			{0,             0},
			{0,        0.070454545f, 2500, 0},
			{0,       -0.070454545f, 2500, 0},
			{0,             0},
			{0,             0},
			{0,             0},
			{0,             0},
			{0,             0},
	};

	/**
	 * Each row mirrors its on row, easing from that end offset back to 0 by 2500 ms.
	 */
	public static final float[][] offOffsetYTrack = new float[][] {
			{0,        0},
			{0,        0},
			{0,        -0.011111111f, 2500, 0},	//y
			{0,        -0.011111111f, 2500, 0},
			{0,        0.048611112f, 2500, 0},
			{0,        -0.011111111f, 2500, 0},
			{0,        -0.011111111f, 2500, 0},
			{0,        0.048611112f, 2500, 0},
			{0,        0},
			{0,        0},
			{0,        0},
			{0,        0},
	};

	/**
	 * A repeated value before the fade, as in rows 5 to 7, holds full alpha for the first 500 ms
	 * and then falls to 0 at 2500 ms.
	 */
	public static final float[][] offAlphaTrack = new float[][] {
			{0,              1},
			{0,              1, 2500, 0},	//fade out
			{0,              1},
			{0,              1},
			{0,              1},
			{0,              1, 500, 1,  2500, 0}, //fade out
			{0,              1, 500, 1,  2500, 0},
			{0,              1, 500, 1,  2500, 0},
			{0,              0},
			{0,              1, 1200, 1,  2150, 0},
			{0,              1, 800, 1,   2150, 0},
			{0,              1},
	};

	//=============== Breathing ===========================================

	public static final float[][] breathOffsetXTrack = new float[][] {
			{0,             0},
			{0,             0},
			{0,        0.070454545f},	//x
			{0,       -0.070454545f},	//x
			{0,             0},
			{0,        0.070454545f},
			{0,       -0.070454545f},
			{0,             0},
			{0,             0},
			{0,             0},
			{0,             0},
			{0,             0},
	};

	/**
	 * Single-point rows give a constant, since interpolation clamps to the only point.
	 */
	public static final float[][] breathOffsetYTrack = new float[][] {
			{0,        0},
			{0,        0},
			{0,        -0.011111111f},	//y
			{0,        -0.011111111f},
			{0,        0.048611112f},
			{0,        -0.011111111f},
			{0,        -0.011111111f},
			{0,        0.048611112f},
			{0,        0},
			{0,        0},
			{0,        0},
			{0,        0},
	};

	/**
	 * Row 9 dips to 0.8 at 2000 ms and is back at 1 by 4000 ms. Row 10 dips to 0.2 and holds it
	 * from 2000 to 2200 ms. Both then hold 1 until 5500 ms.
	 */
	public static final float[][] breathAlphaTrack = new float[][] {
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              0},
			{0,              1},
			{0,              1,	2000, 0.8f,  	4000, 1, 5500, 1},
			{0,              1,	2000, 0.2f, 	2200, 0.2f,  	4000, 1, 5500, 1},
			{0,              0},
	};
}
