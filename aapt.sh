#!/bin/bash
# Run by the pom: unpack the AARs in target/aar (classes into target/classes), then link all resources with
# Debian's aapt into target/res.apk and R for the app, each library and com.lib.util.
set -e
cd "$(dirname "$0")/target"
S=; P=com.lib.util
mkdir -p classes generated-sources/r
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"; unzip -qo "$d/classes.jar" -d classes || true
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt 1 rejects aapt2's <id name=".."/> shorthand and a format="" on a re-declared android: attr.
sed -i -e 's/<id name=/<item type="id" name=/' \
  -e 's/<attr format="[a-z]*" name="android:/<attr name="android:/' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F res.apk --extra-packages "$P"
