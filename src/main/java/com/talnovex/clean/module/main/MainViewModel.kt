/*
 * Holds the main screen's state and side work: it sends device analytics, checks storage write
 * access, reads and consumes a server-side custom permission, claims integral rewards and loads
 * the social user. Network and file work runs through launchOnIO, and UI callbacks run through
 * launchOnUI. Results reach the screen through three MutableLiveData fields that are exposed as
 * read-only LiveData. The MMKV key "clean_count_size" is shared state: increaseCleanSize adds to
 * it, getCleanCountText formats it, and shouldShowReview compares it with a threshold.
 * uploadAnalytics always tries loadDeviceId before it falls back to generateDeviceId.
 */
package com.talnovex.clean.module.main

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.mmkv.MMKV
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.repository.remote.bean.BooleanRet
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.repository.remote.bean.user.ReceiveIntegralRet
import com.talnovex.clean.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import com.talnovex.clean.repository.SnsUserRepository
import com.talnovex.clean.utils.AppUtils as AppInfo
import com.talnovex.clean.utils.Formatter as FileSizeFormatter
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.PreferenceDelegate
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import com.talnovex.clean.utils.SdCardUtils as StorageUtils
import java.io.File
import java.util.HashMap
import java.util.UUID
import kotlin.math.abs

class MainViewModel(private val snsUserRepository: SnsUserRepository = SnsUserRepository()) : BaseViewModel() {

    /**
     * Writable backing fields that the getters below return as LiveData; background coroutines
     * fill them with postValue.
     */
    private var snsUser = MutableLiveData<BaseViewModel.UiState<SnsUser>>()
    private var integral = MutableLiveData<Int>()
    private val customPermission = MutableLiveData<Boolean>()

    // The device id is kept as the name of an empty file in the app folder; MMKV is the fallback
    private fun generateDeviceId(): Int {
        val uuid = UUID.randomUUID()
        // XOR folds the 128-bit UUID into 64 bits, and toInt keeps only the low 32 bits.
        val int = (uuid.mostSignificantBits xor uuid.leastSignificantBits).toInt()
        val pInt = abs(int)
        try {
            // When creating this file throws, the id is kept in MMKV instead. loadDeviceId reads
            // MMKV only when the folder is missing.
            File(StorageUtils.getRootPath() + "/wclean/" + pInt).apply {
                parentFile?.mkdirs()
                createNewFile()
                setExecutable(false)
                setReadable(false)
                setWritable(false)
            }
        } catch (e: Exception) {
            Logger.error("MainViewModel", "generateDeviceId error ", e)
            MMKV.defaultMMKV().encode("device_id", pInt)
        }
        return pInt
    }

    /**
     * If the folder exists, the first listed entry whose name is longer than two characters
     * decides the result: a name of 123456 returns 123456, and a name that is not a number returns
     * -1. If no entry qualifies, the result is -1. If the folder is absent, the stored MMKV value
     * is returned, with a default of -1.
     */
    private fun loadDeviceId(): Int {
        val file = File(StorageUtils.getRootPath() + "/wclean")
        return if (file.exists()) {
            file.listFiles()?.forEach {
                if (it.name.length > 2) {
                    return try {
                        it.name.toInt()
                    } catch (e: Exception) {
                        Logger.logException("MainViewModel", e)
                        -1
                    }
                }
            }
            -1
        } else {
            MMKV.defaultMMKV().decodeInt("device_id", -1)
        }
    }

    fun uploadAnalytics() {
        launchOnIO {
            var deviceId = loadDeviceId()
            var deviceNew = false
            // A negative id means none is stored yet, so a new one is created and the request is
            // flagged as new.
            if (deviceId < 0) {
                deviceNew = true
                deviceId = generateDeviceId()
            }
            Logger.debug("MainViewModel", "deviceId: $deviceId")
            val postData = HashMap<String, Any>()
            postData["deviceId"] = deviceId
            postData["isNew"] = deviceNew
            // The channel comes from a string resource, so it depends on the build's resources.
            val channel = MyApplication.getContext().getString(R.string.channel)
            postData["channel"] = channel
            val jsonStr = JsonUtils.toJson(postData)
            Logger.debug("MainViewModel", "json: $jsonStr")
            HttpClient.post("https://www.server.example/cleaner-app/user/analyze", jsonStr, BaseRet::class.java)
        }
    }

    /**
     * Code 0 means success. Any other code, or a null response, posts false, so observers always
     * receive a value.
     */
    fun fetchCustomPermission() {
        launchOnIO {
            val ret = HttpClient.get(
                "https://www.server.example/cleaner-app/user/customPermission/" + LoginUtils.getToken(),
                BooleanRet::class.java
            )
            if (ret?.code == 0) {
                customPermission.postValue(ret.data)
            } else {
                customPermission.postValue(false)
            }
        }
    }

