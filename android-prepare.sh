#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles every resource into R classes.
# Maven copies the AARs into <target>/aars; javac and surefire both read <target>/classes.
# <target>/AndroidManifest.xml, which aapt and Robolectric read, is ours with the AARs' components
# merged in.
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
python3 - "$root/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml" "$target"/aars/*/AndroidManifest.xml <<'PY'
import re, sys
ours, merged, libraries = sys.argv[1], sys.argv[2], sys.argv[3:]
manifest = open(ours, encoding="utf-8").read()
package = re.search(r'package="([^"]+)"', manifest).group(1)
parts = []
for library in libraries:
    found = re.search(r"<application[^>]*>(.*?)</application>", open(library, encoding="utf-8").read(), re.S)
    if found:
        parts.append(re.sub(r'\s+tools:\w+="[^"]*"', "", found.group(1)).replace("${applicationId}", package))
open(merged, "w", encoding="utf-8").write(manifest.replace("</application>", "".join(parts) + "</application>"))
PY
aapt package -f -m --auto-add-overlay \
    -M "$target/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    -J "$gen" -F "$target/resources.ap_" \
    --custom-package com.evsavel.toolkit --extra-packages "com.evsavel.ui$packages"
