package belvovik;

import static org.junit.Assert.*;

import app.ui.JalaliCalendar;
import app.ui.TextLabel;
import app.ui.UiComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SunTimesFilesTest extends MidletTestBase {

    static File home;

    @BeforeClass
    public static void addPlugIns() throws Exception {
        assertEquals("true", value("c:addcommand:oghatshari:ir.belvovik.toolkit.parser.calendar.CalendarCommand"));
        assertEquals("true", value("c:addcommand:findpath:ir.belvovik.toolkit.parser.file.FileCommand"));
        // the host's file connection keeps its memory roots (c/, e/) under <user.home>/.microemulator/filesystem
        home = File.createTempFile("home", "");
        home.delete();
        new File(home, ".microemulator/filesystem/c").mkdirs();
        new File(home, ".microemulator/filesystem/e/recipes").mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    /** Minutes after midnight of "H:M". */
    private static int minutes(String time) {
        int colon = time.indexOf(':');
        return Integer.parseInt(time.substring(0, colon)) * 60 + Integer.parseInt(time.substring(colon + 1));
    }

    /**
     * NOAA solar position (fractional-year series) for the sun at the given zenith, in minutes of local
     * time at UTC+zone; zenith 0 gives solar noon.
     */
    private static double noaa(int dayOfYear, double lat, double lng, double zone, double zenith, boolean rising) {
        double t = 12;
        for (int i = 0; i < 5; i++) {
            double g = 2 * Math.PI / 365 * (dayOfYear - 1 + (t - 12) / 24);
            double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                    - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
            double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                    + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
            double ha = 0;
            if (zenith > 0) {
                double la = Math.toRadians(lat);
                ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(zenith)) / (Math.cos(la) * Math.cos(decl))
                        - Math.tan(la) * Math.tan(decl)));
            }
            double m = 720 - 4 * (lng + (rising ? ha : -ha)) - eqTime;
            t = m / 60 + zone;
        }
        return t * 60;
    }

    @Test
    public void sunTimesForTehranMatchTheSolarEquations() throws Exception {
        // 1 Dey 1403 (no daylight saving); dawn at 18 degrees, dusk at 4.3 degrees below the horizon
        double[] zenith = {108, 90.833, 0, 90.833, 94.3};
        for (int type = 1; type <= 5; type++) {
            String time = value("c:oghatshari:" + type + ":2024/12/21:35.69,51.42:en");
            double expected = noaa(356, 35.69, 51.42, 3.5, zenith[type - 1], type < 3);
            assertEquals("type " + type + " " + time, expected, minutes(time), 2);
            assertEquals("minutes in two digits: " + time, 2, time.length() - time.indexOf(':') - 1);
        }
        assertEquals("\u06F7:\u06F1\u06F0", value("c:oghatshari:2:2024/12/21:35.69,51.42:fa"));
    }

    @Test
    public void summerTimesCountTheDaylightSavingHour() throws Exception {
        // 31 Khordad 1398: Iran kept daylight saving time (UTC+4:30) that year
        String sunset = value("c:oghatshari:4:2019/06/21:35.69,51.42:en");
        assertEquals(noaa(172, 35.69, 51.42, 4.5, 90.833, false), minutes(sunset), 2);
    }

    private static Date date(int y, int m, int d) {
        return new GregorianCalendar(y, m - 1, d, 12, 0).getTime();
    }

    private static void assertJalali(int y, int m, int d, JalaliCalendar c) {
        assertEquals(y, c.get(Calendar.YEAR));
        assertEquals(m - 1, c.get(Calendar.MONTH));
        assertEquals(d, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void calendarCountsSolarHijriDays() {
        JalaliCalendar c = new JalaliCalendar();
        c.setTime(date(2024, 3, 20));
        assertJalali(1403, 1, 1, c);
        c.setTime(date(2024, 9, 21));
        assertJalali(1403, 6, 31, c);
        c.setTime(date(2024, 9, 22));
        assertJalali(1403, 7, 1, c);
        c.setTime(date(2025, 3, 20));
        assertJalali(1403, 12, 30, c); // 1403 is a leap year
        c.setTime(date(2025, 3, 21));
        assertJalali(1404, 1, 1, c);
        c.setTime(date(2024, 3, 19));
        assertJalali(1402, 12, 29, c);
    }

    @Test
    public void calendarSetsSolarHijriFieldsKeepingTheTime() {
        JalaliCalendar c = new JalaliCalendar();
        c.setTime(new GregorianCalendar(2024, 11, 21, 7, 10).getTime());
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        Calendar g = Calendar.getInstance();
        g.setTime(c.getTime());
        assertEquals(2024, g.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, g.get(Calendar.MONTH));
        assertEquals(20, g.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, g.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, g.get(Calendar.MINUTE));
    }

    private static void links(UiComponent c, Vector out) {
        if (c instanceof TextLabel && c.getUserData() != null) {
            out.addElement(c);
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            links(c.getChild(i), out);
        }
    }

    @Test
    public void chooserootListsTheMemoryRootsAsLinks() throws Exception {
        final int before = stack().size();
        run("c:chooseroot:Pick a memory:c\\:p\\:root\\:{#root_folder}");
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return stack().size() > before;
            }
        }, 5000));
        Vector links = new Vector();
        links(page(), links);
        Vector hrefs = new Vector();
        for (int i = 0; i < links.size(); i++) {
            hrefs.addElement(((UiComponent) links.elementAt(i)).getUserData());
        }
        assertTrue(hrefs.toString(), hrefs.contains("c:p:root:c/"));
        assertTrue(hrefs.toString(), hrefs.contains("c:p:root:e/"));
        assertTrue(hrefs.toString(), hrefs.contains("c:back"));
        ((UiComponent) links.elementAt(hrefs.indexOf("c:p:root:e/"))).fireEvent();
        assertEquals("e/", value("c:p:root"));
        run("c:back");
    }

    @Test
    public void findpathStoresThePathOfTheFileUnderARoot() throws Exception {
        File e = new File(home, ".microemulator/filesystem/e/recipes/kuku.txt");
        new FileOutputStream(e).close();
        assertEquals("true", value("c:findpath:recipefile:recipes/kuku.txt"));
        assertEquals("e/recipes/kuku.txt", value("c:p:recipefile"));
    }

    @Test
    public void findpathSearchesAgainWhenTheStoredPathIsGone() throws Exception {
        File c = new File(home, ".microemulator/filesystem/c/ash.txt");
        new FileOutputStream(c).close();
        assertEquals("true", value("c:findpath:ashfile:ash.txt"));
        assertEquals("c/ash.txt", value("c:p:ashfile"));
        c.delete();
        assertEquals("false", value("c:findpath:ashfile:ash.txt"));
        assertEquals("", value("c:p:ashfile"));
    }
}
