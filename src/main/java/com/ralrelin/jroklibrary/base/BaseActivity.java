package com.ralrelin.jroklibrary.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类: sets the layout that getLayoutResId returns when it is an Integer, as BaseFragment
 * inflates its own.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract Object getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object layoutResId = getLayoutResId();
        if (layoutResId instanceof Integer) {
            setContentView((Integer) layoutResId);
        }
    }
}
