package com.mivarix.livewallpaper.gamemodelivewallpaper.state;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Interpolates float values over time using predefined keyframes. Each keyframe is stored as an
 * array of {x,y} where x is typically elapsed time in milliseconds and y is the desired value.
 * The {@link #interpolate(float)} method performs a cubic ease-out interpolation between keyframes.
 */
public class FloatCurve {

	private List<float[]> points = new ArrayList<>();

	public FloatCurve(float x, float y) {
		points.add(new float[] { x, y });
	}

	/**
	 * An empty curve returns Float.MIN_VALUE, the smallest positive float. Before the first key
	 * this returns the first value, and at or after the last key it returns the last value.
	 * Between keys it computes left + dy * (1 + t^3) with t in [-1, 0). For keys (0,0),(2500,1) at
	 * x=1250, t = -0.5 and the result is 0.875. Errors are logged and 0 is returned.
	 */
	public float interpolate(float x) {
		try {
			if (points.isEmpty()) {
				return Float.MIN_VALUE;
			}
			int pos = 0;
			while (pos < points.size() && points.get(pos)[0] <= x) {
				pos++;
			}
			if (pos == 0) { // where x is smaller than the smallest point in the list
				return points.get(0)[1];
			}
			if (pos >= points.size()) { // where x is greater than the biggest point in the list
				return points.get(points.size() - 1)[1];
			}
			float[] leftBound = points.get(pos - 1);
			float[] rightBound = points.get(pos);

			float dy = rightBound[1] - leftBound[1];
			float dx = rightBound[0] - leftBound[0];
			// dx cannot be zero, because insertPoint never keeps two keys with the same x.
			float t = (x - leftBound[0]) / dx - 1;
			float delta = dy * (t * t * t + 1);
			return leftBound[1] + delta;
		} catch (Exception e) {
			Log.w("FloatInterpolator", "msg...: \n" + Log.getStackTraceString(e));
		}
		return 0;
	}

	public FloatCurve addPoint(float x, float y) {
		return insertPoint(new float[] { x, y });
	}

	/**
	 * If point with the same x value already exists - it is removed
	 */
	public FloatCurve insertPoint(float[] point) {
		int pos = 0;
		for (float[] existingPoint : points) {
			if (point[0] < existingPoint[0]) {
				break;
			} else if (point[0] == existingPoint[0]) {
				points.remove(existingPoint);
				break;
			}
			pos++;
		}
		points.add(pos, point);
		return this;
	}

	/**
	 * Returns the live list, so changes made through it alter the curve.
	 */
	public List<float[]> getPoints() {
		return points;
	}

	/**
	 * Adds key frames {x,y} from the given row of the table
	 *
	 * @param keyframeTable
	 *            array of {x,y... n}
	 * @param index
	 *            row of the table to read
	 * @param driftScale
	 *            factor applied to every y value
	 */
	public void addPointsFrom(float[][] keyframeTable, int index, float driftScale) {
		// An odd-length row throws ArrayIndexOutOfBoundsException on its last x.
		for (int i = 0; i < keyframeTable[index].length; i += 2) {
			addPoint(keyframeTable[index][i], keyframeTable[index][i + 1] * driftScale);
		}
	}

	public void clear() {
		points.clear();
	}
}
