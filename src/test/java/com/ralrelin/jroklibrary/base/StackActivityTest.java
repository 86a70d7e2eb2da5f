/*
 * Tests StackActivity, the activity that hosts a primary fragment named by class in its intent, in
 * five areas. These are opening it with arguments, back handling over pushed fragments, a pop
 * requested while paused, the new-task flag for non-activity callers, and BaseFragment's progress
 * dialog. Most tests build the activity through the ScreenTest helpers open, host and start. Each
 * back-stack count is read right after executePendingTransactions, so no commit is still queued
 * when the count is taken.
 */
package com.ralrelin.jroklibrary.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.dialog.CustomProgressDialog;
import com.ralrelin.jroklibrary.manager.MyCardActivity;
import com.ralrelin.jroklibrary.util.UIDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class StackActivityTest extends ScreenTest {

    /** A pushed screen that keeps the back press while it says so. */
    public static class KeepBackFragment extends Fragment implements StackActivity.IBackPressedListener {
        /**
         * While keep is true, onBack reports the press as handled, so the stack is expected not to
         * pop. The test changes it between presses.
         */
        boolean keep = true;

        @Override
        public boolean onBack() {
            return keep;
        }
    }

    @Test
    public void hostOpensScreenWithArgsAndBackFinishes() {
        Bundle args = new Bundle();
        args.putString("mac", MAC);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // UIDevice is given the fragment's class name and args. The test then reads back the
        // intent it started from the host activity.
        UIDevice.showAdaptiveUI(host, StackActivity.class, MyCardActivity.class.getName(), args);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The & mask isolates FLAG_ACTIVITY_NEW_TASK, so other flags on the intent do not affect
        // the check. Starting from an Activity must leave this flag clear.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The recorded intent is replayed into a real StackActivity, so the class name and args
        // reach the fragment only through the intent's extras.
        StackActivity stack = start(Robolectric.buildActivity(StackActivity.class, started));

        Fragment primary = stack.getSupportFragmentManager().findFragmentByTag(StackActivity.TAG_PRIMARY_FRAGMENT);
        assertTrue(primary instanceof MyCardActivity);
        assertEquals(MAC, primary.getArguments().getString("mac"));
        assertEquals("我的读卡器", ((TextView) stack.findViewById(R.id.toolbar_title)).getText().toString());
        // ll_no_data is visible because this test saves no readers.
        assertEquals(View.VISIBLE, stack.findViewById(R.id.ll_no_data).getVisibility());

        // With only the primary fragment on the stack, back finishes the activity instead of
        // popping.
        stack.onBackPressed();
        assertTrue(stack.isFinishing());
    }

    @Test
    public void backPopsPushedScreensUnlessTheyKeepIt() {
        StackActivity stack = open(MyCardActivity.class, null);
        KeepBackFragment top = new KeepBackFragment();
        stack.push(top, "top");
        // This commits the push at once. The count of 2 below shows that the primary fragment also
        // occupies a back-stack entry.
        stack.getSupportFragmentManager().executePendingTransactions();

        // keep is still true, so the press is consumed and the count stays at 2.
        stack.onBackPressed();
        assertEquals(2, stack.getSupportFragmentManager().getBackStackEntryCount());

        top.keep = false;
        stack.onBackPressed();
        // Popping down to the primary fragment keeps the activity alive. Only the next back press,
        // or the toolbar's left button, finishes it.
        assertEquals(1, stack.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(stack.isFinishing());

        stack.findViewById(R.id.toolbar_left_tv).performClick();
        assertTrue(stack.isFinishing());
    }

    @Test
    public void popAskedWhilePausedIsReplayedOnce() {
        ActivityController<StackActivity> controller = host(MyCardActivity.class, null);
        StackActivity stack = start(controller);
        stack.push(new Fragment(), "top");
        stack.getSupportFragmentManager().executePendingTransactions();

        controller.pause();
        // A pop requested while paused is not applied yet, so the count stays at 2.
        stack.pop();
        assertEquals(2, stack.getSupportFragmentManager().getBackStackEntryCount());
        // On resume the deferred pop runs once, bringing the count to 1.
        controller.resume();
        stack.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, stack.getSupportFragmentManager().getBackStackEntryCount());

        // A second pause and resume must not replay the pop again. If it did, the primary entry
        // would be removed and the count would drop below 1.
        controller.pause().resume();
        stack.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, stack.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void otherContextsStartTheScreenInANewTask() {
        // app is not an Activity, so the started intent must carry FLAG_ACTIVITY_NEW_TASK. The
        // mask checks that one bit.
        UIDevice.showAdaptiveUI(app, StackActivity.class, MyCardActivity.class.getName(), null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void progressDialogShowsDismissesAndCancels() {
        ActivityController<StackActivity> controller = host(MyCardActivity.class, null);
        StackActivity stack = controller.setup().get();
        BaseFragment screen = (BaseFragment) stack.getSupportFragmentManager().findFragmentByTag(StackActivity.TAG_PRIMARY_FRAGMENT);

        screen.showProgressDialog();
        // Pending main-looper work is run before each dialog assertion, so show and dismiss have
        // taken effect when they are checked.
        idleMainLooper();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CustomProgressDialog);
        assertTrue(first.isShowing());
        screen.dismissProgressDialog();
        idleMainLooper();
        // Dismissing hides the same instance that was shown. It does not swap in a new one.
        assertFalse(first.isShowing());

        screen.showProgressDialog();
        idleMainLooper();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // Cancelling through the dialog itself, rather than through dismissProgressDialog, is the
        // path that the next show must recover from.
        second.cancel();
        idleMainLooper();
        assertFalse(second.isShowing());
        // Cancelling went through onCancelProgress, so the next show builds a new dialog.
        screen.showProgressDialog();
        idleMainLooper();
        Dialog third = ShadowDialog.getLatestDialog();
        assertNotSame(second, third);
        // Leaving the screen during a request takes its dialog away with it.
        controller.pause().stop().destroy();
        assertFalse(third.isShowing());
    }
}
