package com.miremex.engine.internal.solver;

/**
 * Thin singular value decomposition A = U S V<sup>T</sup> of an m&times;n matrix with m &ge; n
 * (the least-squares fits solve through it): U is m&times;n with orthonormal columns, S is the
 * n&times;n diagonal of singular values, V is n&times;n orthogonal. Computed by one-sided Jacobi
 * rotations of the columns of A until they are mutually orthogonal.
 */
final class SingularValueDecomposition {

	private static final int MAX_SWEEPS = 60;

	/** Columns count as orthogonal once their inner product is this small relative to their norms. */
	private static final double TOLERANCE = 1e-15;

	private final Matrix u;
	private final Matrix s;
	private final Matrix v;

	SingularValueDecomposition(Matrix a) {
		int m = a.getRows();
		int n = a.getCols();
		double[][] w = a.copy();
		double[][] vd = new double[n][n];
		for (int i = 0; i < n; i++) {
			vd[i][i] = 1;
		}
		for (int sweep = 0; sweep < MAX_SWEEPS; sweep++) {
			boolean rotated = false;
			for (int p = 0; p < n - 1; p++) {
				for (int q = p + 1; q < n; q++) {
					double alpha = 0, beta = 0, gamma = 0;
					for (int i = 0; i < m; i++) {
						alpha += w[i][p] * w[i][p];
						beta += w[i][q] * w[i][q];
						gamma += w[i][p] * w[i][q];
					}
					if (gamma == 0 || Math.abs(gamma) <= TOLERANCE * Math.sqrt(alpha * beta)) {
						continue;
					}
					rotated = true;
					double zeta = (beta - alpha) / (2 * gamma);
					double t = Math.signum(zeta) / (Math.abs(zeta) + Math.sqrt(1 + zeta * zeta));
					if (zeta == 0) {
						t = 1;
					}
					double c = 1 / Math.sqrt(1 + t * t);
					double sn = c * t;
					rotate(w, m, p, q, c, sn);
					rotate(vd, n, p, q, c, sn);
				}
			}
			if (!rotated) {
				break;
			}
		}
		double[][] ud = new double[m][n];
		double[][] sd = new double[n][n];
		for (int j = 0; j < n; j++) {
			double norm = 0;
			for (int i = 0; i < m; i++) {
				norm += w[i][j] * w[i][j];
			}
			norm = Math.sqrt(norm);
			sd[j][j] = norm;
			if (norm != 0) {
				for (int i = 0; i < m; i++) {
					ud[i][j] = w[i][j] / norm;
				}
			}
		}
		u = new Matrix(ud);
		s = new Matrix(sd);
		v = new Matrix(vd);
	}

	private static void rotate(double[][] x, int rows, int p, int q, double c, double s) {
		for (int i = 0; i < rows; i++) {
			double xp = x[i][p];
			double xq = x[i][q];
			x[i][p] = c * xp - s * xq;
			x[i][q] = s * xp + c * xq;
		}
	}

	Matrix getU() {
		return u;
	}

	/** The diagonal matrix of the singular values. */
	Matrix getS() {
		return s;
	}

	Matrix getV() {
		return v;
	}
}
