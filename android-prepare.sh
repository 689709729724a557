#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles every resource into R classes.
# Maven copies the AARs into <target>/aars; javac and surefire both read <target>/classes.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/assets"
res_args=()
packages=""
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    -J "$gen" -F "$target/resources.ap_" \
    --custom-package com.evsavel.toolkit --extra-packages "com.evsavel.ui$packages"
