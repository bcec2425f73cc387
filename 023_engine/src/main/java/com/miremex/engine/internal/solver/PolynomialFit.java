/*
 * Holds two separate jobs. The first is a least-squares polynomial fit: the constructor checks
 * that x rises strictly and builds the matrix of powers of x, fit solves it through a QR
 * decomposition, and evaluate applies the stored coefficients in Horner form, so fit must run
 * before evaluate. The second is a static reader that parses a binary drawing stream into layers
 * of GeneralPath shapes with colours and visibility flags. That stream holds a header, a version
 * and a bounding box, then command bytes up to an end byte.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.presentation.CadDrawing;
import com.miremex.engine.internal.presentation.CadDrawing.Layer;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Class to get polynomial approximation using Least-Squares method. */
public class PolynomialFit {

  /**
   * Together these fix the power matrix at sampleCount rows by degree + 1 columns.
   */
  private int sampleCount, degree;

  private double[] xs = null, ys = null, coefficients = null;

  private double[][] vandermonde = null, yMatrix = null, coefficientMatrix = null;

  /**
   * The header only has to start with this text, since read checks it with startsWith.
   */
  private static final String FORMAT_HEADER = "MireMex Internal CAD Format ver. ";

  private static final int FORMAT_VERSION = 1;

  /**
   * Each command byte decides which values follow it in the stream; any byte not listed here
   * aborts reading.
   */
  private static final byte CMD_SHAPE = 0x41;

  private static final byte CMD_COLOR = 0x42;

  private static final byte CMD_WINDING_RULE = 0x43;

  private static final byte CMD_SUBPATH = 0x44;

  private static final byte CMD_VISIBLE = 0x45;

  private static final byte CMD_MOVE_TO = 0x46;

  private static final byte CMD_LINE_TO = 0x47;

  private static final byte CMD_QUAD_TO = 0x48;

  private static final byte CMD_CURVE_TO = 0x49;

  private static final byte CMD_CLOSE = 0x4A;

  private static final byte CMD_END = 0x4B;

  /**
   * Generates polynomial approximation for the input data with the given degree using Least-Squares method.
   *
   * @param degree the degree of the polynomial
   * @param xs the x values of the data
   * @param ys the y values of the data
   */
  public PolynomialFit(int degree, double[] xs, double[] ys) {

    sampleCount = xs.length;
    this.degree = degree;

    // The fit needs at least degree + 1 samples: degree 2 with three samples passes, and with two
    // it throws.
    if (sampleCount <= this.degree) {
      throw new IllegalArgumentException("Order of the polinomial is too high");
    }

    this.xs = new double[sampleCount];
    this.ys = new double[sampleCount];
    this.vandermonde = new double[sampleCount][this.degree + 1];

    // The caller's arrays are kept by reference, so fit later reads whatever ys then holds.
    this.xs = xs;
    this.ys = ys;

    // x values must rise strictly; an equal neighbour throws as well as a drop.
    checkIncreasing(this.xs);

    // Initialize the Vandermonde matrix
    for (int i = 0; i < sampleCount; i++) {
      this.vandermonde[i][0] = 1.0d;
    }
    for (int i = 0; i < sampleCount; i++) {
      for (int j = 1; j <= this.degree; j++) {
        // Each column is the previous one times x, so x = 2 with degree 3 gives the row 1, 2, 4,
        // 8.
        this.vandermonde[i][j] = this.vandermonde[i][j - 1] * this.xs[i];
      }
    }
  }

  private void checkIncreasing(double[] xs) {
    for (int i = 1; i < sampleCount; i++) {
      if (xs[i - 1] >= xs[i]) {
        throw new IllegalArgumentException("Data samples must be in the increasing order");
      }
    }
  }


  /**
   * Fits polynomial to the data.
   *
   * @param k Order of the polynomial
   * @return Polynomial coefficients from lowest to highest order
   */
  public final double[] fit(int k) {

    // The Matrix wraps vandermonde directly and copies nothing.
    Matrix A = new Matrix(this.vandermonde);
    yMatrix = new double[sampleCount][1];
    coefficientMatrix = new double[k + 1][1];

    coefficients = new double[k + 1];

    for (int i = 0; i < sampleCount; i++) {
      yMatrix[i][0] = ys[i];
    }

    Matrix y = new Matrix(yMatrix);

    QRDecomposition qr = new QRDecomposition(A);

    Matrix D = new Matrix(k + 1, k + 1);
    double invdiag;

    for (int i = 0; i <= k; i++) {
      // A zero diagonal entry stops the fit; otherwise its reciprocal goes on the diagonal of D.
      if ((invdiag = qr.getRRef().get(i, i)) == 0) {
        throw new IllegalArgumentException("The matrix of normal system is singular.");
      }
      D.set(i, i, 1 / invdiag);
    }

    Matrix tmp = new Matrix(k + 1, 1);

    // Evaluated inside out: Q transposed times y, then D times that, then R times the result.
    coefficientMatrix = qr.getR().multiply(D.multiply(qr.getQ().transpose().multiply(y))).getData();


    // Re-arrange calculated coefficients
    for (int i = 0; i <= k; i++) {
      coefficients[i] = coefficientMatrix[i][0];
    }

    return coefficients;
  }

