package app.runtime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

/** The last failure cause and token counts that a model server logged, for its exit report. */
public final class FailureDetails {
    /** A buffer name as CopyTracker keeps it: device, optional session, part. */
    public static final Regex BUFFER_KEY = new Regex("[A-Za-z][A-Za-z0-9_]*(?::[0-9]+)?:(?:model|KV|compute)");
    private static final Pattern PROMPT_TOKENS = Pattern.compile("\\bn_prompt_tokens = ([0-9]+)");
    private static final Pattern CACHED_TOKENS = Pattern.compile("\\bn_past = ([0-9]+)");
    private static final Pattern CHECKPOINT = Pattern.compile("checkpoint .*\\bpos_max = ([0-9]+)");
    private static final Pattern DSP_ERROR = Pattern.compile("(?:ggml-hex|HTP[0-9]*|dsp|DSP).*\\b(?:error|err|failed)\\b.*?(0x[0-9a-fA-F]{1,8})");
    public String cause;
    public String dspErrorCode;
    public Long lastPromptTokens;
    public Long lastCachedTokens;
    public Long lastCheckpointTokens;

    public synchronized void record(String line) {
        Matcher matcher;
        if ((matcher = PROMPT_TOKENS.matcher(line)).find()) {
            lastPromptTokens = Long.parseLong(matcher.group(1));
        }
        if ((matcher = CACHED_TOKENS.matcher(line)).find()) {
            lastCachedTokens = Long.parseLong(matcher.group(1));
        }
        if ((matcher = CHECKPOINT.matcher(line)).find()) {
            lastCheckpointTokens = Long.parseLong(matcher.group(1)) + 1;
        }
        if ((matcher = DSP_ERROR.matcher(line)).find()) {
            dspErrorCode = matcher.group(1);
            cause = "dsp_error";
        } else if (line.contains("out of memory") || line.contains("failed to allocate")) {
            cause = "out_of_memory";
        } else if (line.contains("GGML_ASSERT")) {
            cause = "assertion";
        }
    }
}
