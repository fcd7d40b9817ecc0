/*
 * accepts picks a parser for a url; parse returns its resolved string or null.
 */
package com.fensadex.html;

public interface Parser {
    boolean accepts(String url);

    String parse(String url);
}
