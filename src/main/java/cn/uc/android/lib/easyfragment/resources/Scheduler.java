package cn.uc.android.lib.easyfragment.resources;

/**
 * The same scheduler under the name the page stack imports.
 */
public class Scheduler extends cn.uc.android.lib.easyfragment.thread.Scheduler {
}
