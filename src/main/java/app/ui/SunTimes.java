package app.ui;

import java.util.Calendar;
import java.util.Date;

/**
 * Compute the times of dawn, sunrise, solar noon, sunset and dusk for a given
 * date and reference latitude and longitude, and convert to date/time objects
 * relative to a supplied Calendar object.
 * 
 */
public class SunTimes {

    /**
     * Array of 5 decimal hours.
     * 
     * 0: dawn<br>
     * 1: sunrise<br>
     * 2: sun crossing meridian<br>
     * 3: sunset<br>
     * 4: dusk<br>
     */
    private double times[];

    /**
     * Calendar object for conversion to Date
     */
    private JalaliCalendar calendar;

    /**
     * Date for which times should be calculated.
     */
    private Date date;

    /**
     * Longitude of location for which times should be calculated.
     */
    private double longitude;

    /**
     * Latitude of location for which times should be calculated.
     */
    private double latitude;

    /**
     * Constructor. Calculate times for specified location on specified date.
     * 
     * @param calendar
     *            calendar object to do conversions
     * @param date
     *            date for which to get sunset/rise times
     * @param lng
     *            longitude of location in degrees
     * @param lat
     *            latitude of location in degrees
     */
    public SunTimes(JalaliCalendar calendar, Date date, double lng, double lat) {
        times = new double[5];
        this.calendar = calendar;
        this.date = date;
        this.longitude = lng;
        this.latitude = lat;
        computeTimes();
    }

    /**
     * Constructor. Calculate times for specified location on specified date.
     * 
     * @param date
     *            date for which to get sunset/rise times
     * @param lng
     *            longitude of location in degrees
     * @param lat
     *            latitude of location in degrees
     */
    public SunTimes(Date date, double lng, double lat) {
        this(new JalaliCalendar(), date, lng, lat);
    }

    /**
     * Return a Date object representing the time of the day (month, date, year
     * will not have any meaning in this context).
     * 
     * @param type
     *            index of computed time to return
     * @return Date object representing time of computed time
     */
    public Date timeOf(int type) {
        // type indexes the five entries listed for times, from 0 to 4.
        double x = times[type];
        // Truncates to whole seconds, then splits into hours and minutes, dropping the seconds.
        // Example: 6.51 h is 23436 s, which gives 6:30.
        x = Math.floor(x * 3600); // seconds
        int h = (int) Math.floor(x / 3600);
        int mp = (int) (x - h * 3600);
        int m = (int) Math.floor(mp / 60);
        calendar.setTime(date);
        // The hour is set one later for month indices 0 to 5 of this calendar.
        if (calendar.get(Calendar.MONTH) < 6) {
            h++;
        }
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        return calendar.getTime();
    }

    // Trig functions taking degree arguments

    private double sinDeg(double x) {
        return Math.sin(x * (Math.PI / 180));
    }

    private double cosDeg(double x) {
        return Math.cos(x * (Math.PI / 180));
    }

    private double tanDeg(double x) {
        return Math.tan(x * (Math.PI / 180));
    }

    private double atanDeg(double x) {
        return ArcTrig.atan(x) * 180 / Math.PI;
    }

    private double asinDeg(double x) {
        return ArcTrig.asin(x) * 180 / Math.PI;
    }

    private double acosDeg(double x) {
        return ArcTrig.acos(x) * 180 / Math.PI;
    }

    /**
     * compute an hour angle
     * 
     * @param z
     *            solar zenith angle in degrees
     * @param d
     *            declination in degrees
     * @param p
     *            latitude in degrees
     * @return hour angle in hours
     */
    private double hourAngle(double z, double d, double p) {
        // Uses cos H = (cos z - sin d sin p) / (cos d cos p), and dividing by 15 turns degrees
        // into hours. If the sun never reaches zenith z, acos yields NaN and that NaN becomes the
        // time.
        return (acosDeg((cosDeg(z) - sinDeg(d) * sinDeg(p)) / cosDeg(d) /
                cosDeg(p)) / 15.0);

    }

