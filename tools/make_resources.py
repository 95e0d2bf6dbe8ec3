#!/usr/bin/env python3
"""Writes src/main/resources/res: the text tables (tm.bin, p.bin, c.bin), which are real data,
and the blank placeholders for the art (imN.png, transparent) and the sounds (sN.mid, no notes).
Run from the project root: python3 tools/make_resources.py"""
import os, struct, zlib

RES = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'res')

def table(entries):
    # A 4-byte big-endian count N, N offsets counted from the end of that header, then the
    # entries; the last offset marks the end of the last entry.
    data = [e.encode('utf-8') for e in entries]
    offsets, pos = [], 0
    for d in data:
        offsets.append(pos)
        pos += len(d)
    offsets.append(pos)
    head = struct.pack('>I', len(offsets)) + b''.join(struct.pack('>I', o) for o in offsets)
    return head + b''.join(data)

def names(*parts):
    return ''.join(p + '#' for p in parts)

# tm.bin: the names of each state, '#'-terminated; states 4 and 7 are not used
STATES = [
    names('¿ACTIVAR EL SONIDO?', 'SI', 'NO'),
    names('MENU PRINCIPAL', 'JUGAR', 'OPCIONES', 'AYUDA', 'ACERCA DE', 'SALIR',
          'LIGA, AMISTOSO O PENALTIS.', 'SONIDO Y MUSICA.', 'COMO SE JUEGA.', 'QUIEN HIZO EL JUEGO.',
          'SALIR DEL JUEGO.'),
    names('JUGAR', 'LIGA', 'AMISTOSO', 'PENALTIS', 'UNA TEMPORADA DE 38 JORNADAS.',
          'UN PARTIDO CONTRA EL EQUIPO QUE ELIJAS.', 'UNA TANDA DE PENALTIS.'),
    names('LIGA', 'NUEVA LIGA', 'CONTINUAR LIGA', 'EMPIEZA UNA TEMPORADA NUEVA.',
          'SIGUE LA TEMPORADA GUARDADA.'),
    '',
    names('AYUDA',
          '0%-1$CONTROLES&4%20$2 4 6 8: MOVER&0%20$5: PASE O TIRO&0%20$IZQUIERDA: ELEGIR&0%20$DERECHA: VOLVER&',
          'EN EL CAMPO MANEJAS AL JUGADOR MAS CERCANO AL BALON. EL RESTO DEL EQUIPO JUEGA SOLO.',
          'LIGA: JUEGA LAS 38 JORNADAS Y GANA EL TITULO. LA LIGA SE GUARDA TRAS CADA JORNADA.',
          'PENALTIS: CINCO TIROS POR EQUIPO. SI HAY EMPATE, UNO MAS CADA UNO HASTA QUE UNO GANE.'),
    names('OPCIONES', 'SI', 'NO', 'SONIDO', '', 'MUSICA', '', 'ACTIVA O QUITA LOS SONIDOS.',
          'ACTIVA O QUITA LA MUSICA.'),
    '',
    '',
    names('ACERCA DE', 'LIGA. UN JUEGO DE FUTBOL PARA MOVIL.', 'VERSION 1.0.'),
    names('¿SALIR DEL JUEGO?', 'SI', 'NO'),
    names('JORNADA', 'CLASIFICACION', '¡CAMPEON!', 'PJ', 'G', 'E', 'P', 'GF', 'GC', 'PT'),
    '',
]

SURNAMES = ['GARCIA', 'LOPEZ', 'PEREZ', 'SANCHEZ', 'MARTIN', 'GOMEZ', 'RUIZ', 'DIAZ', 'MORENO',
            'MUÑOZ', 'ALVAREZ', 'ROMERO', 'ALONSO', 'NAVARRO', 'TORRES', 'DOMINGUEZ', 'VAZQUEZ',
            'RAMOS', 'GIL', 'SERRANO', 'BLANCO', 'MOLINA', 'MORALES', 'ORTEGA', 'DELGADO', 'CASTRO',
            'ORTIZ', 'RUBIO', 'MARIN', 'SANZ', 'NUÑEZ', 'IGLESIAS', 'MEDINA', 'GARRIDO', 'CORTES',
            'CASTILLO', 'SANTOS', 'LOZANO', 'GUERRERO', 'CANO', 'PRIETO', 'MENDEZ', 'CRUZ', 'CALVO',
            'GALLEGO', 'VIDAL', 'LEON', 'HERRERA', 'MARQUEZ', 'PEÑA', 'FLORES', 'CABRERA', 'CAMPOS',
            'VEGA', 'FUENTES', 'CARRASCO', 'DIEZ', 'CABALLERO', 'REYES', 'NIETO', 'AGUILAR', 'PASCUAL',
            'SANTANA', 'HERRERO', 'LORENZO', 'MONTERO', 'HIDALGO', 'GIMENEZ', 'IBAÑEZ', 'FERRER']
# attack, midfield, defence per team, as in Texts.teamRatings
RATINGS = [(5, 5, 4), (5, 5, 4), (4, 4, 4), (4, 4, 3), (3, 4, 4), (4, 3, 3), (3, 3, 4), (3, 3, 3),
           (3, 3, 2), (2, 3, 3), (3, 2, 2), (2, 3, 2), (2, 2, 3), (2, 2, 2), (2, 2, 1), (1, 2, 2),
           (2, 1, 1), (1, 1, 2), (1, 1, 1), (1, 0, 1)]

