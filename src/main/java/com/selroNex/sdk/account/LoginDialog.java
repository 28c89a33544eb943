/*
 * Shows a non-cancelable login dialog that signs a user in through one of three server calls: a
 * device-based quick login, phone and password, or a Facebook access token. On a zero result code
 * it saves the returned account fields to preferences, posts the returned game URL on the EventBus
 * and finishes the host activity. Each request builds an ordered map of fields, joins it with
 * resolved separators, appends SdkConfig.signKey and digests the result into a signature sent with
 * the body. The Facebook path runs in steps: the button callback copies the current token and user
 * id into fields, dismisses the dialog, may call submitFacebookLogin (which reads those fields),
 * then starts an auth request whose token is queried before the helper logs out. One static
 * instance is kept per activity and dismiss clears it.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.common.AnalyticsTracker;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.pay.ConfigManager;
import com.selroNex.sdk.pay.SdkBootstrap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Dialog that handles clicks for its own three tagged views and runs each login request itself;
 * the private constructor forces callers through getInstance.
 */
public class LoginDialog extends KeyboardDismissDialog implements View.OnClickListener
{

    //region 私有成员变量 ===========================================
    private static LoginDialog instance;
    /**
     * Host activity; used for preferences, toasts and the finish call that ends a successful
     * login, so every callback depends on it still being set.
     */
    private Activity activity = null;
    WebView webView = null;
    RelativeLayout rootLayout = null;
    private final String logTag = SdkConfig.logTagValue;
    String facebookLoginUrl = SdkBootstrap.facebookLoginUrl;


    private Button loginButton;
    /**
     * Filled only by the Facebook callback in handleLoginResult and read later by
     * submitFacebookLogin, so that call must follow the callback.
     */
    String token = "";
    String openId = "";
    String parentPhone = "";
    /**
     * Ordered request fields that feed the signature; each submit method replaces this map and
     * list with new ones instead of reusing them.
     */
    Map<String, String> hashMap;
    List<String> list;
    String deviceId = "";
    String savedToken = "";
    String phoneLoginUrl =SdkBootstrap.phoneLoginUrl;
    String notifyUrl = SdkBootstrap.notifyUrl;
    String bindFacebookUrl =SdkBootstrap.bindFacebookUrl;
    String quickLoginUrl =SdkBootstrap.quickLoginUrl;
    private String adid;
    /**
     * Facebook app-events logger bound to the activity in the constructor; every path uses it to
     * record login events.
     */
    AppEventsLogger logger;
    String appId = SdkConfig.appId;
    String pushToken = "";
    String verCode = "";
    String adId = "";
    //endregion 私有成员变量 ===========================================

