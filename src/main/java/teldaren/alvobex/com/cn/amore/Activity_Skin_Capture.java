/*
 * Runs the skin-photo capture screen. It shows a camera preview with a face overlay, and a picture
 * comes from AutoCapture (automatic or from the capture button) or from a gallery JPEG returned to
 * onActivityResult. Either way the JPEG bytes, a rotation and a timestamped save path go to
 * QSCEngine.prepare, and mPrepareStatusListener then opens Activity_Skin_Adjust on code 0 or shows
 * Dialog_Skin, whose button resets the capture state. mQSCActive blocks a second capture while one
 * is being analysed, and mIsRunningApp gates clicks, beeps and guide audio. onResume rebuilds the
 * camera session, onPause and onDestroy stop it, and onDestroy also releases both SoundPools.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.obrovio.autocapture.AutoCapture;
import com.obrovio.autocapture.AutoCaptureListener;
import com.obrovio.autocapture.AutoCaptureUtils;
import com.obrovio.autocapture.FaceConditionInfo;
import com.obrovio.autocapture.FaceGuideEnum;
import com.obrovio.skincondition.PrepareStatusListener;
import com.obrovio.skincondition.QSCEngine;
import com.obrovio.util.JsonUtil;

import teldaren.alvobex.com.cn.MyApplication;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.view.MyProgressDialog;
import teldaren.alvobex.com.cn.view.skin.OverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class Activity_Skin_Capture extends BaseActivity  implements View.OnClickListener,TextToSpeech.OnInitListener{

    /**
     * Marks "no value yet" for mBeforeGuideValue, mCurrGuideValue and the listener's
     * mBeforeCountDown.
     */
    private static final int NONE = -1;
    /**
     * Offset added to a guide ordinal to pick the first-time sound slot, and also compared
     * directly against guide values in the timing logic.
     */
    private static final int STOP = 9;
    /**
     * Milliseconds subtracted from the previous guide's end time when the next guide value equals
     * STOP, so that one may play earlier.
     */
    private static final int WAIT_TIME = 1200;

    /**
     * Created on the first autoCaptureInit and reused on every later resume.
     */
    private AutoCapture mAutoCapture;
    /**
     * Path without extension from makeFileName, used as both the JsonUtil save folder and the
     * prepare name.
     */
    private String mOriginalFileName = "";
    private String mOriginalFolder = MyUtils.AppPath;
    private MyProgressDialog progressDialog;
    private String mUserName=".innisfree";
    /**
     * Rotation passed to prepare, from the capture camera's facing or from the gallery image's
     * stored orientation.
     */
    private int mRotate = 0;

    private Context mContext;

    /**
     * JPEG bytes under analysis, either a clone of the captured array or the whole gallery stream.
     */
    private byte mByteArr[];

    private AudioManager mAudioManager;

    private QSCEngine mQSCEngine;

    private TextureView mCamView;
    private OverlayView mOverlay;

    private ImageButton mCaptureButton;


    private Dialog_Skin mdialog;
    /**
     * True from onResume or onActivityResult until onPause, onStop or a successful prepare;
     * clicks, beeps and guide sounds are ignored while false.
     */
    private boolean mIsRunningApp;

    private static final boolean IMMEDIATELY_WRITE_PICTURE = false;


    private TextView mPopupOkayButton;
    private TextView mPopupCancelButton;

    /**
     * Time of the last guide playback or resume, compared against mGuideEndTime to space guides
     * apart.
     */
    private long mTTS_IDLE_TIME;

    /**
     * True while a capture or analysis is in flight; set before requestCapture and cleared on each
     * failure path so the button works again.
     */
    boolean mQSCActive = false;
    /**
     * Set when the next guide may play and consumed in the same onFaceGuideArrived call.
     */
    boolean mTTSActive = false;
    /**
     * Guide sounds play only while this is false; the volume keys flip it when the music stream is
     * muted or unmuted.
     */
    boolean mSoundOn = false;
    boolean mUseFrontCamera = false;
    /**
     * While true, guides use the offset slot ordinal + STOP; cleared once a slot above STOP plays.
     */
    boolean mIsFirstGuide = true;
    /**
     * While true, overlay updates and capture clicks are skipped; cleared on resume and after
     * every preview frame.
     */
    boolean mCameraChanging = false;

    private SoundPool mGuidePlayer = null;
    private SoundPool mBeepPlayer = null;

    private int mSoundBeepId;

    /**
     * 18 slots, indexed by guide ordinal directly or by ordinal + STOP.
     */
    private int mGuideSoundId[] = new int[18];
    /**
     * Per-slot minimum milliseconds before the next guide may play after this one.
     */
    private int mGuideEndTime[] = new int[18];

    private int mBeforeGuideValue = NONE;
    private int mCurrGuideValue = NONE;

    public final static String MIMETYPE_JPEG = "image/jpeg";

    /**
     * Matched in onActivityResult to recognise a gallery pick.
     */
    public final static int REQUEST_CODE_ACTION_PICK = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on during the preview.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_skin_capture);
        MyApplication.getInstance().addActivity(this);

        mCamView = findViewById(R.id.surface_view);
        mOverlay = findViewById(R.id.overlay);
        ImageView iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        if(mPopupOkayButton != null)
            mPopupOkayButton.setOnClickListener(this);
        if(mPopupCancelButton != null)
            mPopupCancelButton.setOnClickListener(this);

        mQSCEngine = QSCEngine.getInstance(this);
        // Registered before any prepare call, because onPrepareFinish decides what happens after
        // every analysis.
        mQSCEngine.setCallback_prepare(mPrepareStatusListener);

        // Created only when null; guideRelease nulls both in onDestroy, so a new instance rebuilds
        // them. The guide pool's 18 streams match the slot arrays.
        if (mGuidePlayer == null || mBeepPlayer == null) {
            mGuidePlayer = new SoundPool(18, AudioManager.STREAM_MUSIC, 0);
            mBeepPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            mSoundBeepId = mBeepPlayer.load(this, R.raw.beep, 1);
        }

        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        mCaptureButton = findViewById(R.id.capture);
        // Starts unclickable; onPreviewArrived toggles clickability on each frame from the
        // face-condition result.
        mCaptureButton.setClickable(false);
        mCaptureButton.setOnClickListener(this);

        mContext = this;
        // Initial camera from the "isFrontCam" extra; onPause and a successful prepare overwrite
        // it with the camera AutoCapture actually uses.
        mUseFrontCamera = getIntent().getBooleanExtra("isFrontCam", false);

        // Starting on the front camera sets mSoundOn, which suppresses guide sounds in
        // onFaceGuideArrived.
        if(mUseFrontCamera == true) mSoundOn = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view was set to GONE in onPause and must be visible again before the camera
        // restarts.
        if(mCamView != null)
            mCamView.setVisibility(View.VISIBLE);
        mCameraChanging = false;
        mIsFirstGuide = true;
        mIsRunningApp = true;
        mTTSActive = false;
        // The first guide's wait is measured from this resume.
        mTTS_IDLE_TIME = System.currentTimeMillis();

        // Must run before the mAutoCapture calls below, since on the first resume it creates the
        // object.
        autoCaptureInit();

        // The "debug_mode" preference, default false, is applied to both the overlay and the
        // engine.
        boolean debugModeOn = new MyShared(this).getBoolean("debug_mode",false);

        mOverlay.setUseFrontCam(mAutoCapture.getNowUseFrontCamera());
        mOverlay.setDebugMode(debugModeOn);

        mQSCEngine.setDebugMode(debugModeOn);

        // A fresh resume allows capture again even if an earlier attempt left mQSCActive set.
        mQSCActive = false;
        buttonEnable(true);

        // Clears the force-stop that the gallery path sets during analysis.
        if(mAutoCapture != null) mAutoCapture.setChkConForceStop(false);

    }


    private void autoCaptureInit(){
        // Read on every call, but used only when mAutoCapture is first constructed, so a later
        // change has no effect on the reused object.
        boolean cameraMode = new MyShared(this).getBoolean("camera_mode_2",false);

        // Stops any running session before it is initialised again.
        if(mAutoCapture != null)
            mAutoCapture.cameraStop();

        if(mAutoCapture == null)
            mAutoCapture = new AutoCapture(this, mAutoCaptureListener,mUseFrontCamera,cameraMode);

        mAutoCapture.initilalize();
        // A return of -1 from startAutoCapture is treated as failure and the activity closes.
        if(mAutoCapture.startAutoCapture(mCamView) == -1) {
            finish();
        } else {
            Camera.Size pSize = mAutoCapture.getPreviewLayoutSize();
            L.e(AppStatus.w+"");
            // Face-condition width is 60% of the preview's shorter side: 1920x1080 gives 1080*6/10
            // = 648. The same value goes to AutoCapture and the overlay so the drawn guide matches
            // the check.
            int preW = (pSize.height > pSize.width) ? pSize.width : pSize.height;
            mAutoCapture.setFaceConditionWidth(preW*6/10);
            mOverlay.initOverlayView(this, pSize.width, pSize.height);
            mOverlay.setFaceConditionWidth(preW*6/10);
        }

    }

    @Override
    protected void onPause() {
        mIsRunningApp = false;
        super.onPause();

        mCamView.setVisibility(View.GONE);
        // Remembers the camera in use so the next autoCaptureInit keeps it.
        mUseFrontCamera = mAutoCapture.getNowUseFrontCamera();

        if(mAutoCapture != null){
            mAutoCapture.cameraStop();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && mSoundOn == false) {
                    mSoundOn = !mSoundOn;
                    mGuidePlayer.autoPause();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(mSoundOn && mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
                    mSoundOn = !mSoundOn;
                }

                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Handling is wrapped in the trace engine's enter and exit calls.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if(mIsRunningApp) {
                switch(v.getId()) {
                    case R.id.iv_back:
                        // Back explicitly opens Activity_Skin1 and closes this screen.
                        Intent i_back=new Intent(Activity_Skin_Capture.this,Activity_Skin1.class);
                        startActivity(i_back);
                        finish();
                        break;
                    case R.id.capture:
                        // Skipped while an analysis is active or the camera is switching;
                        // mQSCActive is set before requestCapture, so rapid taps trigger only one
                        // capture.
                        if(mAutoCapture != null && !mQSCActive && !mCameraChanging) {
                            mQSCActive = !mQSCActive;
                            mAutoCapture.requestCapture(true);
                        }
                        break;
                }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        mIsRunningApp = false;
        // Dismisses any progress dialog still showing before the activity leaves the screen.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Creates the base folder and the user subfolder if missing, then returns base/sub/timestamp
     * with no extension. The timestamp has one-second resolution, so two captures in the same
     * second get the same name.
     */
    private String makeFileName(){
        File mpath = new File(mOriginalFolder);

        if(!mpath.isDirectory())
        {
            mpath.mkdirs();
        }

        File mpath2 = new File(mOriginalFolder+"/"+mUserName);
        if(!mpath2.isDirectory())
        {
            mpath2.mkdirs();
        }

        Calendar cal = Calendar.getInstance() ;
        Date date = cal.getTime() ;

        return mOriginalFolder + "/"+mUserName + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAutoCapture != null){
            mAutoCapture.cameraStop();
        }
        // The SoundPools are released only here, after the camera stops.
        guideRelease();
    }



    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result first clears force-stop; a successful pick with data sets it again for the
        // gallery analysis.
        if(mAutoCapture != null){
            mAutoCapture.setChkConForceStop(false);
        }

        mIsRunningApp = true;
        if(requestCode == REQUEST_CODE_ACTION_PICK && resultCode == Activity.RESULT_OK && data != null){
            mAutoCapture.setChkConForceStop(true);
            Uri imgUri =  data.getData();
            startSelfieSkinCareUseURI(imgUri);
        } else {
            // A cancelled or empty pick re-enables capture.
            mQSCActive = false;
        }
    }
    /**
     * Returns the ORIENTATION column of the single matching row, or -1 when the query yields any
     * other row count.
     */
    private int getOrientationFromUri(Uri photoUri){
        Cursor cursor = getContentResolver().query(photoUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    // 从相册进来的照片，现在只支持JPG。
    private void startSelfieSkinCareUseURI(Uri imgUri){
        ContentResolver cR = getContentResolver();
        String mimeType = cR.getType(imgUri);
        // The orientation is read before the type check, so it is available when the JPEG branch
        // computes mRotate.
        int ori = getOrientationFromUri(imgUri);

        if( !MIMETYPE_JPEG.equals(mimeType) ){
            Toast toast = Toast.makeText(getApplicationContext(), "Please choose JPG file", Toast.LENGTH_SHORT);
            toast.show();
            mQSCActive = false;
        }else {
            // A bounds-only decode fills outWidth and outHeight without loading pixels, using the
            // file path resolved by getPathFromUri.
            BitmapFactory.Options curOp = new BitmapFactory.Options();
            curOp.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(getPathFromUri(imgUri),curOp);

            // Pixel-count limit: 6000x4000 = 24,000,000 is rejected, while 4000x3000 = 12,000,000
            // passes.
            if(curOp.outHeight*curOp.outWidth > 18000000){
                Toast toast = Toast.makeText(getApplicationContext(), "Too large size image", Toast.LENGTH_SHORT);
                toast.show();
                mAutoCapture.setChkConForceStop(false);
                mQSCActive = false;
            } else {

                // The stream is closed by try-with-resources; a read failure re-enables capture
                // and abandons the pick.
                try (InputStream iStream = cR.openInputStream(imgUri)) {
                    mByteArr = getBytes(iStream);
                } catch (Exception e) {
                    mQSCActive = false;
                    e.printStackTrace();
                    return;
                }

                // AutoCaptureUtils converts the stored orientation, including the -1 returned for
                // unknown, into the rotation for prepare.
                mRotate = AutoCaptureUtils.getJpegOrientation(ori);
                // The progress dialog shown here is dismissed in onPrepareFinish.
                runOnUiThread(createProgressRunnable);
                mOriginalFileName = makeFileName();
                // The shared JsonUtil receives the bytes and save folder before prepare; unlike
                // the capture path, no camera facing is set here.
                JsonUtil ju = QSCEngine.getJsonUtil();
                ju.setJpeg(mByteArr);
                ju.setSaveFolder(mOriginalFileName);
                mQSCEngine.prepare(mOriginalFileName, mByteArr, mByteArr.length, mRotate, null);
            }
        }
    }
    /**
     * Returns the DATA column of the first row, or null when there is no row or the column is
     * absent.
     */
    private String getPathFromUri(Uri contentUri){
        Cursor c = getContentResolver().query(contentUri, null, null, null, null);
        int index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
        String path = c.moveToNext() && index != -1 ? c.getString(index) : null;
        c.close();
        return path;
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, keeping the whole content in
     * memory.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    private PrepareStatusListener mPrepareStatusListener = new PrepareStatusListener(){
        @Override
        public void onPrepareStart(){

        }
        @Override
        public void onPrepareFinish(int code){
            L.d("onPrepareFinish code : " + code);

            // The progress dialog is dismissed before either outcome is handled.
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            // A nonzero code shows a dialog with isfinish false, whose button resets the state so
            // the user can try again.
            if(code != 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog_Skin mdialog=new Dialog_Skin(Activity_Skin_Capture.this,"皮肤诊断",getString(R.string.face_found_fail_title),false);
                        mdialog.show();
                    }
                });
            } else {
                // Code 0 moves on to Activity_Skin_Adjust and closes this screen; mIsRunningApp
                // goes false so frames still arriving neither beep nor play guides.
                Intent i_guide=new Intent(Activity_Skin_Capture.this,Activity_Skin_Adjust.class);
                startActivity(i_guide);
                finish();

                mIsRunningApp = false;

                mAutoCapture.setChkConForceStop(false);

                mUseFrontCamera = mAutoCapture.getNowUseFrontCamera();
            }

        }
    };

    /**
     * Full-screen message dialog. ll_close and iv_close only dismiss it, while tv_n either closes
     * the activity (isfinish) or restarts capture.
     */
    class Dialog_Skin extends Dialog {
        private String title;
        private String content;
        private boolean isfinish;
        public Dialog_Skin(Context context,String title,String content,boolean isfinish) {
            super(context, R.style.MyDialog);
            this.title = title;
            this.content = content;
            this.isfinish=isfinish;
        }


        /**
         * Dismisses without touching capture state; state is reset only through tv_n.
         */
        View.OnClickListener nOnClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_type2);
            Window dialogWindow = getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tv_content=findViewById(R.id.tv_content);
            TextView tv_title=findViewById(R.id.tv_title);
            TextView tv_n=findViewById(R.id.tv_n);
            ImageView iv_close=findViewById(R.id.iv_close);
            LinearLayout ll_close=findViewById(R.id.ll_close);
            tv_title.setText(title);
            tv_content.setText(content);
            ll_close.setOnClickListener(nOnClick);
            iv_close.setOnClickListener(nOnClick);
            tv_n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if(isfinish){
                        finish();
                    }else{
                        // Restores everything a capture attempt changed: capture allowed, guide
                        // pending flag cleared, force-stop off, condition check restarted, button
                        // enabled.
                        mQSCActive = false;
                        mTTSActive = false;
                        mAutoCapture.setChkConForceStop(false);
                        mAutoCapture.resetConditionCheck();
                        buttonEnable(true);
                        dismiss();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }


    }

    /**
     * Each run builds a new dialog and replaces the progressDialog reference.
     */
    private Runnable createProgressRunnable = new Runnable(){
        @Override
        public void run(){
            progressDialog = MyProgressDialog.createDialog(Activity_Skin_Capture.this);
            progressDialog.show();
        }
    };


    private AutoCaptureListener mAutoCaptureListener = new AutoCaptureListener(){
        // Previous frame's countdown, so a beep fires only when the value changes.
        int mBeforeCountDown = NONE;
        @Override
        public void onShutterArrived(){
        }

        @Override
        public void onCaptureArrived(byte[] mJpg, int w, int h) {
            // Posts the progress dialog and marks analysis active before the bytes are prepared.
            runOnUiThread(createProgressRunnable);
            mQSCActive = true;
            mTTSActive = false;
            mByteArr = mJpg.clone();
            // Rotation depends on whether the camera in use is the front one.
            mRotate = AutoCaptureUtils.getCaptureRotation(mAutoCapture.getNowUseFrontCamera());
            mOriginalFileName = makeFileName();
            JsonUtil ju = QSCEngine.getJsonUtil();
            // JsonUtil gets the original array while prepare gets the clone held in mByteArr.
            ju.setJpeg(mJpg);
            ju.setIsFrontCam(mAutoCapture.getNowUseFrontCamera());
            ju.setSaveFolder(mOriginalFileName);
            mQSCEngine.prepare(mOriginalFileName, mByteArr, mByteArr.length, mRotate,null);

        }

        @Override
        public void onTurnOffSignArrived(final boolean isFaceNotSearched) {
            // When true, shows a dialog whose button closes the activity; it is created once,
            // cached in mdialog and reused. The false branch posts an empty runnable.
            if(isFaceNotSearched == true){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if(mdialog == null) {
                            mdialog = new Dialog_Skin(Activity_Skin_Capture.this, "皮肤诊断", getString(R.string.at_capture_auto_close), true);
                        }
                        mdialog.show();
                    }
                });
            }
            else{
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                    }
                });
            }
        }

        @Override
        public void onAutoFocusFailed() {
            // After the toast, resetConditionCheck starts the face-condition check again.
            Toast.makeText(mContext, "Focus failed...", Toast.LENGTH_LONG).show();
            mAutoCapture.resetConditionCheck();
        }

        @Override
        public void onFocusButtonEnable(boolean isFocusing) {
            // The capture button is disabled for as long as focusing runs.
            buttonEnable(!isFocusing);
        }

        @Override
        public void onPreviewArrived(FaceConditionInfo faceChkRes) {
            // Beeps only when the countdown changes between two real values: 3 to 2 beeps, NONE to
            // 3 or 3 to NONE does not.
            if(mOverlay != null && !mCameraChanging) {
                mOverlay.setFaceConditionInfo(faceChkRes);

                if (faceChkRes.mNowCountDown != mBeforeCountDown &&
                        faceChkRes.mNowCountDown != NONE && mBeforeCountDown != NONE) {

                    // Volume is the current stream level over its maximum; for example, 5 of 15
                    // gives about 0.33. A zero level or maximum skips the beep and the division.
                    if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0 && mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) != 0) {

                        if(mAutoCapture.getInTakingPicture() == false && mIsRunningApp == true){
                            float curVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                    / (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                            mBeepPlayer.play(mSoundBeepId, curVolume, curVolume, 1, 0, 1.0f);
                        }
                    } else {
                        L.e("BeepPlayer has problem.");
                    }
                }
                mBeforeCountDown = faceChkRes.mNowCountDown;
            }

            // Clickability follows the frame's mCaptureButtonCond, separate from the enabled state
            // set by buttonEnable.
            if(faceChkRes.mCaptureButtonCond){
                mCaptureButton.setPressed(true);
                mCaptureButton.setClickable(true);
            } else {
                mCaptureButton.setPressed(false);
                mCaptureButton.setClickable(false);
            }
            // Any preview frame ends the camera-changing state.
            mCameraChanging = false;

        }

        @Override
        public void onFaceGuideArrived(FaceGuideEnum fge) {

            // -1 means no sound chosen for this guide event.
            int soundId = -1;
            if(mIsRunningApp == true && mAutoCapture.getInTakingPicture() == false) {

                // The overlay always gets the guide; both branches make the same call.
                if(mSoundOn == false){
                    mOverlay.setGuide(fge, mSoundOn);

                } else {
                    mOverlay.setGuide(fge, mSoundOn);
                }
                // Audio is considered only when not focusing or shooting, no guide is pending and
                // mSoundOn is false.
                if(!mAutoCapture.getInFocusing() && !mAutoCapture.getInTakingPicture() &&
                        mTTSActive == false && mSoundOn == false) {

                    // The first guide, other than IDLE and POS_CAPTURE, uses slot ordinal + STOP,
                    // so ordinal 3 gives slot 12. When that reaches 18, no sound is chosen and
                    // mCurrGuideValue keeps its earlier value.
                    if (mIsFirstGuide == true &&
                            (fge != FaceGuideEnum.IDLE && fge != FaceGuideEnum.POS_CAPTURE)) {

                        if ((fge.ordinal() + STOP) < mGuideSoundId.length) {
                            soundId = mGuideSoundId[fge.ordinal() + STOP];
                            mCurrGuideValue = fge.ordinal() + STOP;
                        }
                    } else {
                        soundId = mGuideSoundId[fge.ordinal()];
                        mCurrGuideValue = fge.ordinal();
                    }

                    // The very first guide plays at once. Later ones wait until the time since the
                    // last playback exceeds the previous slot's end time; a switch to STOP waits
                    // WAIT_TIME less, so an end time of 3000 means more than 1800 ms instead of
                    // 3000.
                    if (mCurrGuideValue != NONE) {
                        if (mBeforeGuideValue == NONE) {
                            mTTSActive = true;
                            mBeforeGuideValue = mCurrGuideValue;
                        } else {
                            if(mBeforeGuideValue != STOP && mCurrGuideValue == STOP) {
                                if ((System.currentTimeMillis() - mTTS_IDLE_TIME) > mGuideEndTime[mBeforeGuideValue]-WAIT_TIME) {
                                    mTTSActive = true;
                                }
                            } else {
                                if ((System.currentTimeMillis() - mTTS_IDLE_TIME) > mGuideEndTime[mBeforeGuideValue]) {
                                    mTTSActive = true;
                                }
                            }
                        }
                    }

                    // The flag is consumed here. The idle time restarts even when no sound is
                    // chosen, and mBeforeGuideValue advances only when one plays.
                    if (mTTSActive) {
                        mTTSActive = false;
                        if (mCurrGuideValue > STOP) {
                            mIsFirstGuide = false;
                        }
                        mTTS_IDLE_TIME = System.currentTimeMillis();
                        if(soundId != -1 && mGuidePlayer != null) {
                            mGuidePlayer.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                            mBeforeGuideValue = mCurrGuideValue;
                        }
                    }

                }

            }
        }
        @Override
        public void onStartCapture() {
        }

        @Override
        public void onCameraChangeFail(){
            // The toast is posted to the UI thread.
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    Toast toast = Toast.makeText(getApplicationContext(),"You can't use back cam in this phone.",Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

    };

    @Override
    public void onInit(int status) {

    }

    /**
     * Maps EXIF rotate 90, 180 and 270 to degrees; any other value, including normal and flipped,
     * gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation){
        return  exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                                                                       : exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                                                                                                                                 : exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
    }
    /**
     * Sets the enabled state only; a tap needs both this and the per-frame clickability.
     */
    private void buttonEnable(boolean enable){

        mCaptureButton.setEnabled(enable);
    }

    /**
     * Releases and nulls both pools so onCreate rebuilds them if it runs again on this instance.
     */
    private void guideRelease(){

        if(mBeepPlayer!=null){
            mBeepPlayer.release();
            mBeepPlayer=null;
        }
        if(mGuidePlayer!=null){
            mGuidePlayer.release();
            mGuidePlayer=null;
        }
    }

}
