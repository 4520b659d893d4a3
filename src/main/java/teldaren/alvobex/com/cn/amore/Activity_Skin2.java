/*
 * Second step of the skin check: makes sure camera and storage permissions are held, then opens
 * Activity_Skin_Capture with the front camera selected and finishes. If any permission is missing
 * it requests all three and continues from onRequestPermissionsResult when they are granted. Back
 * starts Activity_Skin1 again, since that screen finished when it opened this one.
 */
package teldaren.alvobex.com.cn.amore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;

public class Activity_Skin2 extends BaseActivity implements OnClickListener {

    private Activity_Skin2 context;
    private TextView tv_up;
    private ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin2);
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        iv_back = findView(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_up = findView(R.id.tv_up);
        tv_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Intent inte_back = new Intent(this, Activity_Skin1.class);
                startActivity(inte_back);
                context.finish();
                break;
            case R.id.tv_up:

                // Any one of the three missing triggers a request for all three; the answer
                // arrives in onRequestPermissionsResult under AppStatus.GetPermissions.
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ) {
                    // 没有相机或存储权限时去请求权限
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppStatus.GetPermissions);
                    return;
                }else{
                    Intent intent = new Intent(this, Activity_Skin_Capture.class);
                    intent.putExtra("isFrontCam", true);// 是否为前置摄像头
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AppStatus.GetPermissions:
                // grantResults follows the order of the requested array, and the length check
                // guards the three index reads, so an empty result array falls through to the
                // toast.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, Activity_Skin_Capture.class);
                    intent.putExtra("isFrontCam", true);// 是否为前置摄像头
                    startActivity(intent);
                    finish();
                }else{
                    // On refusal the screen stays open and a further tap on tv_up asks again.
                    Toast.makeText(context, "需要授权！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
