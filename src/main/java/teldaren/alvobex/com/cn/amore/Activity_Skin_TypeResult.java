/*
 * Shows a freshly computed skin-analysis result passed in by intent, stores it, and on Wi-Fi
 * uploads it together with its photos. onCreate binds the views, then getSkinResultData copies the
 * ResultData and the extras into fields, then setData uses those fields. This order matters:
 * setData reads those fields and also creates mShared, which checkPictureImage needs later. The
 * values are written as strings to a per-customer Shared_Skin store, under the keys that
 * Activity_Skin_MainTypeResult reads back. Clicks return to the survey, hand RESULT_OK back,
 * restart at Activity_Skin1 or open the detail screen.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvobex.computeskintype.ResultData;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.bean.Bean_UpImg;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.AppUtils;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.utils.Shared_Skin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@NBSInstrumented
public class Activity_Skin_TypeResult extends BaseActivity implements
        View.OnClickListener {

    private Activity_Skin_TypeResult context;
    private TextView tv_again;
    private TextView tv_receive;
    private TextView tv_lookup;
    private ImageView iv_back;
    private ImageView iv_11;
    private ImageView iv_12;
    private ImageView iv_13;
    private ImageView iv_21;
    private ImageView iv_22;
    private ImageView iv_23;
    private ImageView iv_31;
    private ImageView iv_32;
    private ImageView iv_33;
    private TextView tv_title;
    private ImageView iv_41;
    private ImageView iv_42;
    private ImageView iv_43;
    private ImageView iv_51;
    private ImageView iv_52;
    private ImageView iv_53;
    private ImageView iv_61;
    private ImageView iv_62;
    private ImageView iv_63;
    /**
     * Folder of the current analysis images, taken from the pic_path extra. If the extra is
     * missing it is null, and every concatenation with it then begins with the text "null".
     */
    private String picturePath;
    private Shared_Skin mShared;
    /**
     * The initial value of 1 is kept only when no skinData extra arrives. Otherwise
     * getSkinResultData overwrites all seven fields.
     */
    private int relative_skin_result = 1;
    private int moisture_type = 1;
    private int serum_type = 1;
    private int sensitive_type = 1;
    private int wrinkle_type = 1;
    private int tone_type = 1;
    private int pore_type = 1;
    /**
     * Never reassigned, so the detail screen always receives -1 as its "number" extra.
     */
    private int pageNumber = -1;
    /**
     * Age (0 when absent), the remapped gender and the raw question text are used only as upload
     * form fields. They are never shown on screen or stored.
     */
    private int age;
    private int gender;
    private String question;
    /**
     * The analysis result delivered as a Serializable extra. It is null when the extra is absent.
     */
    private ResultData skinData;

    private final String DIAGNOSIS_ERYTHEMA_PICTURE_PATH = "/erythema_overlay.jpg";
    private final String DIAGNOSIS_MELANIN_PICTURE_PATH = "/melanin_overlay.jpg";
    private final String DIAGNOSIS_PORE_PICTURE_PATH = "/pore_overlay.jpg";
    /**
     * Unlike the three overlays, the source photo is only uploaded. It never counts toward the
     * existence check in checkPictureImage.
     */
    private final String DIAGNOSIS_DEFAULT_PICTURE_PATH = "/src.jpg";//默认图片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_type);
        context = this;
        initView();
        // Fills the result fields that setData then displays, stores and uploads.
        getSkinResultData(getIntent());
        setData();
    }

    /**
     * 上传图片
     *
     * @param skinResultStr
     * @param mtime
     */
    private void uploadSkinFile2(String skinResultStr, String mtime) {
        // The form carries the same integer codes that are shown on screen. skinName is the title
        // text and analysisDate is the millisecond timestamp that is also stored as date_mtime.
        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("skinId", relative_skin_result);
        mapUrlData.put("skinName", skinResultStr);
        mapUrlData.put("analysisDate", mtime);
        mapUrlData.put("age", age);//年龄
        mapUrlData.put("gender", gender);//性别
        mapUrlData.put("moisture", moisture_type);//保湿
        mapUrlData.put("serum", serum_type);//皮脂
        mapUrlData.put("sensitive", sensitive_type);//敏感
        mapUrlData.put("wrinkle", wrinkle_type);//皱纹
        mapUrlData.put("tone", tone_type);//肤质
        mapUrlData.put("pore", pore_type);//毛孔
        mapUrlData.put("question", question);
        mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
        RequestDatas requestData = new RequestDatas();
        // The callbacks only pass the response text to L.e. The upload outcome changes neither
        // this screen nor the store.
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String suc) {
                L.e("uploadSkinFile2_suc\n" + suc);
            }

            @Override
            public void Failure(String err) {
                L.e("uploadSkinFile2_err\n" + err);
            }
        });

        // Images are added only if they exist, each under a fixed part name tied to its file, so
        // the names can have gaps. E.g. with only src.jpg and pore_overlay.jpg present, the list
        // holds picture0 and picture3.
        List<Bean_UpImg> list = new ArrayList<Bean_UpImg>();
        File fileFirst = new File(picturePath + DIAGNOSIS_DEFAULT_PICTURE_PATH);
        File fileMelanin = new File(picturePath + DIAGNOSIS_MELANIN_PICTURE_PATH);
        File fileErythema = new File(picturePath + DIAGNOSIS_ERYTHEMA_PICTURE_PATH);
        File filePore = new File(picturePath + DIAGNOSIS_PORE_PICTURE_PATH);
        if (fileFirst.exists()) {
            Bean_UpImg upImgBean = new Bean_UpImg(fileFirst, "picture0");
            list.add(upImgBean);
        }
        if (fileMelanin.exists()) {
            Bean_UpImg upImgBean = new Bean_UpImg(fileMelanin, "picture1");
            list.add(upImgBean);
        }
        if (fileErythema.exists()) {
            Bean_UpImg upImgBean = new Bean_UpImg(fileErythema, "picture2");
            list.add(upImgBean);
        }
        if (filePore.exists()) {
            Bean_UpImg upImgBean = new Bean_UpImg(filePore, "picture3");
            list.add(upImgBean);
        }
        // The request is made even when no image exists, with an empty list.
        requestData.getRqurPostImage(AppStatus.uploadSkinFile2, mapUrlData, Activity_Skin_TypeResult.this, list);
    }

    private void setData() {
        // The title uses today's date. The same string is stored as date_time, so the saved-result
        // screen later shows the day of the analysis rather than the day it is opened.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String date = sdf.format(new Date());
        // relative_skin_result indexes skin_type_title directly. A value outside the array throws
        // here, before any of the store writes below have run.
        String skinResultStr = getResources().getTextArray(R.array.skin_type_title)[relative_skin_result].toString();
        tv_title.setText(date + "\t" + skinResultStr);
        // Milliseconds since the epoch as decimal text. It is stored as date_mtime and sent as
        // analysisDate.
        String mtime = System.currentTimeMillis() + "";
        // The store is opened with the current customer number, so AppStatus.user must be
        // non-null. Each visit overwrites every key below, so the store keeps only the latest
        // result.
        mShared = new Shared_Skin(this,AppStatus.user.getCstmNo());
        mShared.putString("relative_skin_result", String.valueOf(relative_skin_result));
        mShared.putString("moisture_type", String.valueOf(moisture_type));
        mShared.putString("serum_type", String.valueOf(serum_type));
        mShared.putString("sensitive_type", String.valueOf(sensitive_type));
        mShared.putString("wrinkle_type", String.valueOf(wrinkle_type));
        mShared.putString("tone_type", String.valueOf(tone_type));
        mShared.putString("pore_type", String.valueOf(pore_type));
        mShared.putString("date_time", date);
        mShared.putString("date_mtime", mtime);
        // Activity_Skin_MainTypeResult later uses this folder to locate the overlays.
        mShared.putString("pic_path", picturePath);
        // The upload happens once per onCreate and only on Wi-Fi. On other networks the result is
        // saved locally but never sent from this screen.
        if (AppUtils.isWifi(context)) {
            //如果是wifi网络就上传照片
            uploadSkinFile2(skinResultStr, mtime);
        }

        // The codes 0, 1 and 2 make the first, second or third icon of a row visible; e.g.
        // pore_type 0 shows iv_61. Any other code makes no icon in that row visible.
        switch (moisture_type) {
            case 0:
                iv_11.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_12.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_13.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        switch (serum_type) {
            case 0:
                iv_21.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_22.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_23.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        switch (sensitive_type) {
            case 0:
                iv_31.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_32.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_33.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        switch (wrinkle_type) {
            case 0:
                iv_41.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_42.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_43.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        switch (tone_type) {
            case 0:
                iv_51.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_52.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_53.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        switch (pore_type) {
            case 0:
                iv_61.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_62.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_63.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void getSkinResultData(Intent intent) {
        //得到传过来的结果参数
        skinData = (ResultData) intent.getSerializableExtra("skinData");
        // pic_path and question stay null when their extras are absent.
        picturePath = intent.getStringExtra("pic_path");
        question=intent.getStringExtra("question");
        age = intent.getIntExtra("age", 0);
        // The gender extra is flipped for the upload: 1, or a missing extra, becomes 0, and any
        // other value becomes 1; e.g. 2 gives 1.
        int gender_int=intent.getIntExtra("gender", 1);
        this.gender = gender_int==1?0:1;
        // Without skinData, the seven result fields keep their initial 1. The screen then shows
        // the second title and the middle icon of every row.
        if (skinData != null) {
            relative_skin_result = skinData.getSkinType();
            moisture_type = skinData.getMoistureType();
            serum_type = skinData.getSerumType();
            sensitive_type = skinData.getSensitiveType();
            wrinkle_type = skinData.getWrinkleType();
            tone_type = skinData.getToneType();
            pore_type = skinData.getPoreType();
        } else {
            L.e("Skin data is null");
        }
    }

    @Override
    protected void initView() {
        tv_title = findView(R.id.tv_title);
        iv_back = findView(R.id.iv_back);
        tv_lookup = findView(R.id.tv_lookup);
        tv_receive = findView(R.id.tv_receive);
        tv_again = findView(R.id.tv_again);
        tv_again.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_lookup.setOnClickListener(this);
        iv_11 = findView(R.id.iv_11);
        iv_12 = findView(R.id.iv_12);
        iv_13 = findView(R.id.iv_13);
        iv_21 = findView(R.id.iv_21);
        iv_22 = findView(R.id.iv_22);
        iv_23 = findView(R.id.iv_23);
        iv_31 = findView(R.id.iv_31);
        iv_32 = findView(R.id.iv_32);
        iv_33 = findView(R.id.iv_33);
        iv_41 = findView(R.id.iv_41);
        iv_42 = findView(R.id.iv_42);
        iv_43 = findView(R.id.iv_43);
        iv_51 = findView(R.id.iv_51);
        iv_52 = findView(R.id.iv_52);
        iv_53 = findView(R.id.iv_53);
        iv_61 = findView(R.id.iv_61);
        iv_62 = findView(R.id.iv_62);
        iv_63 = findView(R.id.iv_63);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Back opens Activity_Skin_Survey explicitly instead of only finishing.
            case R.id.iv_back:
                Intent in_back = new Intent(this,Activity_Skin_Survey.class);
                startActivity(in_back);
                context.finish();
                break;
            case R.id.tv_lookup:
                detailPictureView();
                break;
            case R.id.tv_receive:
                // Returns RESULT_OK with an empty Intent, which reaches the caller only if this
                // screen was started for a result.
                Intent intent = new Intent();
                context.setResult(RESULT_OK, intent);
                context.finish();
                break;
            case R.id.tv_again:
                // Again restarts the flow at Activity_Skin1 and removes this screen.
                Intent in_again = new Intent(this, Activity_Skin1.class);
                startActivity(in_again);
                context.finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void detailPictureView() {
        // The detail screen always opens, with photo_exist telling whether any overlay exists. The
        // saved-result screen, by contrast, refuses to open the detail screen without an overlay.
        Intent intent = new Intent(this, Activity_SkinDetailResult.class);
        intent.putExtra("pic_path", picturePath);
        intent.putExtra("number", pageNumber);
        // checkPictureImage also saves pic_path again, so it depends on the mShared that setData
        // creates.
        intent.putExtra("photo_exist", checkPictureImage());
        startActivity(intent);
    }

    /**
     * 检测图片是否存在
     */
    private boolean checkPictureImage() {
        // Only the three overlays count, so src.jpg on its own gives false.
        boolean fileExistsMelanin = false;
        boolean fileExistsErythema = false;
        boolean fileExistsPore = false;
        File fileMelanin = new File(picturePath + DIAGNOSIS_MELANIN_PICTURE_PATH);
        File fileErythema = new File(picturePath + DIAGNOSIS_ERYTHEMA_PICTURE_PATH);
        File filePore = new File(picturePath + DIAGNOSIS_PORE_PICTURE_PATH);
        mShared.putString("pic_path", picturePath);
        if (fileMelanin.exists()) {
            fileExistsMelanin = true;
        }
        if (fileErythema.exists()) {
            fileExistsErythema = true;
        }
        if (filePore.exists()) {
            fileExistsPore = true;
        }
        return fileExistsMelanin || fileExistsErythema || fileExistsPore;
    }

    final String[] picPaths = new String[] {
            picturePath + DIAGNOSIS_DEFAULT_PICTURE_PATH,
            picturePath + DIAGNOSIS_MELANIN_PICTURE_PATH,
            picturePath + DIAGNOSIS_ERYTHEMA_PICTURE_PATH,
            picturePath + DIAGNOSIS_PORE_PICTURE_PATH };
}
