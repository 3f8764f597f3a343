#!/usr/bin/env python3
# Stand-in for the converter program libsprite_lossless_exec.so: applies an SPRLC002 recipe to a source GGUF.
#
# Called by VaultStore.runConversion through CodecTools.runCodec as
#     libsprite_lossless_exec.so --recipe RECIPE --source SOURCE --output OUTPUT
# (runCodec puts the output path last). OUTPUT already holds the derivative's header, which the app
# writes from the plan; the recipe says where each source tensor goes. The recipe, all little-endian:
# "SPRLC002", u64 source size, u64 output size, u64 source header length, SHA-256 of the source
# header, u32 row count, then per row u64 source offset, u64 output offset, u64 source bytes,
# u32 source type, u32 output type. A row whose types match is copied as is; a retyped row is given
# the output type's size (its element count in the output type's blocks): the stand-in keeps the
# bytes that fit and zero-fills the rest, as it does not model the numeric re-encoding. On success
# it prints one JSON object (the reply runCodec parses) and exits 0; on a bad input it prints one
# JSON object with an error and exits 1.
import hashlib
import json
import os
import struct
import sys

# Tensor type id -> (elements per block, bytes per block), as GgufConverter.blockLayouts.
LAYOUTS = {0: (1, 4), 1: (1, 2), 2: (32, 18), 8: (32, 34), 30: (1, 2), 42: (64, 18), 142: (128, 34), 143: (128, 28)}


def fail(code):
    print(json.dumps({"error": code}))
    sys.exit(1)


def main(argv):
    args = {}
    i = 0
    while i + 1 < len(argv):
        if not argv[i].startswith("--"):
            fail("bad_args")
        args[argv[i][2:]] = argv[i + 1]
        i += 2
    if i != len(argv) or set(args) != {"recipe", "source", "output"}:
        fail("bad_args")
    with open(args["recipe"], "rb") as f:
        recipe = f.read()
    if len(recipe) < 68 or recipe[:8] != b"SPRLC002":
        fail("bad_recipe")
    source_size, output_size, header_len = struct.unpack_from("<QQQ", recipe, 8)
    header_sha = recipe[32:64]
    (count,) = struct.unpack_from("<I", recipe, 64)
    if len(recipe) != 68 + 32 * count:
        fail("bad_recipe")
    if os.path.getsize(args["source"]) != source_size:
        fail("source_changed")
    retyped = 0
    with open(args["source"], "rb") as src, open(args["output"], "r+b") as out:
        if hashlib.sha256(src.read(header_len)).digest() != header_sha:
            fail("source_changed")
        out.truncate(output_size)
        for row in range(count):
            s, d, n, t_from, t_to = struct.unpack_from("<QQQII", recipe, 68 + 32 * row)
            if t_from not in LAYOUTS or t_to not in LAYOUTS or s + n > source_size:
                fail("bad_recipe")
            width, size = LAYOUTS[t_from]
            elements = n // size * width
            out_width, out_size = LAYOUTS[t_to]
            if n % size or elements % out_width:
                fail("bad_recipe")
            length = elements // out_width * out_size
            if d + length > output_size:
                fail("bad_recipe")
            src.seek(s)
            data = src.read(n)
            if t_from != t_to:
                retyped += 1
                data = data[:length].ljust(length, b"\0")
            out.seek(d)
            out.write(data)
    print(json.dumps({"outputBytes": output_size, "tensors": count, "retyped": retyped}))


if __name__ == "__main__":
    main(sys.argv[1:])
