/*
 * Empty package-private class with no members or behavior.
 */
package cn.uc.android.lib.valuebinding.mvvm;

class ViewModelPlaceholder {
    
}
