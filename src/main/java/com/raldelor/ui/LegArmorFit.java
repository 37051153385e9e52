/*
 * Deforms leg-armor geometry with an affine map chosen by the point's y and blended smoothly
 * across a knee band and an ankle band. The constructor checks the bands and keeps copies of three
 * row-major 4x4 affine matrices, whose fourth column is the translation. point maps positions.
 * normal maps surface normals through jacobian, which repeats point's band tests, so a normal uses
 * the derivative of the same piecewise map that moved its vertex.
 */
package com.raldelor.ui;

/**
 * Maps a point by its y through three affine matrices: upper up to kneeY - kneeHalfWidth, lower
 * between the two bands, and foot from ankleY + ankleHalfWidth on. Inside each band it blends the
 * two neighbouring matrices with a smoothstep.
 */
public final class LegArmorFit {
    private final double kneeY;
    private final double ankleY;
    private final double kneeHalfWidth;
    private final double ankleHalfWidth;
    private final double[] upper;
    private final double[] lower;
    private final double[] foot;

    /**
     * Uses one half width for both bands, so kneeY + 2 * kneeHalfWidth must stay below ankleY or
     * the bands are rejected.
     */
    public LegArmorFit(double[] upper, double[] lower, double[] foot, double kneeY, double ankleY,
            double kneeHalfWidth) {
        this(upper, lower, foot, kneeY, ankleY, kneeHalfWidth, kneeHalfWidth);
    }

    public LegArmorFit(double[] upper, double[] lower, double[] foot, double kneeY, double ankleY,
            double kneeHalfWidth, double ankleHalfWidth) {
        // The bands must be ordered and strictly apart. With kneeY 6, ankleY 10 and half widths 3
        // and 0.6, the knee band ends at 9 and the ankle band starts at 9.4, so this passes; a
        // knee half width of 3.5 would end at 9.5 and throw. The edge sums are tested separately
        // because finite inputs can still add up to infinity.
        if (!Double.isFinite(kneeY) || !Double.isFinite(ankleY) || !Double.isFinite(kneeHalfWidth)
                || !Double.isFinite(ankleHalfWidth) || kneeY >= ankleY || kneeHalfWidth <= 0 || ankleHalfWidth <= 0
                || !Double.isFinite(kneeY - kneeHalfWidth) || !Double.isFinite(ankleY + ankleHalfWidth)
                || kneeY + kneeHalfWidth >= ankleY - ankleHalfWidth) {
            throw new IllegalArgumentException("Invalid bands or overlap");
        }
        this.upper = check(upper);
        this.lower = check(lower);
        this.foot = check(foot);
        this.kneeY = kneeY;
        this.ankleY = ankleY;
        this.kneeHalfWidth = kneeHalfWidth;
        this.ankleHalfWidth = ankleHalfWidth;
    }

    private static double[] check(double[] m) {
        if (m == null || m.length != 16) {
            throw new IllegalArgumentException("Length != 16");
        }
        for (double v : m) {
            if (!Double.isFinite(v)) {
                throw new IllegalArgumentException("Nonfinite matrix");
            }
        }
        // mul and mat3 never read the fourth row, so it must be the affine 0, 0, 0, 1.
        if (m[12] != 0 || m[13] != 0 || m[14] != 0 || m[15] != 1) {
            throw new IllegalArgumentException("Not affine");
        }
        // The determinant of the 3x3 linear part, expanded along the first row; a positive value
        // means the map neither mirrors nor flattens space.
        double det = m[0] * (m[5] * m[10] - m[6] * m[9])
                - m[1] * (m[4] * m[10] - m[6] * m[8])
                + m[2] * (m[4] * m[9] - m[5] * m[8]);
        if (!Double.isFinite(det) || det <= 0) {
            throw new IllegalArgumentException("Nonpositive determinant: " + det);
        }
        return m.clone();
    }