    fun checkStoragePermission(callback: (Boolean) -> Unit) {
        launchOnIO {
            val result = try {
                // The probe name includes the version name. createNewFile returns false when the
                // file already exists, and that makes this check report false.
                val sdTest = File("${StorageUtils.getRootPath()}/check_t${AppInfo.getVersionName(MyApplication.getContext())}.txt")
                if (sdTest.createNewFile() && sdTest.exists()) {
                    Logger.debug("MainViewModel", "Storage permission ok !")
                    sdTest.delete()
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                Logger.debug("MainViewModel", "storagePermission fail: ${Logger.getStackTrace(e)}")
                false
            }
            // The result is computed on IO, but the callback is always invoked through launchOnUI.
            launchOnUI {
                callback.invoke(result)
            }
        }
    }

    /**
     * The database count runs on Dispatchers.IO, and the callbacks then run on the UI coroutine.
     * An exception thrown inside either callback is logged, not rethrown.
     */
    fun checkUploadFileExist(context: Context, onExist: (() -> Unit)? = null, onNotExist: (() -> Unit)? = null) {
        launchOnUI {
            val isFilesExist = withContext(Dispatchers.IO) {
                DpDatabase.getInstance(context).seventhDao().count() > 0
            }
            try {
                if (isFilesExist) {
                    onExist?.invoke()
                } else {
                    onNotExist?.invoke()
                }
            } catch (e: Exception) {
                Logger.error("MainViewModel", "checkUploadFileExist error ", e)
            }
        }
    }

    fun getCleanCountText(): String {
        // The stored total of cleaned bytes defaults to 0 when it has never been written.
        val cleanCount = MMKV.defaultMMKV().decodeLong("clean_count_size", 0)
        return "已经累计为您清理" + FileSizeFormatter.format(cleanCount) + "空间"
    }

    /**
     * The response is only logged, and no LiveData changes.
     */
    fun consumeCustomPermission() {
        launchOnIO {
            val ret = HttpClient.get(
                "https://www.server.example/cleaner-app/user/customConsume/" + LoginUtils.getToken(),
                BooleanRet::class.java
            )
            Logger.debug("MainViewModel", "customConsume ${ret?.data}")
        }
    }

    fun getCustomPermission(): LiveData<Boolean> {
        return customPermission
    }

    fun getIntegral(): LiveData<Int> {
        return integral
    }

    fun getSnsUser(): LiveData<BaseViewModel.UiState<SnsUser>> {
        return snsUser
    }

    fun increaseCleanSize(cleanSize: Long) {
        // Read and write are separate calls, so the new total is the old stored value plus
        // cleanSize. For example, 100 plus 50 stores 150.
        val prevSize: Long = MMKV.defaultMMKV().decodeLong("clean_count_size", 0)
        MMKV.defaultMMKV().encode("clean_count_size", prevSize + cleanSize)
        Logger.debug("MainViewModel", "increaseCleanSize: $cleanSize")
    }

    fun receiveIntegral(type: Int) {
        launchOnIO {
            val postData = HashMap<String, Any>()
            // A user id of -1 is sent when none is saved in preferences.
            postData["userId"] = SharedPrefs.get(MyApplication.getContext(), "user_id", -1)
            postData["type"] = type
            val jsonStr = JsonUtils.toJson(postData)
            Logger.debug("MainViewModel", "json: $jsonStr")
            val ret: ReceiveIntegralRet? = HttpClient.post(
                "https://www.server.example/cleaner-app/user/receiveIntegral",
                jsonStr,
                ReceiveIntegralRet::class.java
            )
            // Only a non-null response with code 0 updates integral, so failures leave the last
            // value in place.
            if (ret != null && ret.code == 0) {
                integral.postValue(ret.data)
            }
        }
    }

    fun shouldShowReview(): Boolean {
        return if (MMKV.defaultMMKV().decodeBool("has_review", false)) {
            false
        } else {
            // The threshold is 1024*1024*1024 (1073741824, which fits in an Int) times 2L, which
            // widens to Long: 2147483648 bytes. It returns true only when no review was recorded
            // and the total exceeds that.
            MMKV.defaultMMKV().decodeLong("clean_count_size", 0) > 1024 * 1024 * 1024 * 2L
        }
    }

    fun fetchSnsUser() {
        // The delegate reads the stored id, and -1 means none is saved.
        val snsUserId: Int by PreferenceDelegate("sns_user_id", -1)
        // Ids of zero or below skip the request entirely, so snsUser keeps its previous state.
        if (snsUserId <= 0) return
        launchOnUI {
            // collectLatest posts every UiState the repository flow emits, so observers see each
            // state in turn.
            snsUserRepository.getSnsUser(snsUserId)
                .collectLatest { snsUser.postValue(it) }
        }
    }

    companion object
}
