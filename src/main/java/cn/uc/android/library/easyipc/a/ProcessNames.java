/*
 * Resolves the current process's name and runs code only when it matches a chosen name, such as
 * the package name for the default process. The name comes from three sources tried in order: the
 * first line of /proc/self/cmdline, the entry matching this pid among ActivityManager's running
 * processes on Lollipop and later, then the application's declared processName. The first result
 * is cached in a static field and returned on later calls without checking again.
 */
package cn.uc.android.library.easyipc.a;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessNames {

    private static String processName;

    public static void runInMainProcess(Context context, Runnable runnable) {

        runIfProcessMatches(context, context.getPackageName(), runnable);
    }

    public static void runIfProcessMatches(Context context, String processName, Runnable runnable) {

        // Calling equals on the argument means a null resolved name just fails the match, while a
        // null argument throws.
        if (processName.equals(getProcessName(context))) {

            runnable.run();
        }
    }

    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }

        //通过读取 /proc/self/cmdline
        File cmdline = new File("/proc/self/cmdline");
        if (cmdline.isFile()) {

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(cmdline)
                        )
                );
                String line = reader.readLine();

                // An empty or missing first line falls through to the next source instead of
                // caching an empty name.
                if (!TextUtils.isEmpty(line)) {
                    // trim also removes trailing NUL characters, since it strips every character
                    // up to and including the space.
                    processName = line.trim();

                    return processName;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        //通过读取ActivityManager中RunningAppProcessInfo的进程信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {

                List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                if (infos != null) {

                    int pid = android.os.Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo proc : infos) {

                        if (proc.pid == pid) {

                            processName = proc.processName.trim();

                            return processName;
                        }
                    }
                }
            }
        }

        //通过ApplicationInfo获取当前进程名
        final ApplicationInfo appInfo = context.getApplicationInfo();
        // Cached like the other results, so later calls never retry the earlier sources even
        // though this is only the app's declared default name.
        processName = appInfo.processName;

        return processName;
    }
}
