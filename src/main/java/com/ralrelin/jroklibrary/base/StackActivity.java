/*
 * Hosts a stack of fragments in one container, starting from a primary fragment whose class is
 * named in the launching intent. Each push adds a fragment on top and records it on the back stack
 * under its tag. Back first asks the top fragment through IBackPressedListener; if that does not
 * handle it, the stack is popped, or the activity finishes when one entry or fewer remains. Pop
 * requests made while paused are kept in a flag and replayed in onResume.
 */
package com.ralrelin.jroklibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.util.FragmentUtil;

public class StackActivity extends BaseActivity {

    /**
     * Implemented by a stack fragment that wants to handle back presses. Returning true skips the
     * default pop or finish.
     */
    public interface IBackPressedListener {
        boolean onBack();
    }

    protected boolean mIsPaused;
    protected boolean mIsPop;

    public static final String EXTRA_PRIMARY_FRAGMENT_CLAZZ = "primary_fragment_clazz";
    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";

    public static final String TAG_PRIMARY_FRAGMENT = "fragment_tag_primary";


    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_stack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPrimaryFragmentToStack(savedInstanceState);
    }

    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        Fragment primaryFragment = null;

        // On a fresh start the primary fragment is built from the intent. After recreation the
        // fragment manager has already restored the stack, so the fragment is only looked up by
        // tag and not pushed again.
        if (savedInstanceState == null) {
            final Intent extras = super.getIntent();
            if (extras != null) {
                final String clazz = extras.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ);
                final Bundle bundle = extras.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);

                // With no class name nothing is pushed and the container stays empty.
                if (!TextUtils.isEmpty(clazz)) {
                    primaryFragment = Fragment.instantiate(this, clazz, bundle);
                    this.push(primaryFragment, TAG_PRIMARY_FRAGMENT);
                }
            }

        } else {
            final FragmentManager manager = getSupportFragmentManager();
            primaryFragment = FragmentUtil.findFragmentByTag(manager, TAG_PRIMARY_FRAGMENT);
        }
    }

    /**
     * 此方法需要在主线程执行
     * <p>
     *
     * @param fragment 通过Fragment.instantiate初始化
     * @param tag      fragment tag
     */
    public void push(final Fragment fragment, final String tag) {
        push(fragment, tag, R.id.layout_stack);
    }

    /**
     * Uses add rather than replace, so lower fragments stay alive under the new one. A null
     * fragment is ignored.
     */
    private void push(final Fragment fragment, final String tag, @IdRes final int containerViewId) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerViewId, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(tag);
        transaction.commit();

    }

    @Override
    public void onBackPressed() {
        final Fragment top = getTopFragment();
        Log.e("zhm","返回了");
        final boolean isBackHandled = top instanceof IBackPressedListener
                && ((IBackPressedListener) top).onBack();
        if (!isBackHandled) {
            final FragmentManager manager = super.getSupportFragmentManager();
            if (manager != null) {
                // The primary fragment is itself a back-stack entry, so a count of 1 means only it
                // remains, and back finishes the activity instead of leaving the container empty.
                if (manager.getBackStackEntryCount() > 1) {
                    manager.popBackStackImmediate();
                } else {
                    super.finish();
                }
            }
        }
    }



    protected Fragment getTopFragment() {
        return FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.layout_stack);
    }

    public void pop() {
        // A pop while paused is deferred, because fragment transactions after the state is saved
        // can throw. mIsPop records the request for onResume.
        if (!mIsPaused) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        } else {
            mIsPop = true;
        }
    }


    @Override
    protected void onResume() {
        mIsPaused = false;
        super.onResume();
        // Replays, once, a pop requested while paused.
        if (mIsPop) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        // Set before the superclass call, so a pop requested during pausing is already deferred.
        mIsPaused = true;
        super.onPause();
    }
}
