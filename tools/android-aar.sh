#!/usr/bin/env bash
# Does what a plain Maven + Robolectric build needs besides compiling (no Android Gradle plugin,
# no Android SDK):
#   - copies src/main/java, less the files and folders left out of the build, to target/main-sources;
#   - unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, on every classpath;
#   - aapt v1: R.java for the app package, the extra packages and each AAR package with res/,
#     plus a resources apk;
#   - com/android/tools/test_config.properties for Robolectric's binary resources mode.
# usage: android-aar.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK EXTRA_PKG[:EXTRA_PKG...] "EXCLUDED PATHS"
set -euo pipefail
base=$1; target=$2; framework=$3; extra=${4:-}; excludes=${5:-}
aars=$target/aars
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
out=$target/android
cfgdir=$target/generated-test-resources/android/com/android/tools
mkdir -p "$target/classes" "$gen" "$out" "$cfgdir" "$target/native"

rm -rf "$target/main-sources"
cp -r "$base/src/main/java" "$target/main-sources"
for p in $excludes; do rm -rf "${target:?}/main-sources/$p"; done

res_args=(-S "$base/src/main/res")
pkgs=()
[ -n "$extra" ] && pkgs+=("$extra")
shopt -s nullglob
rm -rf "$aars"; mkdir -p "$aars"
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
  done
  rm -f "$target/classes/module-info.class" "$target/classes/META-INF/MANIFEST.MF"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand (aapt2 only): use <item type="id">
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# copy-dependencies never deletes: drop the copies so a version change leaves no stale AAR
rm -rf "$target/aar-files"
extra_pkgs=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra_pkgs" \
  -J "$gen" -F "$out/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
cat > "$cfgdir/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
PROPS
