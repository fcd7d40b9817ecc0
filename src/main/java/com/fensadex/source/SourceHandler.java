package com.fensadex.source;

/**
 * 站点解析器
 */
public interface SourceHandler {

    /**
     * 当前解析器能否解析指定的url
     */
    boolean matches(String url);

    /**
     * 站点前缀
     */
    String getPrefix();

}
