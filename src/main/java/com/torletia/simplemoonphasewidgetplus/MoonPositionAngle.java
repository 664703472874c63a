/*
 * Estimates, for a calendar date at 0h, the position angle of the Moon's rotation axis in degrees
 * from short trigonometric series for the Sun and Moon. getPositionAngle turns the date into
 * Julian centuries via day2000 and reduces each mean angle to 0..360 with range. It then converts
 * ecliptic longitude and latitude to right ascension and declination, and combines the Moon's
 * right ascension with the lunar equator's node and inclination. All angles are in degrees; the
 * helpers wrap Math functions, converting to and from radians.
 */
package com.torletia.simplemoonphasewidgetplus;

public class MoonPositionAngle {

    private static final double DEGREES_PER_RADIAN = 57.29577951308232;

    //Compute Moon Position Angle
    public static double getPositionAngle(int yy,int m,int dd) {
        // Julian centuries since 2000
        double T = day2000(yy, m, dd, 0) / 36525.0;
        // sun: mean longitude and mean anomaly
        double L0 = range(36000.8 * T + 280.466);
        double T3 = T * T * T;
        double M = range(35999.0 * T + 357.529 - 0.0001536 * T * T + T3 / 2.449E07);
        // sun: equation of center
        double C = (1.915 - 0.004817 * T - 1.4e-05 * T * T) * dsin(M)
                + (0.01999 - 0.000101 * T) * dsin(M * 2.0) + dsin(3.0 * M) * 0.00029;
        // Sun–Earth distance from the eccentricity series and the true anomaly M + C.
        double sunDist = 0.99972 / ((0.01671 - 4.204e-05 * T - 1.236e-07 * T * T) * dcos(M + C) + 1.0);
        double sunLong = L0 + C;
        double sunApparentLong = sunLong - 0.00569 - dsin(range(125.04 - 1934.1 * T)) * 0.00478;
        // obliquity of the ecliptic
        double eps = (84381.448 - 46.815 * T) / 3600.0;
        // Same conversion as for the Moon below, with ecliptic latitude set to 0 because the Sun
        // is taken to lie on the ecliptic.
        double sunRA = datan2(dsin(sunLong) * dcos(eps) - dtan(0.0) * dsin(eps), dcos(sunLong));
        double sunDec = dasin(dsin(0.0) * dcos(eps) + dcos(0.0) * dsin(eps) * dsin(sunLong));
        // moon: fundamental arguments
        double F = range(483202.0 * T + 93.2721 - 0.003403 * T * T - T3 / 3.526E06);
        double Lm = range(481268.0 * T + 218.316);
        double Nn = range(125.045 - 1934.14 * T + 0.002071 * T * T + T3 / 450000.0);
        double Mm = range(477199.0 * T + 134.963 + 0.008997 * T * T + T3 / 69700.0);
        // D2 is twice the mean elongation of the Moon from the Sun, the argument most lunar terms
        // use.
        double D2 = range(445267.0 * T + 297.85 - 0.00163 * T * T + T3 / 545900.0) * 2.0;
        double distTerm = dcos(Mm) * -20954.0;
        double D2Mm = D2 - Mm;
        double moonDistRatio = ((distTerm - dcos(D2Mm) * 3699.0 - dcos(D2) * 2956.0) / 385000.0 + 1.0) / sunDist / 379.168831168831;
        double moonLat = dsin(F) * 5.128 + dsin(Mm + F) * 0.2806 + dsin(Mm - F) * 0.2777
                + dsin(D2 - F) * 0.1732;
        double longTerms = dsin(Mm) * 6.289 + dsin(D2Mm) * 1.274 + dsin(D2) * 0.6583;
        double Mm2 = Mm * 2.0;
        // The Moon's ecliptic longitude is the mean longitude Lm plus the periodic terms; it is
        // not reduced with range, since the trig helpers accept any angle.
        double moonLong = longTerms + dsin(Mm2) * 0.2136 - dsin(M) * 0.1851 - dsin(F * 2.0) * 0.1143
                + dsin(D2 - Mm2) * 0.0588 + dsin(D2 - M - Mm) * 0.0572 + dsin(D2 + Mm) * 0.0533 + Lm;
        double moonRA = datan2(dsin(moonLong) * dcos(eps) - dtan(moonLat) * dsin(eps), dcos(moonLong));
        double moonDec = dasin(dsin(moonLat) * dcos(eps) + dcos(moonLat) * dsin(eps) * dsin(moonLong));
        range(sunApparentLong + 180.0 + DEGREES_PER_RADIAN * moonDistRatio * dcos(moonLat) * dsin(sunApparentLong - moonLong));
        double cosElong = dcos(moonLat) * dcos(moonLong - sunApparentLong);
        dcos(datan2(dsin(90.0 - datan(cosElong / Math.sqrt(1.0 - cosElong * cosElong))) * sunDist, moonDistRatio - cosElong * sunDist));
        double limbY = dsin(sunDec) * dcos(moonDec);
        double limbX = dcos(sunDec) * dsin(moonDec);
        double deltaRA = sunRA - moonRA;
        double limbDen = limbY - limbX * dcos(deltaRA);
        datan2(dcos(sunDec) * dsin(deltaRA), limbDen);
        // inclination of the lunar equator: 1.54242
        double W = moonLong - Nn;
        double wCos = dcos(W) * dcos(moonLat);
        datan2(dsin(W) * dcos(moonLat) * dcos(1.54242) - dsin(moonLat) * dsin(1.54242), wCos);
        double bodyLat = dasin(-dsin(W) * dcos(moonLat) * dsin(1.54242) - dsin(moonLat) * dcos(1.54242));
        double axisY = dsin(1.54242) * dsin(Nn);
        double axisX = dsin(1.54242) * dcos(Nn) * dcos(eps) - dcos(1.54242) * dsin(eps);
        double axisAngle = datan2(axisY, axisX);
        // Projects the axis vector (axisX, axisY), whose direction is axisAngle, onto the Moon's
        // right ascension and divides by the cosine of the latitude on the lunar body; dasin keeps
        // the result within -90..90.
        return dasin(Math.sqrt(axisY * axisY + axisX * axisX) * dcos(moonRA - axisAngle) / dcos(bodyLat));
    }

