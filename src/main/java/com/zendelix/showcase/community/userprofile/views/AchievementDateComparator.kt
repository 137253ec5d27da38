/*
 * Sorts achievements by achievedAt, earliest first; compareValues ranks a null time before any set
 * one.
 */
package com.zendelix.showcase.community.userprofile.views

import com.zendelix.sdk.objects.ooi.Achievement

import java.util.Comparator

class AchievementDateComparator : Comparator<Achievement> {

    override fun compare(a: Achievement, b: Achievement): Int {
        return compareValues(a.achievedAt, b.achievedAt)
    }

}
