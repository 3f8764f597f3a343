package app.matching;

import app.runtime.DomainNames;
import app.runtime.KeyedWorker;
import app.vault.ExecutionRequest;

/**
 * Whether a filter rule applies to a request: its request types, first- or third-party, the page
 * hosts it is limited to and its URL pattern. The request carries the URL, the host of the
 * request, its type bit (-1 when unknown, counted as "other") and the page's host.
 */
public final class RuleMatcher {
    public static final int OTHER = 1024;

    private RuleMatcher() {
    }

    public static boolean matches(KeyedWorker rule, ExecutionRequest request, String url, String lowerUrl) {
        int type = request.index == -1 ? OTHER : request.index;
        if ((rule.typeMask & type) == 0) {
            return false;
        }
        String host = (String) request.primary;
        String pageHost = request.secondary != null ? (String) request.secondary : "";
        if (rule.party != 0) {
            boolean thirdParty = pageHost.length() == 0
                    || !DomainNames.registrableDomain(host).equals(DomainNames.registrableDomain(pageHost));
            if ((rule.party == 1) == thirdParty) {
                return false;
            }
        }
        if (rule.domains != null && !rule.domains.isEmpty() && !underAny(pageHost, rule.domains)) {
            return false;
        }
        if (rule.notDomains != null && underAny(pageHost, rule.notDomains)) {
            return false;
        }
        String subject = rule.matchCase ? url : lowerUrl;
        String pattern = rule.matchCase ? rule.text : rule.text.toLowerCase(java.util.Locale.ROOT);
        if (rule.hostAnchored) {
            int schemeEnd = subject.indexOf("://");
            if (schemeEnd < 0) {
                return false;
            }
            int hostStart = schemeEnd + 3;
            int hostEnd = hostStart;
            while (hostEnd < subject.length() && "/?#".indexOf(subject.charAt(hostEnd)) < 0) {
                hostEnd++;
            }
            // "||" matches at the start of the host or right after one of its dots.
            for (int at = hostStart; at < hostEnd; at++) {
                if ((at == hostStart || subject.charAt(at - 1) == '.') && matchAt(pattern, 0, subject, at, rule.endAnchored)) {
                    return true;
                }
            }
            return false;
        }
        if (rule.startAnchored) {
            return matchAt(pattern, 0, subject, 0, rule.endAnchored);
        }
        for (int at = 0; at <= subject.length(); at++) {
            if (matchAt(pattern, 0, subject, at, rule.endAnchored)) {
                return true;
            }
        }
        return false;
    }

    private static boolean underAny(String host, Iterable<String> domains) {
        for (String domain : domains) {
            if (DomainNames.isSubdomainOf(host, domain)) {
                return true;
            }
        }
        return false;
    }

    /** A separator: anything but a letter, a digit or one of _ - . %; the end of the URL counts too. */
    private static boolean isSeparator(char c) {
        return !(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '%');
    }

    /** Matches pattern[p..] against subject[s..]; with endAnchored the subject must end there too. */
    private static boolean matchAt(String pattern, int p, String subject, int s, boolean endAnchored) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                // Collapse runs of '*' and try every split point.
                while (p < pattern.length() && pattern.charAt(p) == '*') {
                    p++;
                }
                if (p == pattern.length()) {
                    return true;
                }
                for (int at = s; at <= subject.length(); at++) {
                    if (matchAt(pattern, p, subject, at, endAnchored)) {
                        return true;
                    }
                }
                return false;
            }
            if (c == '^') {
                if (s == subject.length()) {
                    // A trailing separator matches the end of the URL.
                    p++;
                    continue;
                }
                if (!isSeparator(subject.charAt(s))) {
                    return false;
                }
                p++;
                s++;
                continue;
            }
            if (s >= subject.length() || subject.charAt(s) != c) {
                return false;
            }
            p++;
            s++;
        }
        return !endAnchored || s == subject.length();
    }
}
