package com.norriria.common.utils;

/**
 * Mainland China mobile numbers.
 */
public class PhoneUtils {

    /**
     * True for 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /**
     * Hides the middle four digits of a mobile number, e.g. 138****5678.
     */
    public static String formatPhone(String phone) {
        if (!isPhoneNumber(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