def squad(team):
    # ten outfield players, then the keeper; a rating is a decimal from 0.40 to 0.95
    out = []
    for slot in range(11):
        name = SURNAMES[(team * 11 + slot * 7) % len(SURNAMES)]
        line = (2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 2)[slot]
        value = 40 + RATINGS[team][line] * 10 + (team * 3 + slot * 5) % 6
        out.append('%s;0.%02d' % (name, value))
    return names(*out)

def rounds():
    # the first half of a 20-team double round robin (circle method); c.bin holds these 19
    # rounds and the return legs swap each pair
    teams = list(range(20))
    out = []
    for r in range(19):
        pairs = []
        for i in range(10):
            a, b = teams[i], teams[19 - i]
            pairs.append('%d,%d' % ((a, b) if (i + r) % 2 == 0 else (b, a)))
        out.append(names(*pairs))
        teams = [teams[0]] + [teams[-1]] + teams[1:-1]
    return out

LINES = {4: (4, 4, 2), 5: (4, 3, 3), 6: (3, 4, 3)}
SPREAD = {2: (-40, 40), 3: (-110, 0, 110), 4: (-120, -40, 40, 120)}

def formations(side):
    # one header byte, the count of places of each of the 11 formations, then per place x and y
    # (4 bytes each) and two bytes: the line (0 defence, 1 midfield, 2 attack) and 0. Side 0
    # attacks to the right; side 1 is its mirror. 4, 5 and 6 are the playing formations; 2 and 9
    # place the side kicking off, 3 and 10 the other.
    rows = {}
    for number, lines in LINES.items():
        rows[number] = [(x, y, line) for line, (x, count) in enumerate(zip((-220, -110, -10), lines))
                        for y in SPREAD[count]]
    kicking = [(x, y, 0) for x in (-200,) for y in SPREAD[4]] + [(-100, y, 1) for y in SPREAD[4]] + [(-8, 0, 2), (-30, 60, 2)]
    waiting = kicking[:8] + [(-60, -40, 2), (-60, 40, 2)]
    rows[2] = rows[9] = kicking
    rows[3] = rows[10] = waiting
    mirror = -1 if side else 1
    out = bytes([0]) + bytes(len(rows.get(n, [])) for n in range(11))
    for n in range(11):
        for x, y, line in rows.get(n, []):
            out += struct.pack('>iiBB', x * mirror, y, line, 0)
    return out

def png(width, height, paletted=False):
    # a fully transparent image: RGBA, or one palette entry made transparent
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    if paletted:
        raw = b''.join(b'\0' + b'\0' * width for _ in range(height))
        head = chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0)) + chunk(b'PLTE', b'\0\0\0') + chunk(b'tRNS', b'\0')
    else:
        raw = b''.join(b'\0' + b'\0' * (4 * width) for _ in range(height))
        head = chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
    return b'\x89PNG\r\n\x1a\n' + head + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')

def midi():
    # format 0, one track holding only its end
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')

BIG_FONT = sum([14, 15, 14, 14, 14, 14, 15, 14, 5, 14, 15, 14, 18, 14, 14, 15, 14, 14, 15, 14, 14, 15,
                17, 15, 13, 15, 14, 15, 15, 14, 15, 14, 15, 14, 14, 14, 10, 10, 6, 12, 12, 12, 12])
SMALL_FONT = sum([8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7,
                  6, 8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6])
# sizes from drawFrame's cells and the fonts' glyph widths
IMAGES = {0: (176, 208), 1: (176, 208), 2: (176, 208), 3: (128, 128), 6: (BIG_FONT, 11),
          7: (SMALL_FONT, 7), 8: (BIG_FONT, 14), 9: (176, 60), 10: (176, 51), 21: (176, 120),
          25: (48, 32), 27: (40, 14), 28: (40, 14), 29: (40, 14),
          # the match: keepers and ball (16x20 and 8x8 cells), the crests of the shoot-out board and
          # of the score dialog, its panel,
          # rating icons, team crests
          14: (128, 40), 15: (8, 8), 19: (280, 140), 20: (80, 40), 26: (120, 80), 33: (28, 14), 34: (220, 208)}

def main():
    os.makedirs(RES, exist_ok=True)
    def write(name, data):
        with open(os.path.join(RES, name), 'wb') as f:
            f.write(data)
    write('tm.bin', table(STATES))
    write('p.bin', table([squad(t) for t in range(20)]))
    write('c.bin', table(rounds()))
    for number, size in IMAGES.items():
        write('im%d.png' % number, png(*size))
    # the players (16x20 cells: 8 directions, 5 actions), recoloured per kit by the palette
    # patches ptN.bin, N the team or the team + 20 for its other kit; blank patches change nothing
    write('im13.png', png(128, 100, True))
    for kit in range(40):
        write('pt%d.bin' % kit, b'')
    for side in (0, 1):
        write('f%d.bin' % side, formations(side))
    for number in (0, 1, 2, 3, 5):
        write('s%d.mid' % number, midi())

main()
