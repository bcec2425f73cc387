package com.miremex.engine.internal.solver;

/** Minimal dense matrix. */
final class Matrix {

  private double[][] data;

  private int rows, cols;

  Matrix(int m, int n) {
    this.rows = m;
    this.cols = n;
    data = new double[m][n];
  }

  /**
   * Constructs a matrix based on a two-dimensional array.
   *
   * @param A 2D-array it is containing
   * @exception IllegalArgumentException Array not regular (rows are of different lengths)
   */
  Matrix(double A[][]) {
    this.rows = A.length;
    this.cols = A[0].length;
    for (int i = 0; i < rows; i++) {
      if (A[i].length != cols) {
        throw new IllegalArgumentException("All rows must have the same length.");
      }
    }

    this.data = A;
  }

  /**
   * Constructs a matrix based on an existing two-dimensional array.
   *
   * @param contents this array will be used as the matrix contents internally
   * @param rows number of rows
   * @param cols number of cols
   */
  Matrix(final double contents[][], int rows, int cols) {
    data = contents;
    this.rows = rows;
    this.cols = cols;
  }

  public final double[][] getData() {
    return data;
  }

  public final double[][] copy() {
    double copy[][] = new double[rows][cols];
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        copy[i][j] = data[i][j];
      }
    }
    return copy;
  }

  public final int getRows() {
    return rows;
  }

  public final int getCols() {
    return cols;
  }

  public final double get(int i, int j) {
    return data[i][j];
  }

  public final void set(int i, int j, double v) {
    data[i][j] = v;
  }


  public final Matrix transpose() {
    Matrix transpose;
    double dataT[][] = (transpose = new Matrix(cols, rows)).getData();
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        dataT[j][i] = data[i][j];
      }
    }
    return transpose;
  }


  public final Matrix multiply(Matrix arg) {
    if (arg.rows != cols) {
      throw new IllegalArgumentException("Matrix inner dimensions must agree.");
    }
    Matrix product;
    double dataP[][] = (product = new Matrix(rows, arg.cols)).getData();
    double j_col[] = new double[cols];
    for (int j = 0; j < arg.cols; j++) {
      for (int k = 0; k < cols; k++) {
        j_col[k] = arg.data[k][j];
      }
      for (int i = 0; i < rows; i++) {
        double dataPi[] = data[i];
        double s = 0;
        for (int k = 0; k < cols; k++) {
          s += dataPi[k] * j_col[k];
        }
        dataP[i][j] = s;
      }
    }
    return product;
  }
}
