#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs copied to target/aar, puts their classes on the
# class path (target/classes), and runs Debian's aapt to make R.java for the app and each library
# and the resources APK that Robolectric loads as the app's.
set -e
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
packages=
mkdir -p $t/classes $t/r $t/assets $t/test-classes/com/android/tools
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/assets
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses <id name="x"/> in values files.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ \
    --extra-packages "${packages#:}"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=it.valsavik.ambrogiolibrarytest
EOF
