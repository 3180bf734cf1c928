package app.uri;

import v8.b_2;

import y8.f_2;

@b_2
public final class UriCharsets {

    public static final String unreservedChars = "-_.*";
    public static final String subDelimChars = "-._~!$'()*,;&=@:";

    public static final f_2 unreservedSet = new e9.f_2(unreservedChars, true);
    /**
     * Both sets take subDelimChars plus "+"; only the query set also admits "/" and "?".
     */
    public static final f_2 pathSet = new e9.f_2(subDelimChars + "+", false);
    public static final f_2 querySet = new e9.f_2(subDelimChars + "+/?", false);

    public static f_2 getUnreservedSet() {
        return unreservedSet;
    }

    public static f_2 getQuerySet() {
        return querySet;
    }

    public static f_2 getPathSet() {
        return pathSet;
    }
}
