#!/usr/bin/env python3
"""Copies aar res dirs to OUT/NNN-name with what Debian's aapt v1 (API 29) can't read patched.

Usage: patch-res.py OUT <res dir>... -- <support-library res dir>...
1. aapt2's `<id name="x"/>` in values files becomes `<item type="id" name="x"/>`.
2. android:lStar (API 31) is unknown to framework-res 29: in a declare-styleable it becomes a
   local attr android_lStar (so R.styleable.*_android_lStar still exists); style items for it go.
3. The support-library dirs come last, without the attr definitions an earlier dir already made
   (inside a declare-styleable a bare reference stays), which aapt would call incompatible.
"""
import os
import re
import shutil
import sys

out = sys.argv[1]
split = sys.argv.index("--")
androidx, support = sys.argv[2:split], sys.argv[split + 1:]

ATTR_DEF = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)
NAME = re.compile(r'\bname="([^"]+)"')


def attr_name(m):
    return NAME.search(m.group(1)).group(1)
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)


def is_definition(m):
    body = m.group(3)
    return "format=" in m.group(1) or (body is not None and ("<enum" in body or "<flag" in body))


def defined_attrs(text):
    names = set()
    for m in ATTR_DEF.finditer(text):
        if is_definition(m):
            names.add(attr_name(m))
    return names


def patch_values(text, known):
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'\s*<item\s+name="android:lStar">[^<]*</item>', '', text)
    if known is None:
        return text

    def strip(m):
        if attr_name(m) in known and is_definition(m):
            return '<attr name="%s"/>' % attr_name(m)
        return m.group(0)

    def drop(m):
        return "" if attr_name(m) in known and is_definition(m) else m.group(0)

    def in_styleable(m):
        return m.group(1) + ATTR_DEF.sub(strip, m.group(2)) + m.group(3)

    text = STYLEABLE.sub(in_styleable, text)
    # Top-level definitions of known attrs are dropped; references inside styleables stay.
    pieces = []
    pos = 0
    for m in STYLEABLE.finditer(text):
        pieces.append(ATTR_DEF.sub(drop, text[pos:m.start()]))
        pieces.append(m.group(0))
        pos = m.end()
    pieces.append(ATTR_DEF.sub(drop, text[pos:]))
    return "".join(pieces)


shutil.rmtree(out, ignore_errors=True)
known = set()
for index, (src, is_support) in enumerate([(d, False) for d in androidx] + [(d, True) for d in support]):
    name = os.path.basename(os.path.dirname(src))
    dest = os.path.join(out, "%03d-%s" % (index, name))
    shutil.copytree(src, dest)
    values = []
    for root, _, files in os.walk(dest):
        if os.path.basename(root).startswith("values"):
            values += [os.path.join(root, f) for f in files if f.endswith(".xml")]
    defined_here = set()
    for path in values:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        text = patch_values(text, set(known) if is_support else None)
        defined_here |= defined_attrs(text)
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)
    known |= defined_here
