/*
 * Keeps a fixed list of URL source handlers and returns the first one whose matches() accepts a
 * URL.
 */
package com.fensadex.source;

import com.fensadex.source.handlers.FirstPrefixHandler;
import com.fensadex.source.handlers.SecondPrefixHandler;

import java.util.ArrayList;

/**
 * 该类负责维护URL解析器
 */
public class SourceHandlerRegistry {

    /**
     * Filled once by the static block; list order is the order in which handlers are tried.
     */
    private static ArrayList<SourceHandler> handlers = new ArrayList<SourceHandler>();

    private static void register(SourceHandler handler) {
        handlers.add(handler);
    }

    /**
     * 匹配指定url的URL解析器
     */
    public static SourceHandler findHandler(String url) {
        for(SourceHandler handler: handlers) {
            // The first match wins, so an earlier handler shadows any later one that also matches.
            if(handler.matches(url))
                return handler;
        }
        // No handler matched.
        return null;
    }

    static {
        // Registered before FirstPrefixHandler, so it gets the first chance at every URL.
        register(new SecondPrefixHandler());
        register(new FirstPrefixHandler());
    }

}
