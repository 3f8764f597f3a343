package app.vault;

import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk;

import app.errors.ErrorReporter;
import app.runtime.MainBridge;
import app.runtime.RuntimeHelpers;
import app.runtime.RuntimeIdentity;
import app.runtime.ServiceTask;
import app.runtime.SpriteAudio;
import app.runtime.SpriteRuntime2;

import com.ellarix.familyai.MainActivity;
import com.ellarix.familyai.sprite.SpriteRuntimeService;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import uniffi.sprite_e2e.Sprite_e2eKt;
import uniffi.sprite_e2e.UniffiLib;

/**
 * Bundles many small value producers behind one interface; caseId picks which one invoke() runs, and it
 * cannot change after construction.
 */
public final class StartupTask implements kotlin.jvm.functions.Function0 {
    public final int caseId;

    public StartupTask(int i) {
        this.caseId = i;
    }

    /**
     * The holder is ignored; this constructor always builds case 15.
     */
    public StartupTask(m4.d_2 holder) {
        this(15);
    }

    @Override
    public final Object invoke() {
        boolean valid;
        switch (this.caseId) {
            case 0:
                Set set = SessionHost.registry;
                return kotlin.Unit.INSTANCE;
            case 1:
                return new aa.c_2(0);
            case 2:
                return new aa.c_2(1);
            case 3:
                return new aa.c_2(1);
            case 4:
                return new aa.c_2(2);
            case 5:
                return new aa.c_2(3);
            case 6:
                // nextInt(2147418112) yields 0..2147418111, so adding 65536 gives
                // 65536..2147483647 and never overflows int.
                return Integer.valueOf(kotlin.random.Random.Default.nextInt(2147418112) + 65536);
            case 7:
                i0.f0_2 firstKey = i0.f0_2.d;
                String str = l1.c_2.a;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                // The outer map is brand new, so this lookup always misses and the inner map under
                // key 0 is always created.
                Object obj = linkedHashMap.get(0);
                Object obj2 = obj;
                if (obj == null) {
                    LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                    linkedHashMap.put(0, linkedHashMap2);
                    obj2 = linkedHashMap2;
                }
                new b4.a0_2(0, (Map) obj2, 7).m(kotlin.collections.ArraysKt.asList(new String[]{"video/avc", "video/mp4v-es", "video/3gpp", l1.c_2.a, l1.c_2.d, l1.c_2.e, l1.c_2.f}), (List) l1.c_2.h.getValue());
                Object obj3 = linkedHashMap.get(1);
                Object obj4 = obj3;
                if (obj3 == null) {
                    LinkedHashMap linkedHashMap3 = new LinkedHashMap();
                    linkedHashMap.put(1, linkedHashMap3);
                    obj4 = linkedHashMap3;
                }
                new b4.a0_2(1, (Map) obj4, 7).m(kotlin.collections.ArraysKt.asList(new String[]{"video/x-vnd.on2.vp8", l1.c_2.b}), (List) l1.c_2.i.getValue());
                kotlin.Pair pair = new kotlin.Pair(firstKey, new l1.e_2(linkedHashMap));
                i0.f0_2 secondKey = i0.f0_2.e;
                LinkedHashMap linkedHashMap4 = new LinkedHashMap();
                Object obj5 = linkedHashMap4.get(0);
                Object obj6 = obj5;
                if (obj5 == null) {
                    LinkedHashMap linkedHashMap5 = new LinkedHashMap();
                    linkedHashMap4.put(0, linkedHashMap5);
                    obj6 = linkedHashMap5;
                }
                new b4.a0_2(0, (Map) obj6, 7).m(kotlin.collections.ArraysKt.asList(new String[]{l1.c_2.a, l1.c_2.e, l1.c_2.f}), (List) l1.c_2.h.getValue());
                kotlin.Pair pair2 = new kotlin.Pair(secondKey, new l1.e_2(linkedHashMap4));
                i0.f0_2 thirdKey = i0.f0_2.f;
                LinkedHashMap linkedHashMap6 = new LinkedHashMap();
                Object obj7 = linkedHashMap6.get(0);
                Object obj8 = obj7;
                if (obj7 == null) {
                    LinkedHashMap linkedHashMap7 = new LinkedHashMap();
                    linkedHashMap6.put(0, linkedHashMap7);
                    obj8 = linkedHashMap7;
                }
                new b4.a0_2(0, (Map) obj8, 7).m(kotlin.collections.ArraysKt.asList(new String[]{l1.c_2.a, l1.c_2.e, l1.c_2.f}), (List) l1.c_2.h.getValue());
                Object obj9 = linkedHashMap6.get(1);
                Object obj10 = obj9;
                if (obj9 == null) {
                    LinkedHashMap linkedHashMap8 = new LinkedHashMap();
                    linkedHashMap6.put(1, linkedHashMap8);
                    obj10 = linkedHashMap8;
                }
                b4.a0_2 codecTable = new b4.a0_2(1, (Map) obj10, 7);
                String str2 = l1.c_2.b;
                // When l1.c_2.b is null, an empty list is passed in its place, so no null is wrapped.
                codecTable.m(str2 == null ? kotlin.collections.CollectionsKt.emptyList() : kotlin.collections.CollectionsKt.listOf(str2), (List) l1.c_2.i.getValue());
                kotlin.Pair pair3 = new kotlin.Pair(thirdKey, new l1.e_2(linkedHashMap6));
                i0.f0_2 fourthKey = i0.f0_2.g;
                LinkedHashMap linkedHashMap9 = new LinkedHashMap();
                Object obj11 = linkedHashMap9.get(0);
                Object obj12 = obj11;
                if (obj11 == null) {
                    LinkedHashMap linkedHashMap10 = new LinkedHashMap();
                    linkedHashMap9.put(0, linkedHashMap10);
                    obj12 = linkedHashMap10;
                }
                new b4.a0_2(0, (Map) obj12, 7).m(kotlin.collections.ArraysKt.asList(new String[]{l1.c_2.a, l1.c_2.e}), (List) l1.c_2.h.getValue());
                // Six pairs in a fixed order; the last two take separate l1.c_2.a() results rather
                // than one shared value.
                kotlin.Pair[] pairArr = new kotlin.Pair[6];
                pairArr[0] = pair;
                pairArr[1] = pair2;
                pairArr[2] = pair3;
                pairArr[3] = new kotlin.Pair(fourthKey, new l1.e_2(linkedHashMap9));
                i0.f0_2 fifthKey = i0.f0_2.i;
                l1.e_2 fifthValue = l1.c_2.a();
                pairArr[4] = new kotlin.Pair(fifthKey, fifthValue);
                i0.f0_2 sixthKey = i0.f0_2.h;
                l1.e_2 sixthValue = l1.c_2.a();
                pairArr[5] = new kotlin.Pair(sixthKey, sixthValue);
                return kotlin.collections.MapsKt.linkedMapOf(pairArr);
            case 8:
                return kotlin.collections.ArraysKt.asList(new String[]{"audio/mp4a-latm", "audio/3gpp", "audio/amr-wb"});
            case 9:
                return kotlin.collections.ArraysKt.asList(new String[]{"audio/vorbis", l1.c_2.c});
            case 10:
                kotlin.Lazy lazyValue = t.c0_2.a;
                ArrayList arrayList = new ArrayList();
                o0.j2_2 combination = new o0.j2_2();
                o0.i2_2 defaultOption = o0.n2_2.e;
                o0.m2_2 privType = o0.m2_2.PRIV;
                o0.k2_2 size1080p = o0.k2_2.S1080P_16_9;
                combination.a(l4.b_2.C(privType, size1080p, defaultOption));
                arrayList.add(combination);
                o0.j2_2 combination720 = new o0.j2_2();
                combination720.a(l4.b_2.C(privType, o0.k2_2.S720P_16_9, defaultOption));
                arrayList.add(combination720);
                o0.k2_2 sizeMax16x9 = o0.k2_2.MAXIMUM_16_9;
                // Entries are appended in this order, and the returned list keeps it.
                arrayList.addAll(t.c0_2.a(size1080p, sizeMax16x9));
                o0.k2_2 sizeUhd = o0.k2_2.UHD;
                arrayList.addAll(t.c0_2.a(size1080p, sizeUhd));
                arrayList.addAll(t.c0_2.a(size1080p, o0.k2_2.S1440P_16_9));
                arrayList.addAll(t.c0_2.a(size1080p, size1080p));
                o0.k2_2 size720p = o0.k2_2.S720P_16_9;
                arrayList.addAll(t.c0_2.a(size720p, sizeMax16x9));
                arrayList.addAll(t.c0_2.a(size720p, sizeUhd));
                arrayList.addAll(t.c0_2.a(size720p, size1080p));
                arrayList.addAll(t.c0_2.a(o0.k2_2.X_VGA, o0.k2_2.MAXIMUM_4_3));
                arrayList.addAll(t.c0_2.a(o0.k2_2.S1080P_4_3, o0.k2_2.MAXIMUM_4_3));
                return arrayList;
            case 11:
                ArrayList arrayList2 = new ArrayList();
                o0.j2_2 firstCombination = new o0.j2_2();
                o0.i2_2 defaultOption2 = o0.n2_2.e;
                o0.m2_2 privType2 = o0.m2_2.PRIV;
                o0.k2_2 size1080p2 = o0.k2_2.S1080P_16_9;
                t.b0_2.i(firstCombination, l4.b_2.C(privType2, size1080p2, defaultOption2), privType2, size1080p2, defaultOption2);
                o0.j2_2 nextCombination = g9.g0_2.n(arrayList2, firstCombination);
                nextCombination.a(l4.b_2.C(privType2, size1080p2, defaultOption2));
                nextCombination.a(l4.b_2.C(privType2, o0.k2_2.S1440P_16_9, defaultOption2));
                arrayList2.add(nextCombination);
                o0.j2_2 uhdCombination = new o0.j2_2();
                uhdCombination.a(l4.b_2.C(privType2, size1080p2, defaultOption2));
                uhdCombination.a(l4.b_2.C(privType2, o0.k2_2.UHD, defaultOption2));
                arrayList2.add(uhdCombination);
                o0.j2_2 yuvCombination = new o0.j2_2();
                yuvCombination.a(l4.b_2.C(privType2, size1080p2, defaultOption2));
                t.b0_2.i(yuvCombination, l4.b_2.C(o0.m2_2.YUV, size1080p2, defaultOption2), privType2, size1080p2, defaultOption2);
                arrayList2.add(yuvCombination);
                return arrayList2;
            case 12:
                return UniffiLib.a();
            case 13:
                kotlin.Lazy lazyValue2 = BackportedFixQuirk.a;
                return new v1.a_2();
            case 14:
                // Case-sensitive exact match, so "Google" gives false.
                return Boolean.valueOf(Build.BRAND.equals("google"));
            case 15:
                // Stays empty if the reflective lookup throws or returns null; any Exception is
                // swallowed.
                String property = "";
                try {
                    Class<?> cls = Class.forName("android.os.SystemProperties");
                    Object invoke = cls.getMethod("get", String.class, String.class).invoke(cls, "ro.build.backported_fixes.alias_bitset.long_list", "");
                    if (invoke != null) {
                        property = (String) invoke;
                    }
                } catch (Exception unused) {
                }
                List values = kotlin.collections.CollectionsKt.createListBuilder(10);
                // Parsing stops at the first piece that is not a long and keeps the ones before
                // it, so "5,x,7" yields [5]. A blank piece also stops it, since Long.parseLong
                // rejects "".
                for (String part : (List<String>) kotlin.text.StringsKt.split(property, new char[]{','}, false, 0)) {
                    try {
                        values.add(Long.valueOf(Long.parseLong(part)));
                    } catch (NumberFormatException unused2) {
                        break;
                    }
                }
                List valueList = kotlin.collections.CollectionsKt.build(values);
                valueList.getClass();
                long[] words = new long[valueList.size()];
                int i = 0;
                ListIterator listIterator = valueList.listIterator(0);
                while (listIterator.hasNext()) {
                    words[i] = ((Number) listIterator.next()).longValue();
                    i++;
                }
                // Each long holds 64 bits, word k covering bits 64k..64k+63; [5] sets bits 0 and
                // 2, and [0, 1] sets bit 64.
                BitSet bitSet = BitSet.valueOf(words);
                int size = bitSet.size();
                // size() is 0 when there are no words or every word is zero.
                if (size == 0) {
                    return kotlin.collections.SetsKt.emptySet();
                }
                Set indices = kotlin.collections.SetsKt.createSetBuilder(size);
                int i2 = 0;
                // Bit 0 is tested directly; after that nextSetBit jumps to the next set bit and
                // returns -1 when none is left, which ends the loop.
                while (i2 >= 0) {
                    if (bitSet.get(i2)) {
                        indices.add(i2);
                    }
                    // Stops before i2++ could wrap past Integer.MAX_VALUE into negatives.
                    if (i2 == Integer.MAX_VALUE) {
                        break;
                    }
                    i2++;
                    i2 = bitSet.nextSetBit(i2);
                }
                return kotlin.collections.SetsKt.build(indices);
            case 16:
                return new aa.c_2(4);
            case 17:
                Handler handler = MainActivity.mainHandler;
                Handler handler2 = MainBridge.mainHandler;
                // The started flag is cleared before the host is told and before the service stop
                // is posted.
                MainBridge.startedFlag.set(false);
                MainBridge.bridgeHost.reset();
                SpriteRuntimeService service = SpriteRuntimeService.instance;
                // The stop task is posted to the main thread only when a service instance exists;
                // otherwise nothing is posted.
                if (service != null) {
                    MainBridge.postToMain(new ServiceTask(service, 2));
                }
                return kotlin.Unit.INSTANCE;
            case 18:
                return new y.u1_2();
            case 19:
                try {
                    // Counts as valid only when the result has exactly 36 characters; any
                    // Throwable, including a linkage error, gives false.
                    valid = Sprite_e2eKt.deviceIdForKey(new byte[32]).length() == 36;
                } catch (Throwable unused3) {
                    valid = false;
                }
                return Boolean.valueOf(valid);
            case 20:
                return new aa.c_2(5);
            case 21:
                return kotlin.Unit.INSTANCE;
            case 22:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 23:
                Object hasher = RuntimeIdentity.hasher;
                return kotlin.Unit.INSTANCE;
            case 24:
                // Outside the grace window the caller sees cancellation, not a value.
                if (!MainBridge.isWithinGrace()) {
                    throw new CancellationException("cancelled");
                }
                Map statusSnapshot = SpriteAudio.INSTANCE.statusSnapshot();
                // "playing" counts when it holds any non-null value, even false, while "inCall"
                // and "micRunning" count only against Boolean.TRUE.
                if (SpriteRuntime2.hasActiveWork() || kotlin.jvm.internal.Intrinsics.areEqual(statusSnapshot.get("inCall"), Boolean.TRUE) || kotlin.jvm.internal.Intrinsics.areEqual(statusSnapshot.get("micRunning"), Boolean.TRUE) || statusSnapshot.get("playing") != null) {
                    ErrorReporter.report("busy");
                    return null;
                }
                // Returns Unit only when the check on "cpu" fails; otherwise "thermal" is
                // reported and null returned.
                if (!SpriteRuntime2.health().thermalSnapshot(false).isProcessorBlocked("cpu")) {
                    return kotlin.Unit.INSTANCE;
                }
                ErrorReporter.report("thermal");
                return null;
            case 25:
                // Whole milliseconds from the monotonic clock; 2500000000 ns gives 2500.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 26:
                return Boolean.valueOf(AutomaticGainControl.isAvailable());
            case 27:
                return Boolean.valueOf(AcousticEchoCanceler.isAvailable());
            case 28:
                return Boolean.valueOf(NoiseSuppressor.isAvailable());
            default:
                // Without an app context nothing is started, and the result is the same.
                Context context = MainBridge.appContext;
                if (context != null) {
                    SpriteRuntimeService runningService = SpriteRuntimeService.instance;
                    RuntimeHelpers.startRuntimeService(context);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
