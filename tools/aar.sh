#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied into <target>/aar,
# patches their resources for Debian's aapt 1, runs aapt over the app's and the AARs'
# resources (R classes into <target>/generated-sources/r, resources into <target>/resources.ap_)
# and puts the AARs' classes into <target>/classes.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/generated-sources/r"

res_args=()
packages=(de.i42.libapi de.i42.medisana de.i42.notfallapp.pushnotification)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr)[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#\1 \2#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
    done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# The checked-in R.java files are kept out of the compiler by path, and a compiler exclude would
# catch these generated ones too: compile them here instead.
javac -nowarn --release 17 -d "$target/classes" $(find "$target/generated-sources/r" -name R.java)
