/*
 * The common shape of compressible media, implemented by Room entities such as ImageEntity.
 */
package com.talnovex.clean.repository.local.compress

/** A photo or video the compress screens offer: its path and size in bytes. */
interface CompressMedia {
    val path: String
    val size: Long
}
