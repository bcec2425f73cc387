package com.miremex.engine;

/**  Constants and tables for gamma-function calculations
 */
class GammaTables {
   // table of powers of ten
  static double[] powersOfTen;
  // maximum absolute value of the exponent to store in the table
  static int maxExponent = 10;
   // coefficients of Lanczos approximation of Gamma function
  static double[] lanczosCoefficients;
  /**
   * ln(sqrt(2*pi)), written as 0.5*ln(2*pi).
   */
  static final double LOG_SQRT_TWO_PI = 0.5*Math.log(2*Math.PI);

  static {
    // Holds 10^-maxExponent through 10^maxExponent; index maxExponent+e gives 10^e. With
    // maxExponent 10, powersOfTen[12] is 100 and powersOfTen[8] is 0.01.
    powersOfTen = new double[2*maxExponent+1];
    double power = 1;
    for (int i = 1; i <= maxExponent; i++) {
      power *=10;
      powersOfTen[maxExponent+i] = power;
      // Negative powers are stored as reciprocals of the running product.
      powersOfTen[maxExponent-i] = 1/power;
    }
    powersOfTen[maxExponent] = 1;

    lanczosCoefficients = new double[] { 
      0.99999999999999709182,    
      57.156235665862923517,    
      -59.597960355475491248,   
      14.136097974741747174,    
      -0.49191381609762019978,  
      .33994649984811888699e-4, 
      .46523628927048575665e-4, 
      -.98374475304879564677e-4,
      .15808870322491248884e-3, 
      -.21026444172410488319e-3,
      .21743961811521264320e-3, 
      -.16431810653676389022e-3,
      .84418223983852743293e-4, 
      -.26190838401581408670e-4,
      .36899182659531622704e-5 
    }; 
  }
}
