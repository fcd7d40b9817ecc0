#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the
# AARs to target/aar-files/{main,test}. Usage: android-res.sh <basedir> <build dir>
#  1. unpacks each AAR (the dependency plugin has no unarchiver for .aar)
#  2. aapt: R.java (final ints) for the app and every library package that has an R,
#     plus the binary resources apk that Robolectric loads
#  3. puts every AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: needs Debian's aapt and framework-res.apk:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
MANIFEST=$BASE/src/main/AndroidManifest.xml
manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(manifest_pkg "$MANIFEST")
GEN=$OUT/generated-sources/r

rm -rf "$GEN" "$OUT/aar"
mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=(-S "$BASE/src/main/res")   # first -S wins: app resources override libraries
pkgs=(io.belnetia com.file.manager)   # the app's own library packages that import their R
for kind in main test; do
  for f in "$OUT/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d=$OUT/aar/$kind/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    if [ "$kind" = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
      # a non-empty R.txt means the library's code uses <its package>.R
      if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_pkg "$d/AndroidManifest.xml")"); fi
      dest=$OUT/classes
    else
      dest=$OUT/test-classes
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
done
asset_args=()
if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R for $APP_PKG + ${#pkgs[@]} library packages, $(( ${#res_args[@]} / 2 )) res dirs"
