/*
 * Extends CommentViewModel2 with the given repository and adds two observable texts, both starting
 * at "0", and two visibility LiveData starting at 1 and 0.
 */
package com.talnovex.clean.module.widgets.video.mv

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.comment.vm.CommentViewModel2
import com.talnovex.clean.repository.CommentRepository

class VideoViewModel(
  commentRepository: CommentRepository = CommentRepository()
) : CommentViewModel2(commentRepository) {
  val primaryText = ObservableField<String>("0")
  val secondaryText = ObservableField<String>("0")
  val primaryVisibility: LiveData<Int> = MutableLiveData(1)
  val secondaryVisibility: LiveData<Int> = MutableLiveData(0)
  private val extraLiveData = MutableLiveData<Any>()
}
