/*
 * A one-shot layout listener for a detail-result page: once the result image view has been laid
 * out, it decodes the page's bitmap if that is still pending, then puts either the source image or
 * the page's own result image into the view. It reads and writes the fragment's fields and the
 * owning activity's image array, shared matrix and paging state. It unregisters itself at the end,
 * so it runs once per registration unless it returns early.
 */
package teldaren.alvobex.com.cn.amore;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;

class FragmentGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{	
	final Activity_SkinDetailResult.DetailResultFragment fragment;
	
	FragmentGlobalLayoutListener(Activity_SkinDetailResult.DetailResultFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@SuppressLint("NewApi") 
	@Override
	public void onGlobalLayout() 
	{
		// A view's size is only known after layout, which is why decoding waits for this callback.
		int w=fragment.fResultImageView.getWidth();
		int h=fragment.fResultImageView.getHeight();
		
		// 1 = decode pending; becomes 0 on success, -1 on failure
		if(fragment.fIsDecodeComplete == 1 )
		{
			boolean isEnable = fragment.decodeBitmap(w, h, fragment.fPageNumber);			
			// A successful decode stores 0 and a failed one -1, so a later pass never decodes
			// again either way.
			fragment.fIsDecodeComplete = (isEnable) ? 0 : -1;
		}
		// index 3 holds the source image
		if (fragment.activity.mSrcOn) 
		{
			// The shared matrix is reused only while paging is disabled and this page is the one
			// being changed; otherwise the image is shown without one.
			if(!fragment.activity.mViewPager.getEnabled() && fragment.fPageNumber == fragment.activity.mChangePage)
				fragment.fMatrix = fragment.fResultImageView.mShare;
			else fragment.fMatrix = null;
			
			// The previous width and height are passed before being updated, so the view gets the
			// old size together with the new bitmap.
			fragment.fResultImageView.setImageBitmap(fragment.activity.mImgs[3], fragment.fMatrix, fragment.fPrevWidth, fragment.fPrevHeight);		
			fragment.fPrevWidth = fragment.activity.mImgs[3].getWidth();
			fragment.fPrevHeight = fragment.activity.mImgs[3].getHeight();
		}		
		else 
		{
			if(!fragment.activity.mViewPager.getEnabled() && fragment.fPageNumber == fragment.activity.mChangePage)
				fragment.fMatrix = fragment.fResultImageView.mShare;
			else fragment.fMatrix = null;
			if(fragment.activity.mImgs[fragment.fPageNumber]==null)
			{
				// Returning here skips the listener removal at the end, so the callback fires
				// again on the next layout pass.
				if(!fragment.activity.photoExist) return;				
				fragment.fPrevWidth = fragment.activity.mImgs[3].getWidth();
				fragment.fPrevHeight = fragment.activity.mImgs[3].getHeight();
				fragment.fResultImageView.setVisibility(View.GONE);
			}
			else
			{			
				// Pages 0 to 2 show the image at the same index; any other page number leaves the
				// view as it is.
				switch(fragment.fPageNumber)
				{
					case 0:	
						fragment.fResultImageView.setImageBitmap(fragment.activity.mImgs[0], fragment.fMatrix, fragment.fPrevWidth, fragment.fPrevHeight);
						fragment.fPrevWidth = fragment.activity.mImgs[0].getWidth();
						fragment.fPrevHeight = fragment.activity.mImgs[0].getHeight();
						break;
					case 1:
						fragment.fResultImageView.setImageBitmap(fragment.activity.mImgs[1], fragment.fMatrix, fragment.fPrevWidth, fragment.fPrevHeight);
						fragment.fPrevWidth = fragment.activity.mImgs[1].getWidth();
						fragment.fPrevHeight = fragment.activity.mImgs[1].getHeight();
						break;
					case 2:
						fragment.fResultImageView.setImageBitmap(fragment.activity.mImgs[2], fragment.fMatrix, fragment.fPrevWidth, fragment.fPrevHeight);		
						fragment.fPrevWidth = fragment.activity.mImgs[2].getWidth();
						fragment.fPrevHeight = fragment.activity.mImgs[2].getHeight();
						break;	
				}
			}
		}
		
		fragment.fResultImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
