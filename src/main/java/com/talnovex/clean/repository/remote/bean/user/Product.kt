/*
 * Describes one product that can be exchanged for points; description and images may be null.
 */
package com.talnovex.clean.repository.remote.bean.user

data class Product(
    val desc: String?,
    val detailImg: List<String>?,
    val id: Int,
    val listImg: List<String>?,
    val name: String,
    val img: String?,
    val score: Int
){
    fun formatScore():String{
        // Appends the points suffix with no space, so a score of 120 gives "120积分".
        return "$score"+"积分"
    }
}
