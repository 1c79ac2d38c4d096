#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes in target/classes, and has Debian's aapt make R and the resource apk
# that Robolectric reads (named in com/android/tools/test_config.properties).
set -e
target=$PWD/target
cd "$target/aar"
res="" packages=""
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$target/../src/main/AndroidManifest.xml" \
    -S "$target/../src/main/res" $res --extra-packages "${packages#:}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/funtube.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/funtube.ap_" \
    "$target/../src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
