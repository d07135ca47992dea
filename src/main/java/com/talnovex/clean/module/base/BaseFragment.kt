/*
 * Base fragment with the same WeChat sign-in flow and StateView setup as the activity base,
 * without payment, sharing or nav-bar margins. toLogin shows a confirm dialog, handleLogin sends
 * the authorization request and waits in a loading dialog, and onResume closes that dialog if it
 * is still showing. Each sign-in step needs the fragment's context; when the fragment has none,
 * the call does nothing.
 */
package com.talnovex.clean.module.base

import android.view.View
import androidx.fragment.app.Fragment
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.widget.Dialog.CustomDialog as ConfirmDialog
import com.talnovex.clean.widget.Dialog.LoadingDialog
import com.talnovex.clean.module.widgets.StateView
import com.talnovex.clean.utils.ToastUtils

open class BaseFragment : Fragment() {

    /**
     * Pending sign-in dialog; cleared by its own callback or by onResume.
     */
    private var loginWaitingDialog: LoadingDialog? = null
    protected lateinit var stateView: StateView

    /**
     * Works like the activity version but uses the defalut_empty_tip layout; it must run before
     * stateView is read.
     */
    protected fun initStateView(injectTarget: View) {
        stateView = StateView.Factory.attach(injectTarget)
        stateView.setEmptyResource(R.layout.defalut_empty_tip)
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                onRetry()
            }
        })
    }

    /**
     * Empty by default; subclasses override it to reload after a retry tap.
     */
    protected open fun onRetry() {

    }

    private fun handleLogin(loginSuccess: (() -> Unit)?) {
        // The context is read once; if it is null, the whole sign-in does nothing and shows no
        // message.
        val context = this.context
        if (context != null) {
            val wxApi =
                WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false).apply {
                    registerApp("YOUR_WECHAT_APP_ID")
                }
            if (wxApi.isWXAppInstalled) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "login"
                wxApi.sendReq(req)
                // true runs loginSuccess, false shows the bind-failure toast; the reference is
                // cleared either way.
                loginWaitingDialog = LoadingDialog.Builder(context) {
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
    }

    override fun onResume() {
        super.onResume()
        // Closes a login dialog still showing when the fragment resumes, and forgets it.
        if (loginWaitingDialog != null && loginWaitingDialog!!.isShowing) {
            loginWaitingDialog?.dismiss()
            loginWaitingDialog = null
        }
    }


    fun toLogin(loginSuccess: (() -> Unit)? = null) {
        // No confirm dialog is shown while the fragment has no context.
        this.context?.let {
            ConfirmDialog.Builder(it)
                .setPositiveButton("受权登录") { dialog, _ ->
                    dialog.dismiss()
                    handleLogin(loginSuccess)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }
    }
}
