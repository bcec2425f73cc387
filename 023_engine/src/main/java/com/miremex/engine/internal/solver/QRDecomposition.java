package com.miremex.engine.internal.solver;

/**
 * QR decomposition of an m-by-n matrix A (m >= n) by modified Gram-Schmidt: A = Q R with Q m-by-n
 * of orthonormal columns and R n-by-n upper triangular. {@link PolynomialFit} solves its
 * least-squares system with it as x = getR() * D * Q' * y, where D holds the reciprocals of the
 * diagonal of {@link #getRRef()}.
 */
final class QRDecomposition {

  private final Matrix q, r;

  QRDecomposition(Matrix a) {
    int m = a.getRows(), n = a.getCols();
    double[][] qd = a.copy();
    double[][] rd = new double[n][n];
    for (int j = 0; j < n; j++) {
      double norm = 0;
      for (int i = 0; i < m; i++) {
        norm += qd[i][j] * qd[i][j];
      }
      norm = Math.sqrt(norm);
      rd[j][j] = norm;
      if (norm != 0) {
        for (int i = 0; i < m; i++) {
          qd[i][j] /= norm;
        }
      }
      // Removes the component along column j from the columns after it.
      for (int k = j + 1; k < n; k++) {
        double dot = 0;
        for (int i = 0; i < m; i++) {
          dot += qd[i][j] * qd[i][k];
        }
        rd[j][k] = dot;
        for (int i = 0; i < m; i++) {
          qd[i][k] -= dot * qd[i][j];
        }
      }
    }
    q = new Matrix(qd, m, n);
    r = new Matrix(rd, n, n);
  }

  /** @return Q, the m-by-n factor with orthonormal columns */
  Matrix getQ() {
    return q;
  }

  /** @return R, the n-by-n upper triangular factor */
  Matrix getRRef() {
    return r;
  }

  /**
   * @return the inverse of R with each column j multiplied by R[j][j] (a unit upper triangular
   *         matrix), so that getR() * diag(1 / R[j][j]) is the inverse of R
   */
  Matrix getR() {
    int n = r.getRows();
    Matrix u = new Matrix(n, n);
    // Back substitution for the inverse of the unit upper triangular U = diag(1 / R[i][i]) * R.
    for (int j = 0; j < n; j++) {
      u.set(j, j, 1);
      for (int i = j - 1; i >= 0; i--) {
        double sum = 0;
        for (int k = i + 1; k <= j; k++) {
          sum += r.get(i, k) / r.get(i, i) * u.get(k, j);
        }
        u.set(i, j, -sum);
      }
    }
    return u;
  }
}
