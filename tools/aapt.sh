#!/bin/sh
# Unpacks every AAR that Maven copied (classes into target/classes, test AARs' classes into
# target/test-aar-classes), then makes R for the app and for every AAR with resources, and the
# resource package target/resources.ap_, with Debian's aapt against the framework resources in $1.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/test-aar-classes
for aar in target/aar-files/*.aar; do
    dir="target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
    (cd target/classes && jar xf "../../$dir/classes.jar")
done
for aar in target/test-aar-files/*.aar; do
    [ -f "$aar" ] || continue
    dir="target/test-aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar" classes.jar)
    (cd target/test-aar-classes && jar xf "../../$dir/classes.jar")
done
gen=target/generated-sources/r
mkdir -p "$gen"
libres=""
packages=""
for dir in target/aar/*/; do
    [ -d "$dir/res" ] && libres="$libres -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $libres \
    -I "$1" -J "$gen" --extra-packages "${packages#:}" $assets -F target/resources.ap_
