/*
 * Feeds a fixed list of onboarding fragments to a pager, where each position maps straight to a
 * list index.
 */
package onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnboardingPagerAdapter(
    fm: FragmentManager,
    fragments: ArrayList<Fragment>,
) :
    FragmentPagerAdapter(fm) {

    val fragments: List<Fragment> = fragments

    override fun getCount(): Int = fragments.size

    /**
     * A position outside 0 until fragments.size throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment = fragments[position]
}
