package com.talnovex.clean.module.widgets.video.mv

import androidx.databinding.i_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.v_2
import com.talnovex.clean.module.comment.vm.CommentViewModel2
import repository.CommentRepository

class VideoViewModel(
  commentRepository: CommentRepository
) : CommentViewModel2(commentRepository) {
  /**
   * Both counters start as the text "0".
   */
  val primaryText = i_2<String>("0")
  val secondaryText = i_2<String>("0")
  /**
   * Initial visibility values are 1 and 0 as given here.
   */
  val primaryVisibility: LiveData<Int> = v_2(1)
  val secondaryVisibility: LiveData<Int> = v_2(0)
  private val extraLiveData = v_2<Any>()
}
