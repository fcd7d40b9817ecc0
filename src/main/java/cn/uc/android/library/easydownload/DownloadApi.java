/*
 * Empty package-private interface extended by the public download interfaces.
 */
package cn.uc.android.library.easydownload;

interface DownloadApi {
}
