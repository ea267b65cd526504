#!/usr/bin/env bash
# Takes classes.jar out of androidx.test:monitor's .aar for the test class path.
# Builds the sensor hub stand-in's libraries (stubs/native) into the assets.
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
# The sensor hub stand-in's libraries (stubs/native), built with gcc against the JDK's JNI headers,
# go where NativeLoader looks for them: libs/<Build.CPU_ABI>, armeabi-v7a under Robolectric.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
native=$root/stubs/native
mkdir -p "$assets/libs/armeabi-v7a"
for lib in awarenativehelperjni dtwgesturejni; do
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$assets/libs/armeabi-v7a/lib$lib.so" "$native/$lib.c"
done
for lib in awarenative awareserviceclientjni; do
    gcc -shared -fPIC -O2 -pthread -I"$jdk/include" -I"$jdk/include/linux" -o "$assets/libs/armeabi-v7a/lib$lib.so" "$native/$lib.c" "$native/aware_records.c"
done
cp -r "$native/GestureModel" "$assets/"
aapt package -f -M "$root/AndroidManifest.xml" -S "$root/res" -A "$assets" \
    -I "$framework" -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.intel.awareness.plugin
PROPS
