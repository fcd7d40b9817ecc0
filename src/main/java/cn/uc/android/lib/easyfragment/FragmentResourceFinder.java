/*
 * Adapts a fragment to the ResourceLookup interface. View lookups go to the fragment's findView,
 * and names are turned into ids through getIdentifier with the "id" resource type and the package
 * name given at construction.
 */
package cn.uc.android.lib.easyfragment;

import android.view.View;

import cn.uc.android.lib.easyfragment.util.ResourceLookup;

class FragmentResourceFinder implements ResourceLookup {
    final EasyFragment fragment;
    final String packageName;

    FragmentResourceFinder(EasyFragment fragment, String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;
    }

    @Override
    public View findViewById(int id) {
        return fragment.findView(id);
    }

    @Override
    public int getIdByName(String name) {
        // getIdentifier returns 0 when the package has no id resource with that name.
        return fragment.getResources().getIdentifier(name, "id", packageName);
    }
}
