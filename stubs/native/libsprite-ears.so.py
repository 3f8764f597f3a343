#!/usr/bin/env python3
# Stand-in for the turn-taking child program libsprite-ears.so (EAR1 protocol): reads 32-byte EAR1 headers from stdin (type 1: 5120 mic floats then 5120 reference floats; type 2: reset), and answers one JSON line per packet on stdout.
# Speech is found by the energy of the mic signal
# left over after the reference; a turn ends after two silent hops.
import json
import math
import os
import struct
import sys
import time

MAGIC = 0x31524145  # "EAR1" little-endian
HEADER = struct.Struct("<iiqqii")
SPEECH_RMS = 0.01
END_SILENT_HOPS = 2


def emit(event):
    sys.stdout.write(json.dumps(event, separators=(",", ":")) + "\n")
    sys.stdout.flush()


def read_exact(stream, size):
    data = b""
    while len(data) < size:
        chunk = stream.read(size - len(data))
        if not chunk:
            return None
        data += chunk
    return data


def main(argv):
    models = None
    threads = 1
    i = 0
    while i < len(argv):
        if argv[i] == "--models" and i + 1 < len(argv):
            models = argv[i + 1]
            i += 2
        elif argv[i] == "--threads" and i + 1 < len(argv):
            threads = int(argv[i + 1])
            i += 2
        else:
            i += 1
    if not models or not os.path.isdir(models):
        emit({"event": "error", "message": "models directory missing: %s" % models})
        return 1
    emit({"event": "ready", "backend": "energy_vad", "threads": threads, "hopSamples": 5120})

    stdin = sys.stdin.buffer
    samples = 0          # mic samples received so far, the index space of audioStart/audioEnd
    turn_start = None    # first sample of the speech in progress
    speech_end = None    # end of the last speech hop
    silent = 0
    hops = 0
    while True:
        header = read_exact(stdin, HEADER.size)
        if header is None:
            return 0
        magic, kind, sequence, timestamp_ns, flags, count = HEADER.unpack(header)
        if magic != MAGIC:
            emit({"event": "error", "message": "bad packet magic %#x" % (magic & 0xFFFFFFFF)})
            return 2
        if kind == 2:
            turn_start = speech_end = None
            silent = 0
            continue
        if kind != 1 or count <= 0:
            emit({"event": "error", "message": "unknown packet type %d" % kind})
            return 2
        started = time.monotonic()
        payload = read_exact(stdin, count * 8)
        if payload is None:
            return 0
        mic = struct.unpack("<%df" % count, payload[:count * 4])
        ref = struct.unpack("<%df" % count, payload[count * 4:])
        mic_rms = math.sqrt(sum(m * m for m in mic) / count)
        residual_rms = math.sqrt(sum((m - r) * (m - r) for m, r in zip(mic, ref)) / count)
        agent_speaking = bool(flags & 2)
        speech = residual_rms > SPEECH_RMS
        hop_start = samples
        samples += count
        hops += 1
        actions = []
        if speech:
            if turn_start is None:
                turn_start = hop_start
                actions.append({"kind": "turn_start", "audioStart": hop_start})
            speech_end = samples
            silent = 0
        elif turn_start is not None:
            silent += 1
            if silent >= END_SILENT_HOPS:
                actions.append({"kind": "turn_end", "audioStart": turn_start, "audioEnd": speech_end,
                                "bargeIn": agent_speaking})
                turn_start = speech_end = None
                silent = 0
        event = {
            "event": "hop",
            "sequence": sequence,
            "hop": hops,
            "timestampNs": timestamp_ns,
            "speech": speech,
            "micRms": round(mic_rms, 6),
            "residualRms": round(residual_rms, 6),
            "agentSpeaking": agent_speaking,
            "inferenceMs": round((time.monotonic() - started) * 1000.0, 3),
            "computeDebtMs": 0,
        }
        if actions:
            event["actions"] = actions
        emit(event)


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
