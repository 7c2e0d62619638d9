package app.ui;

/**
 * This is a simple arc-trigonometric function generator.
 * 
 */
public class ArcTrig {

    /**
     * Rational approximation of the arc tangent for small arguments:
     * arg * P(z) / Q(z) with z = arg * arg.
     */
    private static double atanSeries(double arg) {
        double argsq = arg * arg;

        double value = (((16.15364129822302 * argsq + 268.42548195503974) * argsq +
                1153.029351540485) * argsq + 1780.406316433197) * argsq + 896.7859740366387;

        return value / (((((58.95697050844462 + argsq) * argsq + 536.2653740312153) * argsq +
                1666.7838148816338) * argsq + 2079.33497444541) * argsq + 896.7859740366387) * arg;
    }

    /**
     * Reduce the argument range for the arc tangent series
     * 
     * @see #atanSeries(double)
     */
    private static double atanReduced(double arg) {
        // 0.414... is tan(pi/8) and 2.414... is tan(3pi/8). Each branch brings the series argument
        // below tan(pi/8) in magnitude.
        if (arg < 0.41421356237309503) {
            return (atanSeries(arg));
        } else if (arg > 2.414213562373095) {
            // Uses atan(x) = pi/2 - atan(1/x) for large arguments.
            return (Math.PI / 2 - atanSeries(1 / arg));
        } else {
            // Uses atan(x) = pi/4 + atan((x-1)/(x+1)). For arg 1 this is pi/4 + atanSeries(0),
            // which is pi/4.
            return (Math.PI / 4 + atanSeries((arg - 1) / (1 + arg)));
        }
    }

    /**
     * Calculate arc tangent of arg<br>
     * 
     * @see #atanSeries(double)
     * @see #atanReduced(double)
     */
    public static double atan(double arg) {
        // atan is odd, so negative arguments are mirrored into the positive range that the
        // reduction expects.
        if (arg > 0) {
            return (atanReduced(arg));
        } else {
            return (-atanReduced(-arg));
        }
    }

    /**
     * Computes arctangent( arg1, arg2 )<br>
     * Uses arctan(arg1/arg2), corrected by pi when arg2 is negative. When
     * arg2 is negligible against arg1 the result is +pi/2 (arg1 &gt;= 0) or
     * -pi/2.
     * 
     * @see #atanSeries(double)
     * @see #atanReduced(double)
     */
    public static double atan2(double arg1, double arg2) {
        // This is true when arg2 is zero or too small to change arg1, and it also avoids dividing
        // by zero below. atan2(0, 0) returns pi/2.
        if (arg1 + arg2 == arg1) {
            if (arg1 >= 0) {
                return (Math.PI / 2);
            } else {
                return (-Math.PI / 2);
            }
        }

        double arg11 = atan(arg1 / arg2);
        // This moves the result into the left half-plane. atan2(1, -1) gives -pi/4 + pi = 3pi/4,
        // and atan2(-1, -1) gives pi/4 - pi = -3pi/4.
        if (arg2 < 0) {
            if (arg11 <= 0) {
                arg11 += Math.PI;
            } else {
                arg11 -= Math.PI;
            }
        }
        return (arg11);
    }

    /**
     * Arc Sin of arg<br>
     * @see #atanSeries(double)
     * @see #atanReduced(double)
     */
    public static double asin(double arg) {
        int sign = 0;
        double temp;
        if (arg < 0) {
            arg = -arg;
            sign++;
        }
        // Inputs outside [-1, 1] give NaN.
        if (arg > 1) {
            temp = Double.NaN;
        } else {
            double temp1 = Math.sqrt(1 - arg * arg);
            // Near 1 the complement form keeps the atan argument small. At arg 1 it gives pi/2 -
            // atan(0) instead of dividing by zero.
            if (arg > 0.7) {
                temp = Math.PI / 2 - atan(temp1 / arg);
            } else {
                temp = atan(arg / temp1);
            }
            if (sign > 0) {
                temp = -temp;
            }
        }
        return (temp);
    }

    /**
     * Arc Cosine of arg<br>
     * @see #atanSeries(double)
     * @see #atanReduced(double)
     */
    public static double acos(double arg) {
        if (arg > 1 || arg < -1) {
            return Double.NaN;
        } else {
            return (Math.PI / 2 - asin(arg));
        }
    }

    
    /**
     * Raise an int to a power. use only when result is known to be small 
     * enough to fit into an int.
     * 
     * @return base<sup>exponent</sup>
     */
    public static int power(int base, int exponent) {
        int result = 1;
        // A zero or negative exponent returns 1, and overflow wraps as int arithmetic does.
        // Example: power(2, 10) = 1024.
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }
    
}
