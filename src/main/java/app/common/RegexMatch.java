package app.common;

import java.util.regex.Matcher;

// One regex match: the matcher standing on it and the text it searched.
public final class RegexMatch {
    /**
     * A match's groups and bounds are read from matcher; input is the whole text searched.
     */
    public final Matcher matcher;
    public final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input, int i, boolean z) {
        this.matcher = matcher;
        this.input = input;
    }
}
