package unnamed;

/**
 * Fixed-point helpers for Vector2: numbers carry 12 fraction bits (1.0 = 4096), angles are in
 * degrees.
 */
public final class MathUtil {
    private static final int SHIFT = 12;
    private static final int ONE = 1 << SHIFT;

    public static int toFixed(int n) {
        return n << SHIFT;
    }

    public static int fromFixed(int f) {
        return f >> SHIFT;
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> SHIFT);
    }

    /** a / b as a fixed-point number; multiply(proportion(a, b), n) gives a * n / b. */
    public static int proportion(int a, int b) {
        return (a << SHIFT) / b;
    }

    public static int sqrt(int f) {
        return (int) (Math.sqrt((double) f / ONE) * ONE);
    }

    /** f: angle in degrees, fixed-point. */
    public static int sin(int f) {
        return (int) (Math.sin(Math.toRadians((double) f / ONE)) * ONE);
    }

    /** f: angle in degrees, fixed-point. */
    public static int cos(int f) {
        return (int) (Math.cos(Math.toRadians((double) f / ONE)) * ONE);
    }
}
