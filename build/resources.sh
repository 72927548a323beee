#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes on the class
# paths and runs aapt over the app's and their resources: R sources and target/resources.ap_.
set -e
t=target
res=()
packages=no.rentelor.uiocourses
for kind in main test; do
    if [ $kind = main ]; then classes=$t/classes; else classes=$t/test-classes; fi
    mkdir -p $classes
    for aar in $t/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $classes
        done
        if [ $kind = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J $t/generated-sources/r -F $t/resources.ap_
