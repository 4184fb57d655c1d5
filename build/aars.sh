#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes, or to
# target/test-classes for test-only ones), then runs aapt over the app's and the AARs' resources:
# R.java for the app and each AAR package, and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aars/x"
res=() packages=()
for aar in "$T"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/x/$name"
    out="$T/test-classes"
    [ -f "$T/aars/main/$name.aar" ] && out="$T/classes"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
    fi
    [ "$out" = "$T/classes" ] || continue
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -s "$dir/R.txt" ] || [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        packages+=("$package")
        # androidx core 1.x declares attributes that clash with support-compat's: its R still
        # comes from the merged resources.
        case "$name" in core-1.*) ;; *) [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res") ;; esac
    fi
done
rm -rf "$T/aapt-gen" "$T/generated-sources/r"
mkdir -p "$T/aapt-gen" "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/aapt-gen" -F "$T/resources.ap_"
# aapt also writes a Manifest.java beside each R.java; the app has its own Manifest class.
(cd "$T/aapt-gen" && find . -name R.java -exec cp --parents {} ../generated-sources/r/ \;)
root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=me.zentalix.aldiyar
PROPS
