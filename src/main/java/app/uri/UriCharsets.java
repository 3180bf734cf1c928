/*
 * Keeps three shared Guava PercentEscaper instances built from fixed safe-character lists and
 * returns them through getters; letters and digits are never escaped by any of them.
 */
package app.uri;

import com.google.common.annotations.GwtCompatible;

import com.google.common.escape.Escaper;

@GwtCompatible
public final class UriCharsets {

    public static final String unreservedChars = "-_.*";
    public static final String subDelimChars = "-._~!$'()*,;&=@:";

    /**
     * The true flag makes spaces become '+'.
     */
    public static final Escaper unreservedSet = new com.google.common.net.PercentEscaper(unreservedChars, true);
    /**
     * A literal '+' passes through unescaped and spaces become %20.
     */
    public static final Escaper pathSet = new com.google.common.net.PercentEscaper(subDelimChars + "+", false);
    /**
     * '/' and '?' are also kept unescaped.
     */
    public static final Escaper querySet = new com.google.common.net.PercentEscaper(subDelimChars + "+/?", false);

    public static Escaper getUnreservedSet() {
        return unreservedSet;
    }

    public static Escaper getQuerySet() {
        return querySet;
    }

    public static Escaper getPathSet() {
        return pathSet;
    }
}
