/*
 * Shows and edits the logged-in user's profile. It fills its inputs from AppStatus.user, then
 * loads three tag lists from the server and pre-selects the codes the server returns. Email and
 * phone each need a code to be sent and then confirmed, and a new nickname must pass a server
 * check; each success records the confirmed value and a flag in fields. updateOffCustomer later
 * reads those fields to build the update request. initData reads views that initView looks up, so
 * it depends on initView having run first, and each network callback updates these views and
 * fields.
 */
package teldaren.alvobex.com.cn.fragment;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.bean.Bean_UserTpye;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.dialog.Dialog_Tip2;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.MyRadioButton;
import teldaren.alvobex.com.cn.view.flowlayout.FlowLayout;
import teldaren.alvobex.com.cn.view.flowlayout.TagAdapter;
import teldaren.alvobex.com.cn.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one reference per input, underline bar and button, plus fields carrying verification
 * results from the check callbacks to the final submit.
 */
@NBSInstrumented
public class Frag_UpInfo extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private RelativeLayout rl_bg;
    private TextView tv_birthy;
    /**
     * initData checks exactly one of these from the stored sex; updateOffCustomer reads only
     * rb_wm, sending F when it is checked and M otherwise.
     */
    private MyRadioButton rb_wm, rb_man;

    /**
     * The code_ fields take the emailed code, the SMS code and the new nickname; the et_ fields
     * hold the address, phone number and name being edited.
     */
    private EditText code_mail, code_phone, code_name, et_phone, et_mail, et_name;
    private EditText et_psd, et_psd2;
    /**
     * Underline bars under the inputs. onFocusChange switches them between the on and off colours,
     * and failed validation paints them with the error colour.
     */
    private TextView line_mail, line_phone, line_name, line_phonet;
    private TextView tv_psd_line, tv_psd2_line, tv_name_line;

    /**
     * Clicks on the send, confirm, tv_l, tv_r and back views all route to onClick.
     */
    private TextView send_mail, send_phone, confirm_mail, confirm_phone, confirm_name,
            tv_l, tv_r;
    private ImageView iv_back;

    /**
     * Tag layout for the skin list. Its checked codes are sent as arr_skinpbcd.
     */
    private TagFlowLayout mFlowLayout1;
    private TagAdapter mAdapter1;
    private List<Bean_UserTpye> lvLists1 = new ArrayList<Bean_UserTpye>();

    /**
     * Tag layout for the product list. Its checked codes are sent as arr_proditcd.
     */
    private TagFlowLayout mFlowLayout2;
    private TagAdapter mAdapter2;
    private List<Bean_UserTpye> lvLists2 = new ArrayList<Bean_UserTpye>();

    /**
     * Tag layout for the job list. initView limits it to one selection, and its first checked code
     * is sent as jobcd.
     */
    private TagFlowLayout mFlowLayout3;
    private TagAdapter mAdapter3;
    private List<Bean_UserTpye> lvLists3 = new ArrayList<Bean_UserTpye>();

    /**
     * Job code from the server's selectList. It is used only to pre-select a job tag; the submit
     * reads the layout's current selection, not this field.
     */
    private String jobcd = "";

    /**
     * Values the server has confirmed. They stay empty until a matching check succeeds, so the
     * submit falls back to the stored user values.
     */
    private String mbl = "";
    private String mail = "";
    private String name = "";
    /**
     * Each flag starts false, is set true in initData when the stored user already has that item
     * verified, and is set true again by a successful check. It is sent as Y or N.
     */
    boolean check_mail = false;
    boolean check_phone = false;
    boolean check_name = false;

    /**
     * These decide whether updateOffCustomer sends the newly confirmed phone and nickname or the
     * stored ones. Email needs no such flag: the submit only tests whether mail is empty.
     */
    boolean up_phone = false;
    boolean up_name = false;

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_upinfo;
    }

    /**
     * Looks up every view and wires seven inputs to onFocusChange and eight clickable views to
     * onClick.
     */
    @Override
    protected void initView() {
        rl_bg = findView(R.id.rl_bg);
        // Giving the background a click listener makes it clickable, so taps that land on it are
        // consumed there. The handler only reports the event to the trace engine.
        rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_birthy = findView(R.id.tv_birthy);

        rb_wm = findView(R.id.rb_wm);
        rb_man = findView(R.id.rb_man);

        code_mail = findView(R.id.code_mail);
        code_phone = findView(R.id.code_phone);
        code_name = findView(R.id.code_name);

        et_phone = findView(R.id.et_phone);
        et_mail = findView(R.id.et_mail);
        et_name = findView(R.id.et_name);

        line_mail = findView(R.id.line_mail);
        line_phone = findView(R.id.line_phone);
        line_name = findView(R.id.line_name);
        line_phonet = findView(R.id.line_phonet);

        tv_name_line = findView(R.id.tv_name_line);
        tv_psd_line = findView(R.id.tv_psd_line);
        tv_psd2_line = findView(R.id.tv_psd2_line);

        et_psd = findView(R.id.et_psd);
        et_psd2 = findView(R.id.et_psd2);

        code_mail.setOnFocusChangeListener(this);
        code_phone.setOnFocusChangeListener(this);
        code_name.setOnFocusChangeListener(this);
        et_phone.setOnFocusChangeListener(this);
        et_psd.setOnFocusChangeListener(this);
        et_psd2.setOnFocusChangeListener(this);
        et_name.setOnFocusChangeListener(this);

        send_mail = findView(R.id.send_mail);
        send_phone = findView(R.id.send_phone);
        confirm_mail = findView(R.id.confirm_mail);
        confirm_phone = findView(R.id.confirm_phone);
        confirm_name = findView(R.id.confirm_name);

        tv_l = findView(R.id.tv_l);
        tv_r = findView(R.id.tv_r);
        iv_back = findView(R.id.iv_back);

        send_mail.setOnClickListener(this);
        send_phone.setOnClickListener(this);
        confirm_mail.setOnClickListener(this);
        confirm_phone.setOnClickListener(this);
        confirm_name.setOnClickListener(this);

        tv_l.setOnClickListener(this);
        tv_r.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        mFlowLayout1 = findView(R.id.id_flowlayout1);
        mFlowLayout2 = findView(R.id.id_flowlayout2);
        mFlowLayout3 = findView(R.id.id_flowlayout3);
        // Limiting the job list to one selection guarantees that taking get(0) at submit time is
        // the user's only choice.
        mFlowLayout3.setMaxSelectCount(1);
    }

    /**
     * Routes each click by view id. The integer passed to sendCode and checkCode selects the
     * channel: 0 is email, 1 is phone.
     */
    @Override
    public void onClick(View v) {
        // Every click is bracketed by trace-engine enter and exit calls; the switch runs between
        // them.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The back icon and tv_l behave the same way: pop this fragment, then ask the activity
            // for goPsdyz, in that order.
            case R.id.iv_back:
                ((Activity_Main) getActivity()).backFragment();
                ((Activity_Main)getActivity()).goPsdyz();
                break;

            case R.id.tv_l:
                ((Activity_Main) getActivity()).backFragment();
                ((Activity_Main)getActivity()).goPsdyz();
                break;

            // tv_r submits the whole form; the validation of the password pair happens inside
            // updateOffCustomer.
            case R.id.tv_r:
                updateOffCustomer();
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
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Copies the stored user into the inputs and sets the verification flags before starting the
     * asynchronous tag-list load.
     */
    @Override
    protected void initData() {
        et_mail.setText(AppStatus.user.getEmail());
        et_phone.setText(AppStatus.user.getMbl());

        code_name.setText(AppStatus.user.getCstmNickNm());

        et_name.setText(AppStatus.user.getCstmNm());
        // Calls length() on the stored birth date, so getBrthdate must not return null.
        String birth = AppStatus.user.getBrthdate();
        // The birth date is taken as eight digits, year, month, day. For example, 19900512 becomes
        // 1990/05/12. Strings of seven characters or fewer leave the label unchanged, and the
        // length test keeps substring(6, 8) in range.
        if (birth.length() > 7) {
            tv_birthy.setText(birth.substring(0, 4) + "/" + birth.substring(4, 6) + "/" + birth.substring(6, 8));
        }

        // Any sex value other than F, including M or an empty string, checks the man button.
        if (AppStatus.user.getSex().equals("F")) {
            rb_wm.setChecked(true);
            rb_man.setChecked(false);
        } else {
            rb_man.setChecked(true);
            rb_wm.setChecked(false);
        }

        // Fields already verified on the account keep reporting Y at submit time without having to
        // be confirmed again. Each getter must not return null because equals is called on it.
        if(AppStatus.user.getAuthEmail().equals("Y")){
            check_mail = true;
        }
        if(AppStatus.user.getAuthCstmNickNm().equals("Y")){
            check_name = true;
        }
        if(AppStatus.user.getAuthMblNum().equals("Y")){
            check_phone = true;
        }

        // Runs last, so the tag layouts fill in only after the response arrives. Until then,
        // getCheck on them reflects whatever state they have without data.
        getCustomerOffList();
    }

    /**
     * Returns true only for a back-key press-down, after doing the same two steps as the back
     * icon. Every other key or action returns false and is left unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike onClick, the first call here casts mActivity while the second uses getActivity().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((Activity_Main) mActivity).backFragment();
            ((Activity_Main)getActivity()).goPsdyz();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_psd:
                if (hasFocus) {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;

            case R.id.et_phone:
                if (hasFocus) {
                    line_phonet.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    line_phonet.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;

            case R.id.et_name:
                if (hasFocus) {
                    tv_name_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_name_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;

            case R.id.et_psd2:
                if (hasFocus) {
                    tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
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

    //获取归类列表
    private void getCustomerOffList() {
        // Requests the user's tag lists and current selections by cstmNo. The response's
        // resultInfo must hold the three list strings and a selectList object. Any missing key
        // throws JSONException and stops the parse at that point. For example, with no selectList,
        // none of the three adapters is built.
        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());

        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String str) {
                L.e("getCustomerOffList_suc\n" + str);
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                    String resultType = jsonObject.getString("resultType");
                    // A response whose resultType is not the success value is ignored without any
                    // message, and Failure only logs.
                    if (resultType.equals(AppStatus.resultSuc)) {
                        JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");

                        // These values are read with getString and parsed again by getShopData. A
                        // JSON array here reaches Gson as its text form.
                        String skinProblems = resultInfo.getString("skinproblemsList");
                        String careProducts = resultInfo.getString("careproductsList");
                        String jobTypes = resultInfo.getString("jobtypeList");

                        JSONObject selectList = resultInfo.getJSONObject("selectList");

                        String skinbcd = selectList.getString("skinbcd");
                        String proditcd = selectList.getString("proditcd");

                        // Each layout gets an adapter only when its list text is non-empty.
                        // Otherwise the layout keeps whatever adapter it had, and mAdapter1 stays
                        // as it was.
                        if (!TextUtils.isEmpty(skinProblems)) {
                            lvLists1 = getShopData(skinProblems);
                            mFlowLayout1.setAdapter(mAdapter1 = new TagAdapter<Bean_UserTpye>(lvLists1) {
                                @Override
                                public View getView(FlowLayout parent, int position, Bean_UserTpye s) {
                                    TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.fl_tv,
                                            mFlowLayout1, false);
                                    tv.setText(s.getCdnm());
                                    return tv;
                                }
                            });

                            // The comma-separated code string becomes map keys, each with the
                            // value 0, handed to setCheck. For example, A1,B2 gives {A1=0, B2=0},
                            // and a repeated code collapses to one key.
                            if (!TextUtils.isEmpty(skinbcd)) {
                                String[] codes = skinbcd.split(",");
                                Map<String, Integer> map = new HashMap<String, Integer>();
                                for (int i = 0; i < codes.length; i++) {
                                    map.put(codes[i], 0);
                                }
                                mAdapter1.setCheck(map);
                            }
                        }

                        // Same build-and-preselect steps as the skin list, using proditcd for the
                        // preselection.
                        if (!TextUtils.isEmpty(careProducts)) {
                            lvLists2 = getShopData(careProducts);
                            mFlowLayout2.setAdapter(mAdapter2 = new TagAdapter<Bean_UserTpye>(lvLists2) {
                                @Override
                                public View getView(FlowLayout parent, int position, Bean_UserTpye s) {
                                    TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.fl_tv,
                                            mFlowLayout2, false);
                                    tv.setText(s.getCdnm());
                                    return tv;
                                }
                            });

                            if (!TextUtils.isEmpty(proditcd)) {
                                String[] codes = proditcd.split(",");
                                Map<String, Integer> map = new HashMap<String, Integer>();
                                for (int i = 0; i < codes.length; i++) {
                                    map.put(codes[i], 0);
                                }
                                mAdapter2.setCheck(map);
                            }
                        }

                        // Same as above, but the job selection is a single code rather than a
                        // comma list. It is read only when the job list is non-empty.
                        if (!TextUtils.isEmpty(jobTypes)) {
                            lvLists3 = getShopData(jobTypes);
                            mFlowLayout3.setAdapter(mAdapter3 = new TagAdapter<Bean_UserTpye>(lvLists3) {
                                @Override
                                public View getView(FlowLayout parent, int position, Bean_UserTpye s) {
                                    TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.fl_tv,
                                            mFlowLayout3, false);
                                    tv.setText(s.getCdnm());
                                    return tv;
                                }
                            });

                            jobcd = selectList.getString("jobcd");
                            if (!TextUtils.isEmpty(jobcd)) {
                                Map<String, Integer> map = new HashMap<String, Integer>();
                                map.put(jobcd, 0);
                                mAdapter3.setCheck(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String sts) {
                L.e("getCustomerOffList_err\n" + sts);
            }
        });
        requestData.getRqurPost(AppStatus.getCustomerOffList, mapUrlData,
                context);
    }

    /**
     * Parses a JSON array into Bean_UserTpye items with Gson. Empty input gives an empty list, and
     * any parse exception is printed and also leaves the empty list as the result.
     */
    private List<Bean_UserTpye> getShopData(String str) {
        List<Bean_UserTpye> lvLists = new ArrayList<Bean_UserTpye>();
        try {
            if (!TextUtils.isEmpty(str)) {
                Type listType = new TypeToken<List<Bean_UserTpye>>() {
                }.getType();
                Gson gson = new Gson();
                lvLists = NBSGsonInstrumentation.fromJson(gson, str, listType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lvLists;
    }

    /**
     * 发送验证码
     */
    private void sendCode(final int type) {
        // Sends a verification code to the address (type 0) or the phone number (type 1) typed in
        // the inputs. Input that fails the format check shows a toast, paints the code-input
        // underline red and returns before any request. The email request also carries cstmNm, and
        // the phone request carries cstmNo.
        Map<String, Object> mapUrlData = new HashMap<>();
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
            public void Successful(String str) {
                L.e("resendAuthKey_suc\n" + str);
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                    String resultType = jsonObject.getString("resultType");
                    String resultMessage = jsonObject.getString("resultMessage");
                    // On success a tip dialog confirms the send. Otherwise the server's message is
                    // toasted. A parse error or network failure both show the same generic failure
                    // toast.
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
            public void Failure(String sts) {
                L.e("resendAuthKey_err\n" + sts);
                mToast("发送失败");
            }
        });
        requestData.getRqurPost(AppStatus.resendAuthKey, mapUrlData,
                context);
    }
    /**
     * Asks the server to confirm an entered code. On success it stores the confirmed address or
     * number and sets its flag, which decides what updateOffCustomer sends.
     */
    private void checkCode(final int type){
        Map<String, Object> mapUrlData = new HashMap<>();
//        authKeyEmail	邮箱验证码
//        authKeyMblNum	手机号码验证码
//        authKeyType	验证码类型
//        mbl	手机号码
//        email	邮箱

        final String id = et_phone.getText().toString().trim();
        // The phone text read just above is captured as final so the callback can store it into
        // mbl. The email branch checks only that a code was entered and does not re-validate the
        // address format.
        if(type==0){
            String code = code_mail.getText().toString().trim();
            if(TextUtils.isEmpty(code)){
                Toast.makeText(context,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
                line_mail.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                return;
            }
            mapUrlData.put("authKeyEmail",code);
            mapUrlData.put("authKeyType","email");
            mapUrlData.put("email",et_mail.getText().toString().trim());
        }else{
            // For the phone channel, the number format is checked before the code, so a bad number
            // is reported even when the code is empty.
            String code = code_phone.getText().toString().trim();
            if(!MyUtils.isMobileNO(id)){
                Toast.makeText(context,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                line_phone.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                return;
            }
            if(TextUtils.isEmpty(code)){
                Toast.makeText(context,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
                line_phone.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                return;
            }
            mapUrlData.put("authKeyMblNum",code);
            mapUrlData.put("authKeyType","mblNum");
            mapUrlData.put("mbl",id);
        }
        // The request map is read again inside the success callback for the email value, so it
        // must not be changed after this point.
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String str) {
                L.e("checkAuthKey_suc\n" + str);
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                    String resultType = jsonObject.getString("resultType");
                    String resultMessage = jsonObject.getString("resultMessage");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        // 验证成功
                        if(type==1) {
                            // A confirmed phone sets three fields, mbl, check_phone and up_phone,
                            // so the submit both sends the new number and marks it verified.
                            mbl = id;
                            check_phone = true;
                            up_phone = true;
                            new Dialog_Tip2(context, "验证成功", "手机号码已验证成功").show();
                        }else{
                            // The address sent in the request, not the current et_mail text,
                            // becomes mail. Editing the field after confirming does not change
                            // what is submitted.
                            mail = (String) mapUrlData.get("email");
                            check_mail = true;
                            new Dialog_Tip2(context, "验证成功", "邮箱已验证成功").show();
                        }
                    } else {
                        // A rejected code paints the underline of that channel's code input with
                        // the error colour before the server's message is toasted.
                        if(type==1) {
                            line_phone.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                        }else{
                            line_mail.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                        }
                        mToast(resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("验证失败");
                }
            }

            @Override
            public void Failure(String sts) {
                L.e("checkAuthKey_err\n" + sts);
                mToast("验证失败");
            }
        });
        requestData.getRqurPost(AppStatus.checkAuthKey, mapUrlData,
                context);
    }

    /**
     * Checks a new nickname against the server, sending it with the current one as old_cstmNickNm.
     * An empty input stops with a toast and a red underline.
     */
    private void checkName(){
        Map<String, Object> mapUrlData = new HashMap<>();
//        old_cstmNickNm	用户昵称（会员昵称）
//        cstmNickNm	用户昵称（会员昵称）-新
        final String code = code_name.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            Toast.makeText(context,"请输入姓名",Toast.LENGTH_SHORT).show();
            line_name.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
            return;
        }
        mapUrlData.put("cstmNickNm",code);
        mapUrlData.put("old_cstmNickNm",AppStatus.user.getCstmNickNm());
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String str) {
                L.e("overlap_check_suc\n" + str);
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                    String resultType = jsonObject.getString("resultType");
                    String resultMessage = jsonObject.getString("resultMessage");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        // 验证成功
                        name = code;
                        // A passed check stores the nickname and sets both check_name and up_name,
                        // so the submit sends this name marked verified.
                        check_name = true;
                        up_name = true;
                        new Dialog_Tip2(context, "验证成功", "用户名已验证成功").show();
                    } else {
                        // The underline turns red only when the rejection message contains that
                        // specific text. Any other rejection message is toasted without marking
                        // the input.
                        if(resultMessage.contains("占用")){
                            line_name.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                        }
                        mToast(resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("验证失败");
                }
            }

            @Override
            public void Failure(String sts) {
                L.e("overlap_check_err\n" + sts);
                mToast("验证失败");
            }
        });
        requestData.getRqurPost(AppStatus.overlap_check, mapUrlData,
                context);
    }

    //修改个人信息
