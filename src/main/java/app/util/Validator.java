/*
 * Regex checks for e-mail and phone formats. Each returns false for null or empty input and
 * otherwise requires the whole string to match.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public static boolean isEmail(String email){
        if (email == null || email.isEmpty()) return false;
        // Expects word characters with optional parts joined by -, + or ., then an @, then a
        // domain that ends in a dot followed by word characters.
        String validation_email= "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Matcher matcher= Pattern.compile(validation_email).matcher(email);
        return matcher.matches();
    }

    public static boolean isPhoneStartingWith5Or6Or9(String mobile){
        if (mobile == null || mobile.isEmpty()) return false;
        // One leading character from the class [5|6|9] followed by exactly seven digits, eight
        // characters in all.
        String validation_mobile = "^([5|6|9])\\d{7}$";
        Matcher matcher = Pattern.compile(validation_mobile).matcher(mobile);
        return matcher.matches();
    }

    public static boolean isPhoneStartingWith6(String mobile){
        if (mobile == null || mobile.isEmpty()) return false;
        String validation_mobile = "^[6]\\d{7}$";
        Matcher matcher = Pattern.compile(validation_mobile).matcher(mobile);
        return matcher.matches();
    }

    public static boolean isChineseMobile(String mobile){
        if (mobile == null || mobile.isEmpty()) return false;
        // A 1, then a digit from 3 to 9, then nine more digits, eleven characters in all.
        String validation_mobile = "^1[3-9][0-9]\\d{8}$";
        Matcher matcher = Pattern.compile(validation_mobile).matcher(mobile);
        return matcher.matches();
    }

    public static boolean isPhoneStartingWith09(String mobile){
        if (mobile == null || mobile.isEmpty()) return false;
        // A 0 and a 9 followed by eight digits, ten characters in all.
        String validation_mobile = "^[0][9]\\d{8}$";
        Matcher matcher = Pattern.compile(validation_mobile).matcher(mobile);
        return matcher.matches();
    }
}
