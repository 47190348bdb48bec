/*
 * Solves the direct and inverse geodesic problems on an ellipsoid of revolution given by
 * equatorial radius and flattening, with WGS84 defaults in the short forms. The direct path maps
 * the start onto an auxiliary sphere through the reduced latitude, iterates the arc length until
 * it settles, then converts back to latitude, longitude and a back bearing. The inverse path
 * normalizes longitudes and sends each pair to one of three solvers: a meridian arc series for
 * equal longitudes, a series iteration for the general case, or a separate iteration for nearly
 * antipodal points near the equator. Angles enter and leave in degrees, all work inside is in
 * radians, and distances use the unit of the radius, metres for WGS84.
 */
package com.lantevo.finder.director.geo;

/**
 * Computes the destination point, or the distance and bearings between two points, on an ellipsoid.
 * The short forms use the WGS84 ellipsoid.
 */
public class GeodesicCalculator {

  private static double sine(double value) {
    return Math.sin(value);
  }

  private static double arcTangent2(double x, double y) {
    return Math.atan2(x, y);
  }

  /**
   * Returns the destination point reached from the given point after travelling the given distance
   * on the given initial bearing, on the WGS84 ellipsoid.
   * <p/>
   * distance = Distance travelled, in metres.
   * initialBearing = Initial bearing in degrees from north.
   * <p/>
   * Returns:
   * array[0] - Latitude of destination point in degrees.
   * array[1] - Longitude of destination point in degrees.
   * array[2] - Bearing at destination point in degrees.
   */
  public static double[] destinationPoint(double latitude, double longitude, double initialBearing, double distance) {
    // WGS84 equatorial radius and flattening.
    return destinationPointEllipsoid(latitude, longitude, initialBearing, distance, 6.378137E06, 0.0033528106811836675);
  }

