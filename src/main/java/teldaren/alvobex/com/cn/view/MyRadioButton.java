/*
 * A RadioButton with no added behaviour, built only through the constructor that takes XML
 * attributes.
 */
package teldaren.alvobex.com.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The app's radio button.
 */
public class MyRadioButton extends RadioButton {
	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
