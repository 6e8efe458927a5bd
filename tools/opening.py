#!/usr/bin/env python3
"""Writes the opening's resources into src/main/resources/r/: blank placeholder art (flat PNGs of
plausible size), the title music (the plainest valid MIDI: one note) and the entry table 0x90003
(records of 11 bytes: id, 4-byte big-endian offset, 5 spare bytes, flag)."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r')

def png(w, h, rgba):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes(rgba) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))

def midi():
    track = bytes([0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,   # tempo 500000 us per beat
                   0x00, 0x90, 60, 80,                          # note on, middle C
                   0x83, 0x60, 0x80, 60, 0,                     # one beat later note off
                   0x00, 0xFF, 0x2F, 0x00])                     # end of track
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480)
            + b'MTrk' + struct.pack('>I', len(track)) + track)

def entries():
    out = b''
    for i, offset in enumerate((0, 11, 22)):
        out += struct.pack('>BI', i + 1, offset) + b'\0' * 5 + b'\0'
    return out

ART = {  # id: (width, height, colour)
    0x10004: (120, 60, (0xD8, 0xD8, 0xD8, 0xFF)),   # splash
    0x1000F: (176, 20, (0xB0, 0xB0, 0xB0, 0xFF)),   # footer of the title screen
    0x10006: (176, 120, (0x20, 0x30, 0x50, 0xFF)),  # intro background
    0x10007: (12, 12, (0x60, 0xA0, 0xE0, 0xFF)),    # intro frames 0-5
    0x10008: (12, 12, (0x60, 0xA0, 0xE0, 0xFF)),
    0x10009: (12, 12, (0x60, 0xA0, 0xE0, 0xFF)),
    0x1000A: (16, 16, (0x60, 0xA0, 0xE0, 0xFF)),
    0x1000B: (16, 16, (0x60, 0xA0, 0xE0, 0xFF)),
    0x1000C: (20, 20, (0x60, 0xA0, 0xE0, 0xFF)),
    0x1000D: (40, 40, (0xE0, 0xE0, 0xE0, 0xFF)),    # intro icons
    0x1000E: (40, 40, (0xE0, 0xE0, 0xE0, 0xFF)),
}

def main():
    os.makedirs(OUT, exist_ok=True)
    files = {i: png(*a) for i, a in ART.items()}
    files[0x7001C] = midi()
    files[0x90003] = entries()
    for i, data in files.items():
        with open(os.path.join(OUT, '%x' % i), 'wb') as f:
            f.write(data)

if __name__ == '__main__':
    main()
