/*
 * Implements a coroutine context as a left-leaning chain, where each node holds one element and
 * the rest of the context on its left. Lookup walks from this node leftward, and removal rebuilds
 * only the nodes in front of the removed key. Fold visits elements from the far left end first.
 * Two contexts are equal when their element counts match and each element of one is found under
 * its key in the other.
 */
package app.coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedCoroutineContext(private val element: CoroutineContext.Element, private val left: CoroutineContext) : CoroutineContext, Serializable {

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var node: CombinedCoroutineContext = this
        while (true) {
            // Elements nearer this node are checked first, so they shadow any element further left
            // that has the same key.
            node.element.get(key)?.let { return it }
            val next = node.left
            when (next) {
                is CombinedCoroutineContext -> node = next
                else -> {
                    return next.get(key)
                }
            }
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // When this node's element has the key, only that element is dropped and the left side is
        // returned untouched.
        element[key]?.let { return left }
        val next = left.minusKey(key)
        // An identical result means the key was absent, so this node is reused; an empty remainder
        // collapses to the lone element.
        return when {
            next === left -> this
            next === EmptyCoroutineContext -> element
            else -> CombinedCoroutineContext(element, next)
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    private fun size(): Int {
        var cur = this
        // Starts at 2 because the chain's final left counts as one element: two nodes over a plain
        // element give 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedCoroutineContext ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element

    private fun containsAll(context: CombinedCoroutineContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedCoroutineContext) {
                cur = next
            } else {
                // The chain's end is cast to Element, so this comparison expects a single element
                // there.
                return contains(next as CoroutineContext.Element)
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedCoroutineContext && other.size() == size() && other.containsAll(
            this
        )

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Because the fold runs left end first, three elements print as [a, b, c], with a being the
     * oldest.
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
