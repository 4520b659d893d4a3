/*
 * Shows a bitmap through an image matrix that one finger pans and two fingers pinch-zoom. Each
 * move event rebuilds mMatrix from the mSavedMatrix snapshot taken when the gesture or pinch
 * began, and each touch event then passes it through matrixTurning: panning stops at the image
 * edges, a scale above 20 reverts to the snapshot, an image smaller than the view is refit along
 * its longer side, and a short side is centered. init fits the image on first layout or when a
 * bitmap is set, while the four-argument setImageBitmap instead carries over a previous matrix
 * rescaled for the new image's size.
 */
package teldaren.alvobex.com.cn.view.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import teldaren.alvobex.com.cn.amore.Activity_SkinDetailResult;

public class PinchZoomImageView extends ImageView {

	/**
	 * Matrix the view draws with; touch handling edits this object in place.
	 */
	private Matrix mMatrix = new Matrix();  
	/**
	 * Snapshot taken on ACTION_DOWN and ACTION_POINTER_DOWN. Each move restarts from it, so
	 * offsets measured from the gesture start don't pile up, and matrixTurning reverts to it when
	 * zoom passes 20.
	 */
	private Matrix mSavedMatrix = new Matrix();  
	/**
	 * After each touch event this refers to the same object as mMatrix, so later gestures change
	 * what callers read from it.
	 */
	public Matrix mShare = new Matrix();
	// We can be in one of these 3 states  屏幕状态 无 拖动 放大缩小
	public static final int NONE = 0; 
	public static final int DRAG = 1;  
	public static final int ZOOM = 2;  
	// px	w h 
	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;
	private int mMode = NONE;  
	
	// Remember some things for zooming  
	private PointF mStart = new PointF();  //触点
	private PointF mMid = new PointF();  // 两点中间点
	/**
	 * Finger distance when the second finger lands; the pinch scale is the current distance over
	 * this.
	 */
	private float mOldDist = 1f;  //两点间距
	private float mDefaultScale;  //图像最佳缩放比

	/**
	 * Current bitmap size and the previous page's size; setImageEqual scales by their ratio.
	 */
	private int mCurWidth;
	private int mCurHeight;
	private int mPrevWidth;
	private int mPrevHeight;
	private static final int FIRST = -1;
	
	/**
	 * Lets onLayout run init only once, so later layouts don't reset the user's zoom.
	 */
	private boolean mIsInit = false;//   是否完成初始化

	// 视图的宽和高
	private int viewWidth,viewHeight;

