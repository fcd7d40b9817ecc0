package com.fensadex.site;

/**
 * The second extractor picked by a pattern on the URL; only its hidden values differ from {@link PatternMatchExtractor}.
 */
public class PatternMatchExtractorVariant extends PatternMatchExtractor {
}
