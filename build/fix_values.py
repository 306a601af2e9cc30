#!/usr/bin/env python3
"""Rewrites an AAR's resource XML into the form Android 10's aapt reads: <id name=.../> becomes
<item type="id" .../>; in a declare-styleable an android: attr loses its format and an attr named
twice keeps its first entry; a layout's @id/ reference to an id defined further down becomes @+id/."""
import os, re, sys

def dedupe(match):
    seen = set()
    def keep(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        if name.startswith("android:"):
            return '<attr name="%s"/>' % name
        return attr.group(0)
    return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', keep, match.group(0), flags=re.S)

for path in (p for p in sys.argv[1:] if os.path.isfile(p)):
    text = open(path, encoding="utf-8").read()
    if "/layout" in path:
        fixed = text.replace('"@id/', '"@+id/')
    else:
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, fixed, flags=re.S)
    if fixed != text:
        open(path, "w", encoding="utf-8").write(fixed)
