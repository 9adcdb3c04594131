// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.tokenization;

/** The word being typed at the cursor, e.g. "@an" (explicit, keywords "an"). */
public class QueryToken {
    private final String tokenString;
    private final char explicitChar;

    /** explicitChar is the leading trigger character, or 0 when the word has none. */
    public QueryToken(String tokenString, char explicitChar) {
        this.tokenString = tokenString;
        this.explicitChar = explicitChar;
    }

    /** The typed word without its trigger character. */
    public String getKeywords() {
        if (explicitChar != 0 && tokenString.length() > 0 && tokenString.charAt(0) == explicitChar) {
            return tokenString.substring(1);
        }
        return tokenString;
    }
}
