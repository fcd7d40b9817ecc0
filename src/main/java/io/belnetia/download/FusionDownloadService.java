/*
 * Adds to the library's default download service only a static helper that starts it with an
 * explicit intent.
 */
package io.belnetia.download;

import android.content.Context;
import android.content.Intent;

import cn.uc.android.library.easydownload.service.DefaultDownloadService;

/**
 * The service the download engine runs in; the app reaches it through {@link DownloadRegistry}.
 */
public class FusionDownloadService extends DefaultDownloadService {

    public static void startService(Context context) {
        context.startService(new Intent(context, FusionDownloadService.class));
    }
}
