/*
 * Base activity giving subclasses shared WeChat features and screen setup: sign-in through a
 * WeChat authorization request, a VIP purchase that fetches an order from the server and hands a
 * signed pay request to WeChat, and sharing a web page to the WeChat timeline. Sign-in takes two
 * steps: toLogin shows a confirm dialog, then handleLogin sends the auth request and waits in a
 * loading dialog whose callback runs the caller's success lambda. onResume pads the content for
 * the navigation bar and also closes any login dialog still showing, so it touches both flows.
 * Subclasses that want the empty/retry view call initStateView first and override onRetry.
 */
package com.talnovex.clean.module.base

import android.content.Intent
import com.talnovex.clean.module.main.MainRouter
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talnovex.CleanSpirit.R
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.app.bean.OrderBean
import com.talnovex.clean.widget.Dialog.CustomDialog as ConfirmDialog
import com.talnovex.clean.widget.Dialog.LoadingDialog
import java.util.TreeMap
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.module.widgets.StateView
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.DensityUtils as DensityUtil
import com.talnovex.clean.utils.ThreadPoolUtils as ExecutorHolder
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.ScreenUtils as NavBarUtils
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import com.talnovex.clean.utils.PayCommonUtil
import com.talnovex.clean.utils.WeChatApi

open class BaseActivity : AppCompatActivity() {

    companion object {
        const val TAG = "BaseActivity"

        /**
         * The result intent of the last screen that returned to its caller with a shared-element
         * transition (onActivityReenter); the exit callback reads it to find the element to map.
         */
        @JvmStatic
        val reenterIntent: Intent?
            get() = MainRouter.pendingIntent

        /**
         * Passes the returned intent to MainRouter; reenterIntent above reads
         * MainRouter.pendingIntent.
         */
        @JvmStatic
        fun handleReenter(data: Intent?) {
            MainRouter.handleReenter(data)
        }
    }

    /**
     * Loading dialog shown while a WeChat sign-in is pending; set by handleLogin and cleared by
     * its own callback or by onResume.
     */
    private var loginWaitingDialog: LoadingDialog? = null
    /**
     * The JVM getter is renamed so it does not clash with the explicit getStateView() below; being
     * lateinit, it must be set by initStateView before any read.
     */
    @get:JvmName("stateViewProperty")
    protected lateinit var stateView: StateView
    /**
     * Read on every onResume; turning it off with disableMarginNavBar only stops later margins and
     * does not undo one already applied.
     */
    private var enableMarginNavBar = true

