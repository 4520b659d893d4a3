/*
 * Verifies the current user's password before letting a caller continue. The typed text is posted
 * with the stored account email to the login endpoint, and a success result code is returned to
 * whichever screen started this one. Clicks either close the screen or run checkPwd, whose
 * asynchronous callback either finishes with RESULT_OK or flags an error. The line_psd view under
 * the password field also shows status: focus changes switch it between focused and unfocused
 * colors, and failed checks set an error color.
 */
package teldaren.alvobex.com.cn.amore;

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
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码验证
 */
@NBSInstrumented
public class Activity_Psdyz extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private Activity_Psdyz context;
    private ImageView iv_back;
    private TextView tv_n, line_psd;
    private EditText et_psd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psdyz);
        // Held so the anonymous request callback below can call setResult and finish on the
        // activity.
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        et_psd = findView(R.id.et_psd);
        // Focus changes on the field recolor line_psd, as handled in onFocusChange.
        et_psd.setOnFocusChangeListener(this);
        line_psd = findView(R.id.line_psd);

        iv_back = findView(R.id.iv_back);
        tv_n = findView(R.id.tv_n);
        tv_n.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishing without setResult leaves the caller with the default canceled result.
                context.finish();
                break;
            case R.id.tv_n:
                checkPwd();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void checkPwd() {
        // The text is trimmed, so input of only spaces counts as empty and is rejected locally
        // without a request.
        String psd = et_psd.getText().toString().trim();
        if (TextUtils.isEmpty(psd)) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else {
            Map<String, Object> mapUrlData = new HashMap<>();
            // The email comes from the shared AppStatus.user, so that user must be set before this
            // screen opens.
            mapUrlData.put("email", AppStatus.user.getEmail());
            mapUrlData.put("pwd", psd);

            RequestDatas requestData = new RequestDatas();
            requestData.inters(new MyRequestInter() {
                @Override
                public void Successful(String str) {
                    L.e("login_suc\n" + str);
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                        String resultType = jsonObject.getString("resultType");
                        // Only an exact match with AppStatus.resultSuc counts as success. Any
                        // other resultType shows the server's resultMessage and sets the underline
                        // to the error color.
                        if (resultType.equals(AppStatus.resultSuc)) {
                            // RESULT_OK tells the starting activity the password was accepted. It
                            // is set before finish so the result is delivered.
                            context.setResult(RESULT_OK);
                            context.finish();
                        } else {
                            mToast(jsonObject.getString("resultMessage"));
                            line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mToast("验证失败");
                    }
                }

                @Override
                public void Failure(String sts) {
                    L.e("login_err\n" + sts);
                    // Request failures only show a toast, and the underline color stays as it was.
                    mToast("验证失败");
                }
            });
            // The callback is registered before the post is issued, so the reply always has a
            // handler.
            requestData.getRqurPost(AppStatus.login, mapUrlData, this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_psd:
                // An error color set by a failed check stays until focus moves, then the focused
                // or unfocused color replaces it.
                if (hasFocus) {
                    line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_psd.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            default:
                break;
        }
    }
}
