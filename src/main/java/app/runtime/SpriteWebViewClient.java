/*
 * Wraps another WebViewClient, forwarding every callback to it while adding two kinds of handling
 * in shouldInterceptRequest. Subresource HTTPS requests whose host matches
 * BrowserGuard.partitionHostPattern are answered from files or text returned over a Flutter
 * MethodChannel. The calling thread blocks on a latch while the main-thread handler runs the
 * request. Other subresource requests go through the delegate first and are then checked against
 * the block and allow rules in BrowserGuard.policy. Blocked ones get an empty 204 stub and are
 * counted in the shared PageTracker. Page starts and main-frame requests record the page URL in
 * that same tracker.
 */
package app.runtime;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.PostTask;
import app.filter.Verdict;
import app.matching.RuleMatcher;
import app.dispatch.DispatchTask;
import app.vault.ExecutionRequest;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

/** Passes through to the existing WebViewClient while adding Sprite-specific interception. */
public final class SpriteWebViewClient extends WebViewClient {
	/**
	 * Receives every callback this class overrides, after any Sprite handling, so behaviour not
	 * listed here stays the delegate's.
	 */
	public final WebViewClient delegate;
	/**
	 * Shared per-view state: current host, view id, pause and close flags, and the counters and
	 * timings updated on each filtered request.
	 */
	public final PageTracker pageTracker;

	/**
	 * Both references are stored as given and used on every callback.
	 */
	public SpriteWebViewClient(WebViewClient delegate, PageTracker pageTracker) {
		this.delegate = delegate;
		this.pageTracker = pageTracker;
	}

	/** Records the URL when a page on another host starts loading, then forwards the callback. */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		String newHost;
		String host;
		try {
			String hostValue = Uri.parse(url).getHost();
			// Hosts are lowercased with Locale.ROOT so comparisons do not depend on the device
			// language; a parse failure is treated like a URL without a host.
			newHost = hostValue != null ? hostValue.toLowerCase(java.util.Locale.ROOT) : null;
		} catch (Throwable threw) {
			newHost = null;
		}
		// An absent host becomes "", so a URL without a host only matches a tracked host that is
		// also "".
		host = newHost != null ? newHost : "";

