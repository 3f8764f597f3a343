/*
 * Holds the parameters of one generation job, such as prompt, size, steps, guidance, seed and
 * optional init image, as an immutable value with field-by-field equality, hashing and string
 * form. Two constants give the accepted job id form and the six profile names, and
 * isRefinementProfile picks out two of those profiles.
 */
package app.runtime;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import java.util.Set;

public final class SdSpec {
    /**
     * Anchored at both ends, so only 1 to 64 letters, digits, underscores or hyphens pass;
     * "job_01" matches, while "job 01" or a 65-character id does not.
     */
    public static final Regex JOB_ID_PATTERN = new Regex("^[A-Za-z0-9_-]{1,64}$");
    public static final Set PROFILES = ArraysKt.toSet(new String[]{"fast", "sketch", "img2img", "quality", "edit", "video"});

    public final String jobId;
    public final String profile;
    public final String modelRelPath;
    public final String prompt;
    public final String negative;
    public final int width;
    public final int height;
    public final int steps;
    public final double cfg;
    public final long seed;
    public final String initImagePath;
    public final Double strength;
    public final int frames;
    public final int fps;

    /**
     * Only prompt is null-checked, and it throws at construction; jobId, profile, modelRelPath and
     * negative must also be non-null because equals and hashCode call their methods, while
     * initImagePath and strength may be null.
     */
    public SdSpec(String jobId, String profile, String modelRelPath, String prompt, String negative, int width, int height, int steps, double cfg, long seed, String initImagePath, Double strength, int frames, int fps) {
        prompt.getClass();
        this.jobId = jobId;
        this.profile = profile;
        this.modelRelPath = modelRelPath;
        this.prompt = prompt;
        this.negative = negative;
        this.width = width;
        this.height = height;
        this.steps = steps;
        this.cfg = cfg;
        this.seed = seed;
        this.initImagePath = initImagePath;
        this.strength = strength;
        this.frames = frames;
        this.fps = fps;
    }

    /**
     * True only for "quality" and "edit"; a null profile would throw here.
     */
    public final boolean isRefinementProfile() {
        String profile = this.profile;
        return profile.equals("quality") || profile.equals("edit");
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SdSpec)) {
            return false;
        }
        SdSpec sdSpec = (SdSpec) other;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which agrees with
        // Double.hashCode in hashCode; the nullable fields go through areEqual so two nulls are
        // equal.
        return this.jobId.equals(sdSpec.jobId)
                && this.profile.equals(sdSpec.profile)
                && this.modelRelPath.equals(sdSpec.modelRelPath)
                && Intrinsics.areEqual(this.prompt, sdSpec.prompt)
                && this.negative.equals(sdSpec.negative)
                && this.width == sdSpec.width
                && this.height == sdSpec.height
                && this.steps == sdSpec.steps
                && Double.compare(this.cfg, sdSpec.cfg) == 0
                && this.seed == sdSpec.seed
                && Intrinsics.areEqual(this.initImagePath, sdSpec.initImagePath)
                && Intrinsics.areEqual(this.strength, sdSpec.strength)
                && this.frames == sdSpec.frames
                && this.fps == sdSpec.fps;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the same order as equals, each step multiplying the running value
        // by 31, and a null initImagePath or strength adds 0.
        int hashCode = this.jobId.hashCode() * 31;
        hashCode = (hashCode + this.profile.hashCode()) * 31;
        hashCode = (hashCode + this.modelRelPath.hashCode()) * 31;
        hashCode = (hashCode + this.prompt.hashCode()) * 31;
        hashCode = (hashCode + this.negative.hashCode()) * 31;
        int widthHash = (hashCode + Integer.hashCode(this.width)) * 31;
        int heightHash = (widthHash + Integer.hashCode(this.height)) * 31;
        int stepsHash = (heightHash + Integer.hashCode(this.steps)) * 31;
        int cfgHash = (Double.hashCode(this.cfg) + stepsHash) * 31;
        int seedHash = (cfgHash + Long.hashCode(this.seed)) * 31;
        String initImagePath = this.initImagePath;
        int imageHash = (seedHash + (initImagePath == null ? 0 : initImagePath.hashCode())) * 31;
        Double strength = this.strength;
        // frames is added before the last multiply and fps last, which closes the chain in field
        // order.
        return Integer.hashCode(this.fps) + ((imageHash + (strength != null ? strength.hashCode() : 0)) * 31 + Integer.hashCode(this.frames)) * 31;
    }

    @Override
    public final String toString() {
        String jobId = this.jobId;
        String profile = this.profile;
        String modelRelPath = this.modelRelPath;
        String prompt = this.prompt;
        String negative = this.negative;
        int width = this.width;
        int height = this.height;
        int steps = this.steps;
        double cfg = this.cfg;
        long seed = this.seed;
        String initImagePath = this.initImagePath;
        Double strength = this.strength;
        int frames = this.frames;
        int fps = this.fps;
        StringBuilder builder = new StringBuilder("SdSpec(jobId=").append(jobId).append(", profile=").append(profile).append(", modelRelPath=");
        builder.append(modelRelPath);
        builder.append(", prompt=");
        builder.append(prompt);
        builder.append(", negative=");
        builder.append(negative);
        builder.append(", width=");
        builder.append(width);
        builder.append(", height=");
        builder.append(height).append(", steps=").append(steps).append(", cfg=");
        builder.append(cfg);
        builder.append(", seed=");
        builder.append(seed);
        builder.append(", initImagePath=");
        builder.append(initImagePath);
        builder.append(", strength=");
        builder.append(strength);
        builder.append(", frames=");
        builder.append(frames);
        builder.append(", fps=");
        builder.append(fps);
        builder.append(")");
        return builder.toString();
    }
}
