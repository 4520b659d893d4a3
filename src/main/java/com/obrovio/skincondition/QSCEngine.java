/*
 * Runs a skin-condition analysis of one photo through a native library and hands results to
 * listener callbacks. prepare() loads the JPEG on a thread pool, then analysis() prepares the
 * engine, then runs the skin-mask and stretched-image steps in parallel. Once both are done,
 * enginePrepareCheck submits the melanin, erythema and pore analyzers, and engineCheck reports the
 * combined result when all three finish. The singleton's status, done flags, result codes, stop
 * flag and score arrays are shared by the pool threads and the caller, and reset() clears them.
 * Results are read back as scores, grades and overlay images under the output folder, optionally
 * cropped to the face rectangle stored in a JSON info file.
 */
package com.obrovio.skincondition;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.obrovio.util.JsonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class QSCEngine {
    /**
     * Negative values are result codes sent to the listeners; QSC_RES_CANCELED is also compared
     * with native return values in PrepareRunnable and DetectRunnable.
     */
    public static final int QSC_RES_FAIL_INSTANCING = -2;
    /**
     * Values of mEngineStatus: NONE after reset, failure or cancel; PREPARING from analysis();
     * ANALYZING once the analyzers are submitted; FINISHED after all of them report.
     */
    public static final int QSC_STATUS_NONE = 0;
    public static final int QSC_STATUS_PREPARING = 1;
    public static final int QSC_STATUS_ANALYZING = 2;
    public static final int QSC_STATUS_FINISHED = 3;
    public static final int QSC_RES_CANCELED = -4;

    /**
     * Created lazily by getJsonUtil(); getExifInfoFilePath and saveCroppedImageWithMetadata read
     * it, so getJsonUtil() has to run first.
     */
    private static JsonUtil mJsonUtil;
    /**
     * The single engine; the Context given on the first getInstance call is kept for its whole
     * life.
     */
    private static QSCEngine mQSCEngine;

    private static final String TAG = "QSC_AOS";
    /**
     * Cached "major.minor.patch" text, filled from the native version triple held in the array
     * below.
     */
    private static String versionStr;
    private static int[] version = new int[3];

    private static final int[] AVAILABLE_DATE = {2017, 9, 7}; // YYYY,MM,DD;
    private static final boolean USE_EXPIRE = false;
    /**
     * Java-side cancel marker, mirrored into the native side by setStopFlag; each path that ends a
     * run as canceled clears it again.
     */
    private boolean stopFlag = false;
    private SSCUserInfo mUserInfo = null;
    private String output_path = "";
    /**
     * Cleared by prepare() and set only when SrcWriteRunnable's native write returns 0, so
     * writeOriginalImage submits at most one successful write per image.
     */
    private boolean isOriginalImageWritten = false;
    /**
     * Cache for getOriginalImage(); recycled and dropped when a new image is set.
     */
    private Bitmap mOriginalBitmap = null;

    // Multithread
    private int mWorkQueueSize = 16;
    /**
     * With 4 core threads, 8 max and a 16-slot bounded queue, a submission made while all 8
     * threads are busy and 16 tasks wait is rejected by the executor's default policy.
     */
    private int mCorePoolSize = 4;
    private int mMaxPoolSize = 8;
    private long mKeepAliveTime = 10; //in seconds

    /* analyze mode related variables */
    private boolean isPrepareSkinMaskDone = false;
    /**
     * The done flags are set only inside the synchronized check methods and cleared by reset();
     * each check fires its callback once every flag it tests is true.
     */
    private boolean isPrepareStretchedDone = false;
    private boolean isMelaninDone = false;
    private boolean isErythemaDone = false;
    private boolean isPoreDone = false;
    private boolean isWrinkleDone = false;
    /**
     * -1 means the step has not reported yet; 0 is success, and the values are OR-ed together into
     * the codes passed to the listener.
     */
    private int mResultPrepareSkinMask = -1;
    private int mResultPrepareStretched = -1;
    private int mResultMelanin = -1;
    private int mResultErythema = -1;
    private int mResultPore = -1;
    private int mResultWrinkle = -1;
    private PrepareStatusListener mCallback_prepare;
    private AnalysisStatusListener mCallback_analysis;

    /**
     * Written from pool threads and read by getAnalysisStatus() and analysis(), which uses it to
     * refuse a second concurrent run.
     */
    private int mEngineStatus;
    /**
     * Set when PrepareRunnable starts and when engineCheck finishes; their difference is logged,
     * or shown as a toast in debug mode, in seconds.
     */
    private long engineStartTime;
    private long engineFinishTime;
    /**
     * Static, so setDebugMode on the instance changes it for the whole class.
     */
    private static boolean DEBUG_MODE = false;

    private float[] SCORE_MIN = {0.f, 0.f, 0.f, 0.f};
    /**
     * Per-mode divisor used by calculateGrade, indexed by QSCMode.val().
     */
    private float[] SCORE_MAX = {1.0f, 0.25f, 1100.f, 100.0f};
    /**
     * Indexed by QSCMode.val(), so every analyzer mode's val() must fall in 0..3; DetectRunnable
     * writes score and grade here.
     */
    private float[] resultScores = {0.f, 0.f, 0.f, 0.f};
    private int[] resultGrades = new int[4];

    private Context mCtx = null;

    /**
     * The pool that runs every background step, from setting the image through each analyzer.
     */
    private ThreadPoolExecutor mQTPE = null;
    private ArrayBlockingQueue<Runnable> mWorkQueue = null;
    /**
     * Futures kept so cancelAnalysis can interrupt steps still pending or running.
     */
    private Future<?> prepareStrechedImage = null;
    private Future<?> prepareSkinMask = null;
    private Future<?> analyzeMelanin = null;
    private Future<?> analyzePore = null;
    private Future<?> analyzeErythema = null;
    private Future<?> analyzeWrinkle = null;

    /**
     * Inserted before ".jpg" when naming cropped copies, e.g. "src" becomes "src_cropped.jpg".
     */
    private static final String cropSuffix = "_cropped";

    static {
        // Loads the native library behind every native method below; it must be loaded before any
        // of them is called.
        System.loadLibrary("quramskincondition");
    }

    /**
     * Builds the engine in a fixed order: refresh the asset files if needed, create the native
     * engine on the app's files directory, read the version, then build the pool and reset state.
     */
    private QSCEngine(Context c) {
        mCtx = c;
        String data = "data";
        // True when the device copy of data/version.txt is missing, unreadable or differs from the
        // packaged one.
        boolean reloadAsset = checkAssetVersion(c, data);
        if (reloadAsset) {
            AssetUtil.removeAssetFolderFromDevice(c, data);
            AssetUtil.copyAssetFolderToDevice(c, data);
            // The model subfolder is copied by a separate call after the data folder itself.
            AssetUtil.copyAssetFolderToDevice(c, "data/model");
        }

        String asset_path = c.getFilesDir().getAbsolutePath();

        // A nonzero result is only logged; the instance is still built and returned.
        int r = create(asset_path);
        if (r != 0) {
            Log.e(TAG, "Creating engine failed.");
        }

        // Update qsc version string
        if (versionStr == null || versionStr.isEmpty()) {
            getVersionString();
        }
        Log.d(TAG, "QSC Version : " + versionStr);

        mUserInfo = new SSCUserInfo();

        mWorkQueue = new ArrayBlockingQueue<Runnable>(mWorkQueueSize);
        mQTPE = new ThreadPoolExecutor(mCorePoolSize, mMaxPoolSize, mKeepAliveTime, TimeUnit.SECONDS, mWorkQueue);
        // reset() runs while no futures exist yet, so its cancel step only clears the stop flags
        // and releases native result images.
        reset();
    }

    /**
     * Lazy singleton: the engine and its pool are built on the first call and reused for every
     * later call.
     */
    public static QSCEngine getInstance(Context c) {
        if (mQSCEngine == null)
        {
            mQSCEngine = new QSCEngine(c);
        }
        return mQSCEngine;
    }

    private void getVersionString() {
        getVersion(version);
        // Pads the third part to two digits, e.g. a triple of 1, 2, 3 gives "1.2.03".
        versionStr = String.format("%d.%d.%02d", version[0], version[1], version[2]);
    }

    private static boolean expiredCheck() {
        boolean expired = false;
        GregorianCalendar cal = new GregorianCalendar(Locale.KOREA);
        int year, month, date;

        year = cal.get(Calendar.YEAR);
        if (year <= AVAILABLE_DATE[0]) {
            if (year < AVAILABLE_DATE[0])
                expired = true;
            else {
                // cal.get(Calendar.MONTH) returns 0 ~ 11
                month = cal.get(Calendar.MONTH) + 1;
                if (month <= AVAILABLE_DATE[1]) {
                    if (month < AVAILABLE_DATE[1]) {
                        expired = true;
                    } else {
                        date = cal.get(Calendar.DAY_OF_MONTH);
                        if (date <= AVAILABLE_DATE[2])
                            expired = true;
                    }
                }
            }
        }

        return expired;
    }

    /**
     * Called by each preparation task when it ends; being synchronized, only the task that
     * finishes second sees both flags set and moves the run on.
     */
    private synchronized void enginePrepareCheck(QSCMode qsm, int r, QSCParams qp) {
        switch(qsm) {
            case PREPARE_SKINMASK:
                mResultPrepareSkinMask = r;
                isPrepareSkinMaskDone = true;
                break;
            case PREPARE_STRECHED_IMAGE:
                mResultPrepareStretched = r;
                isPrepareStretchedDone = true;
                break;
            default:
                break;
        }

        /* Need Preprocessing images before running any analyzer */
        if (isPrepareSkinMaskDone && isPrepareStretchedDone) {
            // The OR is 0 only when both steps returned 0; e.g. -1 | 0 gives -1, and -2 | -4 gives
            // -2, so the value shows failure but not which step failed.
            mCallback_analysis.onPreprocessingFinish(mResultPrepareSkinMask | mResultPrepareStretched);

            if (stopFlag) {
                mCallback_analysis.onAnalysisFinish(QSC_RES_CANCELED);
                mEngineStatus = QSC_STATUS_NONE;
                stopFlag = false;
            } else {
                // On failure no analyzer is submitted and status drops to NONE without
                // onAnalysisFinish being called here.
                if (mResultPrepareSkinMask != 0 ||
                        mResultPrepareStretched != 0) {
                    /* fail preprocessing images */
                    mEngineStatus = QSC_STATUS_NONE;
                    Log.e(TAG, "Preparing preprocessed images failed with error code " + mResultPrepareSkinMask + " and " + mResultPrepareStretched + ".");
                } else {
                    /* ready to run analyzers */
                    Log.d(TAG, "Analyzing start.");
                    // Melanin, erythema and pore analyzers are submitted to run in parallel, each
                    // reporting to engineCheck; no wrinkle task is submitted.
                    mEngineStatus = QSC_STATUS_ANALYZING;

                    //analyze melanin
                    analyzeMelanin = mQTPE.submit(new DetectRunnable(qp, QSCMode.ANALYZE_MELANIN));
                    //analyze erythema
                    analyzeErythema = mQTPE.submit(new DetectRunnable(qp, QSCMode.ANALYZE_ERYTHEMA));
                    //analyze pore
                    analyzePore = mQTPE.submit(new DetectRunnable(qp, QSCMode.ANALYZE_PORE));
                }
            }
        }
    }

    /**
     * Records each analyzer's result under the same lock as enginePrepareCheck; the final callback
     * fires once the two preparation flags and the melanin, erythema and pore flags are all set. A
     * wrinkle result is stored but does not take part in that test.
     */
    private synchronized void engineCheck(QSCMode qsm, int r) {
        switch(qsm) {
            case ANALYZE_MELANIN:
                mResultMelanin = r;
                isMelaninDone = true;
                break;
            case ANALYZE_ERYTHEMA:
                mResultErythema = r;
                isErythemaDone = true;
                break;
            case ANALYZE_PORE:
                mResultPore = r;
                isPoreDone = true;
                break;
            case ANALYZE_WRINKLE:
                mResultWrinkle = r;
                isWrinkleDone = true;
                break;
            default:
                break;
        }

        // Call back general finished
        if (isPrepareSkinMaskDone && isPrepareStretchedDone &&
            isMelaninDone && isErythemaDone && isPoreDone) {
            // A cancel raised while analyzers ran turns the whole run into QSC_RES_CANCELED,
            // regardless of their codes.
            if (stopFlag) {
                mCallback_analysis.onAnalysisFinish(QSC_RES_CANCELED);
                mEngineStatus = QSC_STATUS_NONE;
                stopFlag = false;
            } else {
                Log.d(TAG, "Analyzing finished.");
                mEngineStatus = QSC_STATUS_FINISHED;
                // The same OR rule applies: 0 only when both preparations and all three analyzers
                // returned 0.
                mCallback_analysis.onAnalysisFinish(mResultPrepareSkinMask |
                        mResultPrepareStretched |
                        mResultMelanin | mResultErythema | mResultPore);
                engineFinishTime = System.currentTimeMillis();

                // The toast casts the stored Context to Activity, so debug mode needs the engine
                // to have been created from an Activity.
                if (DEBUG_MODE) {
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mCtx, "engine elapsed time: " + (float) (engineFinishTime - engineStartTime) / 1000.f, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                Log.d(TAG, "engine elapsed time: " + (float) (engineFinishTime - engineStartTime) / 1000.f);
            }
        }
    }

    /**
     * Recycles and drops the cached bitmap so the next getOriginalImage() rebuilds it from the
     * native image.
     */
    private void recycleOrgImage() {
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
        }
        mOriginalBitmap = null;
    }

    // Challenge Mode APIs
    private int relaxSimulation(float offset, boolean bUseMelanin, boolean bUseErythema, boolean bUsePore)
    {
        // Challenge-mode wrappers that pass the current output folder to the native simulation;
        // both write into output_path.
        return relaxSimulation(offset, bUseMelanin, bUseErythema, bUsePore, output_path);
    }
    private int worsenSimulation(float offset, boolean bUseMelanin, boolean bUseErythema, boolean bUsePore)
    {
        return worsenSimulation(offset, bUseMelanin, bUseErythema, bUsePore, output_path);
    }

    /**
     * Builds the version text on first use if the constructor did not.
     */
    public String getQSCVersion() {
        if (versionStr == null || versionStr.isEmpty()) {
            getVersionString();
        }
        return versionStr;
    }

    /**
     * Stores the output folder and clears the written flag at once; the image itself is handed to
     * native on the pool, with progress reported through the prepare listener.
     */
    public void prepare(String oPath, byte[] jpegarr, int size, int rotate, Bitmap oi) {
        output_path = oPath;
        isOriginalImageWritten = false;

        // Run setImage()
        mQTPE.execute(new SetImageRunnable(oPath, jpegarr, size, rotate));
    }

    /**
     * Convenience overload that wraps age and gender in a new QSCParams.
     */
    public void analysis(int age, int gender) {
        QSCParams qp = new QSCParams();
        qp.age = age;
        qp.gender = gender;
        analysis(qp);
    }

    /**
     * Ignored while a run is PREPARING or ANALYZING; otherwise it clears earlier results, marks
     * PREPARING and starts PrepareRunnable on the pool.
     */
    public void analysis(QSCParams qp) {
        if (mEngineStatus == QSC_STATUS_PREPARING ||
            mEngineStatus == QSC_STATUS_ANALYZING) {
            // If engine is already started
            Log.d(TAG, "Engine already started analyzing.");
            return;
        }

        // reset() sets status to NONE and cancels leftover futures, so the PREPARING state has to
        // be set after it.
        reset();
        mEngineStatus = QSC_STATUS_PREPARING;

        // Prepare the engine, then the skin mask and stretched image
        mQTPE.execute(new PrepareRunnable(qp));
    }

    /**
     * Public cancel: raises the stop flags on both sides and interrupts pending steps; the run
     * then ends with QSC_RES_CANCELED through the analysis listener.
     */
    public void cancelAnalysis() {
        cancelAnalysis(true);
    }

    public int getAnalysisStatus() {
        return mEngineStatus;
    }

    /**
     * Hands caller-adjusted landmark coordinates to the native engine through adjustfacepts.
     */
    public void setFacePts(float[] fp) {
        adjustfacepts(fp);
    }

    public void getFacePts(float[] fp) {
        getfacepts(fp);
    }

    public void getFaceOriPts(float[] fp) {
        getfaceOripts(fp);
    }

    /**
     * Returns the native status code; the landmark coordinates are written into the caller's
     * array.
     */
    public int detectFacePts(ByteBuffer buf, int width, int height, float[] landmarks, int rotate) {
        int ret = detectLandmarks(buf, width, height, landmarks, rotate);

        return ret;
    }

    public int getFacePtsCount() {
        return getLandmarkCount();
    }

    /**
     * Converts the native x, y, width, height array to a Rect; e.g. 10, 20, 100, 50 becomes left
     * 10, top 20, right 110, bottom 70.
     */
    public Rect getFaceCropRect() {
        int[] cropRect = new int[4];

        int ret = getFaceCropRect(cropRect);

        // A nonzero status or a zero width or height yields null, not an empty Rect.
        if (ret != 0 || cropRect[2] == 0 || cropRect[3] == 0)
            return null;
        else
            return new Rect(cropRect[0], cropRect[1], cropRect[0] + cropRect[2], cropRect[1] + cropRect[3]);
    }

    /**
     * Both listeners are used without null checks from pool threads, so they must be set before
     * prepare() or analysis().
     */
    public void setCallback_prepare(PrepareStatusListener callback) {
        mCallback_prepare = callback;
    }

    public void setCallback_analysis(AnalysisStatusListener callback) {
        mCallback_analysis = callback;
    }

    /**
     * Holds the folder given to the last prepare(); every image path getter below appends a fixed
     * file name to it.
     */
    public String getOutputPath() {
        return output_path;
    }

    public String getOriginalImagePath() {
        return getOutputPath() + "/src.jpg";
    }

    public String getMelaninOverlayImagePath() {
        return getOutputPath() + "/melanin_overlay.jpg";
    }

    public String getErythemaOverlayImagePath() {
        return getOutputPath() + "/erythema_overlay.jpg";
    }

    public String getPoreOverlayImagePath() {
        return getOutputPath() + "/pore_overlay.jpg";
    }

    private String getWrinkleOverlayImagePath() {
        return getOutputPath() + "/wrinkle_overlay.jpg";
    }

    private String getRelaxedImagePath() {
        return getOutputPath() + "/relaxed_image.jpg";
    }

    private String getworsenImagePath() {
        return getOutputPath() + "/worsen_image.jpg";
    }

    /**
     * Valid after the matching analyzer has finished; reset() sets every score to 0.
     */
    public float getMelaninScore() {
        return resultScores[QSCMode.ANALYZE_MELANIN.val()];
    }

    public float getErythemaScore() {
        return resultScores[QSCMode.ANALYZE_ERYTHEMA.val()];
    }

    public float getPoreScore() {
        return resultScores[QSCMode.ANALYZE_PORE.val()];
    }

    private float getWrinkleScore() {
        return resultScores[QSCMode.ANALYZE_WRINKLE.val()];
    }

    /**
     * Grades come from calculateGrade when each analyzer finishes, and are 0 after reset().
     */
    public int getMelaninGrade() {
        return resultGrades[QSCMode.ANALYZE_MELANIN.val()];
    }

    public int getErythemaGrade() {
        return resultGrades[QSCMode.ANALYZE_ERYTHEMA.val()];
    }

    public int getPoreGrade() {
        return resultGrades[QSCMode.ANALYZE_PORE.val()];
    }

    private int getWrinkleGrade() {
        return resultGrades[QSCMode.ANALYZE_WRINKLE.val()];
    }

    /**
     * Builds an ARGB bitmap from the native pixel buffer and caches it, so later calls return the
     * same object until a new image is set.
     */
    public Bitmap getOriginalImage()
    {
        if (mOriginalBitmap != null) {
            return mOriginalBitmap;
        }

        // The buffer is sized by the native byte count; width, height and channels come back
        // through one-element arrays.
        int bufsize = getOrgImageSize();
        byte[] buf = new byte[bufsize];
        int[] image_w = new int[1];
        int[] image_h = new int[1];
        int[] image_c = new int[1];

        getOrgImage(buf, image_w, image_h, image_c);
        // One int per pixel; the loops below fill it according to the channel count.
        int[] tempArr = new int[image_w[0] * image_h[0]];

        // One channel: the grey byte is copied into red, green and blue. The masks drop Java's
        // sign extension, e.g. byte 0xC8 shifted left by 16 becomes 0xFFC80000, and masking leaves
        // 0x00C80000.
        if (image_c[0] == 1) {
            for (int i = 0; i < bufsize; i++) {
                tempArr[i] = (0xFF << 24) |
                        ((buf[i] << 16) & 0x00FF0000) |
                        ((buf[i] << 8) & 0x0000FF00) |
                        (buf[i] & 0x000000FF);
            }
        } else if (image_c[0] == 3) {
            // Three channels: byte i goes to blue and byte i+2 to red, so the native buffer is
            // read as B, G, R with alpha fixed at 0xFF.
            for (int i = 0, p = 0; i < bufsize; i += 3, p++) {
                tempArr[p] = (0xFF << 24) |
                        ((buf[i + 2] << 16) & 0x00FF0000) |
                        ((buf[i + 1] << 8) & 0x0000FF00) |
                        (buf[i] & 0x000000FF);
            }
        } else if (image_c[0] == 4)  {
            // Four channels: the fourth byte is used as alpha, and shifting it by 24 leaves no
            // sign bits to mask.
            for (int i = 0, p = 0; i < bufsize; i += 4, p++) {
                tempArr[p] = (buf[i + 3] << 24) |
                        ((buf[i + 2] << 16) & 0x00FF0000) |
                        ((buf[i + 1] << 8) & 0x0000FF00) |
                        (buf[i] & 0x000000FF);
            }
        }

        // A zero or negative height clears the cache and returns null.
        if (image_h[0] <= 0)
        {
            Log.e(TAG, "getOriginalImage Failed : image width = " + image_w[0] + ", height = " + image_h[0]);
            mOriginalBitmap = null;
        } else
        {
            try {
                mOriginalBitmap = Bitmap.createBitmap(image_w[0], image_h[0], Bitmap.Config.ARGB_8888);
                mOriginalBitmap.setPixels(tempArr, 0, image_w[0], 0, 0, image_w[0], image_h[0]);
            } catch(Exception e) {
                Log.e(TAG, "getOriginalImage Failed : image width = " + image_w[0] + ", height = " + image_h[0]);
                e.printStackTrace();
                return null;
            }
        }
        return mOriginalBitmap;
    }

    /**
     * Decodes the src.jpg that writeOriginalImage stores in the output folder.
     */
    public Bitmap getOriginalImageFromFile() {
        return NBSBitmapFactoryInstrumentation.decodeFile(getOriginalImagePath());
    }

    /**
     * Overlay images are read back from fixed names under output_path.
     */
    public Bitmap getMelaninOverlayImage()
    {
        return NBSBitmapFactoryInstrumentation.decodeFile(getMelaninOverlayImagePath());
    }

    public Bitmap getErythemaOverlayImage()
    {
        return NBSBitmapFactoryInstrumentation.decodeFile(getErythemaOverlayImagePath());
    }

    public Bitmap getPoreOverlayImage()
    {
        return NBSBitmapFactoryInstrumentation.decodeFile(getPoreOverlayImagePath());
    }

    private Bitmap getWrinkleOverlayImage()
    {
        return NBSBitmapFactoryInstrumentation.decodeFile(getWrinkleOverlayImagePath());
    }

    private Bitmap getRelaxedImage()
    {
        return NBSBitmapFactoryInstrumentation.decodeFile(getRelaxedImagePath());
    }

    private Bitmap getworsenImage()
    {
        return NBSBitmapFactoryInstrumentation.decodeFile(getworsenImagePath());
    }

    /**
     * Each of these crops one image from saveFolder to the face rectangle in its ExifInfo.json and
     * writes it beside the source; see getCroppedImagePathWithWrite.
     */
    public String getCroppedOriginalImagePathWithWrite(String saveFolder)
    {
        return getCroppedImagePathWithWrite("src", saveFolder);
    }

    public String getCroppedMelaninOverlayImagePathWithWrite(String saveFolder)
    {
        return getCroppedImagePathWithWrite("melanin_overlay", saveFolder);
    }

    public String getCroppedErythemaOverlayImagePathWithWrite(String saveFolder)
    {
        return getCroppedImagePathWithWrite("erythema_overlay", saveFolder);
    }

    public String getCroppedPoreOverlayImagePathWithWrite(String saveFolder)
    {

        return getCroppedImagePathWithWrite("pore_overlay", saveFolder);
    }

    private String getCroppedWrinkleOverlayImagePathWithWrite(String saveFolder)
    {

        return getCroppedImagePathWithWrite("wrinkle_overlay", saveFolder);
    }

    /**
     * Same crop, but returned as JPEG bytes at quality 100 without writing a file; null if the
     * image or rectangle cannot be loaded.
     */
    public byte[] getCroppedOriginalImageStream(String saveFolder)
    {
        return getCroppedImageStream(saveFolder, "/src.jpg");
    }

    public byte[] getCroppedMelaninOverlayImageStream(String saveFolder)
    {
        return getCroppedImageStream(saveFolder, "/melanin_overlay.jpg");
    }

    public byte[] getCroppedErythemaOverlayImageStream(String saveFolder)
    {
        return getCroppedImageStream(saveFolder, "/erythema_overlay.jpg");
    }

    public byte[] getCroppedPoreOverlayImageStream(String saveFolder)
    {
        return getCroppedImageStream(saveFolder, "/pore_overlay.jpg");
    }

    private byte[] getCroppedWrinkleOverlayImageStream(String saveFolder)
    {
        return getCroppedImageStream(saveFolder, "/wrinkle_overlay.jpg");
    }

    /**
     * Lazily creates the shared JsonUtil used for the metadata and save folder.
     */
    public static JsonUtil getJsonUtil()
    {
        if (mJsonUtil == null) {
            mJsonUtil = new JsonUtil();
        }
        return mJsonUtil;
    }

    /**
     * Returns null until getJsonUtil() has created the JsonUtil.
     */
    public static String getExifInfoFilePath()
    {
        if (mJsonUtil == null) {
            return null;
        }
        return mJsonUtil.getExifInfoFilePath();
    }

    /**
     * Runs the native write on the pool; it is submitted again only if no earlier write has
     * succeeded for the current image.
     */
    public void writeOriginalImage() {
        if (!isOriginalImageWritten) {
            mQTPE.execute(new SrcWriteRunnable(output_path));
        } else {
            Log.d(TAG, "Original image already written to file...");
        }
    }

    /**
     * Asks native code to write the result images into the current output folder.
     */
    public void saveResultImage()
    {
        nativeSaveResultImage(output_path);
    }

    /**
     * Also called by every cancel, including the one inside reset().
     */
    public void releaseResultImage()
    {
        nativeReleaseResultImage();
    }

    /**
     * Clears scores, grades, done flags, results and timings, then cancels without raising the
     * stop flag. It is called from analysis() and from SetImageRunnable, so setting a new image
     * discards earlier results.
     */
    public void reset() {
        for (int i = 0; i < resultScores.length; i++) {
            resultScores[i] = 0;
            resultGrades[i] = 0;
        }

        mEngineStatus = QSC_STATUS_NONE;

        /* analyze mode related variables */
        isPrepareSkinMaskDone = false;
        isPrepareStretchedDone = false;
        isMelaninDone = false;
        isErythemaDone = false;
        isPoreDone = false;
        isWrinkleDone = false;
        mResultPrepareSkinMask = -1;
        mResultPrepareStretched = -1;
        mResultMelanin = -1;
        mResultErythema = -1;
        mResultPore = -1;
        mResultWrinkle = -1;

        engineStartTime = 0;
        engineFinishTime = 0;

        // previous engine shoud be canceled when engine resets.
        cancelAnalysis(false);
    }

    /**
     * Changes a static flag, so it affects the engine class as a whole.
     */
    public void setDebugMode(boolean isDebug) {
        DEBUG_MODE = isDebug;
    }

    /****************** Private Methods & Variables ******************/
    private String getCroppedImagePathWithWrite(String baseName, String saveFolder)
    {
        String ret = null;
        // Example: baseName "pore_overlay" reads saveFolder + "/pore_overlay.jpg" and writes
        // saveFolder + "/pore_overlay_cropped.jpg".
        String path = saveFolder + "/" + baseName + ".jpg";
        Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(path);

        if (bmp == null) {
            Log.e(TAG, "Saving cropped image failed because the original Image was null.");
            return ret;
        }

        String infoFilePath = saveFolder+("/ExifInfo.json");
        // The rectangle comes from ExifInfo.json in the same folder, so each image is cropped to
        // the face found when that folder was saved.
        Rect rc = getRectFromExifJson(infoFilePath);
        if (rc == null) {
            Log.e(TAG, "Saving cropped image failed because the face rect was null.");
            return ret;
        }

        Bitmap bmp_croped = getCropBitmap(bmp, rc);
        String resultName = "/" + baseName + cropSuffix + ".jpg";
        // Returns the path even if the write fails, because writeBitmap only logs its exceptions.
        writeBitmap(bmp_croped, saveFolder, resultName);
        ret = saveFolder + resultName;

        return ret;
    }

    private byte[] getCroppedImageStream(String saveFolder, String imagePath)
    {
        // Unlike the path variant, no log is written here; any missing input simply returns null.
        byte[] ret = null;
        String infoFilePath = saveFolder+("/ExifInfo.json");
        Rect rc = getRectFromExifJson(infoFilePath);

        String path = saveFolder + imagePath;
        Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(path);
        if (bmp == null || rc == null) {
            return ret;
        }

        Bitmap bmp_croped = getCropBitmap(bmp, rc);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG, encoded fully in memory.
        bmp_croped.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        ret = stream.toByteArray();

        return ret;
    }

    /**
     * Writes saveFolder/src_cropped.jpg as a face-cropped JPEG followed by a trailer: the metadata
     * JSON in UTF-8, its length as 4 big-endian bytes, then the char 'Y' as 2 bytes. A reader can
     * find the JSON by reading the last 6 bytes first.
     */
    public String saveCroppedImageWithMetadata() {
        // Needs getJsonUtil() to have run first; the face rectangle is read from this same JSON
        // object, not from a file.
        JSONObject jsonObj = mJsonUtil.getJson();
        String metaDataString = null;
        if (jsonObj != null) {
            metaDataString = jsonObj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj) : jsonObj.toString();
        }

        int metaDataSize = 0;
        if (metaDataString != null)
            metaDataSize = metaDataString.length();

        // Written with ByteBuffer.putChar, so the mark takes two bytes, 0x00 then 0x59.
        final char endMark = 'Y';
        String srcPath = null;
        String croppedPath = null;
        srcPath = mJsonUtil.getSaveFolder();
        croppedPath = srcPath + "/src_cropped.jpg";

        // Nothing is written when there is no metadata or no save folder, but the cropped path is
        // still returned as long as it was built; a missing src.jpg or face rect returns null.
        if (metaDataSize > 0 && srcPath != null) {
            // Load image,json,length and endmark
            Bitmap src = NBSBitmapFactoryInstrumentation.decodeFile(srcPath + "/src.jpg");
            // Uses the in-memory JSON overload, so no ExifInfo.json file is read here.
            Rect roi = getRectFromExifJson(jsonObj);
            // Create cropped bitmap
            if (src != null && !src.isRecycled() && roi != null) {
                // The crop is a new bitmap, so both it and the decoded source are recycled below.
                Bitmap cropped = Bitmap.createBitmap(src, roi.left, roi.top, roi.width(), roi.height());
                try {
                    //Save jpgfile
                    FileOutputStream out = new FileOutputStream(croppedPath);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    //Add json,length and endmark
                    out.write(metaDataString.getBytes(Charset.forName("UTF-8")));
                    // The length is the string's char count, written big-endian by ByteBuffer's
                    // default order; e.g. 300 is stored as 00 00 01 2C.
                    out.write(ByteBuffer.allocate(4).putInt(metaDataSize).array());        //4byte
                    out.write(ByteBuffer.allocate(2).putChar(endMark).array());                //2byte
                    out.close();
                } catch (FileNotFoundException e) {
                    croppedPath = null;
                    e.printStackTrace();
                } catch (IOException e) {
                    croppedPath = null;
                    e.printStackTrace();
                }
                // Runs after the try block whether or not the write failed, so the crop is always
                // recycled.
                cropped.recycle();
            } else {
                croppedPath = null;
            }
            if (src != null)
                src.recycle();
        }
        return croppedPath;
    }

    private Rect getRectFromExifJson(String path)
    {
        // A file that cannot be opened or parsed gives a null JSON object, which the overload
        // below turns into a null Rect.
        return getRectFromExifJson(readJsonFile(path));
    }

    /**
     * Reads the "Face Rect" array from the JSON; a null object raises NullPointerException, which
     * is caught along with JSONException and leaves the result null.
     */
    private Rect getRectFromExifJson(JSONObject json) {

        Rect rt = null;
        try {
            JSONArray rtArr = json.getJSONArray("Face Rect");

            if (rtArr != null) {
                rt = new Rect();
                // The array order is left, right, top, bottom, not x, y, width, height; e.g. 10,
                // 110, 20, 70 gives a 100 by 50 rectangle.
                rt.left = rtArr.getInt(0);
                rt.right = rtArr.getInt(1);
                rt.top = rtArr.getInt(2);
                rt.bottom = rtArr.getInt(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A missing file or face rect yields null, which callers check before cropping.
        return rt;
    }

    /**
     * Reads the whole file as text with the platform default charset and parses it; returns null
     * if the file cannot be opened or the text is not valid JSON.
     */
    private JSONObject readJsonFile(String filePath) {
        JSONObject jsObj = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (is == null) {
            Log.e(TAG, "readJsonFile failed. in " + filePath);
            return null;
        }

        InputStreamReader inputStr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(inputStr);
        StringBuilder sb = new StringBuilder();

        // A 1M-char buffer per call; a file is read in as many chunks as it needs.
        int bufferMaxSize = 1024 * 1024;
        char[] temp = new char[bufferMaxSize];
        int resultSize = -1;
        try {
            while ((resultSize = br.read(temp)) != -1) {
                // A full buffer is appended whole; a partial read is appended one char at a time
                // so stale chars past resultSize are left out.
                if (resultSize == bufferMaxSize) {
                    sb.append(temp);
                } else {
                    for (int i = 0; i < resultSize; i++)
                        sb.append(temp[i]);
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jString = sb.toString();
        try {
            // Parse errors are only printed, leaving jsObj null.
            jsObj = NBSJSONObjectInstrumentation.init(jString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj;
    }

    /**
     * Creates the target folder if needed, then writes the bitmap as a quality-100 JPEG at
     * targetPath + imageName; imageName must start with "/". Errors are only printed.
     */
    private void writeBitmap(Bitmap bm, String targetPath, String imageName) {
        FileOutputStream out;
        try {
            File filePath = new File(targetPath);
            if (!filePath.isDirectory()) {
                filePath.mkdirs();
            }
            out = new FileOutputStream(targetPath + imageName);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a score to a 0 to 100 grade where higher scores give lower grades: grade = (1 - score /
     * SCORE_MAX[m]) * 100, truncated. E.g. a maximum of 100 and a score of 25 gives a ratio of
     * 0.25 and a grade of 75.
     */
    private int calculateGrade(int m, float score) {
        float ret = 1.0f;
        // The ratio is capped at 0.99, so a score at or above its maximum yields a grade near 1.
        ret -= (score / SCORE_MAX[m] > 0.99 ? 0.99 : score / SCORE_MAX[m]);
        ret *= 100.f;
        if (ret < 0.f)
            ret = 0.f;

        return (int) ret;
    }

    /**
     * Reads as many bytes as available() reports in one read and decodes them with the default
     * charset; returns null on IOException.
     */
    private String readText(InputStream input) {
        String text = null;
        try {
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            text = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Compares the device copy of version.txt in the files directory with the packaged asset of
     * the same name; any missing file, read failure or difference asks for the assets to be copied
     * again.
     */
    private boolean checkAssetVersion(Context context, String dataPathConst) {
        boolean reloadAsset = false;

        String dataFolderPath = dataPathConst;
        String outputFolderPath = dataPathConst;
        AssetManager assetManager = context.getAssets();
        String sdcardPath = context.getFilesDir().getAbsolutePath();

        String dataFolderVersionFilePath = sdcardPath + "/" + outputFolderPath + "/" + "version.txt";
        File dataFolderFile = new File(dataFolderVersionFilePath);

        if (!dataFolderFile.exists()) {
            reloadAsset = true;
        } else {
            try {
                //read local version.txt
                final InputStream dataIS = new FileInputStream(dataFolderFile);

                String dataVersionString = readText(dataIS);
                dataIS.close();

                //read asset version.txt
                final InputStream assetIS = assetManager.open(dataFolderPath + "/" + "version.txt");
                String assetVersionString = readText(assetIS);
                assetIS.close();

                // Text is compared ignoring case, so versions differing only in letter case do not
                // trigger a reload.
                if (!dataVersionString.equalsIgnoreCase(assetVersionString))
                    reloadAsset = true;
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure is treated as out of date, so the assets are copied again.
                reloadAsset = true;
            }
        }

        return reloadAsset;
    }

    /**
     * Rect width and height come from right minus left and bottom minus top, so the rectangle must
     * lie inside the bitmap or createBitmap throws.
     */
    private Bitmap getCropBitmap(Bitmap bmp, Rect rc) {
        Bitmap bmp_crop;
        bmp_crop = Bitmap.createBitmap(bmp, rc.left, rc.top, rc.width(), rc.height());

        return bmp_crop;
    }

    /**
     * doUpdate true is a user cancel that raises both stop flags; false, from reset(), clears
     * them. Either way, pending futures are interrupted and native result images are released.
     */
    private void cancelAnalysis(boolean doUpdate) {
        if (doUpdate)
            Log.d(TAG, "Engine canceled.");

        stopFlag = doUpdate;
        // Mirrors the Java flag into native code so long-running native steps can return
        // QSC_RES_CANCELED.
        setStopFlag(doUpdate);
        FutureCancel(prepareStrechedImage);
        FutureCancel(prepareSkinMask);
        FutureCancel(analyzeMelanin);
        FutureCancel(analyzePore);
        FutureCancel(analyzeErythema);
        releaseResultImage();
    }

    /**
     * Only futures that exist and are not done are cancelled, with interruption of a running
     * thread allowed.
     */
    private void FutureCancel(Future<?> fut)
    {
        if (fut != null && !fut.isDone()) {
            fut.cancel(true);

            if (fut.isCancelled()) {
            }
        }
    }

    /**
     * Native entry points; callers treat a return of 0 as success and anything else as an error or
     * cancel code.
     */
    private static native int create(String asset_path);

    private static native int getVersion(int[] version);

    private static native int adjustfacepts(float[] pts);

    private static native int getfacepts(float[] pts);

    private static native int getfaceOripts(float[] pts);

    private static native int detectLandmarks(ByteBuffer buf, int width, int height, float[] landmarks, int rotate);

    private static native int getLandmarkCount();

    private static native int getFaceCropRect(int[] cropRect);

    private static native int getOrgImageSize();

    private static native int getOrgImage(byte[] buf, int[] image_w, int[] image_h, int[] image_c);

    /**
     * Decodes the given JPEG bytes with the given rotation into the native engine's current image.
     */
    private static native int setimage(byte[] jpegarr, int size, int rotate);

    private static native int writeOrgImage(String savePath);

    private static native int prepareStretchImage();

    private static native int prepareMask(int gender);

    private static native int prepareSource(int age, int gender);

    private static native int prepare(int age, int gender);

    /**
     * Runs one analyzer chosen by mode; the mode's score comes back in scores[0].
     */
    private static native int nativeAnalyze(int mode, QSCParams qp, float[] scores);

    private static native int nativeSaveResultImage(String sdcardPath);

    private static native int nativeReleaseResultImage();

    private static native int setStopFlag(boolean stopFlag);

    private static native int relaxSimulation(float offset, boolean bUseMelanin, boolean bUseErythema, boolean bUsePore, String sdcardPath);
    private static native int worsenSimulation(float offset, boolean bUseMelanin, boolean bUseErythema, boolean bUsePore, String sdcardPath);

    /**
     * First background step of analysis(): prepares the native engine, then starts the two
     * preparation tasks whose completion enginePrepareCheck tracks.
     */
    class PrepareRunnable implements Runnable {
        QSCParams qp;

        PrepareRunnable(QSCParams qp_) {
            qp = qp_;        }

        @Override
        public void run() {
            // Set again here because the task runs on a pool thread after analysis() returns.
            mEngineStatus = QSC_STATUS_PREPARING;
            engineStartTime = System.currentTimeMillis();
            mCallback_analysis.onAnalysisStart();
            Log.d(TAG, "Preparing engine start.");

            // prepare engine(landmark detection, score image calculation, etc)
            int r = prepare(qp.age, qp.gender);
            // A nonzero result ends the run here with that code; QSC_RES_CANCELED is logged as a
            // cancel instead of a failure.
            if (r != 0) {
                if (r == QSC_RES_CANCELED)
                    Log.d(TAG, "engine canceled.");
                else
                    Log.e(TAG, "Preparing engine failed.");

                mCallback_analysis.onAnalysisFinish(r);
                mEngineStatus = QSC_STATUS_NONE;
                stopFlag = false;

                return ;
            } else {
                // A cancel raised during a successful prepare is caught here, before any further
                // task is submitted.
                if (stopFlag) {
                    mCallback_analysis.onAnalysisFinish(QSC_RES_CANCELED);
                    stopFlag = false;
                    mEngineStatus = QSC_STATUS_NONE;
                    return ;
                }
            }

            // prepare modes (skin mask & stretched image)
            Runnable prepareStretched = new PrepareMaskStretchedRunnable(qp, QSCMode.PREPARE_STRECHED_IMAGE);
            Runnable preparemask = new PrepareMaskStretchedRunnable(qp, QSCMode.PREPARE_SKINMASK);
            // Futures are stored so cancelAnalysis can interrupt these two steps.
            prepareStrechedImage = mQTPE.submit(prepareStretched);
            prepareSkinMask = mQTPE.submit(preparemask);
        }
    }

    /**
     * Writes the native original image to the given folder on a pool thread and marks it written
     * only on success.
     */
    class SrcWriteRunnable implements Runnable {
        String oPath;

        SrcWriteRunnable(String p) {
            oPath = p;
        }

        @Override
        public void run() {
            int ret = writeOrgImage(oPath);
            if (ret == 0)
                isOriginalImageWritten = true;
            else
                Log.e(TAG, "Failed to write the original image.");
        }
    }

    /**
     * Runs one of the two preparation steps; the skin mask uses the gender, the stretched image
     * needs no parameter, and both report to enginePrepareCheck.
     */
    class PrepareMaskStretchedRunnable implements Runnable {
        QSCParams params;
        QSCMode mode;

        PrepareMaskStretchedRunnable(QSCParams qp, QSCMode qsm) {
            params = qp;
            mode = qsm;
        }

        @Override
        public void run() {
            // Any mode other than these two does nothing, so enginePrepareCheck is never called
            // for it.
            if (mode == QSCMode.PREPARE_SKINMASK) {
                int r = prepareMask(params.gender);
                enginePrepareCheck(mode, r, params);
            } else if (mode == QSCMode.PREPARE_STRECHED_IMAGE) {
                int result = prepareStretchImage();
                enginePrepareCheck(mode, result, params);
            }
        }
    }

    /**
     * Runs one analyzer, stores its score and grade, fires the mode's own listener, then reports
     * to engineCheck.
     */
    class DetectRunnable implements Runnable {
        QSCParams params;
        QSCMode mode;

        DetectRunnable(QSCParams qp, QSCMode qsm) {
            params = qp;
            mode = qsm;
        }

        @Override
        public void run() {
            int r = -1;
            float[] scores = new float[4]; // scores[0] : result score of the mode
            // If the stop flag is already set, the analyzer is skipped, r stays -1 and no per-mode
            // callback fires.
            if (stopFlag == false) {
                int m = mode.val();
                r = nativeAnalyze(m, params, scores);
                // Only the first score returned by native code is kept for the mode.
                resultScores[m] = scores[0];
                resultGrades[m] = calculateGrade(m, resultScores[m]);

                switch (mode) {
                    case ANALYZE_MELANIN:
                        mCallback_analysis.onMelaninFinish(r);
                        break;

                    case ANALYZE_ERYTHEMA:
                        mCallback_analysis.onErythemaFinish(r);
                        break;

                    case ANALYZE_PORE:
                        mCallback_analysis.onPoreFinish(r);
                        break;

                    case ANALYZE_WRINKLE:
                        mCallback_analysis.onWrinkleFinish(r);
                        break;

                    default:
                }
            }

            // A raised stop flag or a native cancel is reported as QSC_RES_CANCELED, so
            // engineCheck counts the mode as done without a real result.
            if (stopFlag == true || r == QSC_RES_CANCELED) {
                engineCheck(mode, QSC_RES_CANCELED);
            } else {
                engineCheck(mode, r);
            }
        }
    }

    /**
     * Background step of prepare(): clears the previous run and image, then hands the JPEG bytes
     * to native code between the start and finish callbacks.
     */
    class SetImageRunnable implements Runnable {
        String oPath;
        byte[] jpegarr;
        int size;
        int rotate;

        SetImageRunnable(String path, byte[] arr, int size_, int rotate_) {
            oPath = path;
            jpegarr = arr;
            size = size_;
            rotate = rotate_;
        }

        @Override
        public void run() {
            // Resets before decoding so scores, flags and native result images from an earlier
            // image cannot mix with the new one.
            reset();
            recycleOrgImage();
            mCallback_prepare.onPrepareStart();
            int ret = setimage(jpegarr, size, rotate);
            // Passes setimage's native status straight to the listener; 0 means the image was
            // accepted.
            mCallback_prepare.onPrepareFinish(ret);
        }
    }
}
