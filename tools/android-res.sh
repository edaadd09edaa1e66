#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks each AAR's classes into target/classes, runs aapt once
# over the app's res/ and every AAR's res/ (the app's R with final ids, and an R for each library),
# and tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-unpacked
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ "${extra[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.valbenia.bbqlink
PROPS