//    authEmail	邮箱验证标识(Y：验证 N：未验证 )
//    authMblNum	手机号码验证标识(Y：验证 N：未验证 )
//    mbl	手机号码
//    authCstmNickNm	用户昵称（会员昵称）验证标识(Y：验证 N：未验证 )
//    cstmNm	客户姓名
//    arr_skinpbcd	个人肤质
//    arr_proditcd	个人关注产品
//    jobcd	职业
//    sex	性别
//    newPwd	新密码
//    cstmNo	客户编号
//    email	邮箱

    private void updateOffCustomer(){
        // Collects every editable field into one update request. It returns without sending only
        // when a new password is typed and does not match its repeat. On success the stored user
        // may be replaced and the fragment closes when the dialog is dismissed.
        Map<String, Object> mapUrlData = new HashMap<>();
        // A confirmed address wins; while mail is still empty, the stored address is sent
        // unchanged.
        mapUrlData.put("email",TextUtils.isEmpty(mail)?AppStatus.user.getEmail():mail);
        if(up_phone) {
            mapUrlData.put("mbl", mbl);
        }else{
            mapUrlData.put("mbl",AppStatus.user.getMbl());
        }
        // Flags come from initData or from successful checks. An item the user never confirmed
        // goes out as N unless the account already had it verified.
        mapUrlData.put("authEmail",check_mail?"Y":"N");
        mapUrlData.put("authCstmNickNm",check_name?"Y":"N");
        mapUrlData.put("authMblNum",check_phone?"Y":"N");
        if(up_name) {
            mapUrlData.put("cstmNickNm", name);
        }else{
            mapUrlData.put("cstmNickNm", AppStatus.user.getCstmNickNm());
        }
        // The name and sex are taken straight from the inputs with no server check, unlike the
        // nickname.
        mapUrlData.put("cstmNm",et_name.getText().toString().trim());
        mapUrlData.put("sex",rb_wm.isChecked()?"F":"M");

        mapUrlData.put("cstmNo",AppStatus.user.getCstmNo());

        // Both multi-select lists are sent as whatever getCheck returns, even an empty result.
        mapUrlData.put("arr_skinpbcd",mFlowLayout1.getCheck());
        mapUrlData.put("arr_proditcd",mFlowLayout2.getCheck());

        // With nothing selected, jobcd is sent as an empty string rather than left out.
        if(mFlowLayout3.getCheck().size() > 0){
            mapUrlData.put("jobcd",mFlowLayout3.getCheck().get(0));
        }else{
            mapUrlData.put("jobcd","");
        }

        // A password is sent only when the first box is non-empty, and then both must match. For
        // example, abc and abd turn both underlines red, show a toast and stop. An empty first box
        // with text in the second sends no newPwd and performs no comparison.
        String psd1 = et_psd.getText().toString().trim();
        String psd2 = et_psd2.getText().toString().trim();
        if(!TextUtils.isEmpty(psd1)){
            if(!psd1.equals(psd2)){
                tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                mToast("两次新密码输入不一致");
                return;
            }
            mapUrlData.put("newPwd",psd1);
        }

        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String str) {
                L.e("updateOffCustomer_suc\n" + str);
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
                    String resultType = jsonObject.getString("resultType");
                    String resultMessage = jsonObject.getString("resultMessage");
                    // The success dialog is shown before resultInfo is parsed. A missing
                    // resultInfo or testLoginBean then throws and adds the failure toast on top of
                    // the dialog.
                    if (resultType.equals(AppStatus.resultSuc)) {
                        Dialog_Tip2 mdialog = new Dialog_Tip2(context, "修改成功", resultMessage);
                        // Closing the dialog, not the response itself, pops the fragment, so the
                        // user stays on this screen until they dismiss it.
                        mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((Activity_Main) mActivity).backFragment();
                            }
                        });
                        mdialog.show();

                        JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                        // When the response includes a testLoginBean, it replaces AppStatus.user
                        // and sets isLogin, so other screens read the updated profile.
                        if(!TextUtils.isEmpty(resultInfo.getString("testLoginBean")))
                        {
                            Type type = new TypeToken<Bean_User>() {
                            }.getType();
                            Gson gson = new Gson();

                            Bean_User user = NBSGsonInstrumentation.fromJson(gson, resultInfo.getString("testLoginBean"), type);
                            AppStatus.isLogin = true;
                            AppStatus.user = user;
                        }

                    } else {
                        mToast(resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mToast("修改失败");
                }
            }

            @Override
            public void Failure(String sts) {
                L.e("updateOffCustomer_err\n" + sts);
                mToast("验证失败");
            }
        });
        requestData.getRqurPost(AppStatus.updateOffCustomer, mapUrlData,
                context);
    }
}
