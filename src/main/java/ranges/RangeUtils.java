package ranges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.runtime.FilterRuleKind;
import app.runtime.HostsRules;
import app.runtime.KeyedWorker;
import app.runtime.RegistryIndex;
import app.runtime.RequestTypeTable;
import app.runtime.SearchIndex;
import kotlin.Pair;

/**
 * Compiles block lists into the browser guard's policy. A list is either a hosts file
 * ("0.0.0.0 ads.example.com"), plain domains, or Adblock-style network rules ("||host^",
 * "@@" exceptions, "|" anchors, "$" options). Lines the guard cannot use are counted per list
 * and kind (FilterRuleKind) instead of being applied.
 */
public final class RangeUtils {
    public static final int ALL_TYPES = 2047;

    private RangeUtils() {
    }

    /** pairs: (list id, list text). */
    public static RegistryIndex of(List pairs) {
        ArrayList<KeyedWorker> rules = new ArrayList<>();
        HashMap<String, Map<FilterRuleKind, Integer>> skipped = new HashMap<>();
        HashMap<String, Integer> counts = new HashMap<>();
        for (Object item : pairs) {
            Pair pair = (Pair) item;
            String listId = (String) pair.getFirst();
            String text = (String) pair.getSecond();
            Map<FilterRuleKind, Integer> kinds = new LinkedHashMap<>();
            int added = 0;
            for (String rawLine : text.split("\r?\n", -1)) {
                String line = rawLine.trim();
                if (line.isEmpty()) {
                    continue;
                }
                Object parsed = parse(line, listId);
                if (parsed instanceof KeyedWorker) {
                    rules.add((KeyedWorker) parsed);
                    added++;
                } else {
                    kinds.merge((FilterRuleKind) parsed, 1, Integer::sum);
                }
            }
            skipped.put(listId, kinds);
            counts.merge(listId, added, Integer::sum);
        }
        HashMap<String, Integer> tokenCounts = new HashMap<>();
        for (KeyedWorker rule : rules) {
            for (String token : tokens(rule)) {
                tokenCounts.merge(token, 1, Integer::sum);
            }
        }
        SearchIndex block = new SearchIndex();
        SearchIndex allow = new SearchIndex();
        for (KeyedWorker rule : rules) {
            (rule.isException ? allow : block).add(rule, tokenCounts);
        }
        return new RegistryIndex(block, allow, rules, rules.size(), skipped, counts);
    }

