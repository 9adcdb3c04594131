// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.tokenization.impl;

/**
 * Settings of WordTokenizer. A word that starts with an explicit character ('@') is always a
 * query; any other word becomes one when it is at least threshold characters long.
 */
public class WordTokenizerConfig {
    final int threshold;
    final String explicitChars;

    WordTokenizerConfig(int threshold, String explicitChars) {
        this.threshold = threshold;
        this.explicitChars = explicitChars;
    }

    public static class Builder {
        private int threshold = 4;
        /**
         * Fixed here, while Spyglass's builder has setExplicitChars to change it.
         */
        private String explicitChars = "@";

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public WordTokenizerConfig build() {
            return new WordTokenizerConfig(threshold, explicitChars);
        }
    }
}
