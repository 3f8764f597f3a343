package app.runtime;

/** The exact host a rule is indexed under: the domain of a plain "||domain^" block rule. */
public final class KeyExtractor {
    private KeyExtractor() {
    }

    public static String extractKey(KeyedWorker rule) {
        return HostsRules.extractDomain(rule);
    }
}
