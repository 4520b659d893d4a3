package teldaren.alvobex.com.cn.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the app's fragments: inflates the layout the subclass names, then calls initView and
 * initData.
 */
public abstract class BaseFragment extends Fragment {
	protected Context context;
	protected Activity mActivity;
	private View rootView;

	protected abstract int setLayoutResouceId();

	protected abstract void initView();

	protected abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// context and mActivity are set only here, so they are null before the view is created.
		mActivity = getActivity();
		context = mActivity;
		// rootView is set before initView and initData run, so findView works inside both;
		// initView always runs first.
		rootView = inflater.inflate(setLayoutResouceId(), container, false);
		initView();
		initData();
		return rootView;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Before onCreateView, rootView is null and this throws NullPointerException.
		return (T) rootView.findViewById(id);
	}

	protected void mToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	/** Activity_Main hands the key here first; true when the fragment consumed it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// By default nothing is consumed, so the activity handles the key itself.
		return false;
	}

	/** Activity_Main hands the results of the permission requests made for this fragment here. */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
