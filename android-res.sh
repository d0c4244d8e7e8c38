#!/usr/bin/env bash
# Run by Maven in generate-sources: Maven puts no AAR on a class path, so each AAR that
# maven-dependency-plugin copied to target/aar is unpacked here, its classes.jar into
# target/classes, and Debian's aapt makes R (for the app and each AAR package with resources)
# and the resource APK that Robolectric reads through test_config.properties.
set -e
t=target
res=() packages=()
for aar in "$t"/aar/*.aar; do
    d="${aar%.aar}"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.miderix.accountmanager
PROPS
