#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, makes R and the resource table with aapt, and
# writes Robolectric's test config. Run by exec-maven-plugin in generate-sources; $1 is
# framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
target=$base/target
framework=$1

rm -rf "$target/aar/unpacked"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/merged-assets" \
    "$target/generated-test-config/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # Classes of test-only AARs go to test-classes; only the app's AARs give resources.
    if [ ! -f "$target/aar/main/$name.aar" ]; then
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes"
        continue
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/generated-test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/merged-assets
android_custom_package=com.brivator.MSGSend
EOF
