/*
 * Holds a task's download URLs and hands them out in rotation. It can drop failing URLs while
 * always keeping at least one, or shrink the list to a single URL.
 */
package cn.uc.library.easydownload.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UrlList {

    private List<DownloadUrl> urls = new ArrayList<>();
    private int index = 0;
    private final Object lock = new Object();

    public DownloadUrl nextUrl() {
        synchronized (lock) {
            if (urls.isEmpty()) {
                throw new IllegalArgumentException("urlList cannot be empty");
            }

            final int count = urls.size();
            //轮询：先取当前索引，再后移
            final int current = index;
            // The counter wraps to 0 instead of overflowing. With 3 URLs and index 4, the URL at
            // position 1 is returned.
            if (current == Integer.MAX_VALUE) {
                index = 0;
            } else {
                index++;
            }
            return urls.get(current % count);
        }
    }

    public boolean removeUrl (DownloadUrl badUrl) {
        synchronized (lock) {
            // A URL that is already absent counts as removed. The last remaining URL is never
            // removed, and only that case returns false. Matching uses DownloadUrl.equals, which
            // compares the original url text.
            if (!urls.contains(badUrl)) {
                return true;
            }

            if (urls.size() > 1) {
                urls.remove(badUrl);
                return true;
            }
            return false;
        }
    }

    public void keepOnlyFirst() {
        synchronized (lock) {
            while (urls.size() > 1) {
                urls.remove(urls.size() - 1);
            }
        }
    }

    @Override
    public String toString() {
        return "DownloadUrls = " + Arrays.toString(urls.toArray());
    }


    public void setSingleUrl(DownloadUrl url) {
        synchronized (lock) {
            urls.clear();
            urls.add(url);
        }
    }

    public int getUrlCount() {
        return urls.size();
    }

    public void addUrl(DownloadUrl url) {
        urls.add(url);
    }
}
