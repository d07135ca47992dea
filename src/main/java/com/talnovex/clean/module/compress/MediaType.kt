/*
 * Two-value enum; reordering the constants would change the stored type numbers.
 */
package com.talnovex.clean.module.compress

/**
 * Kind of a file in the compress queue; the ordinal is what CompressFile.type stores
 * (IMAGE = 0, VIDEO = 1).
 */
enum class MediaType {
    IMAGE,
    VIDEO
}
