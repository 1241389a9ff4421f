package chart.chart3d;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ChartMatrixTest {

	/**
	 * Treats m as a row-major 3x3 matrix and multiplies it by the column vector (x, y, z).
	 */
	private static float[] apply(float[] m, float x, float y, float z) {
		return new float[] {m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z,
				m[6] * x + m[7] * y + m[8] * z};
	}

	/** No turn leaves points as they are; a quarter turn about x takes y onto z. */
	@Test
	public void turnsAboutTheAxes() {
		ChartMatrix m = new ChartMatrix();
		assertArrayEquals(new float[] {1, 2, 3}, apply(m.getMatrix(), 1, 2, 3), 1e-6f);
		// The argument is in degrees, so 90 is a quarter turn.
		m._xrot(90);
		assertArrayEquals(new float[] {0, 0, 1}, apply(m.getMatrix(), 0, 1, 0), 1e-6f);
	}

	/** Turns are applied after the ones already made: x then z differs from z then x. */
	@Test
	public void turnsComposeInOrder() {
		ChartMatrix a = new ChartMatrix();
		a._xrot(90);
		a.zrot(90);
		ChartMatrix b = new ChartMatrix();
		b.zrot(90);
		b._xrot(90);
		// The same two turns applied in opposite orders send (0, 1, 0) to different points.
		assertArrayEquals(new float[] {0, 0, 1}, apply(a.getMatrix(), 0, 1, 0), 1e-6f);
		assertArrayEquals(new float[] {-1, 0, 0}, apply(b.getMatrix(), 0, 1, 0), 1e-6f);
	}
}
