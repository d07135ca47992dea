/*
 * Fetches dynamics page by page and posts each result as a pair of (is first page, UiState) for
 * the video list. loadPage runs the fetch through launchOnIO and collects the repository flow with
 * a ResultCollector, which hands every emission and its page number to publishResult.
 * publishResult sets reachedEnd when a page is short or a state-1 result is empty, and refresh
 * clears that flag before reloading page 0. Only loadMode 1 fetches anything.
 */
package com.talnovex.clean.module.widgets.video.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import kotlinx.coroutines.flow.FlowCollector
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.repository.DynamicRepository
import com.talnovex.clean.repository.local.LocalDynamicStore

class VideoContainerViewModel(private val sysDynamicRepository: DynamicRepository = DynamicRepository()) : BaseViewModel() {
  private val resultLiveData = MutableLiveData<Pair<Boolean, UiState<List<DynamicBean>>>>()
  fun getResults(): LiveData<Pair<Boolean, UiState<List<DynamicBean>>>> = resultLiveData
  /**
   * Worked case: page 0 with 12 fetched items sets reachedEnd, because 12 is under the page size
   * of 20, and posts true paired with the local dynamics followed by those 12 items. postValue
   * allows the call from a background thread.
   */
  private fun publishResult(page: Int, state: UiState<List<DynamicBean>>) {
    val result = state.result
    resultLiveData.postValue(
      when {
        result.isNullOrEmpty() -> {
          if (state.state == 1) {
            reachedEnd = true
          }
          (page == 0) to UiState(state.state, error = state.error)
        }
        else -> {
          // 不足一页，视为没有更多数据
          if (result.size < 20) {
            reachedEnd = true
          }
          // Locally stored dynamics are placed ahead of the fetched page in the first page's list.
          val targetList = mutableListOf<DynamicBean>().apply {
            if (page == 0) {
              LocalDynamicStore.getDynamics()?.let { addAll(it) }
            }
            state.result?.let { addAll(it) }
          }
          (page == 0) to UiState(state.state, targetList)
        }
      }
    )
  }
  var loadMode = 1
  var lastId = -1
  var reachedEnd = false
    private set

  fun refresh() {
    reachedEnd = false
    loadPage(0)
  }
  fun loadPage(page: Int) {
    launchOnIO {
      when (loadMode) {
        1 -> sysDynamicRepository.getDynamicList(
          lastId,0,page,20
        ).collect(ResultCollector(this@VideoContainerViewModel, page))
        2 -> {
        }
        else -> Logger.d("VideoContainerViewModel", "argument from error !")
      }
    }
  }
  private class ResultCollector(private val model: VideoContainerViewModel, private val page: Int) : FlowCollector<UiState<List<DynamicBean>>> {
    override suspend fun emit(value: UiState<List<DynamicBean>>) {
      model.publishResult(page, value)
    }
  }

  companion object
}