    /**
     * compute the 5 times of interest, each refined by a second pass
     */
    private void computeTimes() {
        double[] ep;
        double zr;
        double delta; // declination
        double ha; // hour angle
        double t1, t2, t3, t4;

        calendar.setTime(date);
        // MONTH is zero-based, so m runs from 1 to 12.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        // compute t1: dawn, solar altitude -18 degrees
        ep = sunPosition(m, d, 4.0, longitude);
        zr = ep[0];
        delta = ep[1];
        // A zenith of 108 degrees puts the sun 18 degrees below the horizon. The first pass starts
        // from a guessed 4:00.
        ha = hourAngle(108.0, delta, latitude);
        t1 = positiveMod(zr - ha, 24.0);

        // got a first approximation to t1; try to refine it...
        ep = sunPosition(m, d, t1, longitude);
        zr = ep[0];
        delta = ep[1];
        // The second pass recomputes position and declination at the first estimate, because both
        // depend on the time.
        ha = hourAngle(108.0, delta, latitude);
        t1 = positiveMod(zr - ha, 24.0);

        // compute t2: sunrise
        ep = sunPosition(m, d, 6.0, longitude);
        zr = ep[0];
        delta = ep[1];
        // 90.833 degrees is the usual sunrise zenith, allowing for refraction and the solar disc
        // radius.
        ha = hourAngle(90.833, delta, latitude);
        t2 = positiveMod(zr - ha, 24.0);

        // refine estimate for t2
        ep = sunPosition(m, d, t2, longitude);
        zr = ep[0];
        delta = ep[1];
        ha = hourAngle(90.833, delta, latitude);
        t2 = positiveMod(zr - ha, 24.0);

        // compute solar noon
        ep = sunPosition(m, d, 12.0, longitude);
        // Noon needs no hour angle; the position is evaluated again at the first noon estimate.
        double d1 = sunPosition(m, d, ep[0], longitude)[0];

        // compute t3: sunset
        ep = sunPosition(m, d, 18.0, longitude);
        zr = ep[0];
        delta = ep[1];
        ha = hourAngle(90.833, delta, latitude);
        // Evening events add the hour angle, where morning events subtract it.
        t3 = positiveMod(zr + ha, 24.0);

        // refine estimate for t3
        ep = sunPosition(m, d, t3, longitude);
        zr = ep[0];
        delta = ep[1];
        ha = hourAngle(90.833, delta, latitude);
        t3 = positiveMod(zr + ha, 24.0);

        // compute t4: dusk
        ep = sunPosition(m, d, 18.5, longitude);
        zr = ep[0];
        delta = ep[1];
        // Dusk uses a 94.3 degree zenith and a first guess of 18:30.
        ha = hourAngle(94.3, delta, latitude);
        t4 = positiveMod(zr + ha, 24.0);

        // refine estimate for t4
        ep = sunPosition(m, d, t4, longitude);
        zr = ep[0];
        delta = ep[1];
        ha = hourAngle(94.3, delta, latitude);
        t4 = positiveMod(zr + ha, 24.0);

        times[0] = t1;
        times[1] = t2;
        times[2] = d1;
        times[3] = t3;
        times[4] = t4;
    }

    /**
     * compute the position of the sun at a particular location at a particular
     * date and time.
     * 
     * @param d
     *            day of month
     * @param lg
     *            longitude in degrees
     * @param m
     *            month
     * @param h
     *            starting time in fractional hours
     * @return a vector of two doubles
     * <li>
     *            [0] time in hours, corrected by the hour angle
     * <li>
     *            [1] declination in degrees
     */
    private double[] sunPosition(int m, double d, double h, double lg) {
	double d1;

	// approximate day of the year
	if (m < 7) {
	    // Counts day of year with 31-day months first and 30-day months after. For m 7, d 1 and h
	    // 0, this gives 6*30 + 6 + 1 = 187, which is 186 days before plus 1.
	    d1 = (m - 1) * 31 + d + h / 24.0;
	} else {
	    d1 = (m - 1) * 30 + 6 + d + h / 24.0;
	}

	// mean anomaly of the sun
	double M = 74.2023 + 0.98560026 * d1;

	// sun's mean longitude
	double L = -2.75043 + 0.98564735 * d1;

	// local sidereal time in hours
	double lst = 8.3162159 + 0.065709824 * Math.floor(d1) +
		24.06570984 * (d1 - Math.floor(d1)) + lg / 15.0;

	// orbit's eccentricity
	double e = 0.0167065;
	double omega = 4.85131 - 0.052954 * d1;

	// obliquity of the ecliptic in degrees
	double ep = 23.4384717 + 0.00256 * cosDeg(omega);

	// Kepler equation solved by 4 iterations
	// eccentric anomaly computed in degrees.
	double ed = 57.29577951308232 * e;
	double u = M;
	for (int i = 1; i < 5; i++) {
	    // Newton steps on u - e sin u = M. ed is e expressed in degrees, so u stays in degrees
	    // throughout.
	    double dum = (u - ed * sinDeg(u) - M) / (1.0 - e * cosDeg(u));
	    u = u - dum;
	}

	// compute true anomaly of the sun
	double v = 2.0 * atanDeg(tanDeg(u / 2.0) *
		Math.sqrt((1.0 + e) / (1.0 - e)));

	// sun's true longitude
	double theta = L + v - M - 0.00569 - 0.00479 * sinDeg(omega);

	// sun's declination in degrees
	double delta = asinDeg(sinDeg(ep) * sinDeg(theta));

	// sun's right ascension in degrees
	double alpha = 57.29577951308232 * ArcTrig.atan2(cosDeg(ep) * sinDeg(theta),
		cosDeg(theta));

	if (alpha >= 360.0) {
	    alpha -= 360.0;
	}

	// hourangle in hours
	double ha = lst - alpha / 15.0;

	// Wraps into [0, 24). Longitude enters lst as +lg/15, so east is positive.
	double zr = positiveMod(h - ha, 24.0);
	return new double[] { zr, delta };
    }

    /**
     * Compute modulo operation which always gives positive result.
     */
    private double positiveMod(double x, double a) {
        // Java % keeps the sign of x: -1 % 24 is -1, so adding 24 gives 23.
        double tmp = x % a;
        if (tmp < 0) {
            tmp += a;
        }
        return tmp;
    }

}
