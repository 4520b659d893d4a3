/*
 * Lets a signed-in user review and resubmit profile details: email, mobile number, nickname, five
 * consent toggles and sex. Email and phone each use a two-step flow: sendCode asks the server for
 * a code, then checkCode submits the code the user typed. The nickname goes through a single
 * checkName call. Each accepted reply stores the checked value and sets flags in fields that
 * checkAuthOther later reads. Pressing tv_up runs checkAuthOther, which builds one request from
 * that state, falls back to AppStatus.user for anything not verified, and on success may replace
 * AppStatus.user with the user the server returns.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.dialog.Dialog_Tip2;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.MyRadioButton;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and focus listener; the view id picks the branch in onClick and in
 * onFocusChange.
 */
public class Activity_UpInfo extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Holds this activity so the anonymous request callbacks and the inner dialog can use it as a
     * Context and call finish() on it.
     */
    private Activity_UpInfo context;
    private MyRadioButton rb_y1, rb_y2, rb_y3, rb_y4, rb_y5, rb_n1, rb_n2, rb_n3, rb_n4, rb_n5, rb_wm;
    private EditText code_mail, code_phone, code_name;
    private TextView line_mail, line_phone, line_name, line_phonet;
    private EditText et_phone, et_mail;
    private TextView send_mail, send_phone, confirm_mail, confirm_phone, confirm_name;
    private TextView tv_shopping, tv_up, tv_ally, tv_alln;
    private ImageView iv_back;
    /**
     * Each flag is set only after the server accepts the matching code or name; checkAuthOther
     * turns each one into a Y or N auth value.
     */
    boolean check_mail = false, check_phone = false, check_name = false;
    /**
     * Hold the values the server accepted. They stay empty until a verification succeeds, and
     * checkAuthOther uses the AppStatus.user values until then.
     */
    private String mbl = "", name = "", mail = "";
    /**
     * Decide whether checkAuthOther sends the verified mbl and name or the profile ones. Email has
     * no such flag; whether mail is empty decides instead.
     */
    boolean up_phone = false, up_name = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upinfo);
        // Stored before initView so that every listener registered there sees a non-null context.
        this.context = this;
        initView();
    }

    @Override
    protected void initView() {
        rb_y1 = findView(R.id.rb_y1);
        rb_y2 = findView(R.id.rb_y2);
        rb_y3 = findView(R.id.rb_y3);
        rb_y4 = findView(R.id.rb_y4);
        rb_y5 = findView(R.id.rb_y5);
        rb_wm = findView(R.id.rb_wm);
        rb_n1 = findView(R.id.rb_n1);
        rb_n2 = findView(R.id.rb_n2);
        rb_n3 = findView(R.id.rb_n3);
        rb_n4 = findView(R.id.rb_n4);
        rb_n5 = findView(R.id.rb_n5);
        rb_wm = findView(R.id.rb_wm);
        code_mail = findView(R.id.code_mail);
        code_phone = findView(R.id.code_phone);
        code_name = findView(R.id.code_name);
        line_mail = findView(R.id.line_mail);
        line_phone = findView(R.id.line_phone);
        line_name = findView(R.id.line_name);
        line_phonet = findView(R.id.line_phonet);
        et_phone = findView(R.id.et_phone);
        et_mail = findView(R.id.et_mail);
        code_mail.setOnFocusChangeListener(this);
        code_phone.setOnFocusChangeListener(this);
        code_name.setOnFocusChangeListener(this);
        et_phone.setOnFocusChangeListener(this);
        // Prefills the fields from the signed-in user, so AppStatus.user must be non-null when
        // this activity opens.
        et_mail.setText(AppStatus.user.getEmail());
        et_phone.setText(AppStatus.user.getMbl());
        code_name.setText(AppStatus.user.getCstmNickNm());
        send_mail = findView(R.id.send_mail);
        send_phone = findView(R.id.send_phone);
        confirm_mail = findView(R.id.confirm_mail);
        confirm_phone = findView(R.id.confirm_phone);
        confirm_name = findView(R.id.confirm_name);
        tv_shopping = findView(R.id.tv_shopping);
        tv_up = findView(R.id.tv_up);
        tv_ally = findView(R.id.tv_ally);
        tv_alln = findView(R.id.tv_alln);
        iv_back = findView(R.id.iv_back);
        send_mail.setOnClickListener(this);
        send_phone.setOnClickListener(this);
        confirm_mail.setOnClickListener(this);
        confirm_phone.setOnClickListener(this);
        confirm_name.setOnClickListener(this);
        tv_shopping.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_ally.setOnClickListener(this);
        tv_alln.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Every clickable view registered in initView maps to one case; unknown ids fall through
        // to default and do nothing.
        switch (v.getId()) {
            // The back arrow and the shopping link both just close this screen without submitting
            // anything.
            case R.id.iv_back:
            case R.id.tv_shopping:
                context.finish();
                break;
            case R.id.tv_up:
                checkAuthOther();
                break;
            case R.id.send_mail:
                sendCode(0);
                break;
            case R.id.confirm_mail:
                checkCode(0);
                break;
            case R.id.send_phone:
                sendCode(1);
                break;
            case R.id.confirm_phone:
                checkCode(1);
                break;
            case R.id.confirm_name:
                checkName();
                break;
            // Checks every yes button and unchecks every no button. checkAuthOther reads only the
            // rb_y buttons, so after this all five consent values are sent as Y.
            case R.id.tv_ally:
                rb_y1.setChecked(true);
                rb_y2.setChecked(true);
                rb_y3.setChecked(true);
                rb_y4.setChecked(true);
                rb_y5.setChecked(true);
                rb_n1.setChecked(false);
                rb_n2.setChecked(false);
                rb_n3.setChecked(false);
                rb_n4.setChecked(false);
                rb_n5.setChecked(false);
                break;
            // The mirror of tv_ally: after this checkAuthOther sends N for all five consent
            // values.
            case R.id.tv_alln:
                rb_y1.setChecked(false);
                rb_y2.setChecked(false);
                rb_y3.setChecked(false);
                rb_y4.setChecked(false);
                rb_y5.setChecked(false);
                rb_n1.setChecked(true);
                rb_n2.setChecked(true);
                rb_n3.setChecked(true);
                rb_n4.setChecked(true);
                rb_n5.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * @param type 0-email
     *             1-mbl
     */
    private void sendCode(int type) {


        // Invalid input stops before any request is made: the user sees a toast and the field
        // underline turns to the error color. The email request names the customer by cstmNm and
        // the phone request by cstmNo, each tagged with its authKeyType.
        Map<String, Object> mapUrlData = new HashMap<String, Object>();
        if (type == 0) {

            String id = et_mail.getText().toString().trim();
            if (!MyUtils.checkEmail(id)) {
                Toast.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                line_mail.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                return;
            }
            mapUrlData.put("email", id);
            mapUrlData.put("cstmNm", AppStatus.user.getCstmNm());
            mapUrlData.put("authKeyType", "email");
        } else {
            String id = et_phone.getText().toString().trim();
            // The phone format is checked by MyUtils.isMobileNO, and the email format above by
            // MyUtils.checkEmail.
            if (!MyUtils.isMobileNO(id)) {
                Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                return;
            }
            mapUrlData.put("mbl", id);
            mapUrlData.put("authKeyType", "mblNum");
            mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
        }


        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String result) {
                L.e("resendAuthKey_suc\n" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String resultType = obj.getString("resultType");
                    String resultMessage = obj.getString("resultMessage");
                    // Success only confirms the code was sent; no verification state changes until
                    // checkCode succeeds. Any other resultType shows the server's own message.
                    if (resultType.equals(AppStatus.resultSuc)) {
                        new Dialog_Tip2(context, "发送成功", "已发送验证码").show();

                    } else {
                        mToast(resultMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("发送失败");
                }
            }

            @Override
            public void Failure(String result) {
                L.e("resendAuthKey_err\n" + result);
                mToast("发送失败");
            }
        });
        // Posts the map to the resendAuthKey endpoint; the callback registered above with inters
        // handles the reply.
        requestData.getRqurPost(AppStatus.resendAuthKey, mapUrlData, this);
    }

    /**
     * Submits the code typed for email (type 0) or phone (type 1) to checkAuthKey. On success it
     * records the checked value and sets the flags that checkAuthOther reads.
     */
    private void checkCode(int type) {
        Map<String, Object> mapUrlData = new HashMap<String, Object>();
        // Read once for both types, so that the phone branch and its success callback use the
        // exact number that was validated and sent.
        String id = et_phone.getText().toString().trim();
        if (type == 0) {
            String code = code_mail.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(context, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                line_mail.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                return;
            }
            mapUrlData.put("authKeyEmail", code);
            mapUrlData.put("authKeyType", "email");
            mapUrlData.put("email", et_mail.getText().toString().trim());
        } else {
            String code = code_phone.getText().toString().trim();
            // On the phone path the number format is checked before the code. The email path
            // checks only that the code is non-empty and sends the address as currently typed.
            if (!MyUtils.isMobileNO(id)) {
                Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(context, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                return;
            }
            mapUrlData.put("authKeyMblNum", code);
            mapUrlData.put("authKeyType", "mblNum");
            mapUrlData.put("mbl", id);


        }


        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String result) {
                L.e("checkAuthKey_suc\n" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String resultType = obj.getString("resultType");
                    String resultMessage = obj.getString("resultMessage");
                    if (resultType.equals(AppStatus.resultSuc)) {

                        // type, id and mapUrlData are captured by this anonymous class, so they
                        // must stay effectively final. After a phone success, later edits to
                        // et_phone no longer matter: checkAuthOther sends the mbl stored here with
                        // authMblNum set to Y.
                        if (type == 1) {
                            mbl = id;
                            check_phone = true;
                            up_phone = true;
                            new Dialog_Tip2(context, "验证成功", "手机号码已验证成功").show();
                        } else {
                            // Reads the address back from the request map, so the stored mail is
                            // the one the server actually checked.
                            mail = (String) mapUrlData.get("email");
                            check_mail = true;
                            new Dialog_Tip2(context, "验证成功", "邮箱已验证成功").show();
                        }

                    } else {
                        // On rejection only the matching underline turns red. The verified flags
                        // are left as they were, so an earlier success still counts.
                        if (type == 1) {

                            line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                        } else {

                            line_mail.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                        }
                        mToast(resultMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("验证失败");
                }
            }

            @Override
            public void Failure(String result) {
                L.e("checkAuthKey_err\n" + result);
                mToast("验证失败");
            }
        });
        requestData.getRqurPost(AppStatus.checkAuthKey, mapUrlData, this);
    }

    /**
     * Sends the typed nickname together with the current profile nickname to overlap_check. On
     * success the name is stored, and both check_name and up_name are set.
     */
    private void checkName() {
        final Map<String, Object> mapUrlData = new HashMap<String, Object>();
        // Declared final so the callback can copy it into name once the server accepts it.
        final String code = code_name.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
            line_name.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
            return;
        } else {
            mapUrlData.put("cstmNickNm", code);
            mapUrlData.put("old_cstmNickNm", AppStatus.user.getCstmNickNm());
        }

        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String result) {
                L.e("overlap_check_suc\n" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String resultType = obj.getString("resultType");
                    String resultMessage = obj.getString("resultMessage");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        // name is assigned only here, so up_name being true guarantees that
                        // checkAuthOther sends this accepted value.
                        name = code;
                        check_name = true;
                        up_name = true;

                        new Dialog_Tip2(context, "验证成功", "用户名已验证成功").show();

                    } else {
                        line_name.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
                        mToast(resultMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("验证失败");
                }
            }

            @Override
            public void Failure(String result) {
                L.e("overlap_check_err\n" + result);
                mToast("验证失败");
            }
        });
        requestData.getRqurPost(AppStatus.overlap_check, mapUrlData, this);
    }

    /**
     * Builds the final submission from the state left by the three verification flows. For email,
     * mbl and cstmNickNm it sends the verified value if one was recorded, and otherwise the
     * profile value from AppStatus.user. Example: if only the phone was verified, mbl is the
     * stored number, email and cstmNickNm come from the profile, authEmail=N, authMblNum=Y,
     * authCstmNickNm=N.
     */
    private void checkAuthOther() {

        Map<String, Object> mapUrlData = new HashMap<String, Object>();
        // Email has no up_ flag: an empty mail means no email verification succeeded, so the
        // profile address is sent.
        mapUrlData.put("email", TextUtils.isEmpty(mail) ? AppStatus.user.getEmail() : mail);
        if (up_phone) {
            mapUrlData.put("mbl", mbl);
        } else {
            mapUrlData.put("mbl", AppStatus.user.getMbl());
        }
        mapUrlData.put("authEmail", check_mail ? "Y" : "N");

        mapUrlData.put("authMblNum", check_phone ? "Y" : "N");
        mapUrlData.put("authCstmNickNm", check_name ? "Y" : "N");
        if (up_name) {
            mapUrlData.put("cstmNickNm", name);
        } else {
            mapUrlData.put("cstmNickNm", AppStatus.user.getCstmNickNm());
        }

        // Only the rb_y buttons are read: a checked button gives Y and anything else gives N,
        // whatever state the rb_n buttons are in.
        mapUrlData.put("smsrcvfl", rb_y1.isChecked() ? "Y" : "N");
        mapUrlData.put("mmsrcvfl", rb_y2.isChecked() ? "Y" : "N");
        mapUrlData.put("emailrcvfl", rb_y3.isChecked() ? "Y" : "N");
        mapUrlData.put("phonercvf", rb_y4.isChecked() ? "Y" : "N");
        mapUrlData.put("dmrcvfl", rb_y5.isChecked() ? "Y" : "N");


        // rb_wm checked sends F; otherwise M is sent, including when no sex option is selected at
        // all.
        mapUrlData.put("sex", rb_wm.isChecked() ? "F" : "M");
        mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());


        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String result) {
                L.e("checkAuthOther_suc\n" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String resultType = obj.getString("resultType");
                    String resultMessage = obj.getString("resultMessage");

                    if (resultType.equals(AppStatus.resultSuc)) {
                        // The dialog appears before resultInfo is parsed, and closing it finishes
                        // this activity.
                        new Dialog_Tip5(context, "提交成功", resultMessage).show();
                        // resultInfo must be present. If its testLoginBean string is non-empty,
                        // Gson parses it into a Bean_User that replaces the shared AppStatus.user
                        // and marks the app logged in, so later screens see the updated profile.
                        JSONObject info = obj.getJSONObject("resultInfo");
                        if (!TextUtils.isEmpty(info.getString("testLoginBean"))) {
                            // The TypeToken supplies the target type for Gson; an empty subclass
                            // is the usual way to build it.
                            Type t = new TypeToken<Bean_User>() {
                            }.getType();
                            Gson gson = new Gson();
                            Bean_User user = gson.fromJson(info.getString("testLoginBean"), t);
                            AppStatus.isLogin = true;
                            AppStatus.user = user;
                        }

                    } else {
                        mToast(resultMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("验证失败");
                }
            }

            @Override
            public void Failure(String result) {
                L.e("checkAuthOther_err\n" + result);
                mToast("验证失败");
            }
        });
        requestData.getRqurPost(AppStatus.checkAuthOther, mapUrlData, this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus turns a field's underline to the on color, and losing focus turns it to
        // the off color, which also clears any error color set by validation. et_phone drives
        // line_phonet, while code_phone drives line_phone. et_mail has no focus listener.
        switch (v.getId()) {

            case R.id.et_phone:
                if (hasFocus) {
                    line_phonet.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_phonet.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.code_mail:
                if (hasFocus) {
                    line_mail.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_mail.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.code_phone:
                if (hasFocus) {
                    line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_phone.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.code_name:
                if (hasFocus) {
                    line_name.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {

                    line_name.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
        }
    }

    /**
     * Full-screen result dialog showing a title and content. It is an inner, non-static class so
     * its close listener can reach the enclosing activity's context field.
     */
    class Dialog_Tip5 extends Dialog {
        private String title, content;

        public Dialog_Tip5(Context context, String title, String content) {
            super(context, R.style.MyDialog);
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_type2);
            // Stretches the dialog window to fill the screen in both directions, not just wrap its
            // content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tv_content = findViewById(R.id.tv_content);
            TextView tv_title = findViewById(R.id.tv_title);
            TextView tv_n = findViewById(R.id.tv_n);
            ImageView iv_close = findViewById(R.id.iv_close);
            LinearLayout ll_close = findViewById(R.id.ll_close);
            tv_title.setText(this.title);
            tv_content.setText(this.content);

            iv_close.setOnClickListener(nOnClick);
            ll_close.setOnClickListener(nOnClick);
            tv_n.setOnClickListener(nOnClick);


        }

        /**
         * Shared by the close icon, the close area and tv_n. Each one dismisses the dialog and
         * then finishes the activity, so any close leaves this screen.
         */
        View.OnClickListener nOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                context.finish();
            }
        };
    }
}
