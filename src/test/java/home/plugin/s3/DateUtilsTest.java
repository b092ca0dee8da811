/*
 * Checks that the DateUtils methods return dates that many years from now, with three years for
 * the default.
 */
package home.plugin.s3;

import org.junit.jupiter.api.Test;

import java.time.ZonedDateTime;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DateUtilsTest {
    private static void assertYearsAhead(int years, Date date) {
        long expected = ZonedDateTime.now().plusYears(years).toInstant().toEpochMilli();
        // Allows 1000 ms between the date being made and now being read here.
        assertEquals(expected, date.getTime(), 1000, date.toString());
    }

    @Test
    void datesAreThatManyYearsAhead() {
        assertYearsAhead(5, DateUtils.getDateByPeriod(5));
        assertYearsAhead(3, DateUtils.getDateDefaultByPeriod());
    }
}
