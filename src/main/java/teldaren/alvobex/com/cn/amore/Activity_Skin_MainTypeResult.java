/*
 * Shows the most recently saved skin-analysis result for the current customer. It reads the values
 * back from a Shared_Skin store opened with AppStatus.user.getCstmNo(), using the same keys that
 * Activity_Skin_TypeResult writes. onCreate inflates activity_skin_type and binds the views in
 * initView, and only then runs setData, which needs tv_title and the eighteen row icons already
 * bound. setData turns the stored strings into a title line and one visible icon per category row.
 * Clicks either close the screen, restart the flow at Activity_Skin1, or open
 * Activity_SkinDetailResult when at least one overlay image exists in the saved folder.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.Shared_Skin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@NBSInstrumented
public class Activity_Skin_MainTypeResult extends BaseActivity implements
        View.OnClickListener {

    private Activity_Skin_MainTypeResult context;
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
     * Used as the default folder whenever the store has no pic_path, both when checking for
     * overlays and when building the detail intent.
     */
    private String picturePath = "";
    private Shared_Skin mshared;
    /**
     * These start at 1, but setData overwrites every one of them from the store before any of them
     * is read.
     */
    int relative_skin_result = 1;
    int moisture_type = 1;
    int serum_type = 1;
    int sensitive_type = 1;
    int wrinkle_type = 1;
    int tone_type = 1;
    int pore_type = 1;
    /**
     * Never reassigned, so the detail screen always receives -1 as its "number" extra.
     */
    int pageNumber = -1;
    /**
     * Each overlay name is appended to the stored folder, and the leading slash joins a folder
     * that has no trailing slash; e.g. folder "dir" gives "dir/pore_overlay.jpg".
     */
    private final String DIAGNOSIS_ERYTHEMA_PICTURE_PATH = "/erythema_overlay.jpg";
    private final String DIAGNOSIS_MELANIN_PICTURE_PATH = "/melanin_overlay.jpg";
    private final String DIAGNOSIS_PORE_PICTURE_PATH = "/pore_overlay.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_type);
        context = this;
        initView();
        setData();
    }

    private void setData() {

        // The store is opened with the current customer number, as the writing screen does, so
        // AppStatus.user must be set before this runs.
        mshared = new Shared_Skin(context, AppStatus.user.getCstmNo());
        // Values are kept as strings, so Integer.parseInt throws NumberFormatException on
        // non-numeric text. With nothing saved, the skin result falls back to 1 and every category
        // to 0, so each row then shows its first icon.
        relative_skin_result = Integer.parseInt(mshared.getString("relative_skin_result", "1"));
        moisture_type = Integer.parseInt(mshared.getString("moisture_type", "0"));
        serum_type = Integer.parseInt(mshared.getString("serum_type", "0"));
        sensitive_type = Integer.parseInt(mshared.getString("sensitive_type", "0"));
        wrinkle_type = Integer.parseInt(mshared.getString("wrinkle_type", "0"));
        tone_type = Integer.parseInt(mshared.getString("tone_type", "0"));
        pore_type = Integer.parseInt(mshared.getString("pore_type", "0"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
                Locale.getDefault());
        // The saved date_time string is shown as it is. Only when it is absent is today's date
        // formatted with the same yyyy.MM.dd pattern the writer uses.
        String date = mshared.getString("date_time", sdf.format(new Date()));
        // relative_skin_result indexes skin_type_title directly, so a value outside the array
        // throws ArrayIndexOutOfBoundsException; e.g. a stored "1" shows the second title.
        String skinResultStr = getResources().getTextArray(R.array.skin_type_title)[relative_skin_result]
                .toString();
        tv_title.setText(date + "\t" + skinResultStr);
        // Each of the six switches makes one icon of its row visible for the values 0, 1 or 2;
        // e.g. moisture_type 2 shows iv_13. Any other value leaves the row as the layout set it.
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

    /**
     * Must run after setContentView so that the ids resolve in activity_skin_type. The four
     * listeners set here all route to onClick.
     */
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

    /**
     * Back and receive both just finish. Again opens Activity_Skin1 first and then finishes, so
     * this screen does not remain underneath it.
     */
    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the switch, and no case returns early, so the
        // exit call runs after every branch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_lookup:
                detailPictureView();

                break;
            case R.id.tv_receive:
                context.finish();
                break;
            case R.id.tv_again:
                Intent in_again = new Intent(this, Activity_Skin1.class);
                startActivity(in_again);
                context.finish();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * The detail screen opens only when checkPictureImage finds an overlay, so photo_exist is
     * always true here. Otherwise only the toast is shown and nothing is started.
     */
    private void detailPictureView() {
        if(checkPictureImage()){
            Intent intent = new Intent(this, Activity_SkinDetailResult.class);
            // The folder comes from the path saved by Activity_Skin_TypeResult.setData.
            // With none saved, picturePath "" gives paths at the filesystem root, such as
            // "/melanin_overlay.jpg".
            intent.putExtra("pic_path", mshared.getString("pic_path", picturePath));
            intent.putExtra("number", pageNumber);
            intent.putExtra("photo_exist", true);
            startActivity(intent);
        }else {
            mToast("图片不存在");
        }
    }
    /**
     * 检测图片是否存在
     */
    private boolean checkPictureImage() {
        // Each overlay is checked on its own and the method returns true if any one exists; e.g.
        // with only pore_overlay.jpg present it still returns true.
        boolean fileExistsMelanin = false;
        boolean fileExistsErythema = false;
        boolean fileExistsPore = false;
        // The folder is read from the store three times with the same default. It always comes
        // from the last pic_path saved, never from an intent extra.
        File fileMelanin = new File(mshared.getString("pic_path", picturePath)
                + DIAGNOSIS_MELANIN_PICTURE_PATH);
        File fileErythema = new File(mshared.getString("pic_path", picturePath)
                + DIAGNOSIS_ERYTHEMA_PICTURE_PATH);
        File filePore = new File(mshared.getString("pic_path", picturePath)
                + DIAGNOSIS_PORE_PICTURE_PATH);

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

}
