/*
 * Computes the local clock times of moonrise, moonset and the moon's culmination for one calendar
 * day and place, returned as "HH:MM" strings or "--:--". getMoonRiseSetTime turns the day's local
 * midnight and noon into UTC MJD, gets a first estimate of each event from CalcMoonPos, refines
 * each estimate by repeated calls, and drops estimates that move too far or fall outside the local
 * day. CalcMoonPos builds the moon's right ascension and declination from the series in
 * CalcLambda, CalcBeta and CalcEpsilon. It hands its results back only through static fields,
 * which the caller reads right after each call. The static day boundaries and counters must be set
 * by getMoonRiseSetTime before CalcMoonPos reads them.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MoonRiseSetTime {

    static double PI = 3.14159265358979;
    /**
     * Degrees per radian, about 57.2958; dividing a value in degrees by it gives radians, as
     * CalcMoonPos does.
     */
    static double RAD = 180 / PI;
    /**
     * Radians per degree; every trigonometric call in the series functions multiplies degrees by
     * it.
     */
    static double DEG = 1 / RAD;

    /**
     * dt0 and dt0n mark the start of the requested local day and of the next one, and dt12 marks
     * its noon. All three are on the scale where one unit is a full turn of L_O, L_S and L_I,
     * because CalcMoonPos compares them directly, so they must be set before it runs.
     */
    static double dt0;
    static double dt0n;
    static double dt12;
    /**
     * Event times in UTC MJD written by CalcMoonPos: M_O is rise, M_S culmination and M_I set,
     * matching L_O, L_S and L_I.
     */
    static double M_O, M_S, M_I;
    /**
     * Fractions of a turn: right ascension minus hour angle, right ascension, and right ascension
     * plus hour angle, each divided by 2π.
     */
    static double L_O, L_S, L_I;
    /**
     * Per-run counts of the one-day shifts CalcMoonPos applied to rise (cnt1) and set (cnt3); a
     * shift in one direction blocks later shifts in the other direction within the same run.
     */
    static int add_cnt1 = 0;
    static int sub_cnt1 = 0;
    static int add_cnt3 = 0;
    static int sub_cnt3 = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 指定日の月出・月没・南中時刻を文字列で返す
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String[] getMoonRiseSetTime(Context context, int year, int month, int day, double lat, double lon) {
        // Returns {rise, set, culmination} for the date at latitude lat and longitude lon in
        // degrees, using the device's default time zone. month is 1-based, as the month - 1 passed
        // to Calendar shows. Times are worked out in UTC MJD and converted back to local clock
        // time only when formatted.
        TimeZone tz = TimeZone.getDefault();
        // DST設定情報のロード
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the stored value "1", which is also the default when the key is missing, turns on
        // the daylight-saving check; any other value keeps the raw offset.
        String sumJikanMemory = pref.getString("prefkey_dst", "1");
        Boolean ApplyDST = false;
        // DSTあり　また指定日がDST中であるなら、ここでDSTを適用する
        if (sumJikanMemory.equals("1")) {
            Calendar cal = Calendar.getInstance();
            // The DST check uses 02:00 local time on the requested day; the seconds and
            // milliseconds of the current time stay in the Calendar.
            cal.set(year, month - 1, day, 2, 0);
            Date date = cal.getTime();
            ApplyDST = tz.inDaylightTime(date);
        }

        // Minutes in the offset count as a fraction. For example, a +5:30 offset is 19800000 ms,
        // which becomes 5.5.
        double Zone = tz.getRawOffset() / 3600000.0;  // get Time Zone Offset (hour)
        // dTZone is the offset in days, and DST adds a fixed one hour. For a +9:00 zone it is 9/24
        // = 0.375, or 10/24 ≈ 0.4167 with DST.
        double dTZone = 0;
        if (ApplyDST) {
            dTZone = (Zone + 1) / 24.0; // with DST
        } else {
            dTZone = Zone / 24.0;      // without DST
        }
        double Lon0, Lat0, mjd0, mjd12, mjd01;
        // Longitude as a fraction of a turn, e.g. 135° gives 0.375.
        Lon0 = (lon / 360.0);
        Lat0 = lat;

        mjd0 = Calcmjd(year, month, day);
        // Subtracting the offset turns local midnight into UTC MJD. For 2000-01-01 at +9:00, 51544
        // − 0.375 = 51543.625, so the local day is [mjd0, mjd0 + 1).
        mjd0 = mjd0 - dTZone;
        // Every MJD in this method goes through the same transform, (mjd − 40000) × 1.002737909 +
        // 0.671262 + Lon0, before reaching CalcMoonPos, whose M_* formulas apply the exact
        // inverse.
        dt0 = mjd0 - 40000;
        dt0 = dt0 * 1.002737909 + 0.671262 + Lon0;    // 40000 is MJD 1968/5/24 00:00 UTC
        // day + 1 needs no month rollover because Calcmjd is linear in the day: day 32 of January
        // gives the same value as 1 February.
        dt0n = Calcmjd(year, month, day + 1) - dTZone - 40000.0;
        dt0n = dt0n * 1.002737909 + 0.671262 + Lon0;
        // Local noon of the day in UTC MJD, the starting time for the first estimate.
        mjd12 = Calcmjd(year, month, day) + 0.5 - dTZone;
        dt12 = mjd12 - 40000;
        dt12 = dt12 * 1.002737909 + 0.671262 + Lon0;
        // The counters are static and guard CalcMoonPos's day shifts, so they are cleared before
        // each run.
        add_cnt1 = 0;
        sub_cnt1 = 0;
        add_cnt3 = 0;
        sub_cnt3 = 0;
        // First pass at local noon. Only M_S is kept, as the culmination nearest noon, and it
        // becomes the time at which all three events are estimated.
        CalcMoonPos(1, mjd12, dt12, Lat0, lon);
        mjd01 = M_S;
        double dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        // Event 0 matches none of CalcMoonPos's shift branches, so these estimates sit on the
        // unshifted day count of dt; they seed the three refinements below.
        CalcMoonPos(0, mjd01, dt, Lat0, lon);
        double xM_O = M_O;
        double xM_I = M_I;
        double xM_S = M_S;
        // Becomes 1 when the culmination refinement fails its 0.7-day check, which selects the
        // fallback to xM_S.
        int flag = 0;

        // 月出: 2回反復して収束を確認
        mjd01 = xM_O;
        dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        // Each pass recomputes the position at the previous estimate; after two passes the last
        // two results are compared.
        CalcMoonPos(1, mjd01, dt, Lat0, lon);
        mjd01 = M_O;
        dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        CalcMoonPos(1, mjd01, dt, Lat0, lon);
        mjd12 = M_O;
        double mjd_S = mjd12;
        // If the second pass moved the estimate by more than 0.7 day, it becomes −1.0, which can
        // never lie in the [mjd0, mjd0 + 1) window and so prints "--:--". When acos has no
        // solution the value is NaN; every comparison is then false, and it also ends as "--:--".
        if (mjd12 - mjd01 > 0.7 || mjd12 - mjd01 < -0.7) {
            mjd_S = -1.0;
        }// out of time

        // 月没: 2回反復して収束を確認
        mjd01 = xM_I;
        dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        // Event 3 also wraps L_I above one turn back by one before its day check.
        CalcMoonPos(3, mjd01, dt, Lat0, lon);
        mjd01 = M_I;
        dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        CalcMoonPos(3, mjd01, dt, Lat0, lon);
        mjd12 = M_I;
        double mjd_I = mjd12;
        if (mjd12 - mjd01 > 0.7 || mjd12 - mjd01 < -0.7) {
            mjd_I = -1.0;
        }// out of time

        // 南中: 2回反復して収束を確認
        mjd01 = xM_S;
        dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        // Event 2 shifts the day count without counters, so it may move either way on each call.
        CalcMoonPos(2, mjd01, dt, Lat0, lon);
        mjd01 = M_S;
        dt = mjd01 - 40000;
        dt = dt * 1.002737909 + 0.671262 + Lon0;
        CalcMoonPos(2, mjd01, dt, Lat0, lon);
        mjd12 = M_S;
        double mjd_M = mjd12;
        if (mjd12 - mjd01 > 0.7 || mjd12 - mjd01 < -0.7) {
            mjd_M = -1.0;
        }// out of time

        // 月出・月没はもう1回反復して精度を上げる
        if (mjd_S > 0.0) {
            // A third pass refines rise and set only; the −1.0 marker skips it, and its result is
            // not checked again.
            dt = mjd_S - 40000;
            dt = dt * 1.002737909 + 0.671262 + Lon0;
            CalcMoonPos(1, mjd_S, dt, Lat0, lon);
            mjd_S = M_O;
        }
        if (mjd_I > 0.0) {
            dt = mjd_I - 40000;
            dt = dt * 1.002737909 + 0.671262 + Lon0;
            CalcMoonPos(3, mjd_I, dt, Lat0, lon);
            mjd_I = M_I;
        }

        // print the results. If the moon does not rise or set on the day,
        // display "--:--".
        double Frac;
        double ttt;
        String strMoonRise = "";
        String strMoonSet = "";
        String strMoonCuls = "";
        String[] ret = new String[3];
        // One buffer serves all three times and is emptied with setLength(0) after each.
        StringBuffer sb = new StringBuffer();

        // 月出時刻の算出
        if (mjd_S >= mjd0 && mjd_S < mjd0 + 1) {
            // Only events inside the local day are printed, and adding dTZone turns the UTC day
            // fraction into local time, wrapping once past 1. For example, ttt = 23.76 gives
            // 23:46. For a −5:00 zone Frac can be negative: −0.1 gives ttt = −2.4, SsH = −3 and
            // SsM = round(0.6 × 60) = 36, and the +24 below makes it 21:36.
            Frac = mjd_S - Math.floor(mjd_S) + dTZone;
            if (Frac >= 1) {
                Frac = Frac - 1;
            }
            ttt = Frac * 24.0;
            double SsH = Math.floor(ttt);
            double SsM = Math.round((ttt - SsH) * 60.0);
            long lSsH = (long) SsH;
            long lSsM = (long) SsM;
            // Rounding can reach 60 minutes: ttt = 13.995 gives 59.7, which rounds to 60 and shows
            // as 14:00. At 23.995 the hour would become 24, so the time is held at 23:59 instead.
            if (lSsM == 60) {
                lSsM = 0;
                lSsH = lSsH + 1;
                if (lSsH == 24) {
                    lSsM = 59;
                    lSsH = 23;
                }
            }
            if (lSsH < 0) {
                lSsH = lSsH + 24;
            }
            if (lSsH < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(lSsH));
            sb.append(":");
            if (lSsM < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(lSsM));
            strMoonRise = sb.toString();
            sb.setLength(0);
        } else {
            // not rise
            strMoonRise = "--:--";
        }

        // 月没時刻の算出
        if (mjd_I >= mjd0 && mjd_I < mjd0 + 1) {
            // The set time uses the same window, local conversion and rounding as the rise time.
            Frac = mjd_I - Math.floor(mjd_I) + dTZone;
            if (Frac >= 1) {
                Frac = Frac - 1;
            }
            ttt = Frac * 24.0;
            double SsH = Math.floor(ttt);
            double SsM = Math.round((ttt - SsH) * 60.0);
            long lSsM = (long) SsM;
            long lSsH = (long) SsH;
            if (lSsM == 60) {
                lSsM = 0;
                lSsH = lSsH + 1;
                if (lSsH == 24) {
                    lSsM = 59;
                    lSsH = 23;
                }
            }
            if (lSsH < 0) {
                lSsH = lSsH + 24;
            }
            if (lSsH < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(lSsH));
            sb.append(":");
            if (lSsM < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(lSsM));
            strMoonSet = sb.toString();
            sb.setLength(0);
        } else {
            // not set
            strMoonSet = "--:--";
        }

        // 月中時刻の算出
        if (mjd_M < 0.0) {
            // A −1.0 marker here means the culmination refinement moved more than 0.7 day.
            flag = 1;
        }
        if (flag == 0) {
            if (mjd_M >= mjd0 && mjd_M < mjd0 + 1) {
                // Formatted exactly like the rise time.
                Frac = mjd_M - Math.floor(mjd_M) + dTZone;
                if (Frac >= 1) {
                    Frac = Frac - 1;
                }
                ttt = Frac * 24.0;
                double SsH = Math.floor(ttt);
                double SsM = Math.round((ttt - SsH) * 60.0);
                long lSsM = (long) SsM;
                long lSsH = (long) SsH;
                if (lSsM == 60) {
                    lSsM = 0;
                    lSsH = lSsH + 1;
                    if (lSsH == 24) {
                        lSsM = 59;
                        lSsH = 23;
                    }
                }
                if (lSsH < 0) {
                    lSsH = lSsH + 24;
                }
                if (lSsH < 10) {
                    sb.append("0");
                }
                sb.append(String.valueOf(lSsH));
                sb.append(":");
                if (lSsM < 10) {
                    sb.append("0");
                }
                sb.append(String.valueOf(lSsM));
                strMoonCuls = sb.toString();
                sb.setLength(0);
            } else {
                // not culminate
                strMoonCuls = "--:--";
            }
        } else {
            // 反復が収束しなかった場合は最初の推定値を使う
            if (xM_S >= mjd0 && xM_S < mjd0 + 1) {
                // The fallback uses the unrefined first estimate xM_S with the same window and
                // formatting; its 60-minute carry gives the same results in a different order.
                Frac = xM_S - Math.floor(xM_S) + dTZone;
                if (Frac >= 1) {
                    Frac = Frac - 1;
                }
                ttt = Frac * 24.0;
                double SsH = Math.floor(ttt);
                double SsM = Math.round((ttt - SsH) * 60.0);
                long lSsM = (long) SsM;
                long lSsH = (long) SsH;
                if (lSsM == 60) {
                    lSsH = lSsH + 1;
                    if (lSsH == 24) {
                        lSsM = 59;
                        lSsH = 23;
                    } else {
                        lSsM = 0;
                    }
                }
                if (lSsH < 0) {
                    lSsH = lSsH + 24;
                }
                if (lSsH < 10) {
                    sb.append("0");
                }
                sb.append(String.valueOf(lSsH));
                sb.append(":");
                if (lSsM < 10) {
                    sb.append("0");
                }
                sb.append(String.valueOf(lSsM));
                strMoonCuls = sb.toString();
                sb.setLength(0);
            } else {
                strMoonCuls = "--:--";
            }
        }
        // Index 0 is rise, 1 is set and 2 is culmination; each is "HH:MM" or "--:--" and never
        // null.
        ret[0] = strMoonRise;
        ret[1] = strMoonSet;
        ret[2] = strMoonCuls;
        return ret;
    }

    // 月の位置を計算
        private static void CalcMoonPos(int event, double mjd0, double dt12, double lat, double lon) {
            // Computes right ascension a and declination d at mjd0 from ecliptic longitude,
            // latitude and obliquity, then the hour angle h at which the zenith distance equals
            // A_h0 degrees. It places rise, culmination and set on the day count floor(dt12),
            // converts them to UTC MJD and writes them to M_O, M_S and M_I. The event argument
            // picks which of L_O, L_S or L_I may shift that count by one day to stay between dt0
            // and dt0n. The parameter dt12 hides the static field of the same name.
            double PI2 = (PI * 2);

            double l = CalcLambda(mjd0);
            double b = CalcBeta(mjd0);
            double e = CalcEpsilon(mjd0);

            // The series return degrees; dividing by RAD gives radians.
            b = b / RAD;
            l = l / RAD;
            e = e / RAD;
            double d = Math.asin(Math.cos(b) * Math.sin(l) * Math.sin(e) + Math.sin(b) * Math.cos(e));
            double s = Math.cos(b) * Math.cos(l);
            double a = Math.atan((Math.cos(b) * Math.sin(l) * Math.cos(e) - Math.sin(b) * Math.sin(e)) / s);
            // atan covers only −π/2 to π/2, so s < 0 adds π to reach the right quadrant, and the
            // next step lifts negative values by 2π, leaving a in [0, 2π).
            if (s < 0) {
                a = a + PI;
            }
            if (a < 0) {
                a = a + PI2;
            }
            // 時角を計算(地平視差は考慮していない。放射緯度補正も)
            double A_h0 = 89.61667;
            // Solves cos z = sin φ sin d + cos φ cos d cos h for h, with z = A_h0 degrees. If the
            // moon never reaches that zenith distance, the acos argument leaves [−1, 1], h is NaN,
            // and so are L_O and L_I.
            double h = Math.acos((Math.cos(A_h0 * DEG) / (Math.cos(lat * DEG) * Math.cos(d))) - (Math.tan(lat * DEG) * Math.tan(d)));
            L_O = (a - h) / (PI2);
            L_S = a / (PI2);
            L_I = (a + h) / (PI2);
            // xxx is the whole-turn count of the day; adding an L fraction places the event on the
            // same scale as dt0 and dt0n.
            double xxx = Math.floor(dt12);
            // The counter guards let a rise move forward only if it has not been moved back in
            // this run, and the reverse, so successive refinements cannot swap between days.
            if (event == 1) {
                if (L_O + xxx < dt0 && sub_cnt1 == 0) { // 月出がdt0 より1度前のものであった場合、日付を進めて次の日の月出時刻を算出する
                    xxx = xxx + 1;
                    add_cnt1 = add_cnt1 + 1;
                } else if (L_O + xxx > dt0n && add_cnt1 == 0) {
                    xxx = xxx - 1;
                    sub_cnt1 = sub_cnt1 + 1;
                }
            } else if (event == 2) {
                if (L_S + xxx < dt0) {
                    xxx = xxx + 1;
                } else if (L_S + xxx > dt0n) {
                    xxx = xxx - 1;
                }
            } else if (event == 3) {
                // L_I exceeds one turn when a + h passes 2π; it is brought back by one turn before
                // the comparison.
                if (L_I > 1) {
                    L_I = L_I - 1;
                }
                if (L_I + xxx < dt0 && sub_cnt3 == 0) { // 月没がdt0 より1度前のものであった場合、日付を進めて次の日の月没時刻を算出する
                    xxx = xxx + 1;
                    add_cnt3 = add_cnt3 + 1;
                } else if (L_I + xxx > dt0n && add_cnt3 == 0) {
                    xxx = xxx - 1;
                    sub_cnt3 = sub_cnt3 + 1;
                }
            }
            // Inverse of the transform applied to MJD in getMoonRiseSetTime, with lon / 360 in
            // place of Lon0, so an L value on the dt scale maps back to UTC MJD.
            M_O = (((L_O + xxx) - 0.671262) - (lon / 360)) / 1.002737909 + 40000.0;
            M_S = (((L_S + xxx) - 0.671262) - (lon / 360)) / 1.002737909 + 40000.0;
            M_I = (((L_I + xxx) - 0.671262) - (lon / 360)) / 1.002737909 + 40000.0;
        }

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // The function to calculate the obliquity of the ecliptic.
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        private static double CalcEpsilon(double d) {
            // Obliquity in degrees at MJD d. T counts centuries of 36525 days from about MJD
            // 51544.5, and one cosine term is added to a linear trend, giving a value near 23.44
            // that is not wrapped.
            double T;
            T = ((d - 51544.5) + 0.00074074) / 36525.0;
            double epsilon = 23.4393 - 0.013 * T + Math.cos((235.0 + 1934.0 * T) * DEG) * 0.0026;
            return (epsilon);
        }

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // The function to calculate the moon's ecliptic latitude.
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        private static double CalcBeta(double d) {
            // Ecliptic latitude in degrees as a sum of eleven cosine terms of T, not wrapped; the
            // amplitudes total about 6.04, which bounds the result.
            double T;
            T = ((d - 51544.5) + 0.00074074) / 36525.0;
            double B =
                    +Math.cos((483202.019 * T + 3.273) * DEG) * 5.1281
                            + Math.cos((960400.89 * T + 138.24) * DEG) * 0.2806
                            + Math.cos((6003.15 * T + 48.31) * DEG) * 0.2777
                            + Math.cos((407332.2 * T + 52.43) * DEG) * 0.1733
                            + Math.cos((896537.4 * T + 104) * DEG) * 0.0554
                            + Math.cos((69866.7 * T + 82.5) * DEG) * 0.0463
                            + Math.cos((1373736.2 * T + 239) * DEG) * 0.0326
                            + Math.cos((1437599.8 * T + 273.2) * DEG) * 0.0172
                            + Math.cos((884531 * T + 187) * DEG) * 0.0093
                            + Math.cos((471196 * T + 87) * DEG) * 0.0088
                            + Math.cos((371333 * T + 55) * DEG) * 0.0082;
            return (B);
        }

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // The function to calculate the moon's ecliptic longitude.
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        private static double CalcLambda(double d) {
            // Ecliptic longitude in degrees: a trend in T plus periodic cosine terms, then reduced
            // to [0, 360).
            double T;
            T = ((d - 51544.5) + 0.00074074) / 36525.0;
            double L =
                    (481267.8811 * T + 218.3166 - 0.0015 * T * T)
                            + Math.cos((477198.868 * T + 44.963) * DEG) * 6.2888
                            + Math.cos((413335.35 * T + 10.74) * DEG) * 1.274
                            + Math.cos((890534.22 * T + 145.7) * DEG) * 0.6583
                            + Math.cos((954397.74 * T + 179.93) * DEG) * 0.2136
                            + Math.cos((35999.05 * T + 87.53) * DEG) * 0.1851
                            + Math.cos((966404 * T + 276.5) * DEG) * 0.1144
                            + Math.cos((63863.5 * T + 124.2) * DEG) * 0.0588
                            + Math.cos((377336.3 * T + 13.2) * DEG) * 0.0571
                            + Math.cos((1367733.1 * T + 280.7) * DEG) * 0.0533
                            + Math.cos((854535.2 * T + 148.2) * DEG) * 0.0458
                            + Math.cos((441199.8 * T + 47.4) * DEG) * 0.0409
                            + Math.cos((445267.1 * T + 27.9) * DEG) * 0.0347
                            + Math.cos((513197.9 * T + 222.5) * DEG) * 0.0304
                            + Math.cos((75870 * T + 41) * DEG) * 0.0154
                            + Math.cos((1443603 * T + 52) * DEG) * 0.0125
                            + Math.cos((489205 * T + 142) * DEG) * 0.0110
                            + Math.cos((1303870 * T + 246) * DEG) * 0.0107
                            + Math.cos((1431597 * T + 315) * DEG) * 0.0100
                            + Math.cos((826671 * T + 111) * DEG) * 0.0085
                            + Math.cos((449334 * T + 188) * DEG) * 0.0079
                            + Math.cos((926533 * T + 323) * DEG) * 0.0068
                            + Math.cos((31932 * T + 107) * DEG) * 0.0052
                            + Math.cos((481266 * T + 205) * DEG) * 0.0050;
            L = (L % 360);                 // Truncate to either range 0 - 360 or 0 - -360.
            // Java's % keeps the dividend's sign: 725 gives 5, while −30 stays −30 and becomes 330
            // here.
            if (L < 0) {
                L = L + 360;
            }  // Conversion to the range 0 - 360.
            return (L);
        }

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // The function to calculate Modified Julian Day.
        // MJD=JD-2400000.5
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        private static double Calcmjd(int uy, int um, int ud) {
            // January and February count as months 13 and 14 of the previous year so leap days
            // fall at the end of the counting year. For 2000-01-01, y = 1999 and m = 13, so d = 1
            // + 730134 + 4 − 19 + 336 = 730456, and subtracting 678912 gives MJD 51544.
            double y, m, d, mjd;
    /* get mjd */
            if (um <= 2) {
                y = uy - 1;
                m = um + 12;
            } else {
                y = uy;
                m = um;
            }
            d = ud
                    + Math.floor(365.25 * y)
                    + Math.floor(y / 400.0)
                    - Math.floor(y / 100.0)
                    + Math.floor(30.59 * (m - 2.0));
            mjd = d - 678912.0;
            return (mjd);
        }
    }
