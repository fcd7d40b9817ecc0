package cn.uc.android.lib.easyfragment.resources;

/**
 * The same generator under the name the tab pager imports.
 */
public class IdGenerator extends cn.uc.android.lib.easyfragment.util.IdGenerator {
}
