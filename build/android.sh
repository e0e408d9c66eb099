#!/bin/bash
# Called by pom.xml (generate-sources): unpacks the AARs (classes into target/classes), makes R and the binary resource package with Debian's aapt,
# builds native-lib with gcc for this machine, and tells Robolectric where the app's files are.
set -e
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out/generated-sources/r" "$out/native" "$out/test-classes/com/android/tools" "$out/classes"
res=()
pkgs=()
for file in "$out"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && "$JAVA_HOME/bin/jar" xf "$file")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out/classes" && "$JAVA_HOME/bin/jar" xf "$jar")
    done
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -DAPI_IMAGES="\"$API_IMAGES\"" -DAPI_APPS="\"$API_APPS\"" -DAPI_PREFIX="\"$API_PREFIX\"" \
    src/main/cpp/native-lib.c -o "$out/native/libnative-lib.so"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.elsalor.pubgwatchfaces
PROPS