	private Context mContext;
	public PinchZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext =  context;
		// Needed for setImageMatrix to affect drawing, since ImageView applies the image matrix
		// only with ScaleType.MATRIX.
		setScaleType(ScaleType.MATRIX);  
	}  
	public PinchZoomImageView(Context context, AttributeSet attrs) {  
		this(context, attrs, 0);  
		
		mContext =  context;
	} 
	public PinchZoomImageView(Context context) {  
		this(context, null);  
		
		mContext =  context;
	} 

	/**视图初始化*/
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// init needs the view's width and height, which are known only once layout has run.
		if(!mIsInit){
			init();
			mIsInit = true;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// mIsInit stays false, so if this runs before layout, with a zero view size, the next
		// onLayout fits the image again.
		mIsInit = false;  
		init();
	}
	
	/**
	 * 加载图像
	 * @param bm         图像
	 * @param prevMatrix 前一页的矩阵, 为null时重新初始化
	 * @param prevW	前一页的宽, -1 时使用当前图像的尺寸
	 * @param prevH 前一页的高, -1 时使用当前图像的尺寸
	 */
	public void setImageBitmap(Bitmap bm,Matrix prevMatrix,int prevW,int prevH) {
		super.setImageBitmap(bm);
		
		// bm must not be null, since its size is read. With -1 for either size the previous size
		// equals the current one, so setImageEqual leaves the scale unchanged.
		if(prevW == -1 || prevH == -1 )
		{
			mCurWidth = bm.getWidth();
			mCurHeight = bm.getHeight();
			mPrevWidth = mCurWidth;
			mPrevHeight = mCurHeight;
		}
		else
		{
			mPrevWidth = prevW;
			mPrevHeight = prevH;
			mCurWidth = bm.getWidth();
			mCurHeight = bm.getHeight();
		}
		if(prevMatrix==null)
		{
			mIsInit = false;  
			init();
		}
		else
		{
			// Marking init done keeps onLayout from refitting over the carried matrix. The
			// caller's Matrix object becomes mMatrix itself and is edited by later gestures.
			mIsInit = true;  
			mMatrix = prevMatrix;
			setImageEqual();
			setImageMatrix(mMatrix);
		}
	}

	/**初始化矩阵*/
	protected void init() {
		matrixTurning(mMatrix ,this);
		setImagePit();
		// Set the start image 开始画
		setImageMatrix(mMatrix);
	}

	/**
	 * 将前一页图片的缩放比换算成当前图片的比例
	 */
	private void setImageEqual()
	{
		// Keeps the carried image's on-screen size. Example: previous 2000x1500, current 1000x750;
		// width is the longer side, so a scale of 0.5 becomes 0.5 * 2 = 1.0 on both axes.
		// Translation is kept, and a square image uses the width.
		int setIdx;
		
		float[] values = new float[9];
		mMatrix.getValues(values);
		
		float widthRatio = (float)mPrevWidth / (float)mCurWidth;
		float heightRatio = (float)mPrevHeight / (float)mCurHeight;
		
		//以当前图片较长的边为基准
		setIdx = ((mCurWidth < mCurHeight) ? HEIGHT : WIDTH);  

		if (setIdx == WIDTH)
		{
			
			values[Matrix.MSCALE_X] *= widthRatio;
			values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];  
		}
		else if(setIdx == HEIGHT)
		{
			
			values[Matrix.MSCALE_Y] *= heightRatio;
			values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];  
		}
		
		mMatrix.setValues(values);
	}
		
	/**初始匹配框架设置图片中点*/
	private void setImagePit()
	{
		// Resets translation, shrinks an image larger than the view to fit, then centers it.
		// Example: view 1080x1920, image 3000x2000: width is longer, scale 0.36 gives 1080x720,
		// and Y translation becomes 960 - 360 = 600. An image that already fits keeps its current
		// scale.
		int setIdx;
		float[] value = new float[9];
		mMatrix.getValues(value);
		
		// 拿到外框的宽和高  View的宽、高
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		Drawable d = getDrawable();
		if (d != null) {

			int intrinsicWidth =d.getIntrinsicWidth();		//图片原始尺寸
			int intrinsicHeight =d.getIntrinsicHeight();
			
			int scaleWidth;
			int scaleHeight;
			
			scaleWidth = (int) (intrinsicWidth * value[Matrix.MSCALE_X]);	//图片缩放后的尺寸
			scaleHeight = (int) (intrinsicHeight * value[Matrix.MSCALE_Y]);
			value[Matrix.MTRANS_X] = 0;		//移动部分重置
			value[Matrix.MTRANS_Y] = 0;		
			
			if(intrinsicWidth>viewWidth || intrinsicHeight>viewHeight)		//视图小于原图
			{
				//系数
				setIdx = ((intrinsicWidth < intrinsicHeight) ? HEIGHT : WIDTH);//初始显示部分与实际图片
				
				if (setIdx == WIDTH)											//宽图					双端被裁切
				{
					value[Matrix.MSCALE_X] =  value[Matrix.MSCALE_Y] = viewWidth / (float) intrinsicWidth;//按组件宽度缩放
				}
				if(setIdx == HEIGHT)											//长图				顶(底)部被裁切
				{
					value[Matrix.MSCALE_X] =  value[Matrix.MSCALE_Y] = viewHeight / (float) intrinsicHeight;//按组件高度缩放
				}

				scaleWidth = (int) (intrinsicWidth * value[Matrix.MSCALE_X]);	//比例做出对应处理
				scaleHeight = (int) (intrinsicHeight * value[Matrix.MSCALE_Y]);

				// These checks catch a fit along the longer side that still overflows the other:
				// view 1080x1920 and image 1500x1600 fit height at 1.2, giving 1800 wide, so the
				// scale drops to 0.72.
				if(scaleWidth>viewWidth)
				{
					value[Matrix.MSCALE_X] =  value[Matrix.MSCALE_Y] = viewWidth / (float) intrinsicWidth;	//左右边界符合
				}
				if(scaleHeight>viewHeight)
				{
					value[Matrix.MSCALE_X] =  value[Matrix.MSCALE_Y] = viewHeight / (float) intrinsicHeight;//上下边界符合
				}
			}
			
			scaleWidth = (int) (intrinsicWidth * value[Matrix.MSCALE_X]);
			scaleHeight = (int) (intrinsicHeight * value[Matrix.MSCALE_Y]);
			if(scaleWidth<viewWidth)														//边界未满问题处理
			{
				value[Matrix.MTRANS_X] = viewWidth / 2f - scaleWidth / 2f;					//拿到左上角X  开始画  左边留白
			}
			if(scaleHeight<viewHeight)								//计算最终位置
			{
				value[Matrix.MTRANS_Y] = viewHeight / 2f - scaleHeight / 2f;
			}
			
			mMatrix.setValues(value);
			setImageMatrix(mMatrix);
		}
		
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {
		
		// Masking removes the pointer index, so a second finger's down or up matches the POINTER
		// cases whatever its index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {   //手势类型判断			
		//初次按下                                                            第一个触点挨着屏幕
		case MotionEvent.ACTION_DOWN: 
			mSavedMatrix.set(mMatrix);  						// 备份matrix  
			mStart.set(event.getX(), event.getY());
			mMode = DRAG; 
			break;  
		// --两个手指放上去-- 
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event); 							// 两个触点间距  
			// Zoom starts only at a positive distance, since later moves divide by mOldDist.
			if (mOldDist > 0f) {  
				mSavedMatrix.set(mMatrix);  					//备份最后移动点和偏移量
				mStart.set(event.getX(), event.getY());			// 	起始点  
				midPoint(mMid, event); 							// 拿到两个点中间触点  
				mMode = ZOOM;  
			}  
			break;
		// Lifting any finger ends the gesture; moves are ignored until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			break;
		//不是第一次接触
		case MotionEvent.ACTION_MOVE: 
			
			if (mMode == ZOOM) {  
				float newDist = spacing(event);  
				if (newDist > 0.0f) {  
					mMatrix.set(mSavedMatrix);  
					float scale = newDist / mOldDist;  //触点缩放比 
					
					// The first finger's movement is divided by scale because the following
					// postScale multiplies the translation back: at scale 2 a 40-pixel move is
					// posted as 20 and ends as 40, combined with zoom about the midpoint.
					float xTranslation = (event.getX() - mStart.x) / scale;  			//左上角
					float yTranslation = (event.getY() - mStart.y) / scale;
					
					mMatrix.postTranslate(xTranslation, yTranslation);
					
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);  //以两点中点为基础  缩放系数  最终矩阵
				}  
			}  
			// 是 平移  平移  
			else if (mMode == DRAG){  
				// Applies the total offset since touch-down to the snapshot.
				mMatrix.set(mSavedMatrix);  
				mMatrix.postTranslate(event.getX() - mStart.x,		//motion内事件 - 手指按屏幕事件 
						event.getY() - mStart.y);  				//后矩阵 = 前矩阵+(操作--起始)的差
			}  
			break;
		}  
		float[] values = new float[9];
		mMatrix.getValues(values);
		
		//计算默认缩放比
		if(mContext !=null && mContext instanceof Activity_SkinDetailResult)
		{
			// Only inside Activity_SkinDetailResult: mDefaultScale becomes the view-to-bitmap
			// ratio along the bitmap's longer side, using the view size cached by setImagePit.
			int setIdx = ((mCurWidth < mCurHeight) ? HEIGHT : WIDTH);  
			
			if (setIdx == WIDTH)
			{
				// 当前宽(viewWidth)/预览宽(mCurWidth)
				mDefaultScale = ((float)viewWidth)  / (float)mCurWidth;			
			}
			if(setIdx == HEIGHT)
			{
				mDefaultScale = ((float)viewHeight)  / (float)mCurHeight;
			}
		}
		
		// 调整并设置矩阵
		matrixTurning(mMatrix, this);  
		// The matrix shown here has just passed matrixTurning, on down and up events as well as
		// moves.
		setImageMatrix(mMatrix);  
		//保存当前矩阵供外部使用
		mShare = mMatrix;
		// Consuming each event keeps the rest of the gesture's events coming to this view.
		return true;   
	}

	// Determine the spacing between two points 计算两点之间的距离
	//多于1个触点时返回前两个触点之间的距离,否则返回0
	private float spacing(MotionEvent event) {
		float x;
		float y;
		
		if (event.getPointerCount() > 1) {
			// 通过getX(int pointer)和getY(int pointer)来获取触点的X和Y坐标
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
			return (float)Math.sqrt(x * x + y * y);
		}
		return 	0f;
	}
	// Calculate the mid point of the first two fingers 计算两点的中点
	private void midPoint(PointF point, MotionEvent event) {
		// Needs two pointers; it is called only after spacing found more than one.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * 缩放操作如边界和尺寸赋值调整
	 * @param mInV    要调整的矩阵
	 * @param iv      显示图像的视图
	 */  
	private void matrixTurning(Matrix mInV, ImageView iv) {

		// Clamps in a fixed order: pan limits, the 20x zoom limit, a refit when both sides are
		// smaller than the view, then centering of a short side; later steps override earlier
		// ones.
		float[] value = new float[9];  
		mInV.getValues(value);  
		
		// 读取备份矩阵
		float[] temp = new float[9];
		mSavedMatrix.getValues(temp);
		
		// 视图的宽度和高度  
		int width = iv.getWidth(); 
		int height = iv.getHeight();

		Drawable d = iv.getDrawable();
		if (d != null) {
			
			int intrinsicWidth =d.getIntrinsicWidth();		//图片原始尺寸
			int intrinsicHeight =d.getIntrinsicHeight();
			
			int scaleWidth;
			int scaleHeight;
			
			// scaleWidth and scaleHeight are the displayed image size. The checks below keep
			// translation between view size minus displayed size and 0: a 2160-wide image in a
			// 1080-wide view can pan X only from -1080 to 0.
			scaleWidth = (int) (intrinsicWidth * value[Matrix.MSCALE_X]);	//对应区域  缩放比
			scaleHeight = (int) (intrinsicHeight * value[Matrix.MSCALE_Y]);
			/** 
			 * 缩放后移动偏差
			 *  缩放后正常的宽，宽-缩放后宽=负,包括相等取负值宽等于可操作区
			 *  缩放后的宽与实际宽的差值设为移动量		for-value[Matrix.MTRANS_X]
			 */  
/////////////////////////////////////////////////////////////////////////////////////////////
			if (value[Matrix.MTRANS_X] < width -  scaleWidth)				//移动量属于  最左边快要出边界值 < 组件-缩放后宽值
				value[Matrix.MTRANS_X] = width - scaleWidth;  
			if (value[Matrix.MTRANS_Y] < height -  scaleHeight)				//Y轴同样处理
				value[Matrix.MTRANS_Y] = height - scaleHeight;
/////////////////////////////////////////////////////////////////////////////////////////////			
			
			/** 
			 * 左右(上下)留白处理
			 *  缩放后的宽小于实际宽,将边界置为 0  
			 *  初始移动变量默认0 , 可能小于0 
			 *  */ 
			if (value[Matrix.MTRANS_X] > 0)								//移动量属于 边界初始值  > 0
				value[Matrix.MTRANS_X] = 0; 
			if (value[Matrix.MTRANS_Y] > 0)
				value[Matrix.MTRANS_Y] = 0;
		
			/**
			 * 放大缩小处理
			 */
			if (value[Matrix.MSCALE_X] > 20 || value[Matrix.MSCALE_Y] > 20) {		//大于20倍
				// Past 20x the whole scale and translation revert to the snapshot, so an
				// over-pinch snaps back to where the pinch began rather than stopping at 20.
				value[Matrix.MSCALE_X] = temp[Matrix.MSCALE_X];
				value[Matrix.MSCALE_Y] = temp[Matrix.MSCALE_Y];
				value[Matrix.MTRANS_X] = temp[Matrix.MTRANS_X];
				value[Matrix.MTRANS_Y] = temp[Matrix.MTRANS_Y];
			}

			
			/** 
			 * 尺寸置最小
			 * 
			 * 要是缩放后的宽和高都小于视图,按较长的边缩放
			 * 铺满至对应边
			 * */  
			if (scaleWidth <  width && scaleHeight < height) {
				// Zoomed out so both sides are smaller than the view: refit along the longer side,
				// then shrink again if the other side overflows, as in setImagePit.
				int setIdx = ((intrinsicWidth < intrinsicHeight) ? HEIGHT : WIDTH);  
				if (setIdx == WIDTH) {
					value[Matrix.MSCALE_X] =  value[Matrix.MSCALE_Y] = width / (float) intrinsicWidth;									//缩放最合适
				}
				if(setIdx == HEIGHT){
					value[Matrix.MSCALE_X] =  value[Matrix.MSCALE_Y] = height / (float) intrinsicHeight;
				}
				//确保缩放后不超出边界
				scaleWidth = (int) (intrinsicWidth * value[Matrix.MSCALE_X]);							//映像实际尺寸
				scaleHeight = (int) (intrinsicHeight * value[Matrix.MSCALE_Y]);
		        
				if(scaleWidth > width) {
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = width / (float) intrinsicWidth;	//左右边界符合
				}
				if(scaleHeight > height){
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = height / (float) intrinsicHeight;	//上下边界符合
				}
			}
			/**边界留白处理方式得到		
			 * 1.位移量小  未到边界
			 * 2.缩放后图片尺寸上下左右不符合
			 *  */  
			scaleWidth = (int) (intrinsicWidth * value[Matrix.MSCALE_X]);
			scaleHeight = (int) (intrinsicHeight * value[Matrix.MSCALE_Y]);

			if (scaleWidth < width)									//小于视图时居中
				value[Matrix.MTRANS_X] = width / 2f - scaleWidth / 2f;//左上角X
			if(scaleHeight < height){
				value[Matrix.MTRANS_Y] = height / 2f - scaleHeight / 2f;
			}

			mInV.setValues(value);  
		}
	}
}
