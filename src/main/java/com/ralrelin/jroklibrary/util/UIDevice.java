package com.ralrelin.jroklibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrelin.jroklibrary.base.StackActivity;

/**
 * Opens a screen: the given activity (StackActivity) with the fragment class name and its args.
 */
public class UIDevice {

    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(StackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, fragmentClassName);
        if (args != null) {
            intent.putExtra(StackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        }
        // A context that is no Activity has no task to start the screen in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
