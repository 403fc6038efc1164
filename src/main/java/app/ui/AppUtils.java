/*
 * Small helpers: a stream's MD5 as hex, random ints in a range, and a phone number check.
 */
package app.ui;

import app.share.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Pattern;

public class AppUtils {
    private static final Random RANDOM = new Random();
    /** A mainland China mobile number: 11 digits starting with 1 and 3-9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Upper-case hex MD5 of the rest of the stream, or "" when it cannot be read. */
    public static String md5(InputStream in) {
        // Reads to the end of the stream without closing it; the caller owns the stream.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return AppConfig.toHex(digest.digest(), true);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** A random int from min to max, both included. */
    public static int randomInt(int max, int min) {
        // The arguments are max first, then min. For example, randomInt(5, 2) adds nextInt(4),
        // which is 0 to 3, to 2, giving 2 to 5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static boolean isPhoneNumber(String text) {
        // null is rejected instead of throwing. The pattern is anchored at both ends, so spaces or
        // a country-code prefix make the match fail.
        return text != null && PHONE.matcher(text).matches();
    }
}
