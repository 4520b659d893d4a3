/*
 * Shows the captured face image with its detected landmark points, lets the user adjust them by
 * face region, and, once the adjusted points pass a collision check, writes them back to the
 * engine and opens the survey screen. onCreate reads the engine's point count and points, splits
 * them into x and y arrays, loads the original image on a worker thread and hands image and points
 * to the landmark view on the UI thread. The region buttons all go through setSelect, which keeps
 * one of four selection states and swaps the model thumbnail to match. Clicks and key presses are
 * ignored while the landmark view is animating, and mProcessActive keeps the analysis from being
 * started twice.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.obrovio.skincondition.QSCEngine;
import com.obrovio.util.AdjustLandmarksUtils;
import com.obrovio.util.JsonUtil;

import teldaren.alvobex.com.cn.MyApplication;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dialog.Dialog_Tip2;
import teldaren.alvobex.com.cn.view.skin.AdjustLandmarksView;

@NBSInstrumented
public class Activity_Skin_Adjust extends BaseActivity implements View.OnClickListener
{	
	/**
	 * Holds this activity so the inner confirmation dialog can be built from it.
	 */
	private Activity_Skin_Adjust context;
	private LinearLayout mDetailButtonLayout;	
	private AdjustLandmarksView mAdjustLandmarksView;
	private ImageView iv_back;
	/**
	 * Always true here, so onCreate always shows the detail button layout.
	 */
	private boolean longPressButton = true;		
	private TextView mButtonStartSkinCondtion;
	private TextView mButtonRecaptureSkinCondition;
	private ImageView mBtnALL;
	private ImageView mBtnMouth;
	private ImageView mBtnEye;
	private ImageView mBtnNose;
	private ImageView mBtnReset;
	private ImageView mModel;
	/**
	 * Landmark count from the engine; every point array is sized from it, and the view's arrays
	 * must match it before the points are submitted.
	 */
	int num;
	/**
	 * Set true only after a successful submit; reset to false in onCreate and onResume.
	 */
	private boolean mProcessActive;
	private QSCEngine mQSCEngine;
	/**
	 * One slot per AdjustLandmarksUtils result code; the message for a failed check is looked up
	 * by that code.
	 */
	private String[] mInformation = new String[13];
	
	private static final int NOSE = 0;
	private static final int MOUTH = 1;
	private static final int EYE = 2;
	private static final int NONE = 3;
	/**
	 * Sized NONE + 1 = 4 so each of the four selection constants indexes its own thumbnail.
	 */
	private Drawable mDrawble[] = new Drawable[NONE + 1];
	private int mSelectButton;
	
	/**
	 * Created on the UI thread so the image-loading thread can post its error toast through it.
	 */
	private Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mHandler = new Handler();
		
		mQSCEngine = QSCEngine.getInstance(Activity_Skin_Adjust.this);
		
		int ptsCount = num = mQSCEngine.getFacePtsCount();
		
		context = this;		
		final float[] pts_ = new float[ptsCount * 2];
		final float[] x = new float[ptsCount];
		final float[] y = new float[ptsCount];

		// face points are stored interleaved as x0, y0, x1, y1, ...
		mQSCEngine.getFacePts(pts_);
		// With ptsCount 3, the loop reads pts_[0], [2], [4] into x and pts_[1], [3], [5] into y.
		for(int i = 0; i < ptsCount; i++)
		{
			x[i] = pts_[(i * 2)];
			y[i] = pts_[(i * 2) + 1];
		}
				
		// The layout must be set before any findViewById call below, or those lookups have no
		// views to find.
		setContentView(R.layout.activity_skin_adjust);	
		MyApplication.getInstance().addActivity(this);
		mButtonStartSkinCondtion=findViewById(R.id.tv_startask);
		mButtonRecaptureSkinCondition=findViewById(R.id.tv_recapture_adjust);
		mDetailButtonLayout = findViewById(R.id.linearDetail);
		mBtnALL = findViewById(R.id.iv_all);
		mBtnEye = findViewById(R.id.iv_eye);
		mBtnMouth = findViewById(R.id.iv_mouth);
		mBtnNose = findViewById(R.id.iv_nose);
		mBtnReset = findViewById(R.id.iv_reset);
		mModel = findViewById(R.id.modelView);
		
		mButtonStartSkinCondtion.setOnClickListener(this);
		mBtnALL.setOnClickListener(this);
		mBtnEye.setOnClickListener(this);
		mBtnMouth.setOnClickListener(this);
		mBtnNose.setOnClickListener(this);
		mBtnReset.setOnClickListener(this);
		mButtonRecaptureSkinCondition.setOnClickListener(this);
		
		mAdjustLandmarksView=findViewById(R.id.adjustLandmarkView);	
		mAdjustLandmarksView.setClickable(true);
		iv_back=findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		if(longPressButton)
		{
			mDetailButtonLayout.setVisibility(View.VISIBLE);
		}
		buttonEnable(true);

		// The original image is fetched off the UI thread; setParams touches the view, so the
		// success path hops back with runOnUiThread, while the failure path posts a toast and
		// closes the activity.
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				final Bitmap source = mQSCEngine.getOriginalImage();
				if(source == null)
				{
					if(mHandler != null)
					{
						mHandler.post(new Runnable() 
						{
							@Override
							public void run()
							{
								Toast.makeText(Activity_Skin_Adjust.this, getString(R.string.undefined_error), Toast.LENGTH_SHORT).show();
							}
						});
					}

					finish();
				}
				else
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							mAdjustLandmarksView.setParams(source, x, y, num);
						}
					});
				}
			}
		}).start();
		mProcessActive = false;

		ActionBar actionBar = this.getActionBar();
		if(actionBar != null)
		{
			actionBar.hide();
		}
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The CORRECT slot stays null because a passing check shows no message.
		mInformation[AdjustLandmarksUtils.CORRECT] = null;
		mInformation[AdjustLandmarksUtils.NOT_IN_FACE] = getString(R.string.not_in_face);
		mInformation[AdjustLandmarksUtils.OVERLAP] = getString(R.string.overlap);
		mInformation[AdjustLandmarksUtils.LIP_NOSE_POSTION] = getString(R.string.lip_nose_position);
		mInformation[AdjustLandmarksUtils.NOSE_EYE_POSTION] = getString(R.string.nose_eye_position);
		mInformation[AdjustLandmarksUtils.EYE_EYEBROW_POSITION] = getString(R.string.eye_eyebrow_position);
		mInformation[AdjustLandmarksUtils.EYE_POSITION] = getString(R.string.eye_position);
		mInformation[AdjustLandmarksUtils.NOSE_POSITION] = getString(R.string.nose_position);
		mInformation[AdjustLandmarksUtils.LIP_POSITION] = getString(R.string.lip_position);
		mInformation[AdjustLandmarksUtils.LIP_SHAPE] = getString(R.string.lip_shape);
		mInformation[AdjustLandmarksUtils.EYEBROW_SHAPE] = getString(R.string.eyebrow_shape);
		mInformation[AdjustLandmarksUtils.FACE_SHAPE] = getString(R.string.face_shape);
		mInformation[AdjustLandmarksUtils.EYE_FACE_SHAPE] = getString(R.string.eye_face);
		
		mDrawble[NONE] = ContextCompat.getDrawable(Activity_Skin_Adjust.this, R.drawable.skin_tune_thum);
		mDrawble[NOSE] = ContextCompat.getDrawable(Activity_Skin_Adjust.this, R.drawable.skin_tune_thum_nose);
		mDrawble[MOUTH] = ContextCompat.getDrawable(Activity_Skin_Adjust.this, R.drawable.skin_tune_thum_mouth);
		mDrawble[EYE] = ContextCompat.getDrawable(Activity_Skin_Adjust.this, R.drawable.skin_tune_thum_eye);
		
		// NONE selects the whole-face button at the start.
		mSelectButton = NONE;
		// With mSelectButton already NONE, setSelect skips its early-out and marks the whole-face
		// button selected.
		setSelect(mSelectButton);		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		mProcessActive = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
	}

	/**
	 * Enables or disables every control on the screen together; onCreate calls it with true.
	 */
	private void buttonEnable(boolean enable) 
	{
		mButtonStartSkinCondtion.setEnabled(enable);
		mButtonRecaptureSkinCondition.setEnabled(enable);
		mDetailButtonLayout.setEnabled(enable);
		mBtnMouth.setEnabled(enable);
		mBtnALL.setEnabled(enable);
		mBtnEye.setEnabled(enable);
		mBtnNose.setEnabled(enable);
		mModel.setEnabled(enable);
		mBtnReset.setEnabled(enable);
	    mAdjustLandmarksView.setEnabled(enable);
	}

	@Override
	public void onClick(View v) 
	{
		// Every return path below must call onClickEventExit to pair with this enter call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		
		if(mAdjustLandmarksView.isAnimActive())
		{
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		
		Intent inte_back;
		boolean isResetAll = false;		
		switch(v.getId())
		{
			case R.id.iv_back:
				inte_back=new Intent(Activity_Skin_Adjust.this, Activity_Skin1.class);
				startActivity(inte_back);
				finish();
				break;
			case R.id.iv_all:
				// The whole-face button resets the view whenever setSelect returns true, including
				// when it is already selected, because setSelect only refuses repeats of a region
				// button.
				isResetAll = setSelect(NONE);
				if(isResetAll) mAdjustLandmarksView.resetView();
				break;
			case R.id.iv_eye:
				// Tapping the region that is already selected makes setSelect return false, so the
				// view is not asked to select it again.
				if(setSelect(EYE)) mAdjustLandmarksView.selectedPoint(EYE);
				break;
			case R.id.iv_nose:
				if(setSelect(NOSE)) mAdjustLandmarksView.selectedPoint(NOSE);
				break;
			case R.id.iv_mouth:
				if(setSelect(MOUTH)) mAdjustLandmarksView.selectedPoint(MOUTH);
				break;
				
			case R.id.iv_reset:
				// Only opens a confirmation; the actual landmark reset runs in the dialog's
				// confirm listener.
				Dialog_Tip4 dialog = new Dialog_Tip4(context,"", "记号处于初期生成状态，进行消除吗？");
				dialog.show();
				break;
			case R.id.tv_recapture_adjust:
				Intent intent = new Intent(Activity_Skin_Adjust.this, Activity_Skin2.class);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_startask:
				if(!mProcessActive)
				{
					final float[] pts = new float[num * 2];
					float[] x = mAdjustLandmarksView.getXs();
					float[] y = mAdjustLandmarksView.getYs();

					// If the view's arrays do not hold exactly num points, the click returns
					// without submitting and without a message.
					if(x.length != num)
					{
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					else if(y.length != num)
					{
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					else
					{
						// Re-interleaves the view's arrays into x0, y0, x1, y1 order; for example
						// x[2] goes to pts[4] and y[2] to pts[5].
						for(int i = 0; i < num; i++)
						{
							pts[(i * 2)] = x[i];
							pts[(i * 2) + 1] = y[i];
						}
					}
								
					// The points and image are written to the engine before the collision check,
					// so the engine holds the adjusted points even when the check then fails.
					mQSCEngine.setFacePts(pts);
					mQSCEngine.writeOriginalImage();
					
					Intent i = new Intent(Activity_Skin_Adjust.this, Activity_Skin_Survey.class);
					// 0 means no collision; other values index mInformation
					int check = mAdjustLandmarksView.checkFaceCollisions();			
					switch(check)
					{
						// On a passing check, the adjusted points and the originally captured
						// points are both stored in the shared JsonUtil before the survey screen
						// opens.
						case AdjustLandmarksUtils.CORRECT:						
							JsonUtil ju = QSCEngine.getJsonUtil();
							float[] oriLandmarks = new float[num * 2];
							mQSCEngine.getFaceOriPts(oriLandmarks);
							ju.setLandmarkPtsAfterAdjust(pts);
							ju.setLandmarkPtsAfterCapture(oriLandmarks);
							startActivity(i);
							finish();
							mProcessActive = true;
							break;
	
						default:
							// Any other code shows the message stored under that code in
							// mInformation.
							Dialog_Tip2 mdialog = new Dialog_Tip2(Activity_Skin_Adjust.this, "皮肤诊断", mInformation[check]);
							mdialog.show();
							break;
					}
				}
				break;
		}
		
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Returns false only when a region button is selected and the same one is chosen again;
	 * otherwise it updates the four buttons' selected state, stores the choice, swaps the
	 * thumbnail and returns true. For example, EYE then EYE gives false, while EYE then NOSE gives
	 * true.
	 */
	public boolean setSelect(int button)
	{
		if(mSelectButton != NONE)
		{
			if(mSelectButton == button)
			{
				return false;
			}
		}
		
		mBtnALL.setSelected(button == NONE);
		mBtnEye.setSelected(button == EYE);
		mBtnNose.setSelected(button == NOSE);
		mBtnMouth.setSelected(button == MOUTH);
		mSelectButton = button;
		// button is used directly as an index, so it must be one of the four constants 0 to 3.
		mModel.setImageDrawable(mDrawble[button]);
		return true;
	}
	
	/**
	 * While the view animates, every key is swallowed; otherwise the view gets the key first and,
	 * if it handles it, the selection returns to the whole face. It returns true whatever the
	 * superclass returns.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(!mAdjustLandmarksView.isAnimActive())
		{
			if(mAdjustLandmarksView.onKeyDown(keyCode, event))
			{
				setSelect(NONE);
			}
			else
			{
				super.onKeyDown(keyCode, event);
			}
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		// Detaches the image from the landmark view before the activity is torn down.
		mAdjustLandmarksView.setImageDrawable(null);
		super.onDestroy();
	}

	/**
	 * Full-screen confirmation dialog for the reset button; as an inner class its confirm listener
	 * reaches the activity's reset button, landmark view and setSelect.
	 */
	class Dialog_Tip4 extends Dialog
	{  	
	  private Context context;
	  private String title;
	  private String content;

	  public Dialog_Tip4(Context context,String title,String content)
	   {
		  super(context,R.style.MyDialog); 
		  this.context = context;
		  this.title = title;
		  this.content = content;
	   }

	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_type3);	 
	    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	    TextView tv_content = findViewById(R.id.tv_content);
	    TextView tv_title = findViewById(R.id.tv_title);
	   
	    TextView tv_n = findViewById(R.id.tv_n);
	    TextView tv_e = findViewById(R.id.tv_e);
	    TextView tv_titleline = findViewById(R.id.tv_titleline);
	    ImageView iv_close = findViewById(R.id.iv_close);
	    
	    LinearLayout ll_close  = findViewById(R.id.ll_close);
	    // The close icon and title line are hidden, so the cancel text, the confirm text and the
	    // ll_close area are the ways left to close the dialog.
	    iv_close.setVisibility(View.GONE);
	    tv_titleline.setVisibility(View.GONE);
	    tv_n.setText("取消");
	    tv_e.setText("确认");
	    tv_title.setText(title);
	    tv_content.setText(content);
	    ll_close.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}	
			
		});
	    iv_close.setOnClickListener(cOnClick);
	    tv_n.setOnClickListener(nOnClick);
	    tv_e.setOnClickListener(eOnClick);
	  }

	  /**
	   * Confirm: dismisses the dialog, resets the landmarks with the reset button shown selected
	   * during the call, then returns the selection to the whole face.
	   */
	  View.OnClickListener eOnClick = new View.OnClickListener() 
	   { 
		  @Override
		  public void onClick(View v)
		  {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			dismiss();
			mBtnReset.setSelected(true);
			mAdjustLandmarksView.resetAdjustLandmark();
			mBtnReset.setSelected(false);
			setSelect(NONE);
			NBSEventTraceEngine.onClickEventExit();
		  }
	   };
	   /**
	    * Cancel only dismisses the dialog; the close-icon listener below does the same.
	    */
	   View.OnClickListener nOnClick = new View.OnClickListener() 
	   { 
		   @Override
		   public void onClick(View v)
		   {
			NBSEventTraceEngine.onClickEventEnter(v, this);
		   	dismiss();
		   	NBSEventTraceEngine.onClickEventExit();
		   }
	   }; 
	    View.OnClickListener cOnClick = new View.OnClickListener() 
	   { 
		   @Override
		   public void onClick(View v)
		   {
			NBSEventTraceEngine.onClickEventEnter(v, this);
		   	dismiss();
		   	NBSEventTraceEngine.onClickEventExit();
		   }
	   }; 
	 }	
}
