// Stand-in for the pattern helper of an outside utility library that no registry serves.
package com.common.utils;

import java.util.regex.Pattern;

public class StarMatchUtils {

    /**
     * Whole-text match where "*" stands for any run of characters and everything else is literal.
     */
    public static boolean starMatch(String pattern, String text) {
        StringBuilder regex = new StringBuilder();
        for(String part: pattern.split("\\*", -1)){
            if(regex.length() > 0) regex.append(".*");
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }
}
