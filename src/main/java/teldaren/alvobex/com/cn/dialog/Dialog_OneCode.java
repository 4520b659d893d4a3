/*
 * Shows the logged-in member's customer number, both as text and as a Code 128 barcode, in a
 * full-screen dialog that the ll_close view dismisses. onCreate reads the number from
 * AppStatus.user, so a user must be set before the dialog is shown. barcode turns ZXing's bit
 * matrix into a black-and-white bitmap for the image view.
 */
package teldaren.alvobex.com.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.utils.AppStatus;

/**
 * 会员条形码: the member's number as a Code 128 barcode to show at the till.
 */
public class Dialog_OneCode extends Dialog {

	public Dialog_OneCode(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_onecode);
		// Makes the dialog window fill the screen in both directions, so there is room for a
		// barcode sized from AppStatus.w.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		String code = AppStatus.user.getCstmNo();
		((TextView) findViewById(R.id.tv_content)).setText(code);
		// The barcode is asked for at 80% of AppStatus.w wide and a quarter of it tall; for
		// example, w = 1080 gives 864 × 270. If encoding throws, the image view stays empty and
		// only the number text shows.
		try {
			((ImageView) findViewById(R.id.iv_onecode)).setImageBitmap(barcode(code, AppStatus.w * 8 / 10, AppStatus.w / 4));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static Bitmap barcode(String code, int width, int height) throws WriterException {
		BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width, height);
		// The bitmap takes the matrix's own width and height, not the requested ones, so the pixel
		// array is sized from the matrix.
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				// Pixels are row-major, with index y * width + x; a set bit becomes a black pixel
				// and a clear bit a white one.
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
	}
}
