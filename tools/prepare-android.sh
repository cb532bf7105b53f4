#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar/{main,test}, puts their classes on the
# compile / test class path (target/classes, target/test-classes), and runs aapt (v1) over the
# app's res plus every AAR's res to make R.java (app package + each AAR's package) and the
# binary resource package target/resources.ap_ that Robolectric loads.
set -euo pipefail
BASEDIR="$1"; T="$BASEDIR/target"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"
res_args=(); pkgs=()
jx() { unzip -q -o "$1" -d "$2"; }
unpack() { # $1 = aar file, $2 = classes destination
  local f="$1" dest="$2" name; name=$(basename "$f" .aar)
  local x="$T/aar-x/$name"
  rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$f" -d "$x"
  if [ -f "$x/classes.jar" ]; then jx "$x/classes.jar" "$dest"; fi
  if [ -d "$x/libs" ]; then for j in "$x"/libs/*.jar; do [ -f "$j" ] && jx "$j" "$dest"; done; fi
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_args+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
}
shopt -s nullglob
for f in "$T"/aar/main/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$f")" ] || { n=$(basename "$f" .aar); x="$T/aar-x/$n"; rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$f" -d "$x";
    if [ -f "$x/classes.jar" ]; then jx "$x/classes.jar" "$T/test-classes"; fi; }
done
extra=$(IFS=:; echo "${pkgs[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -A "$BASEDIR/src/main/assets" \
  -I "$FRAMEWORK" \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
echo "prepare-android: $(ls "$T"/aar/main/*.aar | wc -l) main AARs, ${#pkgs[@]} with res; R for: vimo + ${extra}"
