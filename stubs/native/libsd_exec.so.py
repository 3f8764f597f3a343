#!/usr/bin/env python3
# Stand-in for the stable-diffusion program libsd_exec.so (and libsd_exec_opencl.so) that SpriteRuntime starts: takes its argv (-m/--diffusion-model, -p, -W, -H, --steps, -s, -o, ...), checks that the model files it names exist, prints one progress line per step in the form ProgressParser reads ("| 3/20 - 0.05s/it") and writes a PNG of the requested size whose pixels are computed from the seed and the prompt.
# The video mode (-M vid_gen) is not drawn: it fails.
import hashlib
import os
import random
import struct
import sys
import time
import zlib

MODEL_FLAGS = ("-m", "--diffusion-model", "--vae", "--llm", "--taesd", "--tae", "--t5xxl")


def parse(argv):
    flags = {}
    i = 0
    while i < len(argv):
        if argv[i].startswith("-") and i + 1 < len(argv):
            flags[argv[i]] = argv[i + 1]
            i += 2
        else:
            i += 1
    return flags


def png(width, height, rows):
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)
    raw = b"".join(b"\x00" + row for row in rows)
    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b"")


def main():
    flags = parse(sys.argv[1:])
    if flags.get("-M") == "vid_gen":
        print("[ERROR] video generation is not available in this build", flush=True)
        return 1
    for flag in MODEL_FLAGS:
        if flag in flags and not os.path.isfile(flags[flag]):
            print("[ERROR] model file not found: " + flags[flag], flush=True)
            return 1
    out = flags.get("-o")
    if not out:
        print("[ERROR] no output path (-o)", flush=True)
        return 1
    width = int(flags.get("-W", "512"))
    height = int(flags.get("-H", "512"))
    steps = max(1, int(flags.get("--steps", "20")))
    seed = int(flags.get("-s", "42"))
    prompt = flags.get("-p", "")
    print("[INFO ] loading model from '%s'" % flags.get("-m", flags.get("--diffusion-model", "")), flush=True)
    for step in range(1, steps + 1):
        time.sleep(0.02)
        print("  |%s| %d/%d - 0.02s/it" % ("=" * step, step, steps), flush=True)
    digest = hashlib.sha256(("%d|%s" % (seed, prompt)).encode("utf-8")).digest()
    base = digest[:3]
    rng = random.Random(seed)
    rows = []
    for y in range(height):
        row = bytearray()
        for x in range(width):
            row.append((base[0] + x * 255 // max(1, width - 1) + rng.randrange(16)) & 0xFF)
            row.append((base[1] + y * 255 // max(1, height - 1) + rng.randrange(16)) & 0xFF)
            row.append((base[2] + (x + y) * 127 // max(1, width + height - 2) + rng.randrange(16)) & 0xFF)
        rows.append(bytes(row))
    os.makedirs(os.path.dirname(out) or ".", exist_ok=True)
    with open(out + ".tmp", "wb") as f:
        f.write(png(width, height, rows))
    os.replace(out + ".tmp", out)
    print("[INFO ] save result image to '%s'" % out, flush=True)
    return 0


if __name__ == "__main__":
    sys.exit(main())
