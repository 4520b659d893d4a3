/*
 * Loading dialog that can be built only through createDialog, which applies the
 * CustomProgressDialog style, the myprogressdialog layout and centred gravity. Each time the
 * dialog starts, onStart runs the progress_round animation on loadingImageView again.
 */
package teldaren.alvobex.com.cn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import teldaren.alvobex.com.cn.amore.R;

/**
 * The app's loading spinner.
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}
}
