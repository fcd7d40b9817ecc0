/*
 * Holds parsers in registration order, filled once in a static block; parseUrl lets the first
 * parser whose accepts matches produce the result.
 */
package com.fensadex.html;

import java.util.ArrayList;

public class ParserRegistry {
    private static ArrayList<Parser> parsers = new ArrayList<>();
    static {
        register(new DirectParser());
        register(new NestedParser());
        register(new IndexedParser());
        register(new PlainParser());
        register(new GuardedParser());
        register(new PrimaryParser());
        register(new GuardedParser2());
        register(new GuardedTextParser());
        register(new NestedParser2());
    }

    public static void register(Parser parser){
        if(!parsers.contains(parser)){
            // contains compares with equals, so registering an instance that is already present is
            // ignored.
            parsers.add(parser);
        }

    }

    public static String parseUrl(String url){
        for (Parser parser : parsers) {
            if (parser.accepts(url)) {
                return parser.parse(url);
            }
        }
        // Returns null when no parser accepts the url, which callers cannot tell apart from a
        // parser that failed.
        return null;
    }
}
