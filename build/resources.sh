#!/usr/bin/env bash
# Takes classes.jar out of androidx.test:monitor's .aar for the test class path.
# Packs AndroidManifest.xml, res/ and assets/ with Debian's aapt into the resource apk that
# Robolectric reads, and writes the test_config.properties that points Robolectric at it.
# Usage: bash build/resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
assets=$target/assets
config=$target/android-config/com/android/tools
mkdir -p "$assets" "$config"
(cd "$target/monitor" && jar xf monitor.aar classes.jar)
[ -d "$root/assets" ] && cp -r "$root/assets/." "$assets/"
aapt package -f -M "$root/AndroidManifest.xml" -S "$root/res" -A "$assets" \
    -I "$framework" -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.intel.awareness.plugin
PROPS
