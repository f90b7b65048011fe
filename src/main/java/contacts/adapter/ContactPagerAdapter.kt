/*
 * Supplies ViewPager2 pages from a list of fragment factories, calling the factory at a position
 * whenever that page's fragment is created.
 */
package contacts.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ContactPagerAdapter(
    parentFragment: Fragment,
    private val fragments: List<() -> Fragment>
) : FragmentStateAdapter(parentFragment) {
    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]()
    }
}