    //  CALCULATE DAYS FROM 1/1/2000
    public static double  day2000(int i,int j,int k,int h){
        double q;
        double a;
        double day2000;
        // q packs the date as yyyymmdd before the month shift so it compares directly with the
        // cutover value.
        q=i*10000+j*100+k;
        if((j==1)||(j==2))
        {j=j+12;i=i-1;}
        if(q>15821004.0)
        {a=Math.floor(i/100);day2000=2-a+Math.floor(a/4);}
        else day2000=0;
        day2000=day2000+Math.floor(365.25*i)+Math.floor(30.6001*(j+1))-730550.5+k+
                h/24.0;
        return day2000;
    }

    /**
     * Reduces an angle to 0..360 by removing whole turns: 725 gives 5, and -30 stays -30 after
     * truncation, then becomes 330.
     */
    public static double  range(double a){
        double x;
        x=a/360;
        x=(x-ipart(x))*360;
        if(x<0){x=x+360;}
        return x;
    }

    /**
     * Truncates toward zero, unlike Math.floor: 2.7 gives 2 and -2.7 gives -2.
     */
    public static double  ipart(double a){
        return a>0 ? Math.floor(a):Math.ceil(a);
    }

    //-------------------------------- 角度函數 --------------------------------
    public static double  dcos(double  a){
        return  Math.cos(Math.PI/180*(a));
    }
    public static double  dsin(double  a){
        return  Math.sin(Math.PI/180*(a));
    }
    public static double  dtan(double  a){
        return  Math.tan(Math.PI/180*(a));
    }
    public static double  dasin(double  a){
        return  Math.asin(a)*DEGREES_PER_RADIAN;
    }
    public static double  datan(double  a){
        return  Math.atan(a)*DEGREES_PER_RADIAN;
    }

    // arctan函數, 已自動判象限, 將徑度角轉換為360度角
    public static double  datan2(double  y,double  x){
        double r;
        if(x==0 && y==0) return 0;
        r = datan(y/x);
        if( x < 0) r = r + 180;
        if( y < 0 && x > 0) r = r + 360;
        return r;
    }

}