    /** A rule, or the kind of line it is when it is not one the guard applies. */
    public static Object parse(String line, String listId) {
        if (line.startsWith("!") || line.startsWith("[") || line.startsWith("#") && !line.startsWith("##")) {
            return FilterRuleKind.COMMENT;
        }
        for (Object marker : HostsRules.COSMETIC_MARKERS) {
            if (line.contains((String) marker)) {
                return FilterRuleKind.COSMETIC;
            }
        }
        kotlin.text.MatchResult hosts = HostsRules.HOSTS_LINE_PATTERN.find(line, 0);
        if (hosts != null) {
            String host = hosts.getGroupValues().get(1).toLowerCase(Locale.ROOT);
            if (HostsRules.LOCAL_HOSTNAMES.contains(host)) {
                return FilterRuleKind.EMPTY;
            }
            return HostsRules.DOMAIN_PATTERN.matches(host) ? HostsRules.makeRule(trimDot(host), listId, line) : FilterRuleKind.BAD;
        }
        if (HostsRules.DOMAIN_PATTERN.matches(line.toLowerCase(Locale.ROOT)) && !line.contains("/")) {
            return HostsRules.makeRule(trimDot(line.toLowerCase(Locale.ROOT)), listId, line);
        }
        String body = line;
        boolean exception = body.startsWith("@@");
        if (exception) {
            body = body.substring(2);
        }
        int typeMask = ALL_TYPES;
        int party = 0;
        Set<String> domains = null;
        Set<String> notDomains = null;
        boolean important = false;
        boolean matchCase = false;
        boolean hasOptions = false;
        int dollar = body.lastIndexOf('$');
        if (dollar >= 0 && !body.startsWith("/")) {
            hasOptions = true;
            int include = 0;
            int exclude = 0;
            for (String option : body.substring(dollar + 1).split(",")) {
                String name = option.trim().toLowerCase(Locale.ROOT);
                boolean negated = name.startsWith("~");
                String bare = negated ? name.substring(1) : name;
                Integer bit = (Integer) ((Map) RequestTypeTable.REQUEST_TYPES).get(bare);
                if (bit != null) {
                    if (negated) exclude |= bit; else include |= bit;
                } else if (bare.equals("third-party") || bare.equals("3p")) {
                    party = negated ? 1 : 2;
                } else if (bare.equals("first-party") || bare.equals("1p")) {
                    party = negated ? 2 : 1;
                } else if (name.equals("important")) {
                    important = true;
                } else if (name.equals("match-case")) {
                    matchCase = true;
                } else if (name.startsWith("domain=")) {
                    domains = new LinkedHashSet<>();
                    notDomains = new LinkedHashSet<>();
                    for (String domain : name.substring(7).split("\\|")) {
                        if (domain.startsWith("~")) notDomains.add(domain.substring(1)); else if (!domain.isEmpty()) domains.add(domain);
                    }
                } else {
                    return FilterRuleKind.UNSUPPORTED_OPTION;
                }
            }
            typeMask = (include != 0 ? include : ALL_TYPES) & ~exclude;
            body = body.substring(0, dollar);
        }
        if (body.length() > 1 && body.startsWith("/") && body.endsWith("/")) {
            return FilterRuleKind.REGEX;
        }
        boolean hostAnchored = body.startsWith("||");
        boolean startAnchored = !hostAnchored && body.startsWith("|");
        if (hostAnchored) body = body.substring(2); else if (startAnchored) body = body.substring(1);
        boolean endAnchored = body.endsWith("|");
        if (endAnchored) body = body.substring(0, body.length() - 1);
        String pattern = body;
        while (pattern.startsWith("*") && !hostAnchored) pattern = pattern.substring(1);
        if (pattern.replace("*", "").replace("^", "").isEmpty() || typeMask == 0) {
            return FilterRuleKind.EMPTY;
        }
        return new KeyedWorker(matchCase ? pattern : pattern.toLowerCase(Locale.ROOT), hostAnchored, exception,
                startAnchored, endAnchored, typeMask, party, domains, notDomains, important, matchCase, hasOptions, listId, line);
    }

    private static String trimDot(String host) {
        return host.endsWith(".") ? host.substring(0, host.length() - 1) : host;
    }

    /** Letters, digits and '%' make up tokens; everything else splits them. */
    public static boolean isTokenChar(char c) {
        return Character.isLetterOrDigit(c) || c == '%';
    }

    /**
     * The tokens a rule can be found by: runs of two or more token characters of its pattern that
     * no wildcard touches, common words left out (SearchIndex.stopWords).
     */
    public static ArrayList<String> tokens(KeyedWorker rule) {
        ArrayList<String> tokens = new ArrayList<>();
        String text = rule.text.toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < text.length()) {
            if (!isTokenChar(text.charAt(i))) {
                i++;
                continue;
            }
            int end = i;
            while (end < text.length() && isTokenChar(text.charAt(end))) end++;
            boolean wildBefore = i > 0 ? text.charAt(i - 1) == '*' : !rule.hostAnchored && !rule.startAnchored;
            boolean wildAfter = end < text.length() ? text.charAt(end) == '*' : !rule.endAnchored;
            String token = text.substring(i, end);
            if (end - i >= 2 && !wildBefore && !wildAfter && !SearchIndex.stopWords.contains(token)) {
                tokens.add(token);
            }
            i = end;
        }
        return tokens;
    }
}
