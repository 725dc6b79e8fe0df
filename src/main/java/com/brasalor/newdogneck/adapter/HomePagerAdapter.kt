/*
 * Supplies the four home tabs to a ViewPager2, mapping each page index constant to a factory that
 * builds its fragment.
 */
package com.brasalor.newdogneck.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brasalor.newdogneck.fragment.BleFragment
import com.brasalor.newdogneck.fragment.CompassFragment
import com.brasalor.newdogneck.fragment.MapFragment
import com.brasalor.newdogneck.fragment.TrainingFragment

const val MAP_PAGE_INDEX = 0
const val COMPASS_PAGE_INDEX = 1
const val TRAINING_PAGE_INDEX = 2
const val BLE_PAGE_INDEX = 3

class HomePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * The map holds lambdas rather than instances, so each createFragment call builds a fresh
     * fragment, and the page count equals the map size.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        MAP_PAGE_INDEX to { MapFragment() },
        COMPASS_PAGE_INDEX to { CompassFragment() },
        TRAINING_PAGE_INDEX to { TrainingFragment() },
        BLE_PAGE_INDEX to { BleFragment() }
    )

    override fun getItemCount(): Int = tabFragmentsCreators.size

    /**
     * A position with no entry, meaning anything outside 0 to 3, throws IndexOutOfBoundsException.
     */
    override fun createFragment(position: Int): Fragment =
        tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
}
