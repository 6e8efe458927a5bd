#!/usr/bin/env python3
"""Writes the menu script, resource 0x10000 (src/main/resources/r/10000).

The header is read by ScriptPlayer (see its class comment), the container records by DCSunny's
container parser. Labels are string ids (ResourceLoader kind 1, served by Device.getString);
commands are MIDP command types, whose labels are the strings 44 + command.
Run from the project root: python3 tools/menu_script.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r', '10000')
NONE = 255
SELECT, BACK, NO, YES, OK, QUIT, EXIT = 1, 2, 3, 4, 5, 6, 7
LIST, TEXT, DIALOG = 0, 2, 4


def item(label, target=NONE):
    """A plain item chosen with fire (type 0), no graphics."""
    return struct.pack('>Bi', 0, label) + b'\0' + bytes([target])


def text(label):
    """A text item (type 4, added as type 1)."""
    return struct.pack('>Bi', 4, label) + b'\0'


def value_range(label, low, high):
    """A range item (type 2)."""
    return struct.pack('>Bi', 2, label) + b'\0' + bytes([low, high, NONE])


def hidden():
    """A slot the menu skips (type 3)."""
    return b'\3' + b'\0' * 9 + b'\0' + b'\0\0'


def container(items, title=-1, mode=LIST, left=(0, NONE), right=(0, NONE), arrangement=0, flags=0, align=1):
    return (bytes([len(items), arrangement, flags, mode]) + struct.pack('>i', title) + b'\0'
            + bytes([align, left[0], left[1], right[0], right[1]]) + b''.join(items))


def dialog(message, left=(0, NONE), right=(0, NONE)):
    return container([text(message)], mode=DIALOG, left=left, right=right, arrangement=1, flags=1)


# flags: 1 entering ends the MIDlet, 2 entering activates GameScreen (arms the vibration test)
# state: (flags, load code, next, back, time ms, condition, other, event, action, {item: action}, container)
S = {}
# main menu: item 0 only in the trial, 12 only with the detail property; the rest as GameScreen.isAllowed
S[0] = (0, 3, NONE, NONE, 0, 0, NONE, 0, 0, {2: 4, 3: 5, 4: 6}, container(
    [item(15, 2), item(12, 35), item(1, 35), item(2, 35), item(3, 35), item(4, 3), hidden(), hidden(),
     item(5, 5), hidden(), hidden(), item(6, 6), item(7, 44), item(8, 1), hidden()],
    title=0, left=(SELECT, NONE), right=(EXIT, 1)))
S[1] = (0, 0, 0, 0, 0, 0, NONE, 0, 0, {}, dialog(57, (YES, 34), (NO, 0)))
S[2] = (0, 0, 0, 0, 0, 0, NONE, 0, 0, {}, dialog(15, (OK, 32), (BACK, 0)))
S[3] = (2, 0, 0, 0, 0, 0, NONE, 0, 0, {1: 19}, container(
    [hidden(), value_range(9, 0, 5), hidden(), hidden(), hidden(), item(10, 26), item(11, 14)],
    title=4, left=(SELECT, NONE), right=(BACK, 0)))
S[5] = (0, 0, NONE, NONE, 0, 0, NONE, 0, 0, {}, container([text(53)], title=5, mode=TEXT, right=(BACK, NONE)))
S[6] = (0, 0, NONE, NONE, 0, 0, NONE, 0, 0, {}, container([text(54)], title=6, mode=TEXT, right=(BACK, NONE)))
S[7] = (1, 0, NONE, NONE, 0, 0, NONE, 0, 0, {}, None)
S[8] = (2, 0, 9, 9, 0, 0, NONE, 0, 0, {2: 13}, container(
    [item(10), hidden(), value_range(9, 0, 5), hidden(), hidden(), item(12, 35)],
    title=4, left=(SELECT, NONE), right=(BACK, 9)))
S[9] = (0, 0, 35, 35, 0, 0, NONE, 0, 0, {}, container(
    [item(12, 35), item(4, 8), item(5, 5), item(13, 16)], title=14, left=(SELECT, NONE), right=(BACK, 35)))
S[11] = (0, 0, 0, 0, 1, 0, NONE, 0, 11, {}, None)
S[14] = (0, 0, 3, 3, 0, 0, NONE, 0, 0, {}, dialog(55, (YES, 15), (NO, 3)))
S[15] = (0, 0, 3, 3, 0, 0, NONE, 0, 15, {}, dialog(56, (OK, 3)))
S[16] = (0, 0, 9, 9, 0, 0, NONE, 0, 0, {}, dialog(58, (YES, 17), (NO, 9)))
S[17] = (0, 0, 0, 0, 1, 0, NONE, 0, 17, {}, None)
S[26] = (0, 0, 3, 3, 0, 0, NONE, 0, 0, {}, dialog(59, right=(BACK, 3)))
S[27] = (0, 0, 0, 0, 0, 0, NONE, 0, 0, {}, None)
S[28] = (0, 0, 0, 0, 500, 0, NONE, 0, 0, {}, None)
S[30] = (0, 0, 7, 7, 1000, 0, NONE, 0, 0, {}, None)
# the trial screens; the first state, 33, loads the menu's resources (code 3 builds the trial's menu)
for trial in (32, 33, 37, 38):
    S[trial] = (0, 3 if trial == 33 else 0, 0, 0, 0, 47, 0, 0, 0, {}, None)
S[34] = (0, 0, 30, 0, 0, 47, 30, 0, 0, {}, None)
S[35] = (0, 4, 0, 9, 0, 0, NONE, 2, 0, {}, None)
S[43] = (0, 0, NONE, 0, 0, 0, NONE, 0, 0, {}, None)
S[44] = (0, 0, 43, 0, 1, 0, NONE, 0, 0, {}, None)
FIRST = 33


def main():
    count = max(S) + 1
    keys = [s for s in sorted(S) if S[s][10] is not None]
    head = bytes([count, FIRST]) + struct.pack('>H', len(keys)) + b''.join(struct.pack('>H', k) for k in keys)
    size = len(head) + sum(15 + 2 * len(S.get(s, (0,) * 9 + ({},))[9]) for s in range(count))
    records, body = b'', b''
    for s in range(count):
        flags, code, nxt, back, ms, cond, other, event, action, pairs, box = S.get(
            s, (0, 0, NONE, NONE, 0, 0, NONE, 0, 0, {}, None))
        offset = -1
        if box is not None:
            offset = size + len(body)
            body += box
        records += bytes([flags, code, nxt, back]) + struct.pack('>H', ms) + bytes([cond, other, event, action, len(pairs)])
        records += b''.join(bytes([k, v]) for k, v in sorted(pairs.items())) + struct.pack('>i', offset)
    data = head + records + body
    assert len(head) + len(records) == size
    with open(OUT, 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    main()
