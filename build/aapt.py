#!/usr/bin/env python3
"""Links src/main/res with Debian's aapt and makes the R that is compiled.

Every resource keeps the id that the committed src/main/java/com/valredex/sports/R.java gives it:
a first pass learns which type/name pairs res/ defines, and a values/public.xml (and ids.xml) made
from R.java pins them in the real pass. Output: target/generated-sources/aapt/gen (R.java) and
target/resources.ap_ (the table Robolectric reads).
"""
import os, re, shutil, subprocess, sys, tempfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = 'src/main/AndroidManifest.xml'
RES = 'src/main/res'
ASSETS = 'src/main/assets'
COMMITTED_R = 'src/main/java/com/valredex/sports/R.java'
TARGET = sys.argv[1] if len(sys.argv) > 1 else 'target'
PIN = TARGET + '/pin'
GEN = TARGET + '/generated-sources/aapt/gen'
APK = TARGET + '/resources.ap_'


def r_entries(path):
    """type -> {name: value} of the int fields of an R.java (styleable left out)."""
    entries, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind and kind != 'styleable':
            entries.setdefault(kind, {})[m.group(1)] = m.group(2)
    return entries


def aapt(*extra):
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    subprocess.run(cmd + list(extra), check=True)


def main():
    tmp = tempfile.mkdtemp()
    try:
        aapt('-S', RES, '-J', tmp)
        defined = r_entries(os.path.join(tmp, 'com/valredex/sports/R.java'))
    finally:
        shutil.rmtree(tmp)
    pinned = r_entries(COMMITTED_R)
    os.makedirs(PIN + '/values', exist_ok=True)
    with open(PIN + '/values/public.xml', 'w', encoding='utf-8') as pub, \
            open(PIN + '/values/ids.xml', 'w', encoding='utf-8') as ids:
        pub.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        ids.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, names in sorted(pinned.items()):
            for name, value in sorted(names.items()):
                if kind == 'id':
                    ids.write(f'  <item type="id" name="{name}"/>\n')
                elif name not in defined.get(kind, {}):
                    continue
                pub.write(f'  <public type="{kind}" name="{name}" id="{value}"/>\n')
        pub.write('</resources>\n')
        ids.write('</resources>\n')
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN, exist_ok=True)
    aapt('-S', PIN, '-S', RES, '-J', GEN, '-F', APK)


if __name__ == '__main__':
    sys.exit(main())
