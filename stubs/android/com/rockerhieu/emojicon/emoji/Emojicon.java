// Stand-in for the Emojicon library: only what this app calls.
package com.rockerhieu.emojicon.emoji;

/**
 * One emoji character. DATA is the small set the app's emoji panel offers; each is a single code
 * point, so one backspace removes one emoji.
 */
public class Emojicon {

    public static final Emojicon[] DATA = {
            new Emojicon(0x1F600), new Emojicon(0x1F603), new Emojicon(0x1F602),
            new Emojicon(0x1F60A), new Emojicon(0x1F609), new Emojicon(0x1F60D),
            new Emojicon(0x1F618), new Emojicon(0x1F61C), new Emojicon(0x1F60E),
            new Emojicon(0x1F62D), new Emojicon(0x1F621), new Emojicon(0x1F631),
            new Emojicon(0x1F634), new Emojicon(0x1F44D), new Emojicon(0x1F44F),
            new Emojicon(0x1F64F), new Emojicon(0x1F4AA), new Emojicon(0x1F339),
            new Emojicon(0x1F382), new Emojicon(0x1F389), new Emojicon(0x1F4AF)
    };

    private final String emoji;

    /**
     * This constructor is private in this stub; the library also offers static factories such as
     * fromCodePoint.
     */
    private Emojicon(int codePoint) {
        emoji = new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
