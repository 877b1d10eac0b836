/*
 * Plain holder that pairs a word with a position and an active flag, all set by the constructor.
 */
package com.fenvario.mobile.utility;

public class AlphabetItem {
    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int pos, String word, boolean isActive) {
        this.position = pos;
        this.word = word;
        this.isActive = isActive;
    }
}
