package com.ralrelin.jroklibrary.util;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Looks fragments up in a FragmentManager; both return null when there is no manager or no match.
 */
public class FragmentUtil {

    public static Fragment findFragmentByTag(FragmentManager manager, String tag) {
        return manager == null ? null : manager.findFragmentByTag(tag);
    }

    public static Fragment findFragmentById(FragmentManager manager, @IdRes int id) {
        return manager == null ? null : manager.findFragmentById(id);
    }
}
