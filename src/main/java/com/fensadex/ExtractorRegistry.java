/*
 * Keeps one ordered list of extractors, filled once in a static block when the class is first
 * used. findExtractor returns the first extractor whose canHandle accepts a url, so registration
 * order is priority order: a broad matcher placed early would hide narrower ones placed after it.
 * Loading the class also calls TlsSocketFactory.installDefaults, so that setup is done before any
 * lookup returns.
 */
package com.fensadex;

import com.fensadex.net.TlsSocketFactory;
import com.fensadex.site.ChannelExtractor;
import com.fensadex.site.ChannelParser;
import com.fensadex.site.EmbedExtractor;
import com.fensadex.site.FeedParser;
import com.fensadex.site.HtmlSiteExtractor;
import com.fensadex.site.KeywordSiteExtractor;
import com.fensadex.site.ListPageExtractor;
import com.fensadex.site.PatternMatchExtractor;
import com.fensadex.site.PatternMatchExtractorVariant;
import com.fensadex.site.PatternPageExtractor;
import com.fensadex.site.PatternSiteExtractor;
import com.fensadex.site.PlaceholderSite;
import com.fensadex.site.PlaylistExtractor;
import com.fensadex.site.PlaylistParser;
import com.fensadex.site.PrefixExtractor;
import com.fensadex.site.RelatedParser;
import com.fensadex.site.ScriptExtractor;
import com.fensadex.site.SiteExtractor;
import com.fensadex.site.SiteHandler;
import com.fensadex.site.WebViewHandler;
import com.fensadex.sites.MarkerSiteHandler;
import com.fensadex.sites.PrefixUrlInterceptor;
import com.fensadex.sites.RemoteMediaSite;
import com.fensadex.sites.ScriptInjector;
import com.fensadex.sites.StreamExtractor;

import java.util.ArrayList;

public class ExtractorRegistry {
    /**
     * Static and shared by every caller; a plain ArrayList does no locking, so register calls made
     * after class loading should not run alongside lookups.
     */
    private static ArrayList<Extractor> extractors;


    static {
        extractors = new ArrayList<>();
        register(new StreamExtractor());
        register(new PlaylistParser());
        register(new MarkerSiteHandler());
        register(new ScriptInjector());
        register(new PlaceholderSite());
        register(new SiteHandler());
        register(new PrefixExtractor());
        register(new WebViewHandler());
        register(new KeywordSiteExtractor());
        register(new PrefixUrlInterceptor());
        register(new RemoteMediaSite());
        register(new RelatedParser());
        register(new ScriptExtractor());
        register(new FeedParser());
        register(new EmbedExtractor());
        register(new HtmlSiteExtractor());
        register(new PatternMatchExtractorVariant());
        register(new PatternSiteExtractor());
        register(new PatternMatchExtractor());
        register(new ChannelExtractor());
        register(new PlaylistExtractor());
        register(new PatternPageExtractor());
        register(new ListPageExtractor());
        register(new ChannelParser());
        register(new SiteExtractor());
        // Runs after all registrations as the last step of class initialization, so the first call
        // to findExtractor or register triggers it.
        TlsSocketFactory.installDefaults();
    }

    public static void register(Extractor extractor){
        // contains compares with equals, which is identity unless an extractor class overrides it.
        // Registering the same instance twice therefore keeps one entry, while a second new
        // instance of the same class is added.
        if(!extractors.contains(extractor)){
            extractors.add(extractor);
        }

    }

    public static Extractor findExtractor(String url){
        for (Extractor extractor : extractors) {
            if (extractor.canHandle(url)) {
                return extractor;
            }
        }
        // Returns null when no extractor matches; callers must check for it before calling
        // extract.
        return null;
    }
}