    public double[] point(double x, double y, double z) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Nonfinite pos");
        }
        // A point exactly at kneeY - kneeHalfWidth takes the pure upper matrix. One exactly at
        // kneeY + kneeHalfWidth takes the pure lower matrix, where blend would also reach weight
        // 1, so the map is continuous across each edge.
        if (y <= kneeY - kneeHalfWidth) {
            return mul(upper, x, y, z);
        }
        if (y < kneeY + kneeHalfWidth) {
            return blend(upper, lower, kneeY, kneeHalfWidth, x, y, z);
        }
        if (y <= ankleY - ankleHalfWidth) {
            return mul(lower, x, y, z);
        }
        if (y < ankleY + ankleHalfWidth) {
            return blend(lower, foot, ankleY, ankleHalfWidth, x, y, z);
        }
        return mul(foot, x, y, z);
    }

    private static double[] mul(double[] m, double x, double y, double z) {
        return new double[] {m[0] * x + m[1] * y + m[2] * z + m[3], m[4] * x + m[5] * y + m[6] * z + m[7],
                m[8] * x + m[9] * y + m[10] * z + m[11]};
    }

    private static double[] blend(double[] a, double[] b, double center, double half, double x, double y, double z) {
        // t runs from 0 at the band start to 1 at its end, and w = 3t² - 2t³ eases in and out. At
        // y = center, t = 0.5 and w = 0.5, an even mix. The two transformed points are blended, so
        // the map is not affine in y inside the band.
        double t = (y - (center - half)) / (2 * half);
        double w = t * t * (3 - 2 * t);
        double[] pa = mul(a, x, y, z);
        double[] pb = mul(b, x, y, z);
        return new double[] {(1 - w) * pa[0] + w * pb[0], (1 - w) * pa[1] + w * pb[1], (1 - w) * pa[2] + w * pb[2]};
    }

    public double[] normal(double x, double y, double z, double nx, double ny, double nz) {
        if (!Double.isFinite(nx) || !Double.isFinite(ny) || !Double.isFinite(nz)) {
            throw new IllegalArgumentException("Nonfinite normal");
        }
        double l = Math.hypot(Math.hypot(nx, ny), nz);
        if (!Double.isFinite(l) || l <= 0) {
            throw new IllegalArgumentException("Zero normal");
        }
        nx /= l;
        ny /= l;
        nz /= l;
        double[][] j = jacobian(x, y, z);
        // c00..c22 are the cofactors of the Jacobian J. Multiplying the normal by them gives
        // det(J) times the inverse transpose of J applied to it, so with a positive det only the
        // final normalization is needed.
        double c00 = j[1][1] * j[2][2] - j[1][2] * j[2][1];
        double c01 = -(j[1][0] * j[2][2] - j[1][2] * j[2][0]);
        double c02 = j[1][0] * j[2][1] - j[1][1] * j[2][0];
        double c10 = -(j[0][1] * j[2][2] - j[0][2] * j[2][1]);
        double c11 = j[0][0] * j[2][2] - j[0][2] * j[2][0];
        double c12 = -(j[0][0] * j[2][1] - j[0][1] * j[2][0]);
        double c20 = j[0][1] * j[1][2] - j[0][2] * j[1][1];
        double c21 = -(j[0][0] * j[1][2] - j[0][2] * j[1][0]);
        double c22 = j[0][0] * j[1][1] - j[0][1] * j[1][0];
        double det = j[0][0] * c00 + j[0][1] * c01 + j[0][2] * c02;
        if (!Double.isFinite(det) || det <= 0) {
            throw new IllegalArgumentException("Nonpositive Jacobian det: " + det);
        }
        double ox = c00 * nx + c01 * ny + c02 * nz;
        double oy = c10 * nx + c11 * ny + c12 * nz;
        double oz = c20 * nx + c21 * ny + c22 * nz;
        l = Math.hypot(Math.hypot(ox, oy), oz);
        if (!Double.isFinite(l) || l <= 0) {
            throw new IllegalArgumentException("Degenerate normal");
        }
        return new double[] {ox / l, oy / l, oz / l};
    }

    /**
     * Gives the derivative of point in the same band layout, one row per output component. Outside
     * the bands it is the matrix's 3x3 part; inside them blendJac adds the term from the
     * y-dependent weight.
     */
    double[][] jacobian(double x, double y, double z) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Nonfinite normal position");
        }
        if (y <= kneeY - kneeHalfWidth) {
            return mat3(upper);
        }
        if (y < kneeY + kneeHalfWidth) {
            return blendJac(upper, lower, kneeY, kneeHalfWidth, x, y, z);
        }
        if (y <= ankleY - ankleHalfWidth) {
            return mat3(lower);
        }
        if (y < ankleY + ankleHalfWidth) {
            return blendJac(lower, foot, ankleY, ankleHalfWidth, x, y, z);
        }
        return mat3(foot);
    }

    private static double[][] mat3(double[] m) {
        return new double[][] {{m[0], m[1], m[2]}, {m[4], m[5], m[6]}, {m[8], m[9], m[10]}};
    }

    private static double[][] blendJac(double[] a, double[] b, double center, double half, double x, double y, double z) {
        double t = (y - (center - half)) / (2 * half);
        double w = t * t * (3 - 2 * t);
        // This is dw/dy: dw/dt = 6t(1 - t) and dt/dy = 1/(2 half). With half = 3 at t = 0.5 it is
        // 0.25. It is zero at both band edges, so the Jacobian meets the pure matrices there.
        double wy = 3 * t * (1 - t) / half;
        double[] pa = mul(a, x, y, z);
        double[] pb = mul(b, x, y, z);
        double[] pyDelta = new double[] {pb[0] - pa[0], pb[1] - pa[1], pb[2] - pa[2]};
        double[][] result = new double[3][3];
        for (int row = 0; row < 3; ++row) {
            result[row][0] = (1 - w) * a[row * 4] + w * b[row * 4];
            // Only the y column gets the extra term because w depends on y alone; differentiating
            // (1 - w)pa + w pb adds wy times pb - pa.
            result[row][1] = (1 - w) * a[row * 4 + 1] + w * b[row * 4 + 1] + wy * pyDelta[row];
            result[row][2] = (1 - w) * a[row * 4 + 2] + w * b[row * 4 + 2];
        }
        return result;
    }
}
