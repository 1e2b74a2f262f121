#!/usr/bin/env bash
# Unpacks the Android libraries (aar) that the pom copied to target/aar-files: their classes go
# on the class path (target/classes; androidx.test's monitor to target/test-classes), their
# resources to target/aars. Then Debian's aapt (v1) makes R.java for the app and for every
# library that has resources, and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/test-classes $out/aars $out/generated-sources/r
res=()
packages=()
for aar in $out/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aars/$name
    classes=$out/classes
    [ "$name" = monitor ] && classes=$out/test-classes
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x "META-INF/*" > /dev/null
        # aapt v1 reads no <id name="..."/> tag: write those as <item type="id" .../>.
        [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    fi
    if [ "$name" != monitor ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
