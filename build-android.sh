#!/usr/bin/env bash
# Android steps that plain Maven lacks, run in generate-sources (see pom.xml):
#  1. unpack each aar Maven resolved: classes.jar (and libs/*.jar) onto the class path
#     (target/classes; androidx.test ones into target/test-classes), res/ kept for aapt;
#  2. patch the aar resources that Debian's aapt v1 (API 29) can't read (patch-res.py);
#  3. aapt: com.obneno.ring.R and the R of each library whose classes read one, and the
#     resource apk Robolectric loads;
#  4. com/android/tools/test_config.properties, how Robolectric finds manifest and resources.
# Usage: build-android.sh <file listing the aars, ':'-separated> <framework-res.apk>
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
aars_file=$1
framework=$2
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
         "$target/generated-test-resources/com/android/tools"

res_dirs=()
support_dirs=()
packages=()
for aar in $(tr ':' ' ' < "$aars_file"); do
  name=$(basename "$aar" .aar)
  case "$aar" in */com/android/support/*) name="support-$name";; esac
  dir="$target/aar/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    case "$aar" in */androidx/test/*) out="$target/test-classes";; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    case "$aar" in
      */com/android/support/*) support_dirs+=("$dir/res");;
      *) res_dirs+=("$dir/res");;
    esac
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # Only a library whose classes read its own R class needs that class generated.
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
      && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
    packages+=("$pkg")
  fi
done

# Patched copies: androidx first, then the support library with the attrs it redefines removed.
python3 "$base/patch-res.py" "$target/aar-res" "${res_dirs[@]}" -- "${support_dirs[@]}"

args=()
for d in "$target"/aar-res/*; do args+=(-S "$d"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/ring.ap_" --extra-packages "$extra"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/ring.ap_
android_custom_package=com.obneno.ring
EOF
