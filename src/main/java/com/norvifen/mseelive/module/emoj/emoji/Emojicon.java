package com.norvifen.mseelive.module.emoj.emoji;

import java.io.Serializable;

/**
 * One emoji, held as the Unicode text that is inserted into a message.
 */
public class Emojicon implements Serializable {

    /**
     * Fixed, so serialized emoji stay readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    private String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /** An emoji given by its code point (supplementary ones become a surrogate pair). */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /** An emoji that is a single BMP character, such as U+263A. */
    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    /** An emoji made of several chars, such as a symbol followed by a variation selector. */
    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    public String getEmoji() {
        return emoji;
    }
}
