#!/usr/bin/env bash
# Compiles the app's resources with those of every AAR (Debian's aapt v1), writing R for the app and
# for each library package whose code uses its own R, the resource APK, and Robolectric's test config.
set -euo pipefail
aar=$1 target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
res=() pkgs=io.dravoza.dna.utils
for dir in "$aar"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$(unzip -p "$dir/classes.jar" 2>/dev/null | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
    pkgs=$pkgs:$pkg
  fi
done
rm -rf "$gen"; mkdir -p "$gen" "$target/test-config/com/android/tools"
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" \
  -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-config/com/android/tools/test_config.properties"