    //region 构造函数 ===========================================
    private LoginDialog(Activity activity)
    {
        // The style and, below, the layout and dimensions are looked up by resource name through
        // ResUtil, not by generated ids.
        super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));
        this.activity = activity;
        logger = AppEventsLogger.newLogger(this.activity);

    }
    //endregion 构造函数 ===========================================

    //region 构造方法 ===========================================
    public static LoginDialog getInstance(Activity activity)//获取实例的静态方法
    {
        // A new dialog is made on the first call or when the activity changes; otherwise the same
        // object is returned, even if it is already showing.
        if (instance == null || instance.activity != activity)
        {
            instance = new LoginDialog(activity);
            // Touches outside and the back key cannot close it, so the user leaves only through
            // one of the login paths.
            instance.setCanceledOnTouchOutside(false);
            instance.setCancelable(false);

        }
        return instance;
    }
    //endregion 构造方法 ===========================================

    //region 回调方法 ===========================================
    //region  设置布局 ===========================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects
        // window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏头部
        LayoutInflater mlayLayoutInflater = LayoutInflater.from(getContext());
        View inflate = mlayLayoutInflater.inflate(ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
        // The root view is sized from two dimension resources, not from the layout's own sizes.
        setContentView(inflate, new LinearLayout.LayoutParams(ResUtil.getDimension(getContext(), StringResolver.decrypt("")), ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));

        adid = Adjust.getAdid();
        PrefsUtil.init(activity);
        // The Adjust id and saved preference value are read here once; submitLoginRequest and the
        // other submit methods fetch the Adjust id again at request time.
        savedToken = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");


        // Views are found by tag rather than by id; onClick tells them apart by the same tags, so
        // a tag change in the layout must be matched in both places.
        inflate.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        inflate.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        // Kept as a field because the Facebook login helper is given this button in onClick.
        loginButton = inflate.findViewWithTag(StringResolver.decrypt(""));
        loginButton.setOnClickListener(this);



    }
    //endregion  设置布局 ===========================================

    //region  点击事件 ===========================================
    @Override
    public void onClick(View v)
    {
        // Only the three views registered in onCreate reach here, and each was found by a tag, so
        // getTag() is not null.
        if (v.getTag().equals(StringResolver.decrypt("")))
        {
            // The last argument is the mode that handleLoginResult compares against, and it
            // decides whether submitFacebookLogin runs after the Facebook login.
            loginWithFacebook(loginButton, LoginDialog.this.activity, StringResolver.decrypt(""));
        } else if (v.getTag().equals(StringResolver.decrypt("")))
        {
            submitLoginRequest();
        } else if (v.getTag().equals(StringResolver.decrypt("")))
        {
            // Opens LoginDialog2 for the same activity; this dialog is not dismissed first.
            LoginDialog2.getInstance(LoginDialog.this.activity).show();
        }
    }
    //endregion  点击事件 ===========================================

    //endregion 回调方法 ===========================================

    //region 自定义方法 ===========================================
    public void submitLoginRequest()
    {
        // The quick-login attempt is tracked before any network work, so it is counted even if the
        // request later fails.
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(activity);
        analytics.trackQuickLogin();
        adid = Adjust.getAdid();

        int versionCode = Logger.getVersionCode(activity);
        PrefsUtil.init(activity);
        pushToken = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
        deviceId = Logger.getDeviceId(activity);
        // Insertion order of this LinkedHashMap is the order of the signed string; with channelId,
        // appId and deviceId added in that order, the string holds three key/value pairs in that
        // sequence.
        hashMap = new LinkedHashMap<>();
        hashMap.put(StringResolver.decrypt(""), "" + SdkConfig.channelId);

        hashMap.put(StringResolver.decrypt(""), appId);

        hashMap.put(StringResolver.decrypt(""), deviceId);
        // Copying the key set into a list keeps the map's insertion order; a key that appears
        // twice would overwrite the earlier value but keep its first position.
        list = new ArrayList<>();
        Set<String> keySet = hashMap.keySet();
        for (String str : keySet)
        {
            list.add(str);
        }
        //进行拼接
        StringBuffer stringBuffer = new StringBuffer();
        // Each entry adds key, separator, value and a trailing separator, so three entries give
        // three complete segments before the secret is appended.
        for (int i = 0; i < list.size(); i++)
        {
            String key = list.get(i);
            stringBuffer = stringBuffer.append(key + StringResolver.decrypt("") + hashMap.get(key) + StringResolver.decrypt(""));
        }
        String hashString = stringBuffer.toString();
        // The secret signKey is appended after the joined pairs and only the digest of the whole
        // string is sent, never the raw string.
        String sign = hashString + SdkConfig.signKey;
        sign = ResUtil.digest(sign);
        Logger.log(logTag, StringResolver.decrypt("") + hashString);
        Logger.log(logTag, StringResolver.decrypt("") + quickLoginUrl);
        // Only the fields in the map enter the signature; the push token, Adjust id, Google ad id
        // and version code added below are sent without it.
        org.xutils.http.RequestParams params = new RequestParams(quickLoginUrl);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);

        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), deviceId);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.pushToken);
        params.addBodyParameter(StringResolver.decrypt(""), adid);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.googleAdId);
        params.addBodyParameter(StringResolver.decrypt(""), versionCode + "");
        // The POST runs asynchronously and its result arrives in this CommonCallback; nothing
        // after this call in the method waits for it.
        x.http().post(params, new Callback.CommonCallback<String>()
        {

            @Override
            public void onSuccess(String result)
            {
                Logger.log(logTag, StringResolver.decrypt("") + result);
                logger.logEvent(StringResolver.decrypt(""));
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // The cast needs the code to be parsed as an Integer; a code sent as text
                    // throws ClassCastException, which the catch turns into the failure toast.
                    int code = (int) jsonObject.get(StringResolver.decrypt(""));
                    // Only code 0 stores the session; any other code shows the failure toast and
                    // leaves the dialog open.
                    if (code == 0)
                    {

                        // Each getString throws if its key is absent, so a missing field jumps to
                        // the catch; values already written to preferences before that point stay
                        // written and finish is not reached.
                        JSONObject data = (JSONObject) jsonObject.get(StringResolver.decrypt(""));
                        String userToken = data.getString(StringResolver.decrypt(""));
                        String userId = data.getString(StringResolver.decrypt(""));
                        String userName = data.getString(StringResolver.decrypt(""));
                        String email = data.getString(StringResolver.decrypt(""));
                        String userPhone = data.getString(StringResolver.decrypt(""));
                        String loginState = data.getString(StringResolver.decrypt(""));
                        String openStatus = data.getString(StringResolver.decrypt(""));
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), loginState);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), openStatus);


                        AnalyticsTracker analytics = AnalyticsTracker.getInstance(activity);
                        analytics.trackLogin(userId, StringResolver.decrypt(""));
                        Logger.log(logTag, StringResolver.decrypt("") + data);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userName);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userPhone);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userId);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userToken);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), email);
                        PrefsUtil.init(activity);
                        // The quick and Facebook paths also store a fixed resolved value under one
                        // more key; the phone path does not.
                        PrefsUtil.put(activity, StringResolver.decrypt(""), StringResolver.decrypt(""));

                        String gameUrl = data.getString(StringResolver.decrypt(""));
                        // The game URL is posted before the host activity finishes, so subscribers
                        // get it while the dialog is closing.
                        EventBus.post(new ValueHolder(gameUrl));
                        activity.finish();
                    } else
                    {
                        ToastUtil.show(activity, R.string.sdk_login_fail);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.sdk_login_fail);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                // Network or HTTP failures land here instead of onSuccess and always show the
                // failure toast.
                Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
                ToastUtil.show(activity, R.string.sdk_login_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });
    }

    /**
     * Same signed-request flow as submitLoginRequest, but the map also holds the phone number and
     * password, so both are covered by the signature and sent in the body.
     */
    public void submitPhoneLogin(final String phone, String passwd)
    {
        adid = Adjust.getAdid();

        deviceId = Logger.getDeviceId(activity);
        int versionCode = Logger.getVersionCode(activity);
        // Order here is channelId, phone, appId, deviceId, passwd; the server's signature check
        // depends on this exact sequence.
        hashMap = new LinkedHashMap<>();
        hashMap.put(StringResolver.decrypt(""), SdkConfig.channelId);
        hashMap.put(StringResolver.decrypt(""), phone);
        hashMap.put(StringResolver.decrypt(""), appId);
        hashMap.put(StringResolver.decrypt(""), deviceId);
        hashMap.put(StringResolver.decrypt(""), passwd);

        list = new ArrayList<>();
        Set<String> keySet = hashMap.keySet();
        for (String str : keySet)
        {
            list.add(str);
        }

        //进行拼接
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            String key = list.get(i);
            stringBuffer = stringBuffer.append(key + StringResolver.decrypt("") + hashMap.get(key) + StringResolver.decrypt(""));
        }

        String hashString = stringBuffer.toString();
        String sign = hashString + SdkConfig.signKey;
        sign = ResUtil.digest(sign);
        // 拼接串含密码，不写入日志
        Logger.log(logTag, StringResolver.decrypt(""));
        Logger.log(logTag, StringResolver.decrypt("") + phoneLoginUrl);
        org.xutils.http.RequestParams params = new RequestParams(phoneLoginUrl);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);
        params.addBodyParameter(StringResolver.decrypt(""), phone);
        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), deviceId);
        params.addBodyParameter(StringResolver.decrypt(""), passwd);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.pushToken);
        params.addBodyParameter(StringResolver.decrypt(""), adid);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.googleAdId);
        params.addBodyParameter(StringResolver.decrypt(""), versionCode + "");


        // The response is handled below; unlike the quick path, onSuccess shows a toast only for
        // the two token codes or for an exception.
        x.http().post(params, new Callback.CommonCallback<String>()
        {

            @Override
            public void onSuccess(String result)
            {
                Logger.log(logTag, StringResolver.decrypt("") + result);

                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code sent as text throws ClassCastException here, which reaches the catch
                    // and the failure toast.
                    int code = (int) jsonObject.get(StringResolver.decrypt(""));
                    // 登录凭证失效：重新显示登录对话框并提示
                    if (code == 100101 || code==100110)
                    {
                        // getInstance returns this same dialog if it is still set for the
                        // activity, or a new one after dismiss cleared the static field.
                        LoginDialog.getInstance(LoginDialog.this.activity).show();
                        ToastUtil.show(LoginDialog.this.activity, R.string.sdk_login_token_invalid);
                    }

                    // Codes 100101 and 100110 only reach the block above; any non-zero code ends
                    // the callback after logging.
                    if (code == 0)
                    {

                        JSONObject data = (JSONObject) jsonObject.get(StringResolver.decrypt(""));
                        String userToken = data.getString(StringResolver.decrypt(""));
                        String userId = data.getString(StringResolver.decrypt(""));
                        String userName = data.getString(StringResolver.decrypt(""));
                        String email = data.getString(StringResolver.decrypt(""));
                        String userPhone = data.getString(StringResolver.decrypt(""));
                        // These two fields are read only so that a missing key throws and aborts
                        // before any preference is written.
                        data.getString(StringResolver.decrypt(""));
                        data.getString(StringResolver.decrypt(""));
                        String loginState = data.getString(StringResolver.decrypt(""));
                        String openStatus = data.getString(StringResolver.decrypt(""));

                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), loginState);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), openStatus);


                        AnalyticsTracker analytics = AnalyticsTracker.getInstance(activity);
                        analytics.trackLogin(userId, StringResolver.decrypt(""));
                        logger.logEvent(StringResolver.decrypt(""));
                        Logger.log(logTag, StringResolver.decrypt("") + data.toString());
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userPhone);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userId);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userName);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userToken);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), email);


                        String gameUrl = data.getString(StringResolver.decrypt(""));
                        // Same ordering as the quick path: the URL is posted, then the host
                        // activity finishes.
                        EventBus.post(new ValueHolder(gameUrl));
                        activity.finish();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.sdk_login_fail);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
                ToastUtil.show(activity, R.string.sdk_login_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });

    }

    /**
     * Taken from ConfigManager's singleton when the dialog is built; the Facebook login, auth
     * request, token query and logout all go through it.
     */
    private ConfigManager facebookHelper = ConfigManager.getInstance();

    /**
     * Sends the token and openId fields saved by handleLoginResult; called before that callback,
     * both are still empty strings and are signed and sent as such.
     */
    public void submitFacebookLogin()

    {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(activity);
        analytics.trackFacebookLogin();
        adid = Adjust.getAdid();
        deviceId = Logger.getDeviceId(activity);
        int versionCode = Logger.getVersionCode(activity);


        // Signed order is channelId, appId, deviceId, openId, token; openId and token come from
        // the Facebook callback, not from parameters.
        hashMap = new LinkedHashMap<>();
        hashMap.put(StringResolver.decrypt(""), SdkConfig.channelId);

        hashMap.put(StringResolver.decrypt(""), appId);

        hashMap.put(StringResolver.decrypt(""), deviceId);
        hashMap.put(StringResolver.decrypt(""), openId);

        hashMap.put(StringResolver.decrypt(""), token);

        list = new ArrayList<>();
        Set<String> keySet = hashMap.keySet();
        for (String str : keySet)
        {
            list.add(str);
        }
        //进行拼接
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            String key = list.get(i);
            stringBuffer = stringBuffer.append(key + StringResolver.decrypt("") + hashMap.get(key) + StringResolver.decrypt(""));
        }
        String hashString = stringBuffer.toString();
        String sign = hashString + SdkConfig.signKey;
        sign = ResUtil.digest(sign);
        // 拼接串含访问令牌，不写入日志
        Logger.log(logTag, StringResolver.decrypt(""));
        Logger.log(logTag, StringResolver.decrypt("") + facebookLoginUrl);
        org.xutils.http.RequestParams params = new RequestParams(facebookLoginUrl);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);

        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), deviceId);
        params.addBodyParameter(StringResolver.decrypt(""), openId);
        params.addBodyParameter(StringResolver.decrypt(""), token);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.pushToken);

        params.addBodyParameter(StringResolver.decrypt(""), adid);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.googleAdId);
        params.addBodyParameter(StringResolver.decrypt(""), versionCode + "");


        // On code 0 this path also shows a success toast before finishing the activity.
        x.http().post(params, new Callback.CommonCallback<String>()
        {

            @Override
            public void onSuccess(String result)
            {
                Logger.log(logTag, StringResolver.decrypt("") + result);

                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = (int) jsonObject.get(StringResolver.decrypt(""));
                    // A non-zero code produces no toast on this path; only a transport error in
                    // onError does.
                    if (code == 0)
                    {

                        JSONObject data = (JSONObject) jsonObject.get(StringResolver.decrypt(""));
                        String userToken = data.getString(StringResolver.decrypt(""));
                        String userId = data.getString(StringResolver.decrypt(""));
                        String userName = data.getString(StringResolver.decrypt(""));
                        String email = data.getString(StringResolver.decrypt(""));
                        String userPhone = data.getString(StringResolver.decrypt(""));
                        String loginState = data.getString(StringResolver.decrypt(""));
                        String openStatus = data.getString(StringResolver.decrypt(""));

                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), loginState);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), openStatus);


                        AnalyticsTracker analytics = AnalyticsTracker.getInstance(activity);
                        analytics.trackLogin(userId, StringResolver.decrypt(""));

                        logger.logEvent(StringResolver.decrypt(""));


                        Logger.log(logTag, StringResolver.decrypt("") + data.toString());
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userPhone);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userId);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userName);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userToken);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), email);
                        PrefsUtil.init(activity);
                        // Like the quick path, one extra resolved key is set to a fixed resolved
                        // value after the account fields.
                        PrefsUtil.put(activity, StringResolver.decrypt(""), StringResolver.decrypt(""));

                        //显示成功信息
                        ToastUtil.show(activity, R.string.sdk_login_success);

                        String gameUrl = data.getString(StringResolver.decrypt(""));
                        EventBus.post(new ValueHolder(gameUrl));
                        activity.finish();
                    }

                } catch (Exception e)
                {
                    // Parse or cast failures here are only printed; no toast is shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
                //显示错误信息
                ToastUtil.show(activity, R.string.sdk_login_fail);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });

    }

    /**
     * Hands the button and activity to ConfigManager's Facebook login; the callback below receives
     * the result and, depending on loginMode, goes on to the server login.
     */
    public void loginWithFacebook(Button button, final Activity hostActivity, final String loginMode)
    {
        facebookHelper.facebookLogin(button, hostActivity, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult o)
            {
                handleLoginResult(o);
            }

            public void handleLoginResult(LoginResult result)
            {
                Logger.log(logTag, StringResolver.decrypt(""));
                logger.logEvent(StringResolver.decrypt(""));
                // A null result ends the callback with nothing stored and no server call.
                if (result != null)
                {
                    // Token and user id come from the SDK's current access token rather than from
                    // the LoginResult argument.
                    AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                    token = currentAccessToken.getToken();
                    openId = currentAccessToken.getUserId();
                    PrefsUtil.init(activity);
                    // Both values are saved under the host activity's preferences and also kept in
                    // fields, which submitFacebookLogin reads a few lines later.
                    PrefsUtil.put(hostActivity, StringResolver.decrypt(""), token);
                    PrefsUtil.init(activity);
                    PrefsUtil.put(hostActivity, StringResolver.decrypt(""), openId);
                    // Dismissing clears the static instance, but this object keeps running the
                    // callback and its later requests still use its own activity field.
                    dismiss();
                    // loginMode is the value passed in from onClick; one resolved mode only logs,
                    // the other sends the token to the server.
                    if (StringResolver.decrypt("").equals(loginMode))
                    {
                        Logger.log(logTag, StringResolver.decrypt(""));
                    } else if (StringResolver.decrypt("").equals(loginMode))
                    {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        // Runs after token and openId are set above, so the signed request carries
                        // the new values.
                        submitFacebookLogin();
                    }
                    // 访问令牌不写入日志
                    Logger.log(logTag, StringResolver.decrypt(""));
                    Logger.log(logTag, StringResolver.decrypt("") + openId);
                    // Every permission granted in this login is logged one per line; the access
                    // token itself is not logged.
                    for (String permission : result.getRecentlyGrantedPermissions())
                    {
                        Logger.log(logTag, StringResolver.decrypt("") + permission);
                    }
                    // Started on every non-null result, whichever mode ran, so the auth request
                    // follows each Facebook login.
                    setupAuthListener();
                    return;
                }
            }

            @Override
            public void onCancel()
            {
                Logger.log(logTag, StringResolver.decrypt(""));
            }

            @Override
            public void onError(FacebookException error)
            {
                Logger.log(logTag, StringResolver.decrypt("") + error);
            }
        });
    }

    /**
     * Asks ConfigManager for an auth result; success hands its token to verifyToken, failure logs
     * the Facebook helper out.
     */
    private void setupAuthListener()
    {
        facebookHelper.requestAuth(new ConfigManager.AuthListener()
        {
            @Override
            public void onSuccess(ConfigManager.AuthResult result)
            {
                // The token checked here comes from the auth result, not from the token field set
                // by the login callback.
                verifyToken(result.token);
            }

            @Override
            public void onError(String errorMessage)
            {
              // A failed auth request leaves no Facebook session behind.
              facebookHelper.logout();
            }
        });
    }

    //用传来的TOKEN 进行查询验证
    private void verifyToken(String token)
    {
        // Queries the given token through ConfigManager; a failure is ignored, while a response
        // logs the helper out and writes the result to the log.
        facebookHelper.queryToken(token, new ConfigManager.ResultListener()
        {
            @Override
            public void onFailure(String result)
            {

            }

            @Override
            public void onResponse(String result)
            {
                // Logout runs before the response is logged, so the Facebook session ends whatever
                // the response holds.
                facebookHelper.logout();

                Logger.log(logTag, result);
            }
        });

    }

    //endregion 自定义方法 ===========================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key events use the dialog's default handling; since setCancelable(false) was set, the
        // back key does not close it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }


    @Override
    public void dismiss()
    {
        // Clearing the static field makes the next getInstance build a new dialog, even for the
        // same activity.
        if (instance != null) instance = null;
        super.dismiss();
    }
}
