/*
 * Fits a polynomial of a given order to sample points by computing V times inverse S times U
 * transposed times y from a singular value decomposition of the Vandermonde matrix. The
 * constructor validates the points and builds that matrix once. computeCoefficients solves for the
 * coefficients and stores them. evaluate reads those stored coefficients, so it must be called
 * after computeCoefficients.
 */
package com.miremex.engine.internal.solver;

/**
 * Utility class for fitting polynomial
 */
public class PolynomialFitter {

    private double[] xs = null;
    private double[] ys = null;

    // the Vandermonde matrix based on xs
    private double[][] vandermonde = null;

    // coefficients to find
    private double[] coefficients = null;

    // minimization variables
    private double[][] yColumn = null;
    private double[][] solution = null;

    // size of initial array
    private int pointCount;

    // order of the polinom to find
    private int order;

    /**
     * Requires more points than the order, for example at least 3 points for order 2, and strictly
     * increasing xs. The caller's arrays are kept by reference.
     */
    public PolynomialFitter( int order, double[] xs, double[] ys ) {
        pointCount = xs.length;
        this.order = order;

        if( pointCount <= this.order ) {
            throw new IllegalArgumentException( "Order of the polinomial is too high" );
        }

        this.xs = new double[pointCount];
        this.ys = new double[pointCount];

        vandermonde = new double[pointCount][this.order + 1];

        this.xs = xs;
        this.ys = ys;

        // check that xs is in increasing order
        checkIncreasing( this.xs );

        // fill Vandermonde matrix
        for( int i = 0; i < pointCount; i++ ) {
            vandermonde[i][0] = 1.0;
        }

        // Each row holds successive powers of its x: with x = 3 and order 2 the row is 1, 3, 9.
        for( int i = 0; i < pointCount; i++ ) {
            for( int j = 1; j <= this.order; j++ ) {
                vandermonde[i][j] = vandermonde[i][j - 1] * this.xs[i];
            }
        }
    }

    private void checkIncreasing( double[] np ) {
        final String msg = "Data samples must be in the increasing order";

        for( int i = 1; i < pointCount; i++ ) {
            if( np[i - 1] >= np[i] ) {
                throw new IllegalArgumentException( msg );
            }
        }
    }

    /**
     * Each of the first order + 1 singular values is inverted into a diagonal matrix. A zero value
     * throws, so duplicate-like or degenerate data fails here instead of returning coefficients.
     */
    public double[] computeCoefficients( int order ) {
        int counter = 0;
        double scratch;

        Matrix vandermondeMatrix = new Matrix( vandermonde );

        yColumn = new double[pointCount][1];
        solution = new double[order + 1][1];

        coefficients = new double[order + 1];

        for( int i = 0; i < pointCount; i++ ) {
            yColumn[i][0] = ys[i];
        }

        Matrix yColumnMatrix = new Matrix( yColumn );

        SingularValueDecomposition svd = new SingularValueDecomposition( vandermondeMatrix );

        Matrix d2 = null;
        Matrix d1 = null;

        d2 = new Matrix( order + 1, order + 1 );

        scratch = 0.0;
        for( counter = 0; counter <= order; counter++ ) {
            scratch = svd.getS().get( counter, counter );

            if( scratch != 0.0 ) {
                d2.set( counter, counter, 1.0 / scratch );
            } else {
                throw new IllegalArgumentException( "The matrix of normal system is singular." );
            }
        }

        d1 = new Matrix( order + 1, 1 );
        // Applies U transposed, then the inverted singular values, then V to the y column; the
        // result is one coefficient per row, lowest power first.
        d1 = svd.getU().transpose().multiply( yColumnMatrix );
        d1 = d2.multiply( d1 );
        d1 = svd.getV().multiply( d1 );
        solution = d1.getData();

        for( counter = 0; counter <= order; counter++ ) {
            coefficients[counter] = solution[counter][0];
        }

        return coefficients;
    }

    /**
     * Horner evaluation from the highest coefficient down: coefficients 1, 2, 3 at point 2 give
     * 3·2 + 2 = 8, then 8·2 + 1 = 17, which equals 1 + 2·2 + 3·4.
     */
    public double evaluate( double point ) {
        double numativeValue = 0.0;
        int counter = 0;
        double scratch = 0.0;

        if( order != 0 ) {
            numativeValue = coefficients[order] * point + coefficients[order - 1];
            for( counter = 2; counter <= order; counter++ ) {
                numativeValue = numativeValue * point + coefficients[order - counter];
            }
        } else {
            numativeValue = coefficients[0];
        }

        return numativeValue;
    }
}
