package kotlin.collections

import java.util.Enumeration

/** Returns a sequence from the elements of this collection. */
public fun <T> Iterable<T>.asSequence(): Sequence<T> = CollectionsKt___CollectionsKt.asSequence(this)

/**
 * Returns an empty read-only list.
 */
public fun <T> emptyList(): List<T> = CollectionsKt__CollectionsKt.emptyList()

/** Returns `true` if elements were added and `false` otherwise. */
public inline fun <T> MutableCollection<in T>.addAll(elements: Iterable<T>): Boolean = CollectionsKt__MutableCollectionsKt.addAll(this, elements)

/** Returns `true` if elements were added and `false` otherwise. */
public inline fun <T> MutableCollection<in T>.addAll(elements: Sequence<T>): Boolean = CollectionsKt__MutableCollectionsKt.addAll(this, elements)

/** Returns the range of valid indices for the collection. */
public val Collection<*>.indices: IntRange
    get() = CollectionsKt__CollectionsKt.getIndices(this)

/** Returns the index of the last item in the list or -1 if the list is empty. */
public val <T> List<T>.lastIndex: Int
    get() = CollectionsKt__CollectionsKt.getLastIndex(this)

/** Returns an element at the given [index] or `null` if the [index] is out of bounds of this collection. */
public fun <T> List<T>.getOrNull(index: Int): T? {
    // Negative and too-large indices both give null instead of throwing.
    return CollectionsKt___CollectionsKt.getOrNull(this, index)
}

/** Returns an iterator over the elements of this object. */
public operator fun <T> Enumeration<T>.iterator(): Iterator<T> = CollectionsKt__IteratorsJVMKt.iterator(this)

/**
 * Appends the string from all the elements separated using commas and using the given prefix and postfix if supplied.
 * If the collection could be huge, you can specify a non-negative value of [limit], in which case only
 * the first [limit] elements will be appended, followed by the [truncated] string.
 */
public fun <T, A : Appendable> Iterable<T>.joinTo(buffer: A, separator: CharSequence = ", ", prefix: CharSequence = "", postfix: CharSequence = "", limit: Int = -1, truncated: CharSequence = "...", transform: ((T) -> CharSequence)? = null): A =
    CollectionsKt___CollectionsKt.joinTo(this, buffer, separator, prefix, postfix, limit, truncated, transform)

/**
 * Creates a string from all the elements separated using commas and using the given prefix and postfix if supplied.
 * If the collection could be huge, you can specify a non-negative value of [limit], in which case only the first [limit]
 * elements will be appended, followed by the [truncated] string (which defaults to "...").
 */
public fun <T> Iterable<T>.joinToString(separator: CharSequence = ", ", prefix: CharSequence = "", postfix: CharSequence = "", limit: Int = -1, truncated: CharSequence = "...", transform: ((T) -> CharSequence)? = null): String =
    CollectionsKt___CollectionsKt.joinToString(this, separator, prefix, postfix, limit, truncated, transform)

/** Returns the last element. */
public fun <T> List<T>.last(): T =
    CollectionsKt___CollectionsKt.last(this)

/**
 * Returns an immutable list containing only the specified object [element].
 */
public fun <T> listOf(element: T): List<T> = CollectionsKt__CollectionsJVMKt.listOf(element)

/**
 * Returns a new read-only list of given elements.
 */
public fun <T> listOf(vararg elements: T): List<T> = CollectionsKt__CollectionsKt.listOf(*elements)

/** Returns the smallest element, or `null` if there are no elements. */
@SinceKotlin("1.4")
public fun <T : Comparable<T>> Iterable<T>.minOrNull(): T? = CollectionsKt___CollectionsKt.minOrNull(this)

/** Provides an optimized implementation of ensuring the [List] is read-only in the current scope. */
public fun <T> List<T>.optimizeReadOnlyList(): List<T> = CollectionsKt__CollectionsKt.optimizeReadOnlyList(this)

/**
 * Removes the last element from the [MutableList] and return it.
 */
@SinceKotlin("1.4")
@WasExperimental(ExperimentalStdlibApi::class)
public fun <T> MutableList<T>.removeLast(): T {
    // Throws NoSuchElementException when the list is empty.
    return CollectionsKt__MutableCollectionsKt.removeLast(this)
}

/**
 * Reverses elements in the list in-place.
 */
public fun <T> MutableList<T>.reverse() {
    // Empty and one-element lists are left unchanged.
    CollectionsKt___CollectionsJvmKt.reverse(this)
}

/** Returns the single element, or throws an exception if the collection is empty or has more than one element. */
public fun <T> Iterable<T>.single(): T {
    return CollectionsKt___CollectionsKt.single(this)
}

/**
 * Returns the single element, or `null` if the collection is empty or has more than one element.
 */
public fun <T> List<T>.singleOrNull(): T? =
    CollectionsKt___CollectionsKt.singleOrNull(this)

/**
 * Sorts elements in the list in-place.
 */
public fun <T : Comparable<T>> MutableList<T>.sort(): Unit {
    // The sort is stable: equal elements keep their relative order.
    CollectionsKt__MutableCollectionsJVMKt.sort(this)
}

/**
 * Sorts elements in the list in-place deterministically according to the order specified by the given [comparator].
 */
public fun <T> MutableList<T>.sortWith(comparator: Comparator<in T>): Unit {
    CollectionsKt__MutableCollectionsJVMKt.sortWith(this, comparator)
}

/** Returns a list containing all elements of this collection. */
public fun <T> Iterable<T>.toList(): List<T> = CollectionsKt___CollectionsKt.toList(this)

/** Returns a mutable list filled with all elements of this collection. */
public fun <T> Collection<T>.toMutableList(): MutableList<T> = CollectionsKt___CollectionsKt.toMutableList(this)

/**
 * Removes every element the predicate rejects. Returns true only if at least one was removed.
 */
public inline fun <T> MutableIterable<T>.retainAll(predicate: (T) -> Boolean): Boolean = CollectionsKt__MutableCollectionsKt.retainAll(this, predicate)

/**
 * Gives the size when this is a Collection, otherwise default. It serves as a capacity hint before
 * iterating.
 */
@PublishedApi
internal fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int = CollectionsKt__IterablesKt.collectionSizeOrDefault(this, default)

/**
 * Called when a running count would pass Int.MAX_VALUE.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun throwCountOverflow(): Nothing {
    CollectionsKt__CollectionsKt.throwCountOverflow()
}

/**
 * Called when an element index would pass Int.MAX_VALUE.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun throwIndexOverflow(): Nothing {
    CollectionsKt__CollectionsKt.throwIndexOverflow()
}

/**
 * Returns a list containing all elements except the first [n] elements.
 */
public fun <T> Iterable<T>.drop(n: Int): List<T> = CollectionsKt___CollectionsKt.drop(this, n)

/**
 * Turns a builder list into its read-only result. Later changes through the builder are rejected.
 */
@SinceKotlin("1.3")
@PublishedApi
internal fun <E> List<E>.build(): List<E> {
    return CollectionsKt__CollectionsJVMKt.build(this)
}

/**
 * size is only the initial capacity; the list starts empty.
 */
@SinceKotlin("1.3")
@PublishedApi
internal fun <E> createListBuilder(size: Int): MutableList<E> = CollectionsKt__CollectionsJVMKt.createListBuilder(size)

/**
 * Always returns a new mutable ArrayList. With no arguments it is empty.
 */
public fun <T> arrayListOf(vararg elements: T): ArrayList<T> = CollectionsKt__CollectionsKt.arrayListOf(*elements)
