#!/usr/bin/env bash
# Generates the Java of every binder interface (.aidl under src/main/aidl and stubs/aidl) with
# Debian's aidl. Usage: bash build/aidl.sh <output dir>
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out"
dirs=()
for d in "$root/src/main/aidl" "$root/stubs/aidl"; do [ -d "$d" ] && dirs+=("$d"); done
# binder interfaces written by hand in Java that .aidl files use (aidl's preprocessed format)
pre=()
[ -f "$root/src/main/aidl/java-interfaces.pre" ] && pre=(-p"$root/src/main/aidl/java-interfaces.pre")
find "${dirs[@]}" -name '*.aidl' | while read -r f; do
    # parcelable declarations generate nothing
    grep -qE '^\s*(oneway\s+)?interface\s' "$f" || continue
    aidl "${dirs[@]/#/-I}" "${pre[@]}" -o"$out" "$f"
done
