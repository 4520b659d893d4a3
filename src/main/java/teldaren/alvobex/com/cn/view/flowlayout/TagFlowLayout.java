package teldaren.alvobex.com.cn.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags that a tap chooses or lets go, at most maxSelectCount at once (-1: any number); with a
 * limit of one, a tap moves the choice.
 */
public class TagFlowLayout extends FlowLayout {
	private TagAdapter mTagAdapter;
	private int mSelectedMax = -1;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxSelectCount(int count) {
		mSelectedMax = count;
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		adapter.attach(this);
		changeAdapter();
	}

	@SuppressWarnings("unchecked")
	void changeAdapter() {
		// Every rebuild drops the taps made so far; the tags start again from the adapter's map.
		removeAllViews();
		for (int i = 0; i < mTagAdapter.getCount(); i++) {
			final View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
			tag.setSelected(mTagAdapter.isChecked(i));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(tag);
				}
			});
			addView(tag);
		}
	}

	private void toggle(View tag) {
		if (tag.isSelected()) {
			tag.setSelected(false);
			return;
		}
		// Counts the chosen tags; tag itself isn't chosen here, so this counts the others.
		int selected = 0;
		for (int i = 0; i < getChildCount(); i++) {
			selected += getChildAt(i).isSelected() ? 1 : 0;
		}
		// With a limit of one, the old choice is cleared, so the tap moves it instead of being
		// refused.
		if (mSelectedMax == 1) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(false);
			}
		} else if (mSelectedMax > 0 && selected >= mSelectedMax) {
			return;
		}
		tag.setSelected(true);
	}

	/** The codes of the chosen tags, in their order. */
	public List<String> getCheck() {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).isSelected()) {
				// Child i is adapter position i because changeAdapter adds one view per item in
				// order.
				codes.add(mTagAdapter.getCode(i));
			}
		}
		return codes;
	}
}
