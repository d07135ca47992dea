/*
 * Lists products that can be bought with integral, exchanges a chosen one and shows the user's
 * integral. onCreate registers three LiveData observers and then asks the view model to load
 * products. A product click calls exchangeProduct, and its result either triggers cloudLogin,
 * opens a task dialog on code -10 or shows an error. The dialog offers two daily tasks and starts
 * one only if the date stored for it in MMKV is not today's. onResume calls cloudLogin each time
 * the screen comes to the front.
 */
package com.talnovex.clean.module.integral

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.flyco.dialog.entity.DialogMenuItem
import com.flyco.dialog.widget.NormalListDialog
import com.talnovex.clean.module.base.BaseActivity as BaseActivity2
import com.tencent.mmkv.MMKV
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.SpaceItemDecoration
import com.talnovex.clean.module.integral.mv.ExchangeViewModel
import java.util.Date
import com.talnovex.clean.databinding.ActivityExchangeIntegralBinding as ExchangeIntegralBinding
import com.talnovex.clean.utils.TimeUtils as DateUtils
import com.talnovex.clean.utils.ToastUtils

class ExchangeIntegralActivity : BaseActivity2() {

    private lateinit var binding: ExchangeIntegralBinding
    private val viewModel: ExchangeViewModel by viewModels()

    /**
     * True only when the date stored under sns_integral equals today's date as formatted by
     * TimeUtils, so the check resets once the formatted date changes.
     */
    private fun isSnsIntegralClaimedToday(): Boolean {
        val formattedDate = DateUtils.formatDate(Date())
        val integralDate = MMKV.defaultMMKV().decodeString("sns_integral", "")
        return formattedDate == integralDate
    }

    /**
     * 分享领积分
     */
    private fun isWxIntegralClaimedToday(): Boolean {
        val formattedDate = DateUtils.formatDate(Date())
        // Same check as the sns task, made against the wx_integral key.
        val integralDate = MMKV.defaultMMKV().decodeString("wx_integral", "")
        return formattedDate == integralDate
    }

    private fun observeViewModel() {
        // A null result or any nonzero code shows the server message in an error toast; the
        // message prints as null when ret is null.
        viewModel.getIntegralProducts().observe(this) { ret ->
            if (ret != null && ret.code == 0) {
                binding.content.productList.adapter =
                    ProductAdapter(ret.data) { viewModel.exchangeProduct(it) }
                binding.content.productList.addItemDecoration(SpaceItemDecoration(1))
            } else {
                ToastUtils.error(this, "获取列表出错： ${ret?.msg}").show()
            }
        }
        viewModel.getExchangeResult().observe(this) { ret ->
            if (ret != null && ret.code == 0 && ret.data) {
                ToastUtils.success(this, "兑换成功").show()
                // cloudLogin is called again after a successful exchange.
                viewModel.cloudLogin()
            } else if (ret?.code == -10) {
                showTaskDialog()
            } else {
                ToastUtils.error(this, "兑换出错： ${ret?.msg}").show()
            }
        }
        viewModel.getUserInfo().observe(this) {
            // API 24 and up use the overload that takes flags, and older versions use the
            // single-argument form; in both, the integral is wrapped in an orange font tag.
            binding.content.integralText.text = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml("我的积分: <font color=#ff6f00>${it.data.integral}</font>", Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml("我的积分: <font color=#ff6f00>${it.data.integral}</font>")
            }
        }
    }

    private fun showTaskDialog() {
        val dataList = ArrayList<DialogMenuItem>()
        dataList.add(DialogMenuItem("每日发一条社区动态赢5积分", R.mipmap.ic_sns_s))
        dataList.add(DialogMenuItem("每日分享APP给好友赢5积分", R.mipmap.ic_share_task))
        val normalListDialog = NormalListDialog(this, dataList).cornerRadius(3f).titleTextSize_SP(16f).itemTextSize(14f)
        normalListDialog.titleBgColor(resources.getColor(R.color.red_700))
        normalListDialog.title("当前积分不足，做任务赢积分~").show()
        normalListDialog.setOnOperItemClickL { parent, view, position, id ->
            normalListDialog.dismiss()
            // Items are told apart by their icon resource, not by their position.
            when (dataList[position].resId) {
                R.mipmap.ic_share_task -> {
                    // An unclaimed task starts and returns; a claimed one leaves the when and
                    // reaches the toast below. Example: tapping the share item after sharing today
                    // skips shareToWX and shows the toast.
                    if (!isWxIntegralClaimedToday()) {
                        shareToWX("exchange")
                        return@setOnOperItemClickL
                    }
                }
                R.mipmap.ic_sns_s -> {
                    if (!isSnsIntegralClaimedToday()) {
                        // The upload screen is named by a class string and gets start_upload_type
                        // 100 in its extras.
                        val intent = Intent().setClassName(
                            this@ExchangeIntegralActivity,
                            "com.talnovex.clean.module.upload.UploadActivity"
                        )
                        intent.putExtra(
                            "start_upload_type",
                            100
                        )
                        startActivity(intent)
                        return@setOnOperItemClickL
                    }
                }
                else -> return@setOnOperItemClickL
            }
            ToastUtils.info(this@ExchangeIntegralActivity, "今天已经完成此任务了，明天再来吧！", 0).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_exchange_integral)
        ViewCompat.getWindowInsetsController(binding.root)?.isAppearanceLightStatusBars = true
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        observeViewModel()
        viewModel.loadIntegralProducts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes the activity, and the item is still passed on to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume, so it fires right after onCreate's load request as well
        // as after returning from a task screen.
        viewModel.cloudLogin()
    }

}
