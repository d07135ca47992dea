/*
 * Loads a user and that user's follow count from SnsUserRepository and exposes both as read-only
 * LiveData. Follow and unfollow each send a change, and when the repository returns a non-null
 * result, they refresh the count through loadFollowCount.
 */
package com.talnovex.clean.module.user.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.SnsUser

import kotlinx.coroutines.flow.collectLatest

import com.talnovex.clean.repository.SnsUserRepository

class UserHomeViewModel(private val snsUserRepository: SnsUserRepository = SnsUserRepository()) : BaseViewModel() {
    /**
     * Receives every UiState the repository flow emits, not only the final one.
     */
    private var userState = MutableLiveData<BaseViewModel.UiState<SnsUser>>()
    fun getUserState(): LiveData<BaseViewModel.UiState<SnsUser>> = userState

    /**
     * Starts at 0 and changes only when a count request returns a non-null result, so a failed
     * request keeps the previous value.
     */
    private var count = MutableLiveData(0)
    fun getCount(): LiveData<Int> = count

    fun loadUser(userId: Int) {
        launchOnUI {
            snsUserRepository.getUser(userId).collectLatest {
                userState.postValue(it)
            }
        }
    }

    fun follow(userId: Int) {
        launchOnUI {
            // 1 = follow
            snsUserRepository.changeFollow(userId, 1).collectLatest {
                // A null result skips the refresh; a non-null one starts a separate count request.
                it.result?.let {
                    loadFollowCount(userId)
                }
            }
        }
    }

    fun unfollow(userId: Int) {
        launchOnUI {
            // 0 = unfollow
            snsUserRepository.changeFollow(userId, 0).collectLatest {
                it.result?.let {
                    loadFollowCount(userId)
                }
            }
        }
    }

    fun loadFollowCount(userId: Int) {
        launchOnUI {
            snsUserRepository.getFollowCount(userId).collectLatest { state ->
                state.result?.let { result ->
                    count.postValue(result)
                }
            }
        }
    }

}
