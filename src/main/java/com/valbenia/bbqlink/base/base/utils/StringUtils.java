package com.valbenia.bbqlink.base.base.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Hex and text helpers shared by every device module. Hex strings are lower case with two
 * characters per byte and no separators, as the device parsers compare them with lower-case
 * literals such as "fb" or "55aa".
 */
public class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Bytes to lower-case hex, e.g. {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Same as bytesToHex; used for characteristic values.
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * Hex (either case) to bytes, two characters per byte, e.g. "55aa" gives {0x55, (byte) 0xaa}.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Check byte of the 55aa frames: the low byte of the sum of every byte of the frame, as two hex
     * characters. "55aa190100" gives 0x55 + 0xaa + 0x19 + 0x01 + 0x00 = 0x119, so "19".
     */
    public static String CheckSum(String hexFrame) {
        int sum = 0;
        for (byte b : hexStringToBytes(hexFrame)) {
            sum += b & 0xff;
        }
        return intToHex(sum & 0xff, 2);
    }

    /**
     * A bit string, most significant bit first, to hex with one digit per four bits: "00010001"
     * gives "11".
     */
    public static String binary2Hex(String bits) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i + 4 <= bits.length(); i += 4) {
            hex.append(HEX_DIGITS[Integer.parseInt(bits.substring(i, i + 4), 2)]);
        }
        return hex.toString();
    }

    /**
     * Hex to a bit string, four bits per digit, most significant bit first: "11" gives
     * "00010001".
     */
    public static String hex2Binary(String hex) {
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            String nibble = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
            for (int j = nibble.length(); j < 4; j++) {
                bits.append('0');
            }
            bits.append(nibble);
        }
        return bits.toString();
    }

    /**
     * The value as exactly {@code len} lower-case hex digits, most significant first: (30, 4) gives
     * "001e" and (4096, 8) gives "00001000". Shorter values are zero-padded; longer ones and
     * negative values keep their low {@code len} digits (two's complement, so (-2, 4) gives
     * "fffe"). Callers that need a little-endian field swap the byte pairs themselves.
     */
    public static String intToHex(int value, int len) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value));
        while (hex.length() < len) {
            hex.insert(0, '0');
        }
        return hex.substring(hex.length() - len);
    }

    /**
     * Used for one-byte fields: probe bit masks (1 << (probe - 1)) and the bytes of the Bluetooth
     * verify code. It takes the value as an unsigned number of {@code len / 2} bytes, most
     * significant byte first, so a negative value gives its low bytes, as intToHex does.
     */
    public static String intToHex2(int value, int len) {
        StringBuilder hex = new StringBuilder();
        for (int i = len / 2 - 1; i >= 0; i--) {
            int b = (value >> (i * 8)) & 0xff;
            hex.append(HEX_DIGITS[b >> 4]).append(HEX_DIGITS[b & 0x0f]);
        }
        return hex.toString();
    }

    /**
     * The value in decimal, zero-padded to {@code len} digits: (5, 2) gives "05".
     */
    public static String intToLen(int value, int len) {
        StringBuilder text = new StringBuilder(String.valueOf(value));
        while (text.length() < len) {
            text.insert(0, '0');
        }
        return text.toString();
    }

    /**
     * Density-independent pixels to whole pixels, rounded.
     */
    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Parses a yyyyMMddHHmmss string in the default time zone to epoch milliseconds. Input that
     * does not parse yields 0 rather than an exception.
     */
    public static long dateToStamp(String time) {
        long stamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = sdf.parse(time);
            stamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stamp;
    }

    /**
     * A colour int as "#rrggbb" (alpha dropped), which Color.parseColor reads back.
     */
    public static String toHexColor(int color) {
        return "#" + intToHex(color & 0xffffff, 6);
    }

    /**
     * Text to the hex of its UTF-8 bytes: "ABC" gives "414243".
     */
    public static String str2Hex(String text) {
        return bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Text to the hex of its UTF-8 bytes, e.g. a JSON payload to be cut into Bluetooth frames.
     */
    public static String encode(String text) {
        return bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hex of a fixed-size device field to text. The device pads the field with zero bytes, so the
     * text ends at the first zero byte: "312e3000" gives "1.0".
     */
    public static String hex2Str(String hex) {
        byte[] bytes = hexStringToBytes(hex);
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * Hex of UTF-8 bytes to text: "414243" gives "ABC".
     */
    public static String decode(String hex) {
        return new String(hexStringToBytes(hex), StandardCharsets.UTF_8);
    }

    /**
     * True for a plain address of the form name@domain.tld.
     */
    public static boolean isEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