    /**
     * Registers the app on a fresh WeChat API object, sends an authorization request and waits in
     * a loading dialog; if WeChat is not installed, only a toast is shown and loginSuccess never
     * runs.
     */
    private fun handleLogin(loginSuccess: (() -> Unit)?) {
        val wxApi =
            WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).apply {
                registerApp("YOUR_WECHAT_APP_ID")
            }
        if (wxApi.isWXAppInstalled) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "login"
            wxApi.sendReq(req)
            // The callback gets a success flag: true runs loginSuccess, false shows the
            // bind-failure toast, and the field is cleared in both cases.
            loginWaitingDialog = LoadingDialog.Builder(this) {
                if (it) {
                    loginSuccess?.invoke()
                } else {
                    ToastUtils.makeText(
                        MyApplication.appContext(),
                        getString(R.string.bind_fail),
                        0
                    ).show()
                }
                loginWaitingDialog = null
            }.setMessage(R.string.loading).create()
            loginWaitingDialog?.show()
        } else {
            ToastUtils.makeText(
                MyApplication.appContext(),
                getString(R.string.no_wechat),
                0
            ).show()
        }
    }

    /**
     * Creates a pay order on the server and hands a signed payment request to WeChat; the network
     * call runs on the shared executor, and a null response or a non-zero code ends without any
     * message.
     */
    fun buyVip() {
        // A missing user id comes back as -1 and is still sent in the request body.
        val userId = SharedPrefs.get(MyApplication.appContext(), "user_id", -1)
        val buyVipBody = hashMapOf<String, Any>(
            "userId" to userId,
            "amount" to WeChatApi.payAmount().toString()
        )
        val body = JsonUtils.toJson(buyVipBody)
        ExecutorHolder.executor().submit {
            val orderResponse = HttpClient.post(
                "https://www.app.example/cleaner-app/pay/custom",
                body, OrderBean::class.java
            )
            if (orderResponse != null && orderResponse.code == 0) {
                val req = PayReq().apply {
                    appId = orderResponse.data.appid
                    partnerId = "YOUR_WECHAT_PARTNER_ID"
                    prepayId = orderResponse.data.prepay_id
                    packageValue = "Sign=WXPay"
                    nonceStr = orderResponse.data.nonce_str
                    // Seconds since the epoch, so 1234567 ms becomes "1234"; it must be set here
                    // because signParams reads timeStamp a few lines below.
                    timeStamp = (System.currentTimeMillis() / 1000).toString()
                    // 传递参数列表
                    val signParams = TreeMap<String, Any>()
                    signParams["appid"] = orderResponse.data.appid
                    signParams["partnerid"] = "YOUR_WECHAT_PARTNER_ID"
                    signParams["prepayid"] = orderResponse.data.prepay_id
                    signParams["package"] = "Sign=WXPay"
                    signParams["noncestr"] = orderResponse.data.nonce_str
                    signParams["timestamp"] = timeStamp
                    sign = PayCommonUtil.createSign("UTF-8", signParams)
                }
                // A static field on the pay entry activity, recorded before the request goes out.
                WXPayEntryActivity.paySource = getString(R.string.custom_clean)
                WeChatApi.wxApi().sendReq(req)
            }
        }
    }

    /**
     * Must run before the first onResume, for example during onCreate, for the content to get no
     * navigation-bar margin.
     */
    fun disableMarginNavBar() {
        enableMarginNavBar = false
    }

    override fun onResume() {
        super.onResume()
        val hasNavBar = NavBarUtils.hasNavBar(this)
        Logger.debug(TAG, "hasNavBar: $hasNavBar")
        val navBarHeight = NavBarUtils.navBarHeight(this)
        // Sets the first content child's bottom margin to the bar height passed through
        // DensityUtil.toPx; it assigns rather than adds, so repeated resumes keep a single margin.
        // setContentView must have run first, since the content lookup uses !! and getChildAt(0).
        if (hasNavBar && enableMarginNavBar) {
            val parentView = findViewById<ViewGroup>(android.R.id.content)!!
            var mlp =
                parentView.getChildAt(0).layoutParams as ViewGroup.MarginLayoutParams
            mlp.bottomMargin = DensityUtil.toPx(this, navBarHeight)
        }
        // Closes a login dialog still showing when the screen resumes, such as after coming back
        // from WeChat, and drops the reference.
        if (loginWaitingDialog != null && loginWaitingDialog!!.isShowing) {
            loginWaitingDialog?.dismiss()
            loginWaitingDialog = null
        }
    }

    /**
     * Attaches a StateView to injectTarget with this activity's empty layout and routes retry taps
     * to onRetry.
     */
    protected fun initStateView(injectTarget: View) {
        stateView = StateView.Factory.attach(injectTarget)
        stateView.setEmptyResource(R.layout.defalut_empty_tip2)
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                onRetry()
            }
        })
    }

    /**
     * Throws if initStateView has not run yet, because stateView is lateinit.
     */
    fun getStateView(): StateView = stateView

    /**
     * Does nothing by default; subclasses override it to reload after a retry tap.
     */
    protected open fun onRetry() {

    }

    /**
     * Shares a fixed web page with title, description and logo thumbnail to the WeChat timeline,
     * or shows the no-WeChat toast.
     */
    fun shareToWX(from: String) {
        if (WeChatApi.wxApi().isWXAppInstalled()) {
            val wxWebpageObject = WXWebpageObject().apply {
                webpageUrl = "https://www.app.example/share/"
            }
            val wxMediaMessage = WXMediaMessage(wxWebpageObject).apply {
                title =
                    "手机卡顿？内存不足？电池耗电快？ 点击下载清理助手，一键优化，让手机快速流畅"
                description =
                    "卡顿，缓慢，空间不足？下载我们的app，轻松清理垃圾文件，释放内存，提升速度，保护隐私。让你的手机快速流畅！"
                setThumbImage(BitmapFactory.decodeResource(resources, R.mipmap.logo_for_share))
            }
            val req = SendMessageToWX.Req().apply {
                // The transaction id is the caller's tag plus the current millis, e.g.
                // "home_1234".
                transaction = from + "_" + System.currentTimeMillis()
                message = wxMediaMessage
                scene = SendMessageToWX.Req.WXSceneTimeline
                userOpenId = LoginUtils.openId()
            }
            WeChatApi.wxApi().sendReq(req)
        } else {
            ToastUtils.makeText(this, getString(R.string.no_wechat), 0).show()
        }
    }

    /**
     * Asks for confirmation first; only the positive button goes on to handleLogin, and cancel
     * just closes the dialog.
     */
    fun toLogin(loginSuccess: (() -> Unit)? = null) {
        ConfirmDialog.Builder(this)
            .setPositiveButton("受权登录") { dialog, _ ->
                dialog.dismiss()
                handleLogin(loginSuccess)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
