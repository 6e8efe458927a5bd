#!/usr/bin/env python3
"""Writes ResourceLoader's data into src/main/resources/r/ (file name = resource id in hex).

0x10001  96 ints: group ranges, 8 groups of 6 start and 6 end slots (one per kind)
0x10003  40 ints: font table, 6 slot offsets then records {2, raw slot, image slot, font, spacing, colour}
0x90004-0x90008  resource id tables of kinds 1, 0, 2, 3, 5 (161, 7, 495, 17, 2 entries)
0x200xx  the 161 game strings (kind 1, UTF-8)
0x300xx  blank placeholder images (kind 2), one file per size
0x400xx  raw data (kinds 0 and 5)
0x700xx  plain MIDI tunes (kind 3) and the menu's sound and tip sprites
Run from the project root: python3 tools/gen_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r')


def put(res_id, data):
    with open(os.path.join(OUT, '%x' % res_id), 'wb') as f:
        f.write(data)


def ints(values):
    return b''.join(struct.pack('>i', v) for v in values)


def png(w, h, rgb, clear=False):
    """A blank image of one colour; clear makes it fully transparent."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    pixel = bytes(rgb) + (b'\0' if clear else b'')
    row = b'\0' + pixel * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6 if clear else 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def midi(notes, tempo=500000):
    """A format 0 MIDI file playing the notes (pitch, ticks) one after another on channel 0."""
    track = b'\0\xff\x51\x03' + tempo.to_bytes(3, 'big') + b'\0\xc0\x00'
    for pitch, ticks in notes:
        track += b'\0\x90' + bytes([pitch, 96]) + varlen(ticks) + b'\x80' + bytes([pitch, 0])
    track += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def varlen(n):
    out = [n & 0x7f]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7f) | 0x80)
        n >>= 7
    return bytes(out)


# Ids that nothing reads (44, 142-144, 146, 157-160) stay empty.
STRINGS = {
    # menu labels (Device.getString, the menu script)
    0: 'Summer Athletics', 1: 'Practice', 2: 'Championship', 3: 'Hot Seat', 4: 'Options',
    5: 'Help', 6: 'About', 7: 'More Games', 8: 'Exit', 9: 'Volume', 10: 'Vibration',
    11: 'Reset Progress', 12: 'Continue', 13: 'Quit to Menu', 14: 'Paused',
    15: 'Get the full version?',
    # championship map messages
    16: 'The Regional Final is open!', 17: 'The National Final is open!',
    18: 'The Continental Final is open!', 19: 'The World Final is open!',
    20: 'The Grand Final is open!', 21: 'You won a medal in the Regional Final!',
    22: 'You won a medal in the National Final!', 23: 'You won a medal in the Continental Final!',
    24: 'You won a medal in the World Final!',
    25: ('You won a medal in the Grand Final!\\nYour medals in the finals: %U0 gold, %U1 silver, '
         '%U2 bronze.'),
    26: 'Welcome to the championship. Win a medal in each event to open the next one.',
    27: ('Every fourth stop on the map is a final: a series of events. Each place earns points, '
         '10 for first down to 1 for sixth, and the most points win.'),
    28: 'Choose an event or final on the map with left and right, and press 5 to compete in it.',
    29: 'The next event on the map is open!',
    30: 'A medal, and the next event on the map is open!',
    31: 'Keep going!', 32: 'The crowd is behind you!', 33: 'Every start counts!',
    34: 'Stay focused!', 35: 'Head up, eyes forward!',
    36: 'What a day!', 37: 'Unbelievable!', 38: 'A day to remember!',
    39: 'What a performance!', 40: 'The stadium is on its feet!',
    41: 'No medal this time. Finish in the first three to win one.',
    42: 'This final is locked. Win a medal in the event before it first.',
    43: 'This event is locked. Win a medal in the event or final before it first.',
    # soft command labels (44 + command)
    45: 'Select', 46: 'Back', 47: 'No', 48: 'Yes', 49: 'OK', 50: 'Quit', 51: 'Exit', 52: 'Menu',
    # menu texts
    53: ('Practice: train any of the twelve events against five opponents.\\nChampionship: win '
         'medals event by event on the map to open the finals.\\nHot Seat: up to six players take turns on '
         'one phone.\\nIn each event, press the keys at the right moment, and as fast as you can '
         'when you run.\\nThe soft key in a game pauses it and opens the pause menu, with the '
         'options and this help.\\nThe events: limbo, target throw, long flight, 60 metres, long '
         'jump, javelin, pack run, limbo walk, sliding throw, 200, 400 and 400 metres hurdles.'
         '\\nA gold, silver or bronze medal on the map opens the way to the next event.'),
    54: 'Summer Athletics\\nVersion 1.0\\nTwelve events, one championship and up to six players.',
    55: 'Reset all saved progress?', 56: 'Saved progress has been reset.', 57: 'Exit the game?',
    58: 'Quit to the main menu? An event in play will be lost.', 59: 'Press 5 to feel the vibration.',
    # game texts
    60: 'Choose an event', 61: 'Choose your athlete', 62: 'Record: %U1\\nYour best: %U2',
    81: 'Done',
    100: 'Start list', 101: 'Standings so far', 102: 'Final standings',
    115: 'Player', 139: 'Press 5 to start', 140: 'The gate is closed.', 141: 'The gate is open.',
    145: 'Event',
    147: 'Regional Final', 148: 'National Final', 149: 'Continental Final', 150: 'World Final',
    151: 'Grand Final', 152: 'Choose an event on the map.', 153: 'This event is still locked.',
    154: 'You won bronze here.', 155: 'You won silver here.', 156: 'You won gold here.',
}
COMPETITORS = ['Ben Archer', 'Carl Novak', 'Diego Ramos', 'Erik Lund', 'Felix Braun', 'Hugo Martin',
               'Ivan Petrov', 'Jamal Reed', 'Kenji Sato', 'Liam Walsh', 'Marco Rossi', 'Nils Berg',
               'Omar Haddad', 'Pavel Dvorak', 'Raul Ortega', 'Sam Okafor', 'Tom Fischer', 'Yuri Ivanov']
