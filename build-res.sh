#!/usr/bin/env bash
# Compiles src/main/res with aapt2 and links it against Debian's framework-res.apk, giving every
# resource the id that the first commit's R.java holds (stable ids made from R.java here).
set -euo pipefail
cd "$(dirname "$0")"
out=$1; apk=$2
pkg=com.selbemex.christmas.crafter4Android
mkdir -p "$out/res-flat"
awk -v pkg="$pkg" '
  /public static final class / { type = $5; next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ = 0x/ {
    name = $5; value = $7; sub(/;$/, "", value); print pkg ":" type "/" name " = " value }
' src/main/java/com/selbemex/christmas/crafter4Android/R.java > "$out/stable-ids.txt"
rm -f "$out/res.zip"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" \
  --auto-add-overlay -o "$apk" "$out/res.zip"
