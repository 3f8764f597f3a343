package app.runtime;

import java.util.Set;

/**
 * One network filter rule of a block list, parsed (RangeUtils.of). text is the pattern without
 * its anchors: '*' is any run of characters and '^' a separator. typeMask holds the request types
 * (RequestTypeTable bits, 2047 = all) it applies to; party is 0 for any request, 1 for first-party
 * and 2 for third-party ones; domains and notDomains restrict the page hosts it applies on.
 */
public final class KeyedWorker {
    public final String text;
    public final boolean hostAnchored;
    public final boolean isException;
    public final boolean startAnchored;
    public final boolean endAnchored;
    public final int typeMask;
    public final int party;
    public final Set<String> domains;
    public final Set<String> notDomains;
    public final boolean important;
    public final boolean matchCase;
    public final boolean hasOptions;
    public final String listId;
    public final String raw;

    public KeyedWorker(String text, boolean hostAnchored, boolean isException, boolean startAnchored,
                       boolean endAnchored, int typeMask, int party, Set<String> domains, Set<String> notDomains,
                       boolean important, boolean matchCase, boolean hasOptions, String listId, String raw) {
        this.text = text;
        this.hostAnchored = hostAnchored;
        this.isException = isException;
        this.startAnchored = startAnchored;
        this.endAnchored = endAnchored;
        this.typeMask = typeMask;
        this.party = party;
        this.domains = domains;
        this.notDomains = notDomains;
        this.important = important;
        this.matchCase = matchCase;
        this.hasOptions = hasOptions;
        this.listId = listId;
        this.raw = raw;
    }
}
