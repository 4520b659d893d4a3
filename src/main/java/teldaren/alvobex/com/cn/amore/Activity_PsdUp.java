/*
 * Runs a change-password screen for a logged-in user. It checks the old, new and confirmation
 * fields locally, then posts the user's number and email from AppStatus.user with the old and new
 * passwords. A success reply shows a dialog, and closing that dialog clears the saved config and
 * the global login state, then closes the screen. A refusal shows the server message in a dialog,
 * and the wrong-old-password case also marks the old password line red.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.dialog.Dialog_Tip2;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Activity_PsdUp extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private Activity_PsdUp context;
    /**
     * The order is old password, new password, then new password confirmation. Each field has the
     * matching underline view declared below.
     */
    private EditText et_psd, et_psdn, et_psdnc;
    private TextView line_psd, line_psdn, line_psdnc;
    private ImageView iv_back;
    private TextView tv_n;
    private TextView tv_y;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psdup);
        context = this;
        initView();
    }

    // 初始化
    @Override
    protected void initView() {
        et_psd = findView(R.id.et_psd);
        et_psdn = findView(R.id.et_psdn);
        et_psdnc = findView(R.id.et_psdnc);
        et_psd.setOnFocusChangeListener(this);
        et_psdn.setOnFocusChangeListener(this);
        et_psdnc.setOnFocusChangeListener(this);
        line_psd = findView(R.id.line_psd);
        line_psdn = findView(R.id.line_psdn);
        line_psdnc = findView(R.id.line_psdnc);

        iv_back = findView(R.id.iv_back);
        tv_n = findView(R.id.tv_n);
        tv_y = findView(R.id.tv_y);
        tv_n.setOnClickListener(this);
        tv_y.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Back and cancel both close the screen without sending anything.
            case R.id.iv_back:
            case R.id.tv_n:
                context.finish();
                break;
            case R.id.tv_y://修改密码
                changePwd();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //修改密码
    private void changePwd() {
        // Values are trimmed, so whitespace-only input counts as empty, and " abc " matches "abc"
        // in the confirmation check.
        String psd = et_psd.getText().toString().trim();
        String psdn = et_psdn.getText().toString().trim();
        String psdnc = et_psdnc.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only that field's underline turns
        // red.
        if (TextUtils.isEmpty(psd)) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            line_psd.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            return;
        }

        if (TextUtils.isEmpty(psdn)) {
            Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
            line_psdn.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            return;
        }

        if (TextUtils.isEmpty(psdnc)) {
            Toast.makeText(context, "请输入新密码确认", Toast.LENGTH_SHORT).show();
            line_psdnc.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            return;
        }

        // For example, new "abc123" and confirmation "abc12" stop here with both new-password
        // underlines red.
        if (!psdnc.equals(psdn)) {
            Toast.makeText(context, "输入新密码不一致", Toast.LENGTH_SHORT).show();
            line_psdn.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            line_psdnc.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            return;
        }
        Map<String, Object> mapUrlData = new HashMap();
        // AppStatus.user must be non-null here, or this call throws. The confirmation value is
        // checked only locally and is not sent.
        mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
        mapUrlData.put("email", AppStatus.user.getEmail());
        mapUrlData.put("pwd", psd);
        mapUrlData.put("newPwd", psdn);
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String result) {
                L.e("changePwd_suc\n" + result);
                try {
                    JSONObject myJson = NBSJSONObjectInstrumentation.init(result);
                    String resultType = myJson.getString("resultType");
                    String resultMessage = myJson.getString("resultMessage");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        Dialog_Tip2 mdialog = new Dialog_Tip2(context, "修改成功", "去登录");
                        mdialog.show();
                        // The listener reacts to any dismissal of the success dialog, so closing
                        // it in any way logs the user out.
                        mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clears the stored config and the in-memory session (login flag,
                                // user and password), so the user must log in again with the new
                                // password.
                                MyShared mShared = new MyShared(context);
                                mShared.ClearConfig();
                                AppStatus.isLogin = false;
                                AppStatus.user = null;
                                AppStatus.pwd = null;
                                context.finish();
                            }
                        });
                    } else {
                        Dialog_Tip2 tipdialog = new Dialog_Tip2(context, "修改失败", resultMessage);
                        tipdialog.show();
                        // The old-password line is marked only when the server message contains
                        // this exact text; other refusals just show the dialog.
                        if (resultMessage.contains("原密码错误")) {
                            line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without resultType or resultMessage lands here and shows the generic
                    // failure toast.
                    mToast("修改失败");
                }
            }

            @Override
            public void Failure(String string) {
                L.e("changePwd_err\n" + string);
                mToast("修改失败");
            }
        });
        requestData.getRqurPost(AppStatus.changePwd, mapUrlData, Activity_PsdUp.this);
    }

    // edittext焦点改变
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus switches each underline between its on and off colours, replacing any red error
        // colour set by changePwd.
        switch (v.getId()) {
            case R.id.et_psd:
                if (hasFocus) {
                    line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_psdn:
                if (hasFocus) {
                    line_psdn.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_psdn.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_psdnc:
                if (hasFocus) {
                    line_psdnc.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_psdnc.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
        }
    }
}
