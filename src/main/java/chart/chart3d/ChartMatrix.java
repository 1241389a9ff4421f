package chart.chart3d;

/**
 * The rotation of a 3D chart as a 3 by 3 matrix, built by turning about the x, y and z axes
 * in turn (angles in degrees). It starts as no rotation.
 */
public class ChartMatrix
{
	/**
	 * The identity: no rotation yet.
	 */
	private double[][] m = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

	/** Turns about the x axis. */
	public void _xrot(double degrees)
	{
		double r = Math.toRadians(degrees);
		double c = Math.cos(r), s = Math.sin(r);
		// Turns y toward z for a positive angle.
		multiply(new double[][] {{1, 0, 0}, {0, c, -s}, {0, s, c}});
	}

	/** Turns about the y axis. */
	public void yrot(double degrees)
	{
		double r = Math.toRadians(degrees);
		double c = Math.cos(r), s = Math.sin(r);
		multiply(new double[][] {{c, 0, s}, {0, 1, 0}, {-s, 0, c}});
	}

	/** Turns about the z axis. */
	public void zrot(double degrees)
	{
		double r = Math.toRadians(degrees);
		double c = Math.cos(r), s = Math.sin(r);
		multiply(new double[][] {{c, -s, 0}, {s, c, 0}, {0, 0, 1}});
	}

	/** Applies the rotation after the ones already made. */
	private void multiply(double[][] r)
	{
		// The result is r times m, so each new rotation applies after the earlier ones; calling
		// _xrot then yrot differs from yrot then _xrot. A new array keeps m intact while it is
		// read.
		double[][] p = new double[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				for (int k = 0; k < 3; k++)
					p[i][j] += r[i][k] * m[k][j];
		m = p;
	}

	/** The matrix row by row. */
	public float[] getMatrix()
	{
		// Row by row: f[3] is the first entry of the second row.
		float[] f = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				f[i * 3 + j] = (float) m[i][j];
		return f;
	}
}
