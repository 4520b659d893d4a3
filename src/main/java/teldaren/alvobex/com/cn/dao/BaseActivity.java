/*
 * Gives the app's activities shared helpers: an optional translucent status bar applied in
 * onCreate, a view lookup that casts to the caller's type, short toasts, and a progress dialog
 * created once and reused by showPD and dismissPD.
 */
package teldaren.alvobex.com.cn.dao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import teldaren.alvobex.com.cn.view.MyProgressDialog;

/**
 * Base of the app's activities: the status-bar flag, view lookup, toasts and the progress dialog.
 */
public class BaseActivity extends FragmentActivity {
	private boolean isSteepStatusBar = false;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read only here, so setSteepStatusBar has no effect unless it is called
		// before super.onCreate.
		if (isSteepStatusBar) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** 初始化控件，子类在setContentView之后调用 */
	protected void initView() {
	}

	/** 沉浸式状态栏，在super.onCreate之前调用 */
	protected void setSteepStatusBar(boolean isSteepStatusBar) {
		this.isSteepStatusBar = isSteepStatusBar;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	protected void mToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showPD() {
		// The dialog is created on the first showPD and reused afterwards.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	protected void dismissPD() {
		// Does nothing before the first showPD or when the dialog is already hidden, so it can be
		// called on every path.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
