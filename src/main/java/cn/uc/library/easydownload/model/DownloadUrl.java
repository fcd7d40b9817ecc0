package cn.uc.library.easydownload.model;

import java.net.URL;

public class DownloadUrl {
    //下载地址
    private URL url;
    //是否已经重定向
    private boolean redirected;
    //重定向后的下载地址
    private URL redirectedUrl;

    /**
     * Rejects null, so equals and hashCode can use url without a check.
     */
    public DownloadUrl(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be empty");
        }
        this.url = url;
    }

    //设置重定向地址
    public void setRedirectedUrl(URL redirectedUrl) {
        // A null url also clears the redirected flag.
        this.redirectedUrl = redirectedUrl;
        this.redirected = (redirectedUrl != null);
    }

    //设置是否已重定向
    public void setRedirected(boolean redirected) {
        this.redirected = redirected;
    }

    //获取重定向状态
    public boolean isRedirected() {
        return redirected;
    }

    //比较是否相同
    @Override
    public boolean equals(Object o) {
        //同一对象
        if (this == o) {
            return true;
        }
        //对象为空或对象类型不同
        if (o == null || DownloadUrl.class != o.getClass()) {
            return false;
        }
        // Equality and hash use only the original url, so redirect state never changes which entry
        // a DownloadUrl matches. The url text is compared, as URL.equals would look up both
        // hosts on the network and match different hosts on one address.
        DownloadUrl that = (DownloadUrl) o;
        //判断Url是否相同
        return url.toString().equals(that.url.toString());
    }

    //获取哈希值
    @Override
    public int hashCode() {
        return url.toString().hashCode();
    }

    //信息打印
    @Override
    public String toString() {
        return "{" +
                "mUrl=" + url +
                ", mRedirectedUrl=" + redirectedUrl +
                "}";
    }

    //获取重定向地址
    public URL getRedirectedUrl() {
        return redirectedUrl;
    }

    //获取实际使用的下载地址
    public URL getEffectiveUrl(boolean redirected) {
        //已经重定向了，则返回重定向的url地址
        if (redirected && this.redirected && this.redirectedUrl != null) {
            // The redirect is used only when the caller asks for it, the flag is set and the
            // redirect url is not null.
            return this.redirectedUrl;
        }
        //没有重定向过，返回原始的下载url地址
        return url;
    }

    //获取原下载url地址
    public URL getUrl() {
        return url;
    }
}