		// Navigation within the same host does not re-record; a new host or about:blank does.
		if ("about:blank".equals(url) || !host.equals(pageTracker.host)) {
			pageTracker.record(url);
		}
		// Recording happens before the delegate is called.
		delegate.onPageStarted(view, url, favicon);
	}

	/**
	 * Serves published site files through Home and answers blocked subresource requests
	 * with an empty response before normal WebView loading occurs.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// Stays null unless the published-site branch below builds a response; null lets the
		// request fall through to the delegate and the filter.
		WebResourceResponse spriteResponse = null;

		// Main-frame loads are never served from published sites, only the files a page requests.
		if (!request.isForMainFrame()) {
			Uri requestUri = request.getUrl();
			String scheme = requestUri.getScheme();
			String scheme2 = scheme != null ? scheme.toLowerCase(java.util.Locale.ROOT) : null;

			if (Intrinsics.areEqual(scheme2, "https")) {
				String host = requestUri.getHost();

				if (host != null) {
					host = host.toLowerCase(java.util.Locale.ROOT);
					// Group 1 is passed on as "site" and group 2 as "kind" in the channel call;
					// hosts that do not match the whole pattern skip this branch.
					MatchResult site = BrowserGuard.partitionHostPattern.matchEntire(host);

					if (site != null) {
						String str = (String) site.getGroupValues().get(1);
						String str2 = (String) site.getGroupValues().get(2);
						String upper = request.getMethod().toUpperCase(java.util.Locale.ROOT);
						// CORS preflight is answered locally with 204 and an allow list of GET and
						// HEAD, cached for 600 seconds, without calling Home.
						if (upper.equals("OPTIONS")) {
							spriteResponse = new WebResourceResponse("text/plain", "utf-8", 204, "No Content",
								MapsKt.plus(BrowserGuard.corsHeaders, MapsKt.mapOf(
										new Pair("Access-Control-Allow-Methods", "GET, HEAD"),
										new Pair("Access-Control-Allow-Headers", "*"),
										new Pair("Access-Control-Max-Age", "600"))),
								new ByteArrayInputStream(new byte[0]));
						} else if (upper.equals("GET") || upper.equals("HEAD")) {
							MethodChannel callback = BrowserGuard.channel;

							// With no channel yet, the request fails at once with 503 instead of
							// waiting.
							if (callback == null) {
								spriteResponse = BrowserGuard.textResponse(503, "Sprite is not ready yet.");
							} else {
								// Capacity 1: the posted task must count it down once, after
								// placing its reply in result.element, for the wait below to end
								// before the timeout.
								CountDownLatch latch = new CountDownLatch(1);
								Ref.ObjectRef result = new Ref.ObjectRef();
								Iterator<Map.Entry<String, String>> iterator = request.getRequestHeaders().entrySet().iterator();

								// Header names are compared case-insensitively and the first
								// "range" entry wins; with none, range is sent as null.
								Map.Entry obj = null;
								while (true) {
									if (!iterator.hasNext()) {
										break;
									}
									Map.Entry<String, String> next = iterator.next();
									if (StringsKt.equals(next.getKey(), "range", true)) {
										obj = next;
										break;
									}
								}
								Map.Entry entry = obj;
								String range = entry != null ? (String) entry.getValue() : null;

								Long currentViewId = pageTracker.viewId;

								String encodedPath = requestUri.getEncodedPath();
								// An empty path is sent as "/".
								String path = encodedPath != null ? encodedPath : "/";

								Map<String, Object> params = MapsKt.mapOf(
									new Pair("view_id", currentViewId),
									new Pair("site", str),
									new Pair("path", path),
									new Pair("method", upper),
									new Pair("range", range),
									new Pair("kind", str2)
								);
								// The channel call runs on the main thread while this WebView
								// worker thread waits, so this method must not itself run on the
								// main thread.
								BrowserGuard.mainHandler.post(new PostTask(callback, params, latch, result));

								boolean awaited;
								try {
									// The wait lasts at most 180 seconds; an interrupt is rethrown
									// unchecked through rethrow rather than swallowed.
									awaited = latch.await(180L, TimeUnit.SECONDS);
								} catch (InterruptedException e) {
									throw rethrow(e);
								}
								if (!awaited) {
									spriteResponse = BrowserGuard.textResponse(504, "Home took too long to send this file.");
								} else {
									Map value = (Map) result.element;

									// A null reply, or one left unset by the posted task, gives
									// 502.
									if (value == null) {
										spriteResponse = BrowserGuard.textResponse(502, "This file could not be loaded.");
									} else {
										Object statusVal = value.get("status");
										Number statusNum = statusVal instanceof Number ? (Number) statusVal : null;
										// Only 2xx, 4xx and 5xx codes are kept; for example 206
										// stays 206, while 304, a missing status or a non-number
										// becomes 502.
										int status = 502;
										if (statusNum != null) {
											int s = statusNum.intValue();
											Integer validated = null;
											if (200 <= s && s < 300) validated = s;
											if (400 <= s && s < 600) validated = s;
											status = validated != null ? validated : status;
										}

										Object mimeVal = value.get("mime");
										String mime = mimeVal instanceof String ? (String) mimeVal : null;
										if (mime == null) mime = "";
										if (mime.length() == 0) mime = "application/octet-stream";
										// The MIME type is the part before the first ';', trimmed:
										// "text/html; charset=UTF-8" gives "text/html", and an
										// empty or missing value gives application/octet-stream.
										String mimeType = StringsKt.trim((CharSequence) StringsKt.substringBefore(mime, ';', mime)).toString();
										if (mimeType.length() == 0) mimeType = "application/octet-stream";
										String charset = null;
										// The flags make the match case-insensitive, so
										// "Charset=utf-8" yields "utf-8"; with no charset
										// parameter it stays null.
										java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("charset=([^;]+)", 66);
										java.util.regex.Matcher matcher = pattern.matcher(mime);
										boolean charsetMatch = matcher.find(0);
										if (charsetMatch) {
											String grp = matcher.group(1);
											if (grp != null) charset = StringsKt.trim((CharSequence) grp).toString();
										}

										Map<String, String> headers = new HashMap<>();
										Object headersVal = value.get("headers");
										Map sourceHeaders = headersVal instanceof Map ? (Map) headersVal : null;
										if (sourceHeaders != null) {
											// Only header names found in responseHeaderNames,
											// checked in lowercase, are copied, keeping their
											// original spelling; null values are dropped.
											for (Object o : sourceHeaders.entrySet()) {
												Map.Entry map = (Map.Entry) o;
												Object key = map.getKey();
												Object headerValue = map.getValue();
												String str3 = key != null ? key.toString() : null;
												if (str3 == null) str3 = "";
												if (BrowserGuard.responseHeaderNames.contains(str3.toLowerCase(java.util.Locale.ROOT))) {
													if (headerValue != null) headers.put(str3, headerValue.toString());
												}
											}
										}
										// Added last, so a CORS header copied above under the same
										// key is replaced by the fixed value.
										headers.putAll(BrowserGuard.corsHeaders);

										Object fileVal = value.get("file");
										String filePath = fileVal instanceof String ? (String) fileVal : null;

										InputStream data;
										// HEAD sends no body, so any file Home produced is deleted
										// right away.
										if (upper.equals("HEAD")) {
											if (filePath != null) new File(filePath).delete();
											data = new ByteArrayInputStream(new byte[0]);
										} else {
											// A file path that no longer points at a regular file
											// falls back to the "text" field, encoded as UTF-8, or
											// an empty body.
											if (filePath != null && new File(filePath).isFile()) {
												data = new SpriteFileStream(new File(filePath));
											} else {
												Object textVal = value.get("text");
												String text = textVal instanceof String ? (String) textVal : null;
												String bodyText = text != null ? text : "";
												data = new ByteArrayInputStream(Objects.requireNonNull(bodyText.getBytes(Charsets.UTF_8)));
											}
										}
										spriteResponse = new WebResourceResponse(mimeType, charset, status,
												BrowserGuard.statusText(status), headers, data);
									}
								}
							}
						} else {
							// Methods other than GET, HEAD and OPTIONS get 405 for published-site
							// hosts.
							spriteResponse = BrowserGuard.textResponse(405, "A published site's files can only be read.");
						}
					}
				}
			}
		}

		if (spriteResponse != null) {
			return spriteResponse;
		}

		// A non-null delegate response is returned as is and bypasses the block rules below.
		WebResourceResponse delegateResult = delegate.shouldInterceptRequest(view, request);
		if (delegateResult != null) {
			return delegateResult;
		}

		PageTracker tracker = pageTracker;
		Uri uri = request.getUrl();

		// Main-frame requests only update the tracked page and are never filtered.
		if (request.isForMainFrame()) {
			String urlStr = uri.toString();
			tracker.record(urlStr);
			return null;
		}

		// Filtering is skipped until BrowserGuard is initialized, and while the tracker is paused
		// or closed.
		if (!BrowserGuard.initialized || tracker.paused || tracker.closed) {
			return null;
		}

		String schemeVal = uri.getScheme();
		String schemeLower = schemeVal != null ? schemeVal.toLowerCase(java.util.Locale.ROOT) : null;

		boolean isHttpScheme = false;
		if (Intrinsics.areEqual(schemeLower, "http") || Intrinsics.areEqual(schemeLower, "https")) {
			isHttpScheme = true;
		}

		// Only http, https, ws and wss are filtered; other schemes load normally.
		if (!isHttpScheme && !Intrinsics.areEqual(schemeLower, "ws") && !Intrinsics.areEqual(schemeLower, "wss")) {
			return null;
		}

		String hostValue = uri.getHost();
		String targetHost = hostValue != null ? hostValue.toLowerCase(java.util.Locale.ROOT) : null;
		if (targetHost == null) {
			return null;
		}

		// Hosts under sprite.invalid are never filtered.
		if (Intrinsics.areEqual(targetHost, "sprite.invalid") || targetHost.endsWith(".sprite.invalid")) {
			return null;
		}

		// The timing covers type detection and rule matching, and is added to the tracker's totals
		// below.
		long start = System.nanoTime();
		String urlStringFull = uri.toString();

		int resourceType = -1;
		if (isHttpScheme) {
			Map<String, String> reqHeaders = request.getRequestHeaders();
			String fetchDest = null;
			if (reqHeaders != null) {
				Iterable entries = reqHeaders.entrySet();
				if (entries != null) {
					java.util.Iterator iter = entries.iterator();
					Map.Entry matchedEntry = null;
					while (iter.hasNext()) {
						Object obj = iter.next();
						Map.Entry entry = (Map.Entry) obj;
						String key = (String) entry.getKey();
						if (key != null && StringsKt.equals(key, "Sec-Fetch-Dest", true)) {
							matchedEntry = (Map.Entry) obj;
							break;
						}
					}
					if (matchedEntry != null) {
						String val = (String) matchedEntry.getValue();
						fetchDest = val != null ? val.toLowerCase(java.util.Locale.ROOT) : null;
					}
				}
			}

			String secDest = fetchDest;
			if (secDest != null) {
				// Sec-Fetch-Dest is used first when present; an unlisted destination leaves
				// resourceType at -1 so the URL and Accept checks run.
				switch (secDest) {
					case "script": case "worker": case "sharedworker":
					case "serviceworker": resourceType = 1; break;
					case "image": resourceType = 2; break;
					case "style": resourceType = 4; break;
					case "empty": resourceType = 8; break;
					case "document": case "iframe": case "frame": resourceType = 16; break;
					case "font": resourceType = 32; break;
					case "audio": case "video": case "track": resourceType = 64; break;
					case "object": case "embed": resourceType = 128; break;
				}
			}

			if (resourceType != -1) {
				// Already determined from Sec-Fetch-Dest.
			} else {
				String withoutFragment = StringsKt.substringBefore(urlStringFull, '#', urlStringFull);
				String base = StringsKt.substringBefore(withoutFragment, '?', withoutFragment);
				String lowerPath = base.toLowerCase(java.util.Locale.ROOT);
				// File extension of the last path segment, or "" when there is none
				String stripped = StringsKt.substringAfterLast(StringsKt.substringAfterLast(lowerPath, '/', ""), '.', "");

				switch (stripped) {
					case "js": case "mjs": resourceType = 1; break;
					case "css": resourceType = 4; break;
					case "png": case "gif": case "jpg": case "jpeg":
					case "svg": case "webp": case "bmp": case "ico":
					case "avif": resourceType = 2; break;
					case "woff": case "woff2": case "ttf": case "otf":
					case "eot": resourceType = 32; break;
					case "mp4": case "webm": case "ogg": case "wav":
					case "mp3": case "m4a": case "aac": case "m3u8":
					case "mpd": resourceType = 64; break;
					default:
						Map<String, String> reqHeaders2 = request.getRequestHeaders();
						String accept = null;
						if (reqHeaders2 != null) {
							Iterable entries = reqHeaders2.entrySet();
							if (entries != null) {
								java.util.Iterator iter = entries.iterator();
								Map.Entry matchedEntry = null;
								while (iter.hasNext()) {
									Object obj = iter.next();
									Map.Entry entry = (Map.Entry) obj;
									String key = (String) entry.getKey();
									if (key != null && StringsKt.equals(key, "Accept", true)) {
										matchedEntry = (Map.Entry) obj;
										break;
									}
								}
								if (matchedEntry != null) {
									String val = (String) matchedEntry.getValue();
									accept = val != null ? val.toLowerCase(java.util.Locale.ROOT) : null;
								}
							}
						}

						// Accept is a last resort; if none of the three prefixes or substrings
						// match, resourceType stays -1.
						accept = accept != null ? accept : "";
						if (StringsKt.startsWith(accept, "text/css", false)) {
							resourceType = 4;
						} else if (StringsKt.startsWith(accept, "image/", false)) {
							resourceType = 2;
						} else if (StringsKt.contains(accept, "text/html", false)) {
							resourceType = 16;
						}
						break;
				}
			}
		} else {
			// WebSocket requests skip header checks and always use type 512.
			resourceType = 512;
		}

		ExecutionRequest filterRequest = new ExecutionRequest(urlStringFull, targetHost, resourceType, tracker.host);
		RegistryIndex engine = BrowserGuard.policy;
		String lowerUrl = urlStringFull.toLowerCase(Locale.ROOT);
		// The candidate list comes from the policy's cache and is used for both the block lookup
		// and the allow lookup below.
		ArrayList candidates = (ArrayList) engine.cache.get();

		// An important block rule wins outright; any other block match can still be exempted by an allow rule.
		engine.firstKey.collect(filterRequest, lowerUrl, candidates);
		Verdict decision = null;
		KeyedWorker firstMatch = null;
		// An important match ends the scan at once; otherwise only the first ordinary match is
		// kept.
		for (Object candidate : candidates) {
			KeyedWorker rule = (KeyedWorker) candidate;
			if (!RuleMatcher.matches(rule, filterRequest, urlStringFull, lowerUrl)) {
				continue;
			}
			if (rule.important) {
				decision = new Verdict(true);
				break;
			}
			if (firstMatch == null) {
				firstMatch = rule;
			}
		}
		if (decision == null) {
			if (firstMatch != null) {
				// Allow rules are looked up only after an ordinary block match, so requests
				// matching no block rule cost one lookup.
				engine.secondKey.collect(filterRequest, lowerUrl, candidates);
				boolean exempted = false;
				for (Object candidate : candidates) {
					if (RuleMatcher.matches((KeyedWorker) candidate, filterRequest, urlStringFull, lowerUrl)) {
						exempted = true;
						break;
					}
				}
				// Blocked unless some allow candidate matches.
				decision = new Verdict(!exempted);
			} else {
				decision = new Verdict(false);
			}
		}
		
		long elapsed = System.nanoTime() - start;
		tracker.requestCount.incrementAndGet();
		tracker.totalNanos.addAndGet(elapsed);
		long prevMax = tracker.maxNanos.get();
		// Retries until the stored maximum is at least elapsed, so concurrent requests cannot
		// lower it.
		while (elapsed > prevMax && !tracker.maxNanos.compareAndSet(prevMax, elapsed)) {
			prevMax = tracker.maxNanos.get();
		}

		// A false allowed flag lets the request load normally; true leads to the blocking stub
		// below.
		if (!decision.allowed) {
			return null;
		}

		tracker.blockedCount.incrementAndGet();
		ConcurrentHashMap<String, AtomicInteger> hostCounts = tracker.hostCounts;
		// New hosts are added only while fewer than 200 are stored; once 200 is reached no host
		// count changes. putIfAbsent keeps one counter per host when threads race.
		if (hostCounts.size() < 200) {
			AtomicInteger computed = hostCounts.get(targetHost);
			if (computed == null) {
				AtomicInteger newCount = new AtomicInteger();
				AtomicInteger race = hostCounts.putIfAbsent(targetHost, newCount);
				computed = race != null ? race : newCount;
			}
			AtomicInteger atomicCount = computed;
			atomicCount.incrementAndGet();
		}

		// Setting the flag before posting means later blocked requests post nothing more while it
		// stays set; the first posts one DispatchTask after 350 ms.
		if (!tracker.flushScheduled) {
			tracker.flushScheduled = true;
			BrowserGuard.mainHandler.postDelayed(new DispatchTask(25, tracker), 350L);
		}

		// The stub's MIME type follows the detected type so the page gets an empty script, image,
		// stylesheet or document instead of a failed load.
		String stubMime;
		if (resourceType == 1) {
			stubMime = "text/javascript";
		} else if (resourceType == 2) {
			stubMime = "image/gif";
		} else if (resourceType == 4) {
			stubMime = "text/css";
		} else if (resourceType == 16) {
			stubMime = "text/html";
		} else {
			stubMime = "text/plain";
		}

		// 204 with an empty body and no-store keeps the blocked answer out of the cache.
		return new WebResourceResponse(
			stubMime,
			"utf-8",
			204,
			"Blocked by Sprite",
			Collections.singletonMap("Cache-Control", "no-store"),
			new ByteArrayInputStream(new byte[0])
		);
	}

	/**
	 * From here on each override only forwards to the delegate unchanged.
	 */
	@Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		delegate.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		return delegate.onRenderProcessGone(view, detail);
	}

	@Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return delegate.shouldOverrideKeyEvent(view, event);
	}

	@Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return delegate.shouldOverrideUrlLoading(view, request);
	}

	@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return delegate.shouldOverrideUrlLoading(view, url);
	}

	@Override public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		delegate.onFormResubmission(view, dontResend, resend);
	}

	@Override public void onLoadResource(WebView view, String url) {
		delegate.onLoadResource(view, url);
	}

	@Override public void onPageCommitVisible(WebView view, String url) {
		delegate.onPageCommitVisible(view, url);
	}

	@Override public void onPageFinished(WebView view, String url) {
		delegate.onPageFinished(view, url);
	}

	@Override public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		delegate.onReceivedClientCertRequest(view, request);
	}

	@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		delegate.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		delegate.onReceivedError(view, request, error);
	}

	@Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		delegate.onReceivedHttpError(view, request, errorResponse);
	}

	@Override public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
		delegate.onReceivedLoginRequest(view, realm, account, args);
	}

	@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		delegate.onReceivedSslError(view, handler, error);
	}

	@Override public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
		delegate.onSafeBrowsingHit(view, request, threatType, callback);
	}

	@Override public void onScaleChanged(WebView view, float oldScale, float newScale) {
		delegate.onScaleChanged(view, oldScale, newScale);
	}

	@Override public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		delegate.onUnhandledKeyEvent(view, event);
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception such as InterruptedException leave a method
		// that does not declare it; the return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
