/*
 * Source-retained marker for parameters, fields and functions; its companion defines two ints,
 * COMPRESS as 0 and ORIGINAL as 1.
 */
package com.talnovex.clean.module.base

/**
 * 类说明：备份文件的质量
 */
@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class BackupQuality {
    companion object {
        const val COMPRESS = 0
        const val ORIGINAL = 1
    }
}
