#!/bin/sh
# Unpacks the support AARs (classes into target/classes, res for aapt) and has Debian's aapt
# build R.java and the resource package that Robolectric loads.
set -e
mkdir -p target/classes target/gen target/aar-res
res=""
pkgs=""
for aar in target/aar/*.aar; do
    dir=target/aar-res/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then
        pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -J target/gen -F target/resources.ap_ \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk
