/*
 * Exposes a ViewGroup's child views as a lazy Sequence backed by a removable, index-based
 * iterator.
 */
package viewgroup.ext

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator() = childIterator()
    }


fun ViewGroup.childIterator(): MutableIterator<View> = object : MutableIterator<View> {
    private var index = 0
    override fun hasNext() = index < childCount
    override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()
    // Steps the index back so that the child shifting into the removed slot is returned next.
    override fun remove() = removeViewAt(--index)
}
