#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources): explodes the AARs that maven-dependency-plugin copied,
# puts their classes on the class path and links all resources with Debian's aapt2 into
# target/resources.apk, generating ccc71.nm.R and the R classes of the libraries.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-exploded
rm -rf "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

explode() { # aar dir, classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ ! -d "$work/$name" ]; then
      unzip -q -o "$aar" -d "$work/$name"
      [ -f "$work/$name/classes.jar" ] && unzip -q -o "$work/$name/classes.jar" -d "$2" -x 'META-INF/*'
    fi
    echo "$work/$name"
  done
}
explode "$target/test-aars" "$target/test-classes" > /dev/null

links=(); packages=()
for dir in $(explode "$target/aars" "$target/classes"); do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # a library whose R the sources already hold keeps that one
  [ -f "$base/src/main/java/${pkg//.//}/R.java" ] || packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    links+=(-R "$dir/res.zip")
  fi
done

aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${links[@]}" -R "$work/app.zip" "${assets[@]}" \
  --stable-ids "$base/src/main/stable-ids.txt" \
  --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -o "$target/resources.apk"
