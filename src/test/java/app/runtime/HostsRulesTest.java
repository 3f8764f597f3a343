package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.matching.RuleMatcher;
import app.vault.ExecutionRequest;

import org.junit.Test;

public class HostsRulesTest {
    private static boolean blocks(KeyedWorker rule, String url, int type, String pageHost) {
        String host = android.net.Uri.parse(url).getHost();
        return RuleMatcher.matches(rule, new ExecutionRequest(url, host, type, pageHost), url, url.toLowerCase());
    }

    @Test
    public void aHostsFileEntryBlocksTheHostAndItsSubdomainsOnly() {
        KeyedWorker rule = HostsRules.makeRule("ads.example.com", "hosts", "0.0.0.0 ads.example.com");
        assertEquals("ads.example.com", HostsRules.extractDomain(rule));

        assertTrue(blocks(rule, "https://ads.example.com/banner.js", 1, "news.site"));
        assertTrue(blocks(rule, "https://eu.ads.example.com/pixel?x=1", -1, "news.site"));
        assertFalse(blocks(rule, "https://badads.example.com/a.js", 1, "news.site"));
        assertFalse(blocks(rule, "https://example.com/ads.example.com/a.js", 1, "news.site"));
        // An exception rule is never an index key.
        assertNull(HostsRules.extractDomain(new KeyedWorker("ads.example.com^", true, true, false, false,
                2047, 0, null, null, false, false, false, "own", "@@||ads.example.com^")));
    }
}
