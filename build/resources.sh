#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (androidx.test:monitor's on the test class
# path only) and links the resources with Debian's aapt: R for the app and for each AAR package,
# the resource package, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  name=$(basename "$a" .aar) d=$t/aar/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out=$t/classes; [ "$name" = androidx.test.monitor ] && out=$t/test-classes
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    unzip -qo "$d/classes.jar" -d "$out" && touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
rm -f "$t/generated-sources/r/com/eldero/youyu/Manifest.java"   # the app's sources hold their own Manifest
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.eldero.youyu
PROPS
