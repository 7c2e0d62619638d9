package app.ui;

import java.util.Calendar;
import java.util.Date;

/**
 * A Solar Hijri (Jalali) calendar. YEAR, MONTH (0 = Farvardin) and DAY_OF_MONTH are Jalali: the first six months
 * have 31 days, the next five 30 days and Esfand 29 (30 in leap years). The other fields (hour, minute...) are
 * those of java.util.Calendar in the default time zone.
 */
public class JalaliCalendar {
    private Calendar calendar = Calendar.getInstance();

    public void setTime(Date date) {
        calendar.setTime(date);
    }

    public Date getTime() {
        return calendar.getTime();
    }

    public int get(int field) {
        if (field == Calendar.YEAR || field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH) {
            int[] jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            if (field == Calendar.YEAR) {
                return jalali[0];
            }
            return field == Calendar.MONTH ? jalali[1] - 1 : jalali[2];
        }
        return calendar.get(field);
    }

    public void set(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH) {
            int[] jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            if (field == Calendar.YEAR) {
                jalali[0] = value;
            } else if (field == Calendar.MONTH) {
                jalali[1] = value + 1;
            } else {
                jalali[2] = value;
            }
            int[] gregorian = toGregorian(jalali[0], jalali[1], jalali[2]);
            calendar.set(Calendar.YEAR, gregorian[0]);
            calendar.set(Calendar.MONTH, gregorian[1] - 1);
            calendar.set(Calendar.DAY_OF_MONTH, gregorian[2]);
        } else {
            calendar.set(field, value);
        }
    }

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

    /** Gregorian year, month (1-12), day to Jalali year, month (1-12), day */
    static int[] toJalali(int gy, int gm, int gd) {
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return new int[] { jy, jm, jd };
    }

    /** Jalali year, month (1-12), day to Gregorian year, month (1-12), day */
    static int[] toGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = { 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[] { gy, gm + 1, gd };
    }
}
