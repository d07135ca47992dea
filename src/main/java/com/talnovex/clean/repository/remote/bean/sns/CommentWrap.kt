/*
 * Pairs a comment with its parent comment and a row kind, one of the four constants below, for a
 * threaded comment list; remainNum supplies the count in the expand label.
 */
package com.talnovex.clean.repository.remote.bean.sns

class CommentWrap(val fatherComment: CommentBean?, val comment: CommentBean?, val commentType: Int, var remainNum: Int = 0) {

    companion object {
        const val FIRST_LEVEL_COMMENT = 0
        const val SECOND_LEVEL_COMMENT = 1
        const val EXPAND = 2
        const val PACK_UP = 3
    }

    fun expandString(): String {
        return "————— 展开" + remainNum + "条回复 ∨"
    }

}
