// Stand-in for Guava's UnmodifiableListIterator (the empty iterator of ImmutableList).
package collect;

public class FrozenIterator {
}
