/*
 * Runs a password-recovery screen with two tabs: tab 0 (ll_l) recovers through a phone number and
 * SMS code, and tab 1 (ll_r) through an email address. On the phone tab, tv_send asks the server
 * for a code and, on success, starts TimeCount. tv_back then checks the number and reveals the
 * code row, and tv_verification posts the number and code. On the email tab, sendPsd posts the
 * address. All three requests go through RequestDatas and read a JSON reply whose resultType is
 * compared with AppStatus.resultSuc. Focus changes recolour each field's underline.
 */
package teldaren.alvobex.com.cn.amore;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Activity_Psd extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Holds this activity so the anonymous callbacks can use it as their Context and dialog owner.
     */
    private Activity_Psd context;
    private LinearLayout ll_l, ll_r, ll_r1;
    private TextView tv_l, tv_r;
    private ImageView iv_back;
    private EditText et_phone, et_code, et_id;//手机号，验证码，邮箱
    private TextView tv_verification, tv_sendpsd;
    private TextView tv_tip;
    private TextView tv_back;//下一步
    private TextView tv_send;//发送验证码
    private TextView tv_id_line;
    private TextView line_phone, line_code;
    /**
     * Created once in onCreate and started only after the server confirms a code was sent;
     * onDestroy cancels it and sets it to null.
     */
    private TimeCount timer;
    /**
     * Selected tab: 0 for the phone tab and 1 for the email tab. It is set only by menuListener.
     */
    int check = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psd);
        context = this;
        // The total length comes from AppStatus.TIMECOUNT in milliseconds, with a tick every 1000
        // ms, so the button label updates once per second.
        timer = new TimeCount(AppStatus.TIMECOUNT, 1000);
        initView();
    }

    // 初始化
    @Override
    protected void initView() {
        ll_l = findView(R.id.ll_l);
        ll_r = findView(R.id.ll_r);
        ll_r1 = findView(R.id.ll_r1);

        tv_tip = findView(R.id.tv_tip);

        et_phone = findView(R.id.et_phone);
        et_code = findView(R.id.et_code);
        et_id = findView(R.id.et_id);

        tv_id_line = findView(R.id.tv_id_line);
        line_code = findView(R.id.line_code);
        line_phone = findView(R.id.line_phone);
        et_phone.setOnFocusChangeListener(this);
        et_code.setOnFocusChangeListener(this);
        et_id.setOnFocusChangeListener(this);

        tv_verification = findView(R.id.tv_verification);
        tv_sendpsd = findView(R.id.tv_sendpsd);

        iv_back = findView(R.id.iv_back);
        tv_send = findView(R.id.tv_send);
        tv_back = findView(R.id.tv_back);
        tv_sendpsd.setOnClickListener(this);
        tv_verification.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        tv_l = findView(R.id.tv_l);
        tv_r = findView(R.id.tv_r);
        // The two tab labels use menuListener rather than this activity's onClick, so tab
        // switching stays apart from the form buttons.
        tv_l.setOnClickListener(menuListener);
        tv_r.setOnClickListener(menuListener);
    }

    @Override
    public void onClick(View v) {
        // Each onClickEventEnter must be paired with onClickEventExit, so every way out of this
        // method, including the early return below, calls exit first.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_sendpsd://通过邮箱找回密码
                sendPsd();
                break;
            case R.id.tv_send://发送验证码
                // The button is disabled before the request to stop repeated sends. Every failure
                // path in sendCode re-enables it, while success leaves it disabled until
                // TimeCount.onFinish.
                tv_send.setClickable(false);
                tv_send.setText("正在发送验证码");
                sendCode();
                break;
            case R.id.tv_back://下一步
                //验证手机号
                String phone1 = et_phone.getText().toString().trim();
                boolean ok = MyUtils.isMobileNO(phone1);
                if (!ok) {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    line_phone.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Shows the code row and locks the phone field, so the number cannot be edited
                // after this step. It also swaps the next button for the verify button; nothing on
                // this screen reverses the swap.
                ll_r1.setVisibility(View.VISIBLE);
                et_phone.setFocusable(false);
                et_phone.setFocusableInTouchMode(false);
                tv_back.setVisibility(View.GONE);
                tv_verification.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_verification://验证
                pwdChange();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // 通过邮箱修改密码
    private void sendPsd() {
        Map<String, Object> mapData = new HashMap();
        String id = et_id.getText().toString().trim();
        // An invalid address only turns the email underline red and shows a toast; no request is
        // sent.
        boolean ok = MyUtils.checkEmail(id);
        if (!ok) {
            Toast.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            tv_id_line.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            return;
        }
        mapData.put("email", id);
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String result) {
                L.e("mailChangePassword_suc\n" + result);
                try {
                    // The reply must carry both resultType and resultMessage. If either is
                    // missing, getString throws and the catch shows the generic send-failed toast.
                    JSONObject myJson = NBSJSONObjectInstrumentation.init(result);
                    String resultType = myJson.getString("resultType");
                    String resultMessage = myJson.getString("resultMessage");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        // On success this only reveals the tip text; the screen stays open.
                        tv_tip.setVisibility(View.VISIBLE);
                    } else {
                        mToast(resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("发送失败");
                }
            }

            @Override
            public void Failure(String string) {
                L.e("mailChangePassword_err\n" + string);
                mToast("发送失败");
            }
        });
        // Callbacks are registered before the POST is issued, and the activity is passed as the
        // request's context.
        requestData.getRqurPost(AppStatus.mailChangePassword, mapData, Activity_Psd.this);
    }

    // 发送验证码
    private void sendCode() {
        Map<String, Object> mapUrlData = new HashMap();
        //验证手机号
        String phone1 = et_phone.getText().toString().trim();
        boolean ok = MyUtils.isMobileNO(phone1);
        if (!ok) {
            Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            line_phone.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            // Restores the label and clickability that onClick changed before calling here,
            // because no request will run.
            tv_send.setClickable(true);
            tv_send.setText("发送验证码");
        } else {
            // authKeyType "mblNum" marks the code as a mobile-number code; pwdChange sends the
            // same type with the entered code.
            mapUrlData.put("mbl", phone1);
            mapUrlData.put("authKeyType", "mblNum");
            RequestDatas requestData = new RequestDatas();
            requestData.inters(new MyRequestInter() {
                @Override
                public void Successful(String result) {
                    L.e("resendAuthKey_suc\n" + result);
                    try {
                        JSONObject myJson = NBSJSONObjectInstrumentation.init(result);
                        String resultType = myJson.getString("resultType");
                        String resultMessage = myJson.getString("resultMessage");
                        if (resultType.equals(AppStatus.resultSuc)) {
                            // Starts the countdown, which keeps tv_send disabled and relabelled
                            // until it finishes.
                            timer.start();
                            Dialog_Tip2 tipdialog = new Dialog_Tip2(context, "发送成功", "已发送验证码");
                            tipdialog.show();
                        } else {
                            // A server refusal re-enables the button at once and shows the
                            // server's own message.
                            tv_send.setClickable(true);
                            tv_send.setText("发送验证码");
                            mToast(resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mToast("发送失败");
                        tv_send.setText("发送验证码");
                        tv_send.setClickable(true);
                    }
                }

                @Override
                public void Failure(String string) {
                    L.e("resendAuthKey_err\n" + string);
                    mToast("发送失败");
                    tv_send.setText("发送验证码");
                    tv_send.setClickable(true);
                }
            });
            requestData.getRqurPost(AppStatus.resendAuthKey, mapUrlData, Activity_Psd.this);
        }
    }

    // 修改密码
    private void pwdChange() {
        Map<String, Object> mapUrlData = new HashMap();
        //验证手机号
        String phone1 = et_phone.getText().toString().trim();
        // The number is checked again here even though the next step already locked the field, so
        // this method does not depend on that step having run.
        boolean ok = MyUtils.isMobileNO(phone1);
        if (!ok) {
            Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            line_phone.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
        } else {
            String code = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                line_code.setBackgroundColor(ContextCompat.getColor(this, R.color.login_line_er));
            } else {
                // Sends the entered code together with the number and type that sendCode used.
                mapUrlData.put("authKeyMblNum", code);
                mapUrlData.put("authKeyType", "mblNum");
                mapUrlData.put("mbl", phone1);
                RequestDatas requestData = new RequestDatas();
                requestData.inters(new MyRequestInter() {
                    @Override
                    public void Successful(String result) {
                        L.e("pwdChange_suc\n" + result);
                        try {
                            JSONObject myJson = NBSJSONObjectInstrumentation.init(result);
                            String resultType = myJson.getString("resultType");
                            String resultMessage = myJson.getString("resultMessage");
                            // A success reply shows a dialog only; the activity is not closed.
                            if (resultType.equals(AppStatus.resultSuc)) {
                                Dialog_Tip2 tipdialog = new Dialog_Tip2(context, "修改成功", "已发密码至手机号");
                                tipdialog.show();
                            } else {
                                mToast(resultMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mToast("发送失败");
                        }
                    }

                    @Override
                    public void Failure(String string) {
                        L.e("pwdChange_err\n" + string);
                        mToast("发送失败");
                    }
                });
                requestData.getRqurPost(AppStatus.pwdChange, mapUrlData, Activity_Psd.this);
            }
        }

    }

    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.tv_l:
                    check = 0;
                    break;
                case R.id.tv_r:
                    check = 1;
                    break;
            }
            // checkView runs on every tab click, including a click on the tab already shown.
            checkView(check);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    //修改tab状态
    private void checkView(int index) {
        // Index 0 shows the phone tab; any other value shows the email tab and highlights the
        // right label.
        if (index == 0) {
            tv_l.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            tv_r.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            ll_r.setVisibility(View.GONE);
            ll_l.setVisibility(View.VISIBLE);
        } else {
            tv_r.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            tv_l.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            ll_l.setVisibility(View.GONE);
            ll_r.setVisibility(View.VISIBLE);
        }
    }

    // edittext焦点改变
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field's underline is on while focused and off when not. This also replaces any red
        // error colour set by validation at the next focus change.
        switch (v.getId()) {
            case R.id.et_id:
                if (hasFocus) {
                    tv_id_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_id_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_phone:
                if (hasFocus) {
                    line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_code:
                if (hasFocus) {
                    line_code.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_code.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
        }
    }

    // 倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Re-enables sending once the countdown ends, so a new code can be requested.
            tv_send.setClickable(true);
            tv_send.setText("发送验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds. For example, 59500 ms left shows as (59).
            tv_send.setText("发送验证码" + "(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed. The null check makes a second call harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
