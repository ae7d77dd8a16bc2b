#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that target/aars holds, puts their classes on the class
# path (target/classes), makes every R class with Debian's aapt and tells Robolectric where the
# manifest and resources are. Run by Maven in generate-sources.
set -euo pipefail
root=$(pwd)
t=$root/target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/generated-sources/vpi"
mkdir -p "$t/aar-x" "$t/classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/vpi"
res_args=()
for f in "$t"/aars/*.aar "$t"/aars/*.apklib; do
    [ -e "$f" ] || continue
    d=$t/aar-x/$(basename "$f")
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$t/classes"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
    fi
    case "$f" in
        *.apklib)
            for c in PageIndicator CirclePageIndicator; do
                cp "$(find "$d/src" -name "$c.java")" "$t/generated-sources/vpi/"
            done ;;
    esac
done
# the indicator's sources keep their package
mkdir -p "$t/generated-sources/vpi/com/viewpagerindicator"
mv "$t"/generated-sources/vpi/*.java "$t/generated-sources/vpi/com/viewpagerindicator/"
extra=android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.graphics.drawable:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:de.hdodenhof.circleimageview:com.viewpagerindicator:com.pelteno.insider:com.briteria.easydialog:ly.count.android.sdk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.prilelin.android.app
PROPS
