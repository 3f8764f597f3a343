// Stand-in for androidx.media's AudioAttributesImpl: the version-specific audio attributes holder.
package androidx.media;

public interface AudioAttributesImpl {
}
