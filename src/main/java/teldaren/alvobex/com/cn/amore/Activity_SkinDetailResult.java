/*
 * Shows the three skin-analysis result images (melanin, erythema, pores) in a pager with one
 * DetailResultFragment per tab, and can swap the current page to the source photo. onCreate reads
 * the image folder and flags from the intent, builds an adapter that hands each fragment its page
 * index, and selects the starting page. Decoded bitmaps live in the activity's mImgs array, which
 * all fragments share, so each file is decoded at most once while the activity lives. The source
 * photo, index 3, is decoded together with whichever page is first shown. The check box sets
 * mSrcOn, copies the current image matrix into the view's mShare, calls show() on the page, and
 * disables the pager while it is checked.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.view.skin.PinchZoomImageView;
import teldaren.alvobex.com.cn.view.skin.ResultViewPager;

/**
 * 皮肤详情: 色斑、红血丝、毛孔三页结果图, 可缩放; 勾选原图时当前页换成原图(保持缩放), 此时不能翻页.
 */
@NBSInstrumented
public class Activity_SkinDetailResult extends BaseActivity implements View.OnClickListener {

	/** 页面顺序的图片文件, 下标3为原图 */
	static final String[] FILES = { "/melanin_overlay.jpg", "/erythema_overlay.jpg", "/pore_overlay.jpg", "/src.jpg" };

	ResultViewPager mViewPager;
	/**
	 * Set from the check box in onClick; true while the source photo has been chosen.
	 */
	boolean mSrcOn = false;
	/**
	 * The page last chosen, either through checkView or by the check box.
	 */
	int mChangePage = 0;
	/**
	 * One slot per FILES entry, filled by decodeBitmap; a slot stays null until its file is
	 * decoded, and also when the file cannot be read.
	 */
	Bitmap[] mImgs = new Bitmap[FILES.length];
	boolean photoExist;
	/**
	 * Folder prefix for the images; each FILES name starts with "/", so a full path is src_path +
	 * name.
	 */
	String src_path;
	private TextView[] mTabs;
	private CheckBox detail_check;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_detail);
		src_path = getIntent().getStringExtra("pic_path");
		photoExist = getIntent().getBooleanExtra("photo_exist", false);
		initView();
		// FragmentPagerAdapter calls getItem only when it holds no fragment for a position, and
		// tags each fragment "android:switcher:<pager id>:<position>"; onClick finds the current
		// page by that tag.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				DetailResultFragment f = new DetailResultFragment();
				Bundle b = new Bundle();
				b.putInt("page", position);
				f.setArguments(b);
				return f;
			}

			@Override
			public int getCount() {
				// The count follows the three tab views, so the source photo at index 3 never gets
				// a page of its own.
				return mTabs.length;
			}
		});
		mViewPager.addOnPageChangeListener(new ResultPageChangeListener(this));
		// number -1: 从第一页开始
		int number = getIntent().getIntExtra("number", -1);
		// A missing extra gives -1 and opens page 0; for example, number 2 opens the pore page.
		mViewPager.setCurrentItem(number < 0 ? 0 : number);
		// Marks the starting tab directly instead of relying on the page-change listener.
		checkView(mViewPager.getCurrentItem());
		if (!photoExist) {
			mToast("图片不存在");
		}
	}

	@Override
	protected void initView() {
		iv_back = findView(R.id.iv_back);
		mViewPager = findView(R.id.ViewPager);
		detail_check = findView(R.id.detail_check);
		mTabs = new TextView[] { findView(R.id.tv_0), findView(R.id.tv_1), findView(R.id.tv_2) };
		iv_back.setOnClickListener(this);
		detail_check.setOnClickListener(this);
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
	}

	/** 选中页的标签 */
	void checkView(int page) {
		mChangePage = page;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == page);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.detail_check:
				// 原图与结果图切换: 当前页沿用缩放矩阵重新显示, 显示原图期间停止翻页
				DetailResultFragment f = (DetailResultFragment) getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.ViewPager + ":" + mViewPager.getCurrentItem());
				// With no created page view or no decoded source photo there is nothing to swap
				// to, so the box is unchecked again.
				if (f == null || f.fResultImageView == null || mImgs[3] == null) {
					detail_check.setChecked(false);
					mToast("图片不存在");
					break;
				}
				mSrcOn = detail_check.isChecked();
				mChangePage = mViewPager.getCurrentItem();
				// While the source photo shows, the pager is disabled, and the default branch also
				// ignores tab taps.
				mViewPager.setEnabled(!mSrcOn);
				// 未触摸过时mShare还不是当前矩阵
				f.fResultImageView.mShare = new Matrix(f.fResultImageView.getImageMatrix());
				f.show();
				break;
			default:
				for (int i = 0; i < mTabs.length; i++) {
					if (v == mTabs[i] && mViewPager.getEnabled()) {
						mViewPager.setCurrentItem(i);
					}
				}
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 一页结果图; 图片在视图有了宽高之后由FragmentGlobalLayoutListener解码并显示.
	 */
	public static class DetailResultFragment extends Fragment {
		PinchZoomImageView fResultImageView;
		/** 1 待解码, 0 成功, -1 失败 */
		int fIsDecodeComplete = 1;
		int fPageNumber;
		Matrix fMatrix;
		int fPrevWidth = -1;
		int fPrevHeight = -1;
		Activity_SkinDetailResult activity;

		@Override
		public void onAttach(Activity a) {
			super.onAttach(a);
			activity = (Activity_SkinDetailResult) a;
			fPageNumber = getArguments().getInt("page");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_detail_fragment, container, false);
			fResultImageView = v.findViewById(R.id.resultImageView);
			show();
			return v;
		}

		/** 下一次布局后(重新)显示本页图片 */
		void show() {
			// A new listener is added on every call, and requestLayout forces a layout pass so
			// that the listener runs even when the view's size has not changed.
			fResultImageView.getViewTreeObserver().addOnGlobalLayoutListener(new FragmentGlobalLayoutListener(this));
			fResultImageView.requestLayout();
		}

		/** 按视图大小解码本页图片, 原图也一并解码; 本页图片存在时返回true */
		boolean decodeBitmap(int w, int h, int page) {
			// Decodes the page's image and the source photo; slots that are already filled are
			// kept, so a repeated call does no work.
			for (int i : new int[] { page, 3 }) {
				if (activity.mImgs[i] == null) {
					activity.mImgs[i] = decode(activity.src_path + FILES[i], w, h);
				}
			}
			// The result depends only on the page's image; a missing source photo leaves mImgs[3]
			// null, which onClick checks.
			return activity.mImgs[page] != null;
		}

		private static Bitmap decode(String path, int w, int h) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			// The bounds-only pass reads the size without loading pixels; a size of zero or less
			// means the file could not be read.
			if (o.outWidth <= 0 || o.outHeight <= 0) {
				return null;
			}
			o.inSampleSize = 1;
			// The sample size doubles only while both halved dimensions still reach the view size.
			// For example, a 4000x3000 image in a 1000x700 view gives 2, then 4 (1000x750); 8
			// would give 500 wide, so it stops at 4. If w or h is 0, the loop is skipped and the
			// image is decoded at full size.
			while (w > 0 && h > 0 && o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) {
				o.inSampleSize *= 2;
			}
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, o);
		}
	}
}
