#!/usr/bin/env bash
# The Android steps of the Maven build: unpack the AARs, let aapt make R and target/resources.ap_,
# write Robolectric's test_config.properties and build the native library with gcc.
# Maven runs it from the project's root with java.home as its argument.
set -euo pipefail
java_home=$1
root=$(pwd)
target=$root/target

resource_dirs=()
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/jni"
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && resource_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resource_dirs[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.misatia.bodytemperatureinterval
EOF

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/jni/libLayoutRenderingComponent.so" src/main/cpp/LayoutRenderingComponent.c