CODES = ['GBR', 'CZE', 'ESP', 'SWE', 'GER', 'FRA', 'RUS', 'USA', 'JPN', 'IRL', 'ITA', 'NOR',
         'MAR', 'SVK', 'MEX', 'NGR', 'AUT', 'UKR']
# In the order of LevelGame.eventIndex (events 48-59), named after what each one plays.
EVENTS = ['Limbo', 'Target Throw', 'Long Flight', '60 Metres', 'Long Jump', 'Javelin',
          'Pack Run', 'Limbo Walk', 'Sliding Throw', '200 Metres', '400 Metres', '400 Metres Hurdles']
for i, name in enumerate(COMPETITORS):
    STRINGS[63 + i] = name
    STRINGS[82 + i] = CODES[i]
for i, name in enumerate(EVENTS):
    STRINGS[103 + i] = name
for i in range(23):
    STRINGS[116 + i] = ['First attempt', 'Second attempt', 'Third attempt'][i] if i < 3 else 'Attempt %d' % (i + 1)

# Image sizes by slot (kind 2), read from their uses; slots not listed are 16x16. A third
# value True makes the placeholder transparent (map layers drawn over the map's base).
SIZES = {}


def sized(first, last, size):
    for slot in range(first, last + 1):
        SIZES[slot] = size