  /**
   * Evaluates polynomial in the Horner's form.
   *
   * @param x Point to evaluate
   * @return Polynomial value at the given point
   */
  public final double evaluate(double x) {
    double val;

    // Horner example: coefficients 1, 2, 3 with degree 2 at x = 2 gives 3*2+2 = 8, then 8*2+1 =
    // 17. coefficients is null until fit runs.
    if (degree != 0) {

      val = coefficients[degree] * x + coefficients[degree - 1];
      for (int n = 2; n <= degree; n++) {
        val = val * x + coefficients[degree - n];
      }
    } else {
      val = coefficients[0];
    }
    return val;
  }

  /**
   * Leaves all fit state unset, so fit and evaluate need the three-argument constructor.
   */
  public PolynomialFit() {
    super();
  }



  /**
   * Reads drawing from byte stream in internal format.
   *
   * @param in the stream to read from.
   * @return A CadDrawing object.
   * @throws IOException if any I/O errors occur
   */
  public static CadDrawing read(InputStream in) throws IOException {
    // The finally block closes this wrapper, which also closes the caller's stream.
    DataInputStream din = new DataInputStream(new BufferedInputStream(in));
    try {
      String header = din.readUTF();
      if (!header.startsWith(FORMAT_HEADER)) {
        throw new RuntimeException(AnalysisMessages.INVALID_HEADER);
      }
      int version = din.readInt();
      if (FORMAT_VERSION != version) {
        throw new RuntimeException(String.format(AnalysisMessages.UNSUPPORTED_VERSION, version,
            FORMAT_VERSION));
      }

      double xmin = din.readDouble();
      double ymin = din.readDouble();
      double xmax = din.readDouble();
      double ymax = din.readDouble();

      List<Layer> layers = new ArrayList<Layer>();

      // Layer arrays stay null until the first shape command. Colour and winding rule persist
      // across sub-paths and layers until a command changes them.
      GeneralPath[] shapes = null;
      Color[] colors = null;
      boolean[] visibility = null;
      String name = "";
      Color color = Color.BLACK;
      int windingRule = GeneralPath.WIND_NON_ZERO;

      GeneralPath shape = null;
      int shapeIdx = 0;

      byte selector;
      // If the stream ends before the end byte, readByte throws EOFException.
      while ((selector = din.readByte()) != CMD_END) {
        switch (selector) {
          case CMD_SHAPE:
            // A new shape command first stores the layer being built; the last layer is stored
            // after the loop.
            if (null != shapes) {
              layers.add(new Layer(name, shapes, colors, visibility));
            }
            name = din.readUTF();
            // Slots that no sub-path fills stay null in shapes and colors and false in visibility.
            int count = readCount(din);
            shapes = new GeneralPath[count];
            colors = new Color[count];
            visibility = new boolean[count];
            shapeIdx = 0;
            break;

          case CMD_COLOR:
            int rgb = din.readInt();
            // The int is read as ARGB, with alpha kept.
            color = new Color(rgb, true);
            break;

          case CMD_WINDING_RULE:
            windingRule = din.readInt();
            break;

          case CMD_VISIBLE:
            checkShapeIndex(shapes, shapeIdx);
            // Marks the slot, then falls into sub-path creation, so the visible flag and the new
            // path share one index.
            visibility[shapeIdx] = true;
            // falls through: a sub-path follows

          case CMD_SUBPATH:
            checkShapeIndex(shapes, shapeIdx);
            count = readCount(din);
            // The count only sets the path's initial capacity.
            shape = new GeneralPath(windingRule, count);
            shapes[shapeIdx] = shape;
            colors[shapeIdx] = color;
            shapeIdx++;
            break;

          case CMD_MOVE_TO:
            // Path commands go to the latest sub-path; before any sub-path, shape is null and the
            // call throws NullPointerException.
            shape.moveTo(din.readFloat(), din.readFloat());
            break;

          case CMD_LINE_TO:
            shape.lineTo(din.readFloat(), din.readFloat());
            break;

          case CMD_QUAD_TO:
            // Java evaluates arguments left to right, so the floats are consumed in stream order:
            // control point, then end point.
            shape.quadTo(din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat());
            break;

          case CMD_CURVE_TO:
            shape.curveTo(din.readFloat(), din.readFloat(), din.readFloat(), din.readFloat(),
                din.readFloat(), din.readFloat());
            break;

          case CMD_CLOSE:
            shape.closePath();
            break;

          default:
            throw new RuntimeException(String.format("Invalid file format: unknown command byte: %X", selector));
        }
      }

      if (null != shapes) {
        layers.add(new Layer(name, shapes, colors, visibility));
      }
      return new CadDrawing(layers, xmin, ymin, xmax, ymax);
    } finally {
      din.close();
    }
  }

  private static int readCount(DataInputStream din) throws IOException {
    int count = din.readInt();
    // Rejecting negatives here keeps a bad count from reaching the array allocations in read.
    if (count < 0) {
      throw new RuntimeException(String.format("Invalid file format: negative element count: %d", count));
    }
    return count;
  }

  private static void checkShapeIndex(GeneralPath[] shapes, int shapeIdx) {
    // Throws when a sub-path comes before any shape command or beyond the count that shape
    // declared.
    if (shapes == null || shapeIdx >= shapes.length) {
      throw new RuntimeException("Invalid file format: more sub-paths than declared shapes");
    }
  }
}
