/*
 * Builds one Base64 string from four input strings, each prefixed by a fixed number and its own
 * zero-padded encoded length.
 */
package com.pridalia.akura.android.Constant;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Utility {

    /**
     * Lazily created by getInstance on first call.
     */
    private static Utility utility = null;

    public static Utility getInstance() {
        if (utility == null) {
            utility = new Utility();
        }
        return utility;
    }

    private Utility() {

    }

    /**
     * Requires at least four non-null elements, otherwise indexing or getBytes throws; elements
     * after the fourth are ignored.
     */
    public static String saltingStringArray(String[] stringArray) throws UnsupportedEncodingException {
        int[] numberArray = {11, 13, 17, 19};
        String salting = "";

        for (int i = 0; i < numberArray.length; i++) {
            byte[] dataTemp = stringArray[i].getBytes("UTF-8");
            String stringTemp = Base64.encodeToString(dataTemp, Base64.DEFAULT);
            // The int + String makes this concatenation. For "ab" the encoding is "YWI=\n"
            // (DEFAULT adds a newline), length 5, giving "110005YWI=\n".
            salting += numberArray[i] + stringLength(stringTemp) + stringTemp;
        }

        byte[] dataFinal = salting.getBytes("UTF-8");
        String finalString = Base64.encodeToString(dataFinal, Base64.DEFAULT);
        return finalString;
    }

    public static String stringLength(String string) {
        String returnString;
        // Pads lengths below 1000 to four digits, e.g. 5 to "0005" and 42 to "0042"; 1000 and
        // above stay unpadded.
        if (string.length() < 10) {
            returnString = "000" + string.length();
        } else if (string.length() < 100) {
            returnString = "00" + string.length();
        } else if (string.length() < 1000) {
            returnString = "0" + string.length();
        } else {
            returnString = "" + string.length();
        }
        return returnString;
    }
}
