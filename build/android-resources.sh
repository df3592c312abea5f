#!/usr/bin/env bash
# Turns the AAR dependencies into something Maven and Robolectric can use: each AAR's classes go
# into target/classes (test AARs into target/test-classes), and one aapt call links the app's
# resources with every AAR's, writing all R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
ANDROID_JAR=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar-dir exploded-dir classes-dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$1" != "$T/aars/main" ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
        local dir="$2/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*' 2>/dev/null
        done
    done
    return 0
}
unpack "$T/aars/main" "$T/aars/exploded" "$T/classes"
unpack "$T/aars/test" "$T/aars/exploded-test" "$T/test-classes"
# ucrop 2.2.0 is built on the support library: point it at androidx, as Jetifier would.
java -cp "$T/tools/asm.jar:$T/tools/asm-commons.jar" build/Jetify.java "$T/classes/com/yalantis"
sed -i 's/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g' "$T"/aars/exploded/ucrop-*/res/layout/*.xml

res_args=(-S src/main/res)
packages=com.obrinia.core:com.obrinia.attractions:com.obrinia.connexion:com.obrinia.notation:com.obrinia.notifications:com.obrinia.profil
for dir in "$T"/aars/exploded/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$ANDROID_JAR" "${res_args[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$packages"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obrinia.walygator_aqualand_agen
PROPS
