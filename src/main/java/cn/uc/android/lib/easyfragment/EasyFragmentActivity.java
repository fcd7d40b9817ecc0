/*
 * Activity whose content is a FragmentStack. It creates the stack on create, saves and restores
 * the stack's state with the activity, flushes pending stack work after resume, and hands the back
 * key to the stack.
 */
package cn.uc.android.lib.easyfragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts a {@link FragmentStack} of {@link EasyFragment} pages as its whole content.
 */
public class EasyFragmentActivity extends AppCompatActivity {
    private FragmentStack fragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle goes to the constructor, and restoreState additionally runs only when
        // there is one.
        fragmentStack = new FragmentStack(this, savedInstanceState);
        if (savedInstanceState != null) {
            fragmentStack.restoreState(savedInstanceState);
        }
    }

    public FragmentStack getFragmentStack() {
        return fragmentStack;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentStack.saveState(outState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragmentStack.flushPending();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity itself does not finish on back; all
        // back handling is left to the stack.
        fragmentStack.onBack();
    }
}
