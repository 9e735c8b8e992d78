#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, links the app's resources with theirs by Debian's aapt, writes R for the app
# and for each library package, puts each AAR's classes on the class path, and tells Robolectric
# where the linked resources are. Run by Maven in generate-sources, with the build directory.
set -euo pipefail
top=$(pwd)
t=${1:-$top/target}
res=() packages=()
for aar in $(find "$t/aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    manifest=$dir/AndroidManifest.xml
    case "$dir" in
        "$t/aars/androidx/"*) out=$t/test-classes ;;   # Robolectric's own AARs: tests only
        *) out=$t/classes
           [ -d "$dir/res" ] && res+=(-S "$dir/res")
           packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)") ;;
    esac
    mkdir -p "$out"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
done
mkdir -p "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.pridalia.akura.android
PROPS
