#!/bin/bash
# Run by Maven: "clean" drops stale aars/classes; else unpacks the aars, makes R with aapt, writes Robolectric's test_config.
set -euo pipefail
T=target M=src/main/AndroidManifest.xml
if [ "${1:-}" = clean ]; then rm -rf $T/aar $T/classes; exit 0; fi
pkg() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
res=() pkgs=()
for s in main test; do
  out=$T/classes; [ $s = test ] && out=$T/test-classes
  mkdir -p $out
  for a in $T/aar/$s/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $out; done; rm -f $out/META-INF/MANIFEST.MF
    [ $s = main ] || continue
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg "$d/AndroidManifest.xml")"); fi
  done
done
mkdir -p $T/generated-sources/r $T/android $T/test-classes/com/android/tools
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M $M -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r -F $T/android/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/$M" "$PWD/$T/android/resources.ap_" "$(pkg $M)" > $T/test-classes/com/android/tools/test_config.properties