sized(0, 494, (16, 16))
SIZES[35] = (64, 16)                    # background band, four square frames (Painter.getFrameCount)
sized(66, 77, (24, 40))                 # the player's animation frames (LevelBuilder, from 66)
sized(78, 80, (64, 32))                 # stadium scenery, scaled (createScaledSprite, createTypedSprite)
SIZES[107] = (16, 12)                   # selector arrow row of the pick screens (MapScreen)
sized(108, 138, (36, 36))               # pick strip icons: events 108-119, athletes 120-137, all 138
SIZES[163] = (150, 50)                  # podium (BoardRenderer, createFixedSprite)
sized(165, 182, (24, 16))               # the 18 competitors' flags (BoardRenderer, 165 + athlete)
sized(190, 199, (16, 32))               # track side props (createSprite)
SIZES[201] = (8, 8)                     # landing marker
SIZES[254] = (64, 16)                   # ground tile (createTerrainSprite)
sized(362, 368, (24, 40))               # other athletes' animations (createAnimatedSprite)
sized(395, 400, (14, 14))               # medals on the map nodes, finals 395-397, events 398-400
SIZES[408] = (320, 280)                 # championship map base
for slot in (403, 404, 405, 406, 407, 409, 410, 411):
    SIZES[slot] = (320, 280, True)      # map layers over the base
SIZES[412] = (10, 8)                    # marker above the current node
SIZES[413] = (20, 20)                   # final node
SIZES[414] = (16, 16)                   # event node (its half width is the pick distance)
SIZES[415] = (14, 14)                   # locked node
sized(416, 419, (32, 16))               # hurdles and bars (createTypedSprite, createBlockSprite)
sized(447, 455, (24, 40))               # throwers' and jumpers' animations (createAnimatedSprite 447)


def main():
    os.makedirs(OUT, exist_ok=True)
    # groups: every group covers every slot of every kind the loader loads (slot 0 is never
    # part of a group); the string bitset holds 158 slots and the music kind is never grouped.
    ends = [7, 158, 495, 0, 6, 2]
    ranges = []
    for g in range(8):
        ranges += [1, 1, 1, 0, 1, 1] + ends
    put(0x10001, ints(ranges))
    # fonts: slots 0-5: 1 medium, 2 small bold, 3 large bold, 4 small, 5 small monospace
    # (slot 0, which no group loads, shares slot 1's record)
    fonts = [0x40, 0x40 | 0x08 | 1, 0x40 | 0x10 | 1, 0x40 | 0x08, 0x20 | 0x08]
    table = [6] + [6 + 6 * i for i in range(5)]
    for f in fonts:
        table += [2, 1, 0, f, 0, -1]
    put(0x10003, ints(table + [0] * (40 - len(table))))
    # kind 1: strings
    for i in range(161):
        put(0x20000 + i, STRINGS.get(i, '').encode('utf-8'))
    put(0x90004, ints([0x20000 + i for i in range(161)]))
    # kind 0 and 5: raw data (font metrics streams and an int table)
    for i in range(7):
        put(0x40000 + i, ints([i, 0, 0, 0]))
    put(0x40010, ints([0] * 16))
    put(0x40011, ints([0] * 4))
    put(0x90005, ints([0x40000 + i for i in range(7)]))
    put(0x90008, ints([0x40010, 0x40011]))
    # kind 2: placeholder images, one file per size
    files = {}
    ids = []
    for s in range(495):
        size = SIZES[s]
        if size not in files:
            files[size] = 0x30000 + len(files)
            shade = 0xb0 + (len(files) * 8) % 0x40
            put(files[size], png(size[0], size[1], (shade, shade, shade), len(size) > 2))
        ids.append(files[size])
    put(0x90006, ints(ids))
    # kind 3: music index; 3 is the menu tune
    put(0x70030, midi([(60, 48), (64, 48), (67, 48), (72, 96), (67, 48), (72, 144)]))
    put(0x70031, midi([(62, 48), (66, 48), (69, 96), (74, 96)]))
    put(0x90007, ints([0x70030 if i == 3 else 0x70031 for i in range(17)]))
    # the menu's own resources: a beep, the soft key tips, the logo and the busy screen image
    put(0x70017, midi([(76, 24)]))
    for i, res in enumerate(range(0x7001d, 0x70023)):
        put(res, png(8 + 2 * (i % 3), 14, (0xd0, 0xd8, 0xe8)))
    put(0x10005, png(96, 48, (0xe0, 0xa0, 0x20)))
    put(0x10010, png(32, 32, (0x20, 0x60, 0xa0)))


if __name__ == '__main__':
    main()
