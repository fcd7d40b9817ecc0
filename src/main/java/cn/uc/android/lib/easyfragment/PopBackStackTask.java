/*
 * Pops the activity's support fragment back stack down to the entry named name, keeping that entry
 * because no inclusive flag is passed. If anything was popped, it also drops up to count trailing
 * entries from the host's fragmentIndices list.
 */
package cn.uc.android.lib.easyfragment;

class PopBackStackTask implements Runnable {
    final String name;
    final int count;
    final FragmentStack host;

    PopBackStackTask(FragmentStack host, String name, int count) {
        this.host = host;
        this.name = name;
        this.count = count;
    }

    @Override
    public void run() {
        if (host.activity.getSupportFragmentManager().popBackStackImmediate(name, 0)) {
            // Counts down count times. For example, count 2 removes the last two indices, and a
            // count of 0 or less removes nothing.
            for (int i = count; --i >= 0; ) {
                // An empty list simply stops further removals.
                if (host.fragmentIndices.size() > 0) {
                    host.fragmentIndices.remove(host.fragmentIndices.size() - 1);
                }
            }
        }
    }
}
