#!/bin/sh
# Run by Maven at generate-sources: puts each AAR's classes in target/classes, then makes R and
# target/resources.apk from src/main/res and the AARs' res with Debian's aapt.
set -e
res=""
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" target/classes
    (cd "$dir" && jar xf "../../../$aar")
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
    [ -d "$dir/res" ] && res="$res -S $dir/res"
done
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J target/r -F target/resources.apk
javac -nowarn -d target/classes $(find target/r -name R.java)
