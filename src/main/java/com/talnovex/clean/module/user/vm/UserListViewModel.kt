/*
 * Fetches pages of users from the repository and publishes each emitted UI state through one
 * LiveData, paired with the caller's reset flag so observers can tell a fresh list from an added
 * page. loadUsers and refresh both post to that same stream. follow and unfollow send a status to
 * the repository without publishing anything.
 */
package com.talnovex.clean.module.user.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.repository.SnsUserRepository

class UserListViewModel(private val repository: SnsUserRepository = SnsUserRepository()) : BaseViewModel() {
    private var pageFlag = 0

    private val resultLiveData = MutableLiveData<Pair<Boolean, BaseViewModel.UiState<List<SnsUser>>>>()

    val users: LiveData<Pair<Boolean, BaseViewModel.UiState<List<SnsUser>>>> get() = resultLiveData


    fun loadUsers(type: Int, reset: Boolean, page: Int) {

        launchOnUI {
            // Page size is fixed at 20, and every emission from the stream is posted, not just the
            // last.
            repository.fetchUsers(type, page, 20).collect {
                resultLiveData.postValue(Pair(reset, it))
            }
        }
    }

    fun follow(userId: Int) {
        launchOnUI {
            // Status 1 follows and 0 unfollows; emissions are collected and discarded, so users
            // gets no update.
            repository.setFollow(userId, 1).collect {

            }
        }
    }

    fun refresh(type: Int, reset: Boolean, page: Int) {
        launchOnUI {
            repository.refreshUsers(type, page, 20).collect {
                resultLiveData.postValue(Pair(reset, it))
            }
        }
    }

    // Only resets the page counter; the keyword is not sent anywhere
    fun search(keyword: String, reset: Boolean) {
        launchOnUI {
            if (reset) pageFlag = 1
        }

    }

    fun unfollow(userId: Int) {
        launchOnUI {
            repository.setFollow(userId, 0).collect {

            }
        }
    }
}