  public static double[] destinationPointEllipsoid(double latitude, double longitude, double initialBearing,
                                                   double distance, double equatorialRadius, double flattening) {
    double phi1 = toRadiansOf(latitude);
    double lambda1 = toRadiansOf(longitude);
    double alpha1 = toRadiansOf(initialBearing);
    double oneMinusF = 1.0 - flattening;
    // Reduced latitude: tan U1 = (1 - f) tan phi1.
    double tanU1 = sine(phi1) * oneMinusF / cosine(phi1);
    double sinAlpha1 = sine(alpha1);
    double cosAlpha1 = cosine(alpha1);
    double sigma1x2 = 0.0;
    // 2 sigma1 is twice the arc from the equator to the start on the auxiliary sphere, kept
    // doubled because only 2 sigma1 + sigma is used later; for a bearing exactly east or west (cos
    // alpha1 == 0) it stays 0.
    if (cosAlpha1 != 0.0) {
      sigma1x2 = arcTangent2(tanU1, cosAlpha1) * 2.0;
    }
    // cos U1 and sin U1 are derived from the tangent via 1 / sqrt(1 + tan²) rather than by calling
    // atan.
    double cosU1 = 1.0 / squareRoot(tanU1 * tanU1 + 1.0);
    double sinU1 = tanU1 * cosU1;
    // sinAlpha is the sine of the azimuth where the geodesic crosses the equator, and cosSqAlpha
    // is its squared cosine.
    double sinAlpha = cosU1 * sinAlpha1;
    double cosSqAlpha = -sinAlpha * sinAlpha + 1.0;
    // rootTerm is sqrt(1 + u²) + 1 with u² = (a²/b² - 1) cos² alpha, and epsilon = (sqrt(1 + u²) -
    // 1) / (sqrt(1 + u²) + 1); on a sphere (f = 0) u² is 0, so epsilon and coefB are 0.
    double rootTerm = squareRoot((1.0 / oneMinusF / oneMinusF - 1.0) * cosSqAlpha + 1.0) + 1.0;
    double epsilon = (rootTerm - 2.0) / rootTerm;
    double coefB = (0.375 * epsilon * epsilon - 1.0) * epsilon;
    double sigma;
    // First arc estimate: distance / (b * A) with A = (1 + epsilon²/4) / (1 - epsilon); for f = 0
    // this is simply distance / radius.
    double firstSigma = sigma = distance / oneMinusF / equatorialRadius / ((epsilon * epsilon / 4.0 + 1.0) / (1.0 - epsilon));
    // Iterate until the arc length converges.
    while (true) {
      double sinSigma = sine(sigma);
      double cosSigma = cosine(sigma);
      // cos2SigmaM is cos(2 sigma_m) with 2 sigma_m = 2 sigma1 + sigma, and cos4SigmaM = cos(4
      // sigma_m) by the double-angle rule.
      double cos2SigmaM = cosine(sigma1x2 + sigma);
      double cos4SigmaM = cos2SigmaM * cos2SigmaM * 2.0 - 1.0;
      double nextSigma = ((cos4SigmaM * cosSigma + (cos4SigmaM + cos4SigmaM - 1.0) * (sinSigma * sinSigma * 4.0 - 3.0)
          * cos2SigmaM * coefB / 6.0) * coefB / 4.0 - cos2SigmaM) * sinSigma * coefB + firstSigma;
      // Exits once successive estimates differ by at most 5e-14 radians; a NaN difference also
      // fails the > test and ends the loop. The loop has no pass limit.
      if (!(absolute(nextSigma - sigma) > 5e-14)) {
        double x = cosU1 * cosSigma * cosAlpha1 - sinU1 * sinSigma;
        double phi2 = arcTangent2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
            squareRoot(sinAlpha * sinAlpha + x * x) * oneMinusF);
        double lambda = arcTangent2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double coefC = ((-3.0 * cosSqAlpha + 4.0) * flattening + 4.0) * cosSqAlpha * flattening / 16.0;
        // atan2(sinAlpha, x) is the forward azimuth at the destination, and adding pi turns it to
        // point back toward the start, in 0 to 360 degrees; e.g. heading due east along the
        // equator gives atan2(1, 0) + pi = 270 degrees.
        double alpha2 = arcTangent2(sinAlpha, x) + Math.PI;
        // Longitude is lambda1 plus the auxiliary-sphere longitude, less the correction (1 - C) f
        // sinAlpha (sigma + C sinSigma (...)); the sum is not wrapped, so it can fall outside -180
        // to 180.
        return new double[]{toDegreesOf(phi2),
            toDegreesOf(lambda + lambda1 - (nextSigma + (cos4SigmaM * cosSigma * coefC + cos2SigmaM) * sinSigma * coefC)
                * sinAlpha * (1.0 - coefC) * flattening), toDegreesOf(alpha2)};
      }
      sigma = nextSigma;
    }
  }

  private static double arcSine(double value) {
    return Math.asin(value);
  }

  /**
   * Returns the distance and bearings between two points on the WGS84 ellipsoid.
   * <p/>
   * Returns:
   * array[0] - Distance between the points in metres.
   * array[1] - Initial bearing in degrees.
   * array[2] - Final bearing in degrees.
   */
  public static double[] inversePoint(double latitude1, double longitude1, double latitude2, double longitude2) {
    // WGS84 equatorial radius and flattening.
    return inversePointEllipsoid(6.378137E06, 0.0033528106811836675, latitude1, longitude1, latitude2, longitude2);
  }

  public static double[] inversePointEllipsoid(double equatorialRadius, double flattening, double lat1, double lon1,
                                               double lat2, double lon2) {
    double phi1 = toRadiansOf(lat1);
    double lambda1 = toRadiansOf(lon1);
    double phi2 = toRadiansOf(lat2);
    double lambda2 = toRadiansOf(lon2);
    // First eccentricity squared, e² = (2 - f) f.
    double eccentricitySq = (2.0 - flattening) * flattening;
    // Both longitudes are moved into 0 to 2 pi before differencing, so -180 and 180 degrees both
    // become pi and count as the same meridian.
    if (lambda1 < 0.0) {
      lambda1 += 6.283185307179586;
    }
    if (lambda2 < 0.0) {
      lambda2 += 6.283185307179586;
    }
    double lonDiff = lambda2 - lambda1;
    double[] result;
    // Longitudes equal within 5e-14 radians take the meridian series, which needs no iteration.
    if (absolute(lonDiff) < 5e-14) {
      result = meridianCase(equatorialRadius, eccentricitySq, phi1, phi2);
    } else {
      // Wraps the difference into (-pi, pi): 170 and -170 degrees become 170 and 190, a difference
      // of 20 that stays, while 10 and 350 give 340, which becomes -20.
      if (lonDiff >= Math.PI && lonDiff < 6.283185307179586) {
        lonDiff -= 6.283185307179586;
      }
      if (lonDiff <= -Math.PI && lonDiff > -6.283185307179586) {
        lonDiff += 6.283185307179586;
      }
      // The general solver runs unless all three conditions hold: a wrapped |lonDiff| of at least
      // pi (1 - f), and both latitudes within 0.007 radians of the equator.
      double absLonDiff = absolute(lonDiff);
      // Nearly antipodal points close to the equator are handled separately.
      if (!((absLonDiff > Math.PI ? 6.283185307179586 - absLonDiff : absLonDiff) >= Math.PI * (1.0 - flattening))
          || !(absolute(phi1) < 0.007) || !(absolute(phi2) < 0.007)) {
        double oneMinusF = 1.0 - flattening;
        double polarRadius = equatorialRadius * oneMinusF;
        double secondEccentricitySq = eccentricitySq / (1.0 - eccentricitySq);
        double f2 = flattening * flattening;
        double f3 = flattening * f2;
        double f4 = flattening * f3;
        // The iteration uses the unwrapped difference of the shifted longitudes; its sines and
        // cosines do not depend on the wrap, which is applied later only to pick the default
        // bearings.
        double deltaLon = lambda2 - lambda1;
        double tanU1 = sine(phi1) * oneMinusF / cosine(phi1);
        double tanU2 = sine(phi2) * oneMinusF / cosine(phi2);
        double u1 = arcTangent(tanU1);
        double u2 = arcTangent(tanU2);
        double sinU1 = sine(u1);
        double cosU1 = cosine(u1);
        double sinU2 = sine(u2);
        double cosU2 = cosine(u2);
        double lambda = deltaLon;
        double sin2Sigma = 0.0;
        double cos6SigmaM = 0.0;
        double cos4SigmaM = 0.0;
        double cos2SigmaM = 0.0;
        double cosSqAlpha = 0.0;
        double sinSigma = 0.0;
        double sigma = 0.0;
        double sinAlpha = 0.0;
        double sinLambda = 0.0;
        double cosLambda = 0.0;
        double sin3Sigma = 0.0;
        // At most 8 passes: lambda, the longitude on the auxiliary sphere, is refined as deltaLon
        // plus a series in f up to f⁴ scaled by sinAlpha, until it moves by less than 5e-14.
        for (int i = 0; i < 8; i++) {
          cosLambda = cosine(lambda);
          sinLambda = sine(lambda);
          double cosSigma = cosU1 * cosU2 * cosLambda + sinU1 * sinU2;
          double crossA = sinLambda * cosU2;
          double crossB = sinU2 * cosU1 - sinU1 * cosU2 * cosLambda;
          sinSigma = squareRoot(crossA * crossA + crossB * crossB);
          sigma = arcTangent2(sinSigma, cosSigma);
          sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
          cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
          double cosSqAlpha2 = cosSqAlpha * cosSqAlpha;
          double cosSqAlpha3 = cosSqAlpha * cosSqAlpha2;
          double coefA = flattening - (1.0 + flattening + f2) * f2 * cosSqAlpha / 4.0
              + 3.0 * f3 * (1.0 + 9.0 * flattening / 4.0) * cosSqAlpha2 / 16.0 - 25.0 * f4 * cosSqAlpha3 / 128.0;
          double coefB = (1.0 + flattening + f2) * f2 * cosSqAlpha / 4.0
              - (1.0 + 9.0 * flattening / 4.0) * f3 * cosSqAlpha2 / 4.0 + 75.0 * f4 * cosSqAlpha3 / 256.0;
          double coefC = cosSqAlpha2 * ((1.0 + 9.0 * flattening / 4.0) * f3) / 32.0 - 15.0 * f4 * cosSqAlpha3 / 256.0;
          double coefD = 5.0 * f4 * cosSqAlpha3 / 768.0;
          double correction = 0.0;
          // Along the equator cos² alpha is near 0, so the term is dropped rather than divided by,
          // leaving cos2SigmaM = cosSigma.
          if (cosSqAlpha > 5e-15) {
            correction = -2.0 * sinU1 * sinU2 / cosSqAlpha;
          }
          cos2SigmaM = cosSigma + correction;
          // Multiple-angle identities: cos4SigmaM = cos(4 sigma_m), cos6SigmaM = cos(6 sigma_m),
          // sin2Sigma = sin(2 sigma) and sin3Sigma = sin(3 sigma).
          cos4SigmaM = 2.0 * cos2SigmaM * cos2SigmaM - 1.0;
          cos6SigmaM = cos2SigmaM * (4.0 * cos2SigmaM * cos2SigmaM - 3.0);
          sin2Sigma = cosSigma * (2.0 * sinSigma);
          sin3Sigma = (3.0 - 4.0 * sinSigma * sinSigma) * sinSigma;
          double lambdaOffset = (coefA * sigma + coefB * sinSigma * cos2SigmaM + coefC * sin2Sigma * cos4SigmaM
              + coefD * sin3Sigma * cos6SigmaM) * sinAlpha;
          // The change is measured before lambda is replaced, so it compares the new estimate with
          // the one used in this pass.
          double change = absolute(deltaLon + lambdaOffset - lambda);
          lambda = deltaLon + lambdaOffset;
          if (change < 5e-14) {
            break;
          }
        }
        // uSq is u² = e'² cos² alpha; the distance is the polar radius times sigma scaled by a
        // series in u², plus sine-of-sigma terms times cosines of multiples of sigma_m.
        double uSq = cosSqAlpha * secondEccentricitySq;
        double distance = polarRadius * (sin3Sigma * ((uSq * 5.0 / 6144.0 + -0.0006510416666666666) * (uSq * uSq * uSq))
            * cos6SigmaM + (sin2Sigma * (uSq * uSq * (-0.0078125 + (0.005859375 - 35.0 * uSq / 8192.0) * uSq)) * cos4SigmaM
            + (cos2SigmaM * (sinSigma * ((-0.25 + (0.0625 + (-0.029296875 + 35.0 * uSq / 2048.0) * uSq) * uSq) * uSq))
            + sigma * (1.0 + (0.25 + (-0.046875 + (0.01953125 - 175.0 * uSq / 16384.0) * uSq) * uSq) * uSq))));
        double initialBearing;
        double finalBearing;
        // Below 5e-5 length units the points are treated as the same, and both bearings are 0.
        if (distance < 5e-05) {
          initialBearing = 0.0;
          finalBearing = 0.0;
        } else {
          if (deltaLon > Math.PI) {
            deltaLon -= 6.283185307179586;
          } else if (deltaLon < -Math.PI) {
            deltaLon = 6.283185307179586 + deltaLon;
          }
          // Defaults for two points on the equator: westward (deltaLon < 0) gives 270 then 90
          // degrees, eastward gives 90 then 270.
          initialBearing = deltaLon < 0.0 ? 4.71238898038469 : 1.5707963267948966;
          finalBearing = deltaLon < 0.0 ? 1.5707963267948966 : 4.71238898038469;
          // Both points on the equator keep the east/west bearings.
          if (!(absolute(sinU1) < 5e-15) || !(absolute(sinU2) < 5e-15)) {
            double tanFinal = sinLambda * cosU1 / (sinU1 * cosU2 - cosLambda * sinU2 * cosU1);
            double forwardY = sinAlpha / cosU1;
            double reverseY = -sinAlpha / cosU2;
            // sinAlpha / cosU1 equals sin alpha1, and dividing it by tan alpha1 yields cos alpha1
            // with its sign, so atan2 recovers the initial bearing in (-180, 180] degrees; the
            // final value is pi minus a similar atan2 and lies in 0 to 360.
            initialBearing = arcTangent2(forwardY,
                forwardY / (sinLambda * cosU2 / (sinU2 * cosU1 - cosLambda * sinU1 * cosU2)));
            finalBearing = Math.PI - arcTangent2(reverseY, reverseY / tanFinal);
          }
        }
        return new double[]{distance, toDegreesOf(initialBearing), toDegreesOf(finalBearing)};
      }
      result = antipodalCase(equatorialRadius, flattening, eccentricitySq, lonDiff);
    }
    return result;
  }

  private static double cosine(double value) {
    return Math.cos(value);
  }

  // Distance along a meridian, for points with the same longitude.
  private static double[] meridianCase(double a, double eSq, double phi1, double phi2) {
    // From the equator to a pole every sine term is zero apart from rounding, so only the linear
    // term is kept.
    boolean equatorially = absolute(phi1) < 5e-15
        && absolute(absolute(phi2) - 1.5707963267948966) < 5e-15;
    double e4 = eSq * eSq;
    double e6 = e4 * eSq;
    double e8 = e6 * eSq;
    // Coefficients of the meridian arc series in powers of e² up to e¹⁰; the arc length is a (1 -
    // e²) times the series, and its absolute value is returned.
    double c1 = 0.75 * eSq;
    double c2 = e4 * 0.234375;
    double c3 = e6 * 0.068359375;
    double c4 = e8 * 0.01922607421875;
    double c5 = e8 * eSq * 0.00528717041015625;
    double s = ((!equatorially
        ? (4.0 * c2 + c1 + 15.0 * c3 + 56.0 * c4 + 210.0 * c5) * -(sine(2.0 * phi2) - sine(2.0 * phi1)) / 2.0
        + (6.0 * c3 + c2 + 28.0 * c4 + 120.0 * c5) * (sine(4.0 * phi2) - sine(4.0 * phi1)) / 4.0
        - (sine(6.0 * phi2) - sine(6.0 * phi1)) * (8.0 * c4 + c3 + 45.0 * c5) / 6.0
        + (sine(8.0 * phi2) - sine(8.0 * phi1)) * (10.0 * c5 + c4) / 8.0
        - (sine(10.0 * phi2) - sine(10.0 * phi1)) * c5 / 10.0
        : 0.0) + (phi2 - phi1) * (1.0 + c1 + 3.0 * c2 + 10.0 * c3 + 35.0 * c4 + 126.0 * c5)) * ((1.0 - eSq) * a);
    double[] result = new double[3];
    result[0] = absolute(s);
    // The bearing is 0 when heading north and 180 otherwise; equal latitudes also take the else
    // branch, giving 180 and 0 with a distance of 0.
    if (phi2 > phi1) {
      result[1] = toDegreesOf(0.0);
      result[2] = toDegreesOf(Math.PI);
    } else {
      result[1] = toDegreesOf(Math.PI);
      result[2] = toDegreesOf(0.0);
    }
    return result;
  }

  private static double arcTangent(double value) {
    return Math.atan(value);
  }

  // Nearly antipodal points close to the equator.
  private static double[] antipodalCase(double a, double f, double eSq, double lonDiff) {
    double absLonDiff = absolute(lonDiff);
    // ratio = (pi - |L|) / (pi f) is at most 1 because this case is chosen only when |L| >= pi (1
    // - f), which keeps arcSine defined.
    double ratio = (Math.PI - absLonDiff) / (Math.PI * f);
    double guess = arcSine(ratio);
    double c1 = -0.25 * f * (1.0 + f + f * f);
    double c2 = 0.1875 * f * f * (1.0 + 2.25 * f);
    double c3 = -0.1953125 * f * f * f;
    double alpha = 0.0;
    double factor = 0.0;
    // Fixed-point iteration of alpha = asin(ratio / factor), where factor is a series in cos²
    // alpha, for at most 7 passes or until alpha moves by less than 5e-14.
    for (int i = 0; i < 7; i++) {
      double cosGuess = cosine(guess);
      double cosSq = cosGuess * cosGuess;
      factor = c1 * cosSq + 1.0 + c2 * cosSq * cosSq + cosSq * (c3 * cosSq * cosSq);
      alpha = arcSine(ratio / factor);
      if (absolute(alpha - guess) < 5e-14) {
        break;
      }
      guess = alpha;
    }
    // For a westward difference the azimuth is reflected to 2 pi - alpha; the second bearing is
    // always the reflection of the first.
    if (lonDiff < 0.0) {
      alpha = 6.283185307179586 - alpha;
    }
    double alpha2 = 6.283185307179586 - alpha;
    double secondEccentricitySq = eSq / (1.0 - eSq);
    double cosAlpha = cosine(alpha);
    double u = secondEccentricitySq * cosAlpha * cosAlpha;
    double u2 = u * u;
    double u3 = u2 * u;
    // The distance is a |L| less pi a times a term built from f, factor and a series in u = e'²
    // cos² alpha.
    return new double[]{a * absLonDiff - (1.0 - factor * (absolute(sine(alpha)) * f)
        - (u * 0.25 + 1.0 + u2 * -0.046875 + u3 * 0.01953125 + u3 * u * -0.01068115234375) * (1.0 - f))
        * (Math.PI * a), toDegreesOf(alpha), toDegreesOf(alpha2)};
  }

  private static double squareRoot(double value) {
    return Math.sqrt(value);
  }

  private static double absolute(double value) {
    return Math.abs(value);
  }

  private static double toRadiansOf(double coord) {
    return Math.toRadians(coord);
  }

  private static double toDegreesOf(double coord) {
    return Math.toDegrees(coord);
  }
}
