// Stand-in for shared_preferences_android's StringListLookupResultType (R8 name z9.y_2): how a stored string list is encoded.
package z9;

public enum y_2 {
    PLATFORM_ENCODED,
    JSON_ENCODED,
    UNEXPECTED_STRING
}
