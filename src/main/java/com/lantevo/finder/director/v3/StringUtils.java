/*
 * Provides a case-insensitive substring search and a helper that wraps the found match in given
 * strings.
 */
package com.lantevo.finder.director.v3;

public class StringUtils {

    /**
     * Scans backward from the last start position that fits, so it returns the last match, not the
     * first. A quick check of the first character against both cases skips most positions before
     * regionMatches runs. For example, ("abcABC", "bc") starts at 4, sees 'B' and returns 4. A
     * needle longer than the base gives -1.
     */
    public static int indexOfIgnoreCase (String strBase, String strFind) {

        int index = 0;
        int nFindLen = strFind.length();
        if (nFindLen == 0) { //若要查找的字符串的长度为0，则直接返回0
            return index;
        }
        char cFirst = Character.toLowerCase(strFind.charAt(0));
        char cFirstU = Character.toUpperCase(cFirst);
        index = strBase.length() - nFindLen;
        for (; index >= 0; index--) {
            char c = strBase.charAt(index);
            if (c != cFirst && c != cFirstU) {
                continue;
            }
            if (strBase.regionMatches(true, index, strFind, 0, nFindLen)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Wraps only that last match and keeps its original case: ("Astra astra", "ASTRA", "<b>",
     * "</b>") gives "Astra <b>astra</b>".
     */
    public static String surroundIgnoreCase (String str, String cs, String before, String after) {
        int index = indexOfIgnoreCase(str, cs);
        if (index >= 0) {
            int l = cs.length();
            str = str.substring(0, index) + before +
                    str.substring(index, index + l) + after +
                    str.substring(index + l);
        }
        return str;
    }
}
