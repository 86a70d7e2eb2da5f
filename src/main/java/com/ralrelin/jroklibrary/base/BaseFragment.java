/*
 * Base fragment that builds its view from a layout supplied by the subclass, wires a shared
 * toolbar and a status-bar spacer, and runs a progress dialog through a message handler. It
 * registers with EventBus in onCreate when the subclass implements IEventBus and unregisters in
 * onDestroy. Once the view exists, onViewCreated looks up the toolbar views, then calls initViews,
 * initToolBar and initData in that order before sizing the spacer. The progress handler is made in
 * onCreate, dropped by dismissProgressDialog and onDestroyView, and rebuilt by the next
 * showProgressDialog.
 */
package com.ralrelin.jroklibrary.base;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.dialog.AndroidUtil;
import com.ralrelin.jroklibrary.event.IEventBus;
import com.ralrelin.jroklibrary.util.ProgressCancelListener;
import com.ralrelin.jroklibrary.util.ProgressDialogHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements ProgressCancelListener {
	public static final String TAG = BaseFragment.class.getName();
	protected AppCompatActivity mActivity;
	private View view;
	private static final int REQUEST_CODE_STORAGE = 201;
	protected TextView mToolbarTitleTv;
	protected TextView mToolbarLeftTv;
	protected View mToolbarDivider;
	protected View mTopView;
	protected View toolbar;

	private ProgressDialogHandler mProgressDialogHandler;

	/**
	 * Only an Integer result is inflated. Any other type leaves the root view null, and that null
	 * is what onPreBindViews and the framework then receive.
	 */
	protected abstract Object getLayoutResId();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (AppCompatActivity) getActivity();
		if (this instanceof IEventBus) {
			EventBus.getDefault().register(this);
		}
		// Made in onCreate, so showProgressDialog works before the view exists.
		mProgressDialogHandler = new ProgressDialogHandler(getActivity(), this, true);
		// From API 23 the content is laid out under the status bar with dark status-bar icons. The
		// view_top spacer is later sized to the status-bar height so content starts below it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Object layoutResId = getLayoutResId();
		if(layoutResId instanceof Integer){
			view = inflater.inflate((Integer) layoutResId, container, false);
		}
		// Runs before onViewCreated, so subclass lookups here see the inflated tree but not the
		// toolbar fields yet.
		onPreBindViews(view);
		return view;
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.layout_toolbar);
        mTopView = view.findViewById(R.id.view_top);
		// Locks the hosting activity to portrait each time this fragment's view is created.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mToolbarLeftTv = view.findViewById(R.id.toolbar_left_tv);
		mToolbarTitleTv = view.findViewById(R.id.toolbar_title);
		mToolbarDivider = view.findViewById(R.id.toolbar_divider);
		if (mToolbarLeftTv != null) {
			mToolbarLeftTv.setOnClickListener(mOnBackClickListener);
		}
		initViews(view);
		initToolBar();
		initData();
        setTopStatusbar();
        // Runs after initToolBar, so a divider shown there is hidden again here. To keep it
        // visible, call setToolbarDividre(true) after onViewCreated.
        setToolbarDividre(false);
        setTopStatus();
	}

	//状态栏
	public void setTopStatus(){
		// From API 21 the spacer is shown, full width and as tall as the status bar, using
		// LinearLayout parameters. Below API 21 it is hidden.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(mTopView!=null){
				mTopView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.getStatusBarHeight(getActivity()));
				mTopView.setLayoutParams(layoutParams);
			}
		} else {
			if(mTopView!=null){
				mTopView.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The handler's dialog is dismissed at once, before the window goes, and the handler is
		// dropped with the view. showProgressDialog builds a new one when needed.
		if(mProgressDialogHandler != null){
			mProgressDialogHandler.handleMessage(mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG));
			mProgressDialogHandler = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this instanceof IEventBus) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Views初始化之前绑定需要操作的Views
	 */
	protected void onPreBindViews(View root) {

	}
	/**
	 * A zero resource id is ignored and the title is left as it was.
	 */
	public void setToolbarTitleText(int strId){
		if(mToolbarTitleTv!=null){
			if(strId!=0){
				mToolbarTitleTv.setText(strId);
				mToolbarTitleTv.setVisibility(View.VISIBLE);
			}
		}
	}
	public void setToolbarTitleText(String title){
		if(mToolbarTitleTv!=null){
			mToolbarTitleTv.setText(title);
			mToolbarTitleTv.setVisibility(View.VISIBLE);
		}
	}
	public void setToolbarDividre(boolean isShow){
		if(mToolbarDivider!=null){
			mToolbarDivider.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	public void setToolbarBackground(Drawable drawable){
		if(toolbar!=null){
			toolbar.setBackground(drawable);
		}
	}

	/**
	 * 简化Toast
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Views初始化
	 */
	protected void initViews(View root) {

	}

	protected void initToolBar() {

	}

	protected void initData() {

	}

	/**
	 * The toolbar's left view calls onBackButtonClick, which by default finishes the whole
	 * activity. Override it to go back some other way.
	 */
	View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackButtonClick();
		}
	};

	public void onBackButtonClick() {
		this.getActivity().finish();
	}

    /**
     * Called when the progress dialog is cancelled. Dismissing also drops the handler, so the next
     * show builds a new one.
     */
    @Override
    public void onCancelProgress() {
        dismissProgressDialog();
    }

	/**
	 * Showing goes through the handler's message queue, so the dialog appears when the message is
	 * handled, not during this call.
	 */
	public void showProgressDialog(){
		if(mProgressDialogHandler != null){
			mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
		}else{
			mProgressDialogHandler = new ProgressDialogHandler(getActivity(),this,true);
			mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
		}
	}


	public void dismissProgressDialog(){
		if(mProgressDialogHandler != null){
			// The dismiss message is queued on the old handler before the field is cleared, so it
			// still runs there.
			mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
			mProgressDialogHandler = null;
		}
	}
	//状态栏
	public void setTopStatusbar(){
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(mTopView!=null){
				mTopView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.getStatusBarHeight(getActivity()));
				mTopView.setLayoutParams(layoutParams);
			}
		} else {
			if(mTopView!=null){
				mTopView.setVisibility(View.GONE);
			}
		}
	}
	public void setTopStatusbarColor(int color){
		if(mTopView!=null){
			mTopView.setBackgroundColor(color);
		}
	}
	/**
	 * Returns the trimmed text of any TextView (an EditText is a TextView too). Any other view, or
	 * null, gives an empty string.
	 */
	protected  String KingText(View v){
		if(v instanceof EditText || v instanceof TextView){
			return ((TextView)v).getText().toString().trim();
		}
		return "";
	}
	/**
	 * Falls back to d when s is null or empty; for example s="" and d="-" shows "-".
	 */
	protected void setText(TextView v,String s,String d){
		if (TextUtils.isEmpty(s)) {
			v.setText(d);
		}else {
			v.setText(s);
		}
	}
}
