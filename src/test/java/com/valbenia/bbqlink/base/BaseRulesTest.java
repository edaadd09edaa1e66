/*
 * Pins the exact output of the shared string, time and calendar helpers for fixed inputs. The hex
 * checks cover case-insensitive parsing, fixed-width output that keeps the low digits, and two's
 * complement for negatives. The checksum, text and time checks fix details of the device framing
 * and timestamps. The calendar check counts month grid rows, and the last test checks the order
 * and contents of the built-in country list.
 */
package com.valbenia.bbqlink.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.valbenia.bbqlink.base.base.bean.BeanCountry;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The rules in the shared helpers that the device parsers, pickers and sign-in screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

  @Test
  public void hexConversionsKeepEveryByteAndTheParsersCase() {
    byte[] frame = {0x55, (byte) 0xaa, 0x0a, (byte) 0x80, 0x00, (byte) 0xff};
    assertEquals("55aa0a8000ff", StringUtils.bytesToHex(frame));
    // Mixed-case input parses to the same bytes as lower case, while bytesToHex writes lower case
    // here.
    assertArrayEquals(frame, StringUtils.hexStringToBytes("55AA0a8000Ff"));
    assertEquals("001e", StringUtils.intToHex(30, 4));
    assertEquals("00001000", StringUtils.intToHex(4096, 8));
    // -2 in 4 digits gives fffe, the low 16 bits of its two's complement. The next check shows
    // that extra high digits are dropped, with 0x1234 in 2 digits giving 34.
    assertEquals("fffe", StringUtils.intToHex(-2, 4)); // a temperature below zero
    assertEquals("34", StringUtils.intToHex(0x1234, 2));
    assertEquals("08", StringUtils.intToHex2(1 << 3, 2));
    assertEquals("ff", StringUtils.intToHex2(-1, 2));
    assertEquals("10000001", StringUtils.hex2Binary("81"));
    assertEquals("81", StringUtils.binary2Hex("10000001"));
    assertEquals("05", StringUtils.intToLen(5, 2));
  }

  @Test
  public void frameChecksumIsTheLowByteOfTheByteSum() {
    // Worked sums: 55+aa+19+01+00 is 0x119, so the checksum is 19; ff+01 is 0x100, giving 00;
    // 55+aa+05+01+03 is 0x108, giving 08.
    assertEquals("19", StringUtils.CheckSum("55aa190100"));
    assertEquals("00", StringUtils.CheckSum("ff01"));
    assertEquals("08", StringUtils.CheckSum("55aa0501030000"));
  }

  @Test
  public void deviceTextFieldsEndAtTheFirstZeroByte() {
    // The bytes 31 2e 30 read as 1.0, and the trailing zero bytes after them are dropped.
    assertEquals("1.0", StringUtils.hex2Str("312e300000"));
    assertEquals("312e30", StringUtils.str2Hex("1.0"));
    assertEquals("{\"a\":\"é\"}", StringUtils.decode(StringUtils.encode("{\"a\":\"é\"}")));
    // Alpha 0x80 is left out, so only the red, green and blue bytes appear, in lower-case hex.
    assertEquals("#12abef", StringUtils.toHexColor(Color.argb(0x80, 0x12, 0xab, 0xef)));
    assertTrue(StringUtils.isEmail("cook@example.com"));
    assertFalse(StringUtils.isEmail("cook@example"));
  }

  @Test
  public void timesParseOrGiveZero() {
    // The 14 digits read as year, month, day, hour, minute and second in the default time zone,
    // matching a GregorianCalendar built the same way.
    assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 9, 17, 5, 30).getTimeInMillis(),
        StringUtils.dateToStamp("20240309170530"));
    assertEquals(0, StringUtils.dateToStamp("not a date"));
  }

  @Test
  public void monthWeekRowsCountLeadingBlanks() {
    // The counts fit a grid whose weeks start on Sunday: leading blanks plus days, in rows of
    // seven. August 2020 has 6 blanks before Saturday the 1st, and 6 + 31 = 37 cells needs 6 rows.
    // July 2021 has 4 + 31 = 35 cells, exactly 5 rows.
    assertEquals(4, weeks(2015, Calendar.FEBRUARY)); // 28 days from a Sunday
    assertEquals(5, weeks(2016, Calendar.FEBRUARY)); // 29 days from a Monday
    assertEquals(5, weeks(2024, Calendar.SEPTEMBER)); // 30 days from a Sunday
    assertEquals(6, weeks(2020, Calendar.AUGUST)); // 31 days from a Saturday
    assertEquals(5, weeks(2021, Calendar.JULY)); // 31 days from a Thursday
    assertEquals(6, weeks(2021, Calendar.OCTOBER)); // 31 days from a Friday
  }

  private static int weeks(int year, int month) {
    // Any moment inside the month selects that month; the 17th at noon is used here.
    return Utils.getMonthLastWeek(new GregorianCalendar(year, month, 17, 12, 0).getTimeInMillis());
  }

  @Test
  public void countriesAreSortedUnderTheSideBarLetters() {
    List<BeanCountry> countries = Utils.getDefaultCountryData();
    List<BeanCountry> again = Utils.getDefaultCountryData(); // callers index their own copy
    for (int i = 0; i < countries.size(); i++) {
      String name = countries.get(i).getEnglish();
      assertTrue(name, name.substring(0, 1).matches("[A-Z]"));
      // Neighbours compare case-insensitively in non-decreasing order, so each name falls in
      // sequence under its A–Z initial.
      assertTrue(i == 0 || countries.get(i - 1).getEnglish().compareToIgnoreCase(name) <= 0);
      assertEquals(name, again.get(i).getEnglish());
    }
    assertTrue(countries.stream().anyMatch(c -> c.getEnglish().equals("Aland Islands")));
    // Germany, abbreviated DE, carries the code "49", given without a plus sign.
    assertEquals("49", countries.stream().filter(c -> c.getAbbr().equals("DE")).findFirst()
        .get().getCode());
  }
}
