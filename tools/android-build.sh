#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes.jar and libs/*.jar into target/classes, the test ones into
# target/test-classes), compiles the app's resources with every main AAR's res/ through Debian's
# aapt, and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar/exploded"

unpack() { # aar, exploded folder, classes folder
    rm -rf "$2" && mkdir -p "$2"
    unzip -qo "$1" -d "$2"
    # unzip exits 11 when a jar holds nothing but META-INF (support-v4's classes.jar).
    for jar in "$2/classes.jar" "$2"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
}

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    dir="$target/aar/exploded/$(basename "$aar" .aar)"
    unpack "$aar" "$dir" "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    unpack "$aar" "$target/aar/exploded/test-$(basename "$aar" .aar)" "$target/test-classes"
done

manifest=src/main/AndroidManifest.xml
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/$manifest
android_resource_apk=$(pwd)/$target/resources.ap_
android_custom_package=electron.media.pro.deletedwhatsappchatrecovery
PROPS
