package teldaren.alvobex.com.cn.view.flowlayout;

import android.view.View;

import teldaren.alvobex.com.cn.bean.Bean_UserTpye;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags of a TagFlowLayout, and the codes chosen before it shows them.
 */
public abstract class TagAdapter<T> {
	private final List<T> mTagDatas;
	private Map<String, Integer> mCheckedMap = new HashMap<String, Integer>();
	private TagFlowLayout mLayout;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	/** Chooses the tags whose codes are the keys of map. */
	public void setCheck(Map<String, Integer> map) {
		// Replaces the whole choice; only the keys count, the values are never read.
		mCheckedMap = map;
		// Before setAdapter the map is only stored, and the tags show it when setAdapter builds
		// them.
		if (mLayout != null) {
			mLayout.changeAdapter();
		}
	}

	void attach(TagFlowLayout layout) {
		mLayout = layout;
	}

	int getCount() {
		return mTagDatas.size();
	}

	T getItem(int position) {
		return mTagDatas.get(position);
	}

	/** The code a tag stands for. */
	String getCode(int position) {
		T t = mTagDatas.get(position);
		// Items other than Bean_UserTpye give their string form, so a null item gives "null".
		return t instanceof Bean_UserTpye ? ((Bean_UserTpye) t).getCd() : String.valueOf(t);
	}

	boolean isChecked(int position) {
		return mCheckedMap.containsKey(getCode(position));
	}
}
