/*
 * ObjectBox entity storing a map marker's coordinates, icon and tag, with an auto-assigned id.
 */
package com.brasalor.newdogneck.entity

import androidx.annotation.Keep
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
@Keep
data class MarkerEntity(
    var lat: Double,
    var lng: Double,
    var icon: Int,
    var tag: String,
    @Id
    var id: Long = 0
)
